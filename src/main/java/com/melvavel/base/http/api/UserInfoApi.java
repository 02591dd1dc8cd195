/*
 * Uses a private constructor to hold the UserInfo value type without ever being instantiated
 * itself. UserInfo fixes uid and nickname at construction, but reads the avatar again from the IM
 * core on every call.
 */
package com.melvavel.base.http.api;

/** The signed-in user's profile. */
public final class UserInfoApi {
    private UserInfoApi() {
    }

    public static class UserInfo {
        private final String userUid;
        private final String nickname;

        public UserInfo(String userUid, String nickname) {
            this.userUid = userUid;
            this.nickname = nickname;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return com.owen.im.OIM.getInstance().getCore().getUserInfo().getAvatar();
        }
    }
}
