package com.owen.im.internal.model.message;

import com.google.gson.Gson;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a text message, stored as JSON: the text, where each @-mention stands as
 * "\u000b" + the user's id + "\u000b", and the mentioned users.
 */
public class TextMsgContent {
    private String content;
    private List<AtUser> atUsers;

    public static TextMsgContent from(String json) {
        return new Gson().fromJson(json, TextMsgContent.class);
    }

    public String getContent() {
        return content;
    }

    public List<AtUser> getAtUsers() {
        return atUsers == null ? new ArrayList<>() : atUsers;
    }
}
