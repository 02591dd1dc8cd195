package com.owen.im.internal.connect.db.model;

/** One member of a group, as the server's member list gives it. */
public class GroupMember {
    /**
     * SqlGroupMember keys the row by its own groupId argument, not by this field.
     */
    private String groupId;
    /**
     * Part of the table key. A member whose userUid is null is not stored, because the insert
     * fails on user_uid NOT NULL.
     */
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

    private int roleId;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private long activityScore;
    private long dailyScore;

    /** The user's badge role in the app (0: none). */
    public int getRoleId() {
        return roleId;
    }

    /** The name shown for the member: the user's remark, else the nickname in the group, else the nickname. */
    public String getRealShowName() {
        // An empty remark falls through. For remarks "", nicknameInGroup "Al" and userNickname
        // "Alice", this returns "Al".
        return remarks != null && !remarks.isEmpty() ? remarks : getRealSendName();
    }

    /** The name the member sends under: the nickname in the group, else the nickname. */
    public String getRealSendName() {
        // When both nicknames are empty or null, this returns userNickname, which may be null.
        return nicknameInGroup != null && !nicknameInGroup.isEmpty() ? nicknameInGroup : userNickname;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }
}
