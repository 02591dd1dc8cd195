package com.melvavel.jimsdk.jetim.model.content.chat;

/** A recall notice's content (type 8): the server id of the recalled message, and whether the notice shows. */
public class MsgRecallContent extends MsgBaseContent {
    private String recallMsgId;
    private boolean showRecall;
    private int backMsgType;

    /**
     * This is the server id (sMsgId) of the recalled message, not its client sequence.
     */
    public String getRecallMsgId() {
        return recallMsgId;
    }

    /** The recalled message's type. */
    public int getBackMsgType() {
        return backMsgType;
    }

    public boolean isShowRecall() {
        return showRecall;
    }
}
