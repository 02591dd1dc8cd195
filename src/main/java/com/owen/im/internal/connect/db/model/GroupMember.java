package com.owen.im.internal.connect.db.model;

/** One member of a group, as the server's member list gives it. */
public class GroupMember {
    private String groupId;
    private String userUid;
    private String userNickname;
    private int role;

    public String getGroupId() {
        return groupId;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    /** 1: owner, 0: member. */
    public int getRole() {
        return role;
    }
}
