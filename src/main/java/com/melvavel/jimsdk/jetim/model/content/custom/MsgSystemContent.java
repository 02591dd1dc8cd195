package com.melvavel.jimsdk.jetim.model.content.custom;

import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;

/** A system message's content (type 100): its kind (displayType), its text, and a scheduled delete's days. */
public class MsgSystemContent extends MsgBaseContent {
    private int displayType;
    /**
     * Starts true, so content that never sets it is shown.
     */
    private boolean isNeedShow = true;
    private String content;
    /**
     * Held as a string, not a number, so parse it before counting days.
     */
    private String scheduleDays;

    public int getDisplayType() {
        return displayType;
    }

    /** False when the notice only changes state and is not shown. */
    public boolean isNeedShow() {
        return isNeedShow;
    }

    public String getContent() {
        return content;
    }

    public String getScheduleDays() {
        return scheduleDays;
    }
}
