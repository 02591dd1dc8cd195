/*
 * Asks by groupId and token, both set through chained methods; each Response describes one admin.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** A group's admins. */
public class GroupGetManagerListApi implements IRequestApi {
    private String groupId;
    private String token;

    @Override
    public String getApi() {
        return "/api/group/manager/list";
    }

    public GroupGetManagerListApi groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupGetManagerListApi token(String token) {
        this.token = token;
        return this;
    }

    /**
     * One person: uid identifies them and role is a number. Both nicknameInGroup and the plain
     * nickname arrive, so a caller picks which one to show.
     */
    public static class Response {
        private String nicknameInGroup;
        private int role;
        private String avatar;
        private String nickname;
        private String uid;

        public String getNicknameInGroup() {
            return nicknameInGroup;
        }

        public int getRole() {
            return role;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }
    }
}
