/*
 * Carries one friend or group row for the selection tree, filled field by field from conversation,
 * contact or group data. Three getters fold overlapping fields into one value: getPeerUid picks
 * the target id, getNickNameOrRemark the label, getAvatar the picture. equals and hashCode rest on
 * getPeerUid alone, so the selected flag and all other fields are ignored when rows are compared
 * or hashed.
 */
package com.melvavel.imsdk.contact.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;
import java.util.Objects;

/**
 * A row of the contact tree: a friend (dialog type 0) or a group (1). Its peer is the peer uid set
 * from a conversation, else the friend's uid or the group id; rows with the same peer are equal,
 * so one target listed under several roots is one selection.
 */
public class SecondNode extends BaseNode {
    private String word;
    /**
     * FirstNode.isSelected skips rows whose enabled flag is false, so they neither block nor count
     * toward a root's selected state.
     */
    private boolean enabled;
    /**
     * Drives the row's checkbox; NodeAdapter.updateFirstNode sets it for rows found in its set.
     */
    private boolean selected;
    private int type;
    /**
     * When non-empty, this wins over dialogType in getPeerUid.
     */
    private String peerUid;
    private long dialogTime;
    /**
     * getPeerUid treats 1 as a group and every other value as a friend.
     */
    private int dialogType;
    private int dnd;
    private String friendUserUID;
    private int disableStatus;
    private String avatar;
    private String remarks;
    private int userType;
    private String userName;
    private String nickname;
    private String roleName;
    private String roleNameEn;
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private String descRemark;
    private int msgTop;
    private int msgNoPromt;
    private String pinyin;
    private String jianpin;
    private int onlineStatus;
    private String ugUuid;
    private String headWearUrl;

    public SecondNode(String word) {
        this.word = word;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Rows are leaves: a null child list means the node has nothing to expand.
        return null;
    }

    public String getPeerUid() {
        // Example: peerUid "" with dialogType 1 and groupId "g7" gives "g7"; with dialogType 0 it
        // gives friendUserUID instead, even if that is null.
        if (!TextUtils.isEmpty(peerUid)) return peerUid;
        return dialogType == 1 ? groupId : friendUserUID;
    }

    public String getNickNameOrRemark() {
        // Order: a non-empty remark, then a non-empty nickname, then groupName, which may itself
        // be null.
        if (!TextUtils.isEmpty(remarks)) return remarks;
        return TextUtils.isEmpty(nickname) ? groupName : nickname;
    }

    public String getAvatar() {
        return TextUtils.isEmpty(avatar) ? groupAvatar : avatar;
    }

    /** Disable status 1: the user's account is disabled. */
    public boolean isStatusDisabled() {
        return disableStatus == 1;
    }

    @Override
    public boolean equals(Object o) {
        // Because both sides use getPeerUid, a conversation row and a contact row for the same
        // friend are equal. Two rows that resolve no peer are also equal, since
        // Objects.equals(null, null) is true.
        return o instanceof SecondNode && Objects.equals(getPeerUid(), ((SecondNode) o).getPeerUid());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals so hashed sets find the same target across roots; a null peer
        // hashes to 0.
        return Objects.hashCode(getPeerUid());
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public void setType(int type) { this.type = type; }
    public void setPeerUid(String peerUid) { this.peerUid = peerUid; }
    public void setDialogTime(long dialogTime) { this.dialogTime = dialogTime; }
    public int getDialogType() { return dialogType; }
    public void setDialogType(int dialogType) { this.dialogType = dialogType; }
    public void setDnd(int dnd) { this.dnd = dnd; }
    public void setFriendUserUID(String friendUserUID) { this.friendUserUID = friendUserUID; }
    public void setDisableStatus(int disableStatus) { this.disableStatus = disableStatus; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public void setUserType(int userType) { this.userType = userType; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleNameEn(String roleNameEn) { this.roleNameEn = roleNameEn; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public void setGroupAvatar(String groupAvatar) { this.groupAvatar = groupAvatar; }
    public void setDescRemark(String descRemark) { this.descRemark = descRemark; }
    public void setMsgTop(int msgTop) { this.msgTop = msgTop; }
    public void setMsgNoPromt(int msgNoPromt) { this.msgNoPromt = msgNoPromt; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public void setJianpin(String jianpin) { this.jianpin = jianpin; }
    public void setWord(String word) { this.word = word; }
    public void setOnlineStatus(int onlineStatus) { this.onlineStatus = onlineStatus; }
    public void setUgUuid(String ugUuid) { this.ugUuid = ugUuid; }
    public void setHeadWearUrl(String headWearUrl) { this.headWearUrl = headWearUrl; }
}
