package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** The group's mute state for the user. */
public final class GroupForbidInfoApi implements IRequestApi {
    private final String groupId;

    /**
     * Asks about the signed-in user in this group.
     */
    public GroupForbidInfoApi(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getApi() {
        return "/api/group/forbid/info";
    }

    /** All muted; the user muted, from endTime (the server's now) until expiresTime (-1: for ever). */
    public static class Result {
        /**
         * Group-wide mute, kept apart from the user's own mute below.
         */
        public boolean forbidWords;
        public boolean personalForbidWords;
        public long endTime;
        public long expiresTime;
    }
}
