package com.melvavel.jimsdk.db.entity;

/** A message of a chat not yet confirmed sent, by its client sequence. */
public class MessageTempEntity {
    /**
     * Both parts make up the MessageTempDao key, so they are final.
     */
    private final String chatId;
    private final String clientSeq;

    public MessageTempEntity(String chatId, String clientSeq) {
        this.chatId = chatId;
        this.clientSeq = clientSeq;
    }

    public String getChatId() {
        return chatId;
    }

    public String getClientSeq() {
        return clientSeq;
    }
}
