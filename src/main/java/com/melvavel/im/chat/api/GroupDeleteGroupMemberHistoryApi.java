/*
 * Names a group, the members whose messages go, and a token, set through setters that return this.
 * userIds must be an ArrayList, as the setter's type requires.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.ArrayList;

/** Deletes the group's messages of the given members (an owner's or admin's act). */
public final class GroupDeleteGroupMemberHistoryApi implements IRequestApi {
    private String token;
    private String groupId;
    private ArrayList<String> userIds;

    @Override
    public String getApi() {
        return "/api/group/member/history/delete";
    }

    public GroupDeleteGroupMemberHistoryApi setToken(String token) {
        this.token = token;
        return this;
    }

    public GroupDeleteGroupMemberHistoryApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * The list is stored as given, not copied, so changes made before sending show up in the
     * request.
     */
    public GroupDeleteGroupMemberHistoryApi setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
        return this;
    }
}
