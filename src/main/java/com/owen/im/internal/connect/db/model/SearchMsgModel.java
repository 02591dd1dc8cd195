package com.owen.im.internal.connect.db.model;

/**
 * One conversation in a local message search: how many of its messages match, and the latest
 * match.
 */
public class SearchMsgModel {
    private final String targetId;
    private final MsgBean latestMsg;
    /**
     * Starts at 0, because the constructor does not count latestMsg. Only addMatch raises it, so
     * every match, including the latest one, takes one call.
     */
    private int count;

    public SearchMsgModel(String targetId, MsgBean latestMsg) {
        this.targetId = targetId;
        this.latestMsg = latestMsg;
    }

    public void addMatch() {
        count++;
    }

    public String getTargetId() {
        return targetId;
    }

    public MsgBean getLatestMsg() {
        return latestMsg;
    }

    public int getCount() {
        return count;
    }
}
