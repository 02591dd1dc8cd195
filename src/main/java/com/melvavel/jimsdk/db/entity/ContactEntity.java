/*
 * Holds one contact's profile fields and derives display names and flags from them: a remark wins
 * over the nickname, a nickname wins over the user name, disable status 1 marks the account
 * disabled and user type 2 marks the file helper.
 */
package com.melvavel.jimsdk.db.entity;

import android.text.TextUtils;

/** A friend of the signed-in user as the contact list gives it; disable status 1: the account is disabled. */
public class ContactEntity {
    private String friendUserUID;
    private String userName;
    private String nickname;
    private String remarks;
    private String descRemark;
    private String avatar;
    private String headWearUrl;
    private String roleName;
    private String roleNameEn;
    private String ugUuid;
    private String pinyin;
    private String jianpin;
    private String word;
    /**
     * Plain int fields as the list gives them; of these, only disableStatus and userType are read
     * by methods here.
     */
    private int disableStatus;
    private int onlineStatus;
    private int userType;
    private int msgTop;
    private int msgNoPromt;

    /**
     * Returns the remark when one is set; a null or empty remark falls back to the nickname, which
     * may itself be null.
     */
    public String getNickNameOrRemark() {
        return TextUtils.isEmpty(remarks) ? nickname : remarks;
    }

    /**
     * Same fallback one step down: nickname "" with userName "bob" gives "bob".
     */
    public String getNickNameOrUserName() {
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    /** When the user may message this contact from (0 always); older messages go. */
    private long canMsgTime;
    private int userSessionStatus;

    public long getCanMsgTime() { return canMsgTime; }
    public int getUserSessionStatus() { return userSessionStatus; }
    /**
     * Setting 2 here makes isUserFileHelper true; any other value makes it false.
     */
    public void setUserType(int userType) { this.userType = userType; }
    /** The file helper is a contact of type 2. */
    public boolean isUserFileHelper() { return userType == 2; }

    /**
     * Only the value 1 counts as disabled; 0 or any other status reads as enabled.
     */
    public boolean isStatusDisabled() {
        return disableStatus == 1;
    }

    public String getFriendUserUID() { return friendUserUID; }
    public String getUserName() { return userName; }
    public String getNickname() { return nickname; }
    public String getRemarks() { return remarks; }
    public String getDescRemark() { return descRemark; }
    public String getAvatar() { return avatar; }
    public String getHeadWearUrl() { return headWearUrl; }
    public String getRoleName() { return roleName; }
    public String getRoleNameEn() { return roleNameEn; }
    public String getUgUuid() { return ugUuid; }
    public String getPinyin() { return pinyin; }
    public String getJianpin() { return jianpin; }
    public String getWord() { return word; }
    public int getDisableStatus() { return disableStatus; }
    public int getOnlineStatus() { return onlineStatus; }
    public int getUserType() { return userType; }
    public int getMsgTop() { return msgTop; }
    public int getMsgNoPromt() { return msgNoPromt; }
    public void setFriendUserUID(String friendUserUID) { this.friendUserUID = friendUserUID; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleNameEn(String roleNameEn) { this.roleNameEn = roleNameEn; }
}
