package com.owen.im.internal.connect.db.model;

/** One member of a group, as the server's member list gives it. */
public class GroupMember {
    private String groupId;
    private String userUid;
    private String userNickname;
    private int role;
    private String userAvatar;
    private String nicknameInGroup;
    private String remarks;

    public String getGroupId() {
        return groupId;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    /** 2: owner, 1: admin, 0: member. */
    public int getRole() {
        return role;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public void setNicknameInGroup(String nicknameInGroup) {
        this.nicknameInGroup = nicknameInGroup;
    }

    /** The signed-in user's remark for this member, from the local contacts. */
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
