package com.owen.im.internal.connect;

/** The signed-in user's profile, from the sign-in answer; fields the server does not send stay "". */
public class UserInfo {
    private final String nickName;

    public UserInfo(String nickName) {
        // A null nickname is stored as "", so no getter here returns null.
        this.nickName = nickName == null ? "" : nickName;
    }

    /**
     * There is no separate real name; the nickname is returned.
     */
    public String getRealName() {
        return nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return "";
    }

    public String getRoleName() {
        return "";
    }

    public String getRoleNameEn() {
        return "";
    }

    public String getHeadWearUrl() {
        return "";
    }
}
