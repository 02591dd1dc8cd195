package com.melvavel.jimsdk.http.model;

/** The signed-in user as the sign-in answered: uid, token, nickname and the account signed in with. */
public class LoginModel {
    /**
     * Final, fixed as the sign-in answered.
     */
    private final String userUID;
    private final String token;
    private final String nickname;
    private final String account;

    public LoginModel(String userUID, String token, String nickname, String account) {
        this.userUID = userUID;
        this.token = token;
        this.nickname = nickname;
        this.account = account;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }

    /** The user's role and headwear, as the signed-in core holds them. */
    public String getRoleName() {
        // Read from the core on each call, not stored at sign-in. They follow whatever user info
        // the core holds at the time.
        return com.owen.im.OIM.getInstance().getCore().getUserInfo().getRoleName();
    }

    public String getRoleNameEn() {
        return com.owen.im.OIM.getInstance().getCore().getUserInfo().getRoleNameEn();
    }

    public String getHeadWearUrl() {
        return com.owen.im.OIM.getInstance().getCore().getUserInfo().getHeadWearUrl();
    }
}
