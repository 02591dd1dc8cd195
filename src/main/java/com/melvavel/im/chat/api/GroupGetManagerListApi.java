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

    public GroupGetManagerListApi a(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupGetManagerListApi b(String token) {
        this.token = token;
        return this;
    }

    public static class Response {
        private String nicknameInGroup;
        private int role;
        private String avatar;
        private String nickname;
        private String uid;

        public String a() {
            return nicknameInGroup;
        }

        public int b() {
            return role;
        }

        public String c() {
            return avatar;
        }

        public String d() {
            return nickname;
        }

        public String e() {
            return uid;
        }
    }
}
