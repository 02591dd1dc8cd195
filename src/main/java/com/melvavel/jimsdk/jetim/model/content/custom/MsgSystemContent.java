package com.melvavel.jimsdk.jetim.model.content.custom;

import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;

/** A system message's content (type 100): its kind (displayType), its text, and a scheduled delete's days. */
public class MsgSystemContent extends MsgBaseContent {
    private int displayType;
    private String content;
    private String scheduleDays;

    public int getDisplayType() {
        return displayType;
    }

    public String getContent() {
        return content;
    }

    public String getScheduleDays() {
        return scheduleDays;
    }
}
