/*
 * Picks one of three stateless parsers by inbound data type and lets it work through the given
 * IMCore: its user id, message and conversation stores, conversation manager and event callback.
 * Callers get a parser from getParser and pass it the message and the core; the parsers keep no
 * state of their own.
 */
package com.owen.im.internal.processor;

import com.owen.im.internal.build.IMMessageFactory;
import com.owen.im.internal.connect.IEventCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.SqlConversation;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.GroupEventMessage;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;
import com.owen.im.proto.message.MsgHaveReadMessage;

/**
 * The parser of each kind of inbound message: chat messages are stored and reported, server
 * pushes (read receipts, group events) are applied and reported; ACKs, pings and the rest are
 * handled by the connection and need nothing more.
 */
public abstract class IMMessageParser {
    /**
     * Handles one inbound message, reaching the store and the listeners only through the given
     * core.
     */
    public abstract void parse(IMMessage message, IMCore core);

    /**
     * Returned for every data type other than chat and server messages; it does nothing.
     */
    private static final IMMessageParser NONE = new IMMessageParser() {
        @Override
        public void parse(IMMessage message, IMCore core) {
        }
    };

    /** An incoming chat message: stored, shown in its conversation (unread), reported. */
    private static final IMMessageParser CHAT = new IMMessageParser() {
        @Override
        public void parse(IMMessage message, IMCore core) {
            // The bean is built against the signed-in user's id; its target id then keys both the
            // stored message and the conversation.
            MsgBean msgBean = IMMessageFactory.toMsgBean(message.getChatMessage(), core.getUserId());
            // Stored before the conversation update and the callback, so a listener that looks the
            // message up already finds it.
            core.getDbHelper().getMessageDao().saveMessage(msgBean, msgBean.getTargetId());
            SqlConversation dao = core.getDbHelper().getConversationDao();
            // Message mode 1 updates a group conversation and any other mode a single one; both
            // get the bean, the target id, two empty strings and true.
            ConversationEntity conversation = msgBean.getMessage_mode() == 1
                    ? dao.updateGroupConversation(msgBean, msgBean.getTargetId(), "", "", true)
                    : dao.updateSingleConversation(msgBean, msgBean.getTargetId(), "", "", true);
            // The updated conversation goes to the conversation manager with change code 3 on
            // every chat message, whether or not a callback is set.
            core.getConversationManager().notifyConversationChanged(3, conversation);
            IEventCallback callback = core.getEventCallback();
            // With no event callback set, the message is still stored and its conversation
            // updated; only the report is skipped.
            if (callback != null) callback.onMessageReceived(msgBean);
        }
    };

    /**
     * Applies read receipts to the store and reports group events; any other server message type
     * is ignored.
     */
    private static final IMMessageParser SERVER = new IMMessageParser() {
        @Override
        public void parse(IMMessage message, IMCore core) {
            IMServerMessage server = message.getServerMessage();
            IEventCallback callback = core.getEventCallback();
            if (server.getSMsgType() == IMServerMessage.ServerMsgType.MsgHaveReadMessage) {
                MsgHaveReadMessage read = server.getMsgHaveReadMessage();
                boolean group = read.getCType() == ChatType.GroupChat;
                // A group receipt targets the group in the to field, a single-chat receipt the
                // reader in the from field; e.g. a single-chat receipt from user 7 marks chat 7
                // read.
                String targetId = group ? read.getTo() : read.getFrom();
                core.getDbHelper().updateReadStatus(targetId, read.getMsgId());
                if (callback != null) {
                    // The message id must be decimal: Long.parseLong throws NumberFormatException
                    // otherwise, after the store has already been updated.
                    callback.onReadStatusChanged(read.getFrom(), targetId, group ? 1 : 0, Long.parseLong(read.getMsgId()), 0);
                }
            } else if (server.getSMsgType() == IMServerMessage.ServerMsgType.GroupEventMessage && callback != null) {
                GroupEventMessage event = server.getGroupEventMessage();
                // Event type 2 first reports its uids as deleted members; every group event then
                // reports its group as changed.
                if (event.getEventType() == 2) callback.onGroupMembersDeleted(event.getUidsList().toArray(new String[0]));
                callback.onGroupMembersChanged(event.getGroupId());
            }
        }
    };

    /**
     * A null data type throws NullPointerException from the switch.
     */
    public static IMMessageParser getParser(IMMessage.DataType dataType) {
        switch (dataType) {
            case IMChatMessage:
                return CHAT;
            case IMServerMessage:
                return SERVER;
            default:
                return NONE;
        }
    }
}
