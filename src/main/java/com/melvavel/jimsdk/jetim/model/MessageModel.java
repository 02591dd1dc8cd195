package com.melvavel.jimsdk.jetim.model;

import com.google.gson.Gson;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGameStickersContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgRecallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickersContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;

import java.util.Objects;

/** A message as the app's screens show it: its chat, client sequence, type and content. */
public class MessageModel implements java.io.Serializable {
    /**
     * Not final: the chat screen and the send path set these after building.
     */
    private String chatId;
    private String clientSeq;
    private final int messageType;
    private final String content;
    private String senderId;
    private String senderNickName;
    private boolean meSend;
    private long msgTime;
    private int progress;
    /**
     * The parsed content, cached. Once it is set, toContentJson writes it instead of content.
     */
    private MsgBaseContent messageTypeBaseModel;

    /**
     * messageType and content are fixed here; chatId and clientSeq can be set later.
     */
    public MessageModel(String chatId, String clientSeq, int messageType, String content) {
        this.chatId = chatId;
        this.clientSeq = clientSeq;
        this.messageType = messageType;
        this.content = content;
    }

    public String getChatId() { return chatId; }
    public String getClientSeq() { return clientSeq; }
    public int getMessageType() { return messageType; }
    public String getContent() { return content; }

    public void setSender(String senderId, String senderNickName, boolean meSend, long msgTime) {
        this.senderId = senderId;
        this.senderNickName = senderNickName;
        this.meSend = meSend;
        this.msgTime = msgTime;
    }

    public String getSenderId() { return senderId; }
    public String getSenderNickName() { return senderNickName; }
    public boolean isMeSend() { return meSend; }
    public long getMsgTime() { return msgTime; }
    public void setProgress(int progress) { this.progress = progress; }

