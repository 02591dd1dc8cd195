package com.melvavel.jimsdk.jetim.model;

/** A message as the app's screens show it: its chat, client sequence, type and content. */
public class MessageModel {
    private final String chatId;
    private final String clientSeq;
    private final int messageType;
    private final String content;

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
}
