package com.owen.im.internal.model.message;

import com.google.gson.Gson;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a merged-forward message (type 18): a titled record of forwarded messages from
 * a group (chatType 1) or a one-to-one chat (0), stored as JSON in the message content.
 */
public class MergeForwardMessage {
    private int chatType;
    private String title;
    private List<MsgBean> msgBeans;

    public static MergeForwardMessage obtain(int chatType, String title, ArrayList<MsgBean> msgBeans) {
        MergeForwardMessage message = new MergeForwardMessage();
        message.chatType = chatType;
        message.title = title;
        // Copies the list but not the messages. Adding to or removing from the caller's list
        // leaves the record unchanged.
        message.msgBeans = new ArrayList<>(msgBeans);
        return message;
    }

    /** Reads the record from a message's content bytes; null content gives null. */
    public static MergeForwardMessage from(byte[] content) {
        if (content == null) return null;
        // The bytes are decoded as UTF-8. Malformed JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(new String(content, StandardCharsets.UTF_8), MergeForwardMessage.class);
    }

    public String getTitle() {
        return title;
    }

    public List<MsgBean> getMsgBeans() {
        // Returns the stored list itself, so a caller that changes it changes the record.
        return msgBeans;
    }
}
