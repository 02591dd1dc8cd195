package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.ArrayList;

/** Mutes members of a group: forbidType 1 mutes, duration in minutes, -1 for ever. */
public final class GroupSaveMemberForbidApi implements IRequestApi {
    private String token;
    private String groupId;
    private int forbidType;
    private long duration;
    private ArrayList<String> userIds;

    @Override
    public String getApi() {
        return "/api/group/member/forbid";
    }

    public GroupSaveMemberForbidApi setToken(String token) {
        this.token = token;
        return this;
    }

    public GroupSaveMemberForbidApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupSaveMemberForbidApi setForbidType(int forbidType) {
        this.forbidType = forbidType;
        return this;
    }

    public GroupSaveMemberForbidApi setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public GroupSaveMemberForbidApi setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
        return this;
    }

    /** The reply's data, not read. */
    public static class Response {
    }
}
