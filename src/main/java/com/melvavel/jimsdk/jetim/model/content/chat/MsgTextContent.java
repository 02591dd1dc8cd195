package com.melvavel.jimsdk.jetim.model.content.chat;

/** A text message's content: "content" the text, and its translations for the sender and for the receiver. */
public class MsgTextContent extends MsgBaseContent {
    private String content;
    private String sendTranslation;
    private String receiveTranslation;

    public String getContent() {
        return content;
    }

    public String getSendTranslation() {
        return sendTranslation;
    }

    public String getReceiveTranslation() {
        return receiveTranslation;
    }
}
