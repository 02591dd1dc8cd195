package com.owen.im.internal.build;

import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;

/** Builds the wire form of a message; the parsers turn wire messages back into MsgBeans. */
public final class IMMessageFactory {
    private IMMessageFactory() {
    }

    /**
     * msgId is the client sequence and to the target id: the send result reads them back to find
     * the stored message.
     */
    public static IMMessage createMessage(MsgBean msgBean) {
        // Only message_mode 1 is sent as a group chat; any other value goes out as one-to-one.
        boolean group = msgBean.getMessage_mode() == 1;
        // Protobuf setters reject null, hence nonNull. A group message leaves toUid empty and
        // carries the group id in to.
        IMChatMessage.Builder chat = IMChatMessage.newBuilder()
                .setMsgId(msgBean.getClientSeq())
                .setFrom(nonNull(msgBean.getFromUid()))
                .setTo(msgBean.getTargetId())
                .setToUid(group ? "" : msgBean.getTargetId())
                .setCType(group ? ChatType.GroupChat : ChatType.SingleChat)
                .setSendTime(msgBean.getLocalSendTime() == null ? 0 : msgBean.getLocalSendTime())
                .setMsgType(msgBean.getMessageType())
                .setContent(nonNull(msgBean.getContent()))
                .setFromNickName(nonNull(msgBean.getFromNickName()));
        return IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessage).setChatMessage(chat).build();
    }

    /**
     * The MsgBean of a chat message as myUid sees it: a group message belongs to the group, a
     * one-to-one message to the other user.
     */
    public static MsgBean toMsgBean(IMChatMessage chat, String myUid) {
        boolean group = chat.getCType() == ChatType.GroupChat;
        // In a one-to-one chat the target is the other user: the sender when the message was sent
        // to me, else the recipient.
        String targetId = group || !chat.getTo().equals(myUid) ? chat.getTo() : chat.getFrom();
        MsgBean msgBean = MsgBean.obtainReceived(targetId, chat.getMsgId(), chat.getSMsgId(), chat.getFrom(), group ? 1 : 0,
                chat.getMsgType(), chat.getContent(), chat.getSendTime());
        msgBean.setFromNickName(chat.getFromNickName());
        return msgBean;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
