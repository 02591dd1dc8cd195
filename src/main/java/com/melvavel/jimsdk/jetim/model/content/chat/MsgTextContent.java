package com.melvavel.jimsdk.jetim.model.content.chat;

/** A text message's content: "content" the text, and its translations for the sender and for the receiver. */
public class MsgTextContent extends MsgBaseContent {
    private String content;
    private String sendTranslation;
    private String receiveTranslation;
    /** The sMsgId of the quoted message, sent and stored with the text. */
    private String quoteID;

    public String getContent() {
        return content;
    }

    public String getSendTranslation() {
        return sendTranslation;
    }

    public String getReceiveTranslation() {
        return receiveTranslation;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public void setSendTranslation(String sendTranslation) {
        this.sendTranslation = sendTranslation;
    }

    public void setReceiveTranslation(String receiveTranslation) {
        this.receiveTranslation = receiveTranslation;
    }

    /** The web links in the text, or null when there are none. */
    public java.util.List<String> getLinks() {
        java.util.List<String> links = new java.util.ArrayList<>();
        // Null content counts as empty text, so the result is null. Matches keep text order,
        // duplicates stay, and each is the text as written, which may lack a scheme.
        java.util.regex.Matcher matcher = android.util.Patterns.WEB_URL.matcher(content == null ? "" : content);
        while (matcher.find()) links.add(matcher.group());
        // An empty list becomes null, so callers test for null rather than emptiness.
        return links.isEmpty() ? null : links;
    }
}
