package com.melvavel.jimsdk.jetim.model.content.chat;

import com.owen.im.internal.model.message.call.CallMemberDTO;

import java.util.List;

/** A group call's state message (type 20): state 1 started, 9/10 joined, 3/4/5/7/12 left, 11 ended; who is in it and who changed. */
public class MsgBizCallContent extends MsgBaseContent {
    /**
     * Several codes share a meaning, so test against the whole set: 3, 4, 5, 7 and 12 all mean a
     * member left.
     */
    private int state;
    private String chatId;
    private List<CallMemberDTO> members;
    /**
     * Holds only the members changed by this message. The full list is in members.
     */
    private List<CallMemberDTO> changedMembers;
    private boolean video;
    private String inviterName;

    public int getState() {
        return state;
    }

    public String getChatId() {
        return chatId;
    }

    public List<CallMemberDTO> getMembers() {
        return members;
    }

    public List<CallMemberDTO> getChangedMembers() {
        return changedMembers;
    }

    public boolean isVideo() {
        return video;
    }

    public String getInviterName() {
        return inviterName;
    }
}
