/*
 * Holds a group's id, name and avatar for the contact list, plus pinyin, jianpin and word fields
 * that have only getters, so they keep whatever values the list delivers.
 */
package com.melvavel.jimsdk.db.entity;

/** A group the signed-in user is in, as the contact list gives it. */
public class GroupListEntity {
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private String pinyin;
    private String jianpin;
    private String word;

    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
    public String getGroupAvatar() { return groupAvatar; }
    public String getPinyin() { return pinyin; }
    public String getJianpin() { return jianpin; }
    public String getWord() { return word; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public void setGroupAvatar(String groupAvatar) { this.groupAvatar = groupAvatar; }
}