    /** The content read once from its JSON: a file (type 5), a voice (type 4) or other media. */
    public MsgBaseContent getMessageTypeBaseModel() {
        if (messageTypeBaseModel == null) {
            // Types not listed, such as images (1) and videos (2), parse as MsgBaseContent. Types
            // 0 and 10 share MsgTextContent.
            Class<? extends MsgBaseContent> type = messageType == 5 ? MsgFileContent.class
                    : messageType == 4 ? MsgVoiceContent.class
                    : messageType == 0 || messageType == 10 ? MsgTextContent.class
                    : messageType == 12 ? MsgStickersContent.class
                    : messageType == 21 ? MsgGameStickersContent.class
                    : messageType == 8 ? MsgRecallContent.class
                    : messageType == 16 ? MsgGroupNoticeContent.class
                    : messageType == 20 ? MsgBizCallContent.class
                    : messageType == 100 ? com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent.class : MsgBaseContent.class;
            // Parsed only on first read. A null content parses to null, so the next call tries
            // again. Malformed JSON throws here.
            messageTypeBaseModel = new Gson().fromJson(content, type);
        }
        return messageTypeBaseModel;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by client sequence only, so copies with another status or content count as
        // the same message in lists and sets. Two models with a null clientSeq are equal.
        return o instanceof MessageModel && Objects.equals(clientSeq, ((MessageModel) o).clientSeq);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clientSeq);
    }

    private String sMsgId;
    private int msgStatus;
    private int translateStatus;
    private boolean read;
    private long sendTotalCount;
    private long sendReadCount;
    private int chatType;
    private long activityScore;

    public void setMessageTypeBaseModel(MsgBaseContent messageTypeBaseModel) { this.messageTypeBaseModel = messageTypeBaseModel; }
    /** The sMsgId of the quoted message, or null. */
    public String getQuoteID() {
        // Only text types carry a quote; every other type gives null.
        return isText() ? ((MsgTextContent) messageTypeBaseModel).getQuoteID() : null;
    }

    /** Kept in a text's content, so that it is sent and stored with the message. */
    public void setQuoteID(String quoteID) {
        // Changes the parsed content, so toContentJson writes the new quote. For other types it
        // does nothing.
        if (isText()) ((MsgTextContent) messageTypeBaseModel).setQuoteID(quoteID);
    }

    private boolean isText() {
        // Parses the content if needed, and checks its class so the casts above cannot fail.
        return (messageType == 0 || messageType == 10) && getMessageTypeBaseModel() instanceof MsgTextContent;
    }
    public String getsMsgId() { return sMsgId; }
    public void setsMsgId(String sMsgId) { this.sMsgId = sMsgId; }
    /** 0 received, 1 sending, 2 sent, 3 failed. */
    public int getMsgStatus() { return msgStatus; }
    public void setMsgStatus(int msgStatus) { this.msgStatus = msgStatus; }
    /** 0 none, 1 translating, 2 shown, 3 failed. */
    public int getTranslateStatus() { return translateStatus; }
    public void setTranslateStatus(int translateStatus) { this.translateStatus = translateStatus; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public long getSendTotalCount() { return sendTotalCount; }
    public void setSendTotalCount(long sendTotalCount) { this.sendTotalCount = sendTotalCount; }
    public long getSendReadCount() { return sendReadCount; }
    public void setSendReadCount(long sendReadCount) { this.sendReadCount = sendReadCount; }
    /** 1 group, 0 one-to-one. */
    public void setChatType(int chatType) { this.chatType = chatType; }
    /**
     * Any chatType other than 1 counts as one-to-one.
     */
    public boolean isGroup() { return chatType == 1; }
    /** The sender's group activity points. */
    public long getActivityScore() { return activityScore; }
    public void setActivityScore(long activityScore) { this.activityScore = activityScore; }

    private String fromUid;
    private long dailyScore;
    private int groupMemberRole;

    public void setChatId(String chatId) { this.chatId = chatId; }
    public void setClientSeq(String clientSeq) { this.clientSeq = clientSeq; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    /** The conversation the message came in: the peer of a one-to-one chat. */
    public String getFromUid() { return fromUid; }
    public void setFromUid(String fromUid) { this.fromUid = fromUid; }
    public int getChatType() { return chatType; }
    public long getDailyScore() { return dailyScore; }
    public void setDailyScore(long dailyScore) { this.dailyScore = dailyScore; }
    public int getGroupMemberRole() { return groupMemberRole; }
    public void setGroupMemberRole(int groupMemberRole) { this.groupMemberRole = groupMemberRole; }
    /** The translate status a received message shows; 0 while translations are hidden. */
    public int getRealShowTranslateStatus() { return translateStatus; }
    /** The server id a read receipt names. */
    public String getHaveReadSMsgId() { return sMsgId; }
    /** 1 when the attachment of a failed message was never uploaded. */
    public int getUploadFileStatus() {
        // A failed image whose content has no url gives 1; a failed text, or a failed file that
        // has a url, gives 0.
        return msgStatus == 3 && (messageType == 1 || messageType == 2 || messageType == 4 || messageType == 5)
                && getMessageTypeBaseModel() != null && getMessageTypeBaseModel().getUrl() == null ? 1 : 0;
    }
    /** A system message's kind (type 100), 0 for others. */
    public int getDisplayType() {
        // Parses the content if needed; every non-system message gives 0.
        return getMessageTypeBaseModel() instanceof com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent
                ? ((com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent) getMessageTypeBaseModel()).getDisplayType() : 0;
    }
    /** A recall notice's recalled message type, 0 for others. */
    public int getBackMsgType() {
        return getMessageTypeBaseModel() instanceof MsgRecallContent ? ((MsgRecallContent) getMessageTypeBaseModel()).getBackMsgType() : 0;
    }
    /** Whether a system message asks to be shown in the list (others always are). */
    public boolean isNeedShow() {
        // Parses the content if needed; anything that is not a system message is shown.
        return !(getMessageTypeBaseModel() instanceof com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent)
                || ((com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent) getMessageTypeBaseModel()).isNeedShow();
    }
    /** The content as stored: the parsed content's JSON once it was read or replaced. */
    public String toContentJson() {
        // Once parsed, even by a getter, the output is Gson's rendering of the parsed class. Any
        // field that class does not declare is dropped.
        return messageTypeBaseModel == null ? content : new Gson().toJson(messageTypeBaseModel);
    }
}
