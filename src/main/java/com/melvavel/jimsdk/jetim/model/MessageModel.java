package com.melvavel.jimsdk.jetim.model;

import com.google.gson.Gson;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;

import java.util.Objects;

/** A message as the app's screens show it: its chat, client sequence, type and content. */
public class MessageModel {
    private final String chatId;
    private final String clientSeq;
    private final int messageType;
    private final String content;
    private String senderId;
    private String senderNickName;
    private boolean meSend;
    private long msgTime;
    private int progress;
    private MsgBaseContent messageTypeBaseModel;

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
            Class<? extends MsgBaseContent> type = messageType == 5 ? MsgFileContent.class
                    : messageType == 4 ? MsgVoiceContent.class : MsgBaseContent.class;
            messageTypeBaseModel = new Gson().fromJson(content, type);
        }
        return messageTypeBaseModel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageModel && Objects.equals(clientSeq, ((MessageModel) o).clientSeq);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clientSeq);
    }
}
