package com.melvavel.jimsdk.jetim.model.content.chat;

/** A group notice message's content (type 16): the notice it shows. */
public class MsgGroupNoticeContent extends MsgBaseContent {
    private String noticeId;

    /**
     * This is the notice's id, not its text.
     */
    public String getNoticeId() {
        return noticeId;
    }
}
