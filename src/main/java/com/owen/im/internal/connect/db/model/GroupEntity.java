/*
 * Holds one group's profile and the signed-in user's settings for it as a plain bean. The getters
 * and setters are its whole interface, and nothing is derived or checked. Several fields can only
 * be read or only be written here, so which ones carry data depends on how the bean was filled.
 * The member list is kept beside the stored fields but is not part of them.
 */
package com.owen.im.internal.connect.db.model;

import java.util.List;

/**
 * A group as the signed-in user (myId) sees it: its profile, the user's role in it (0 member,
 * 1 admin, 2 owner) and its settings. Stored as JSON in the group table.
 */
public class GroupEntity {
    /**
     * Has a setter but no getter, so code outside this class can write it but not read it back.
     */
    private String myId;
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private int groupStatus;
    private int userGroupRole;
    private int memberCount;
    private boolean privateChat;
    /**
     * activeEnabled and canMsgTime have getters but no setters. Unless a reflection-based JSON
     * reader fills them, they stay at false and 0.
     */
    private boolean activeEnabled;
    private boolean netCall;
    private boolean groupInformStatus;
    /**
     * Write-only from outside, like myId. No getter returns it.
     */
    private boolean messageInform;
    private long localSendTime;
    private long canMsgTime;
    private long forwardTime;
    private GroupNoticeDTO groupNotice;
    /**
     * transient keeps the list out of Java serialization and, by Gson's default rules, out of the
     * JSON. After the group is read back it is null until setGroupMemberList is called again.
     */
    private transient List<GroupMember> groupMemberList;

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setUserGroupRole(int userGroupRole) {
        this.userGroupRole = userGroupRole;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public long getForwardTime() {
        return forwardTime;
    }

    public void setForwardTime(long forwardTime) {
        this.forwardTime = forwardTime;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getUserGroupRole() {
        return userGroupRole;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public void setNetCall(boolean netCall) {
        this.netCall = netCall;
    }

    public boolean isGroupInformStatus() {
        return groupInformStatus;
    }

    /**
     * The setter's name does not match the getter's name, isGroupInformStatus. Bean tools that
     * pair them by name will not see them as one property.
     */
    public void setIsGroupInformStatus(boolean groupInformStatus) {
        this.groupInformStatus = groupInformStatus;
    }

    public void setMessageInform(boolean messageInform) {
        this.messageInform = messageInform;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public GroupNoticeDTO getGroupNotice() {
        return groupNotice;
    }

    public void setGroupNotice(GroupNoticeDTO groupNotice) {
        this.groupNotice = groupNotice;
    }

    /** The members as last fetched for the @ picker. */
    public void setGroupMemberList(List<GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    /** A group notice as the server sends it (topStatus 1 = pinned; times in ms). */
    public static class GroupNoticeDTO {
        /**
         * Except for readStatus, these fields have only getters, so they keep whatever the
         * deserializer put in or their defaults (null, 0).
         */
        private String noticeId;
        private int topStatus;
        private int readStatus;
        private String noticeCreateNickName;
        private long createTime;
        private String userHeader;
        private String content;

        public String getNoticeId() {
            return noticeId;
        }

        public int getTopStatus() {
            return topStatus;
        }

        /** 1 once the user closed the notice bar. */
        public int getReadStatus() {
            return readStatus;
        }

        /**
         * readStatus is the only notice field with a setter, so it is the one a local change can
         * update.
         */
        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }

        public String getNoticeCreateNickName() {
            return noticeCreateNickName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getUserHeader() {
            return userHeader;
        }

        public String getContent() {
            return content;
        }
    }
}
