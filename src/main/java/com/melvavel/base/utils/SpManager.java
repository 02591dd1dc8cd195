package com.melvavel.base.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.owen.im.OIM;
import com.owen.im.internal.connect.IMCore;

/** The app's stored settings and the signed-in user, as the SDK's core holds them. */
public final class SpManager {
    private static final SpManager INSTANCE = new SpManager();

    public static SpManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before sign-in. */
    public LoginModel getLoginModel() {
        IMCore core = OIM.getInstance().getCore();
        return core.getUserId() == null ? null
                : new LoginModel(core.getUserId(), core.getToken(), core.getUserInfo().getNickName(), core.getAccount());
    }

    /** The signed-in user's profile, or null before sign-in. */
    public UserInfoApi.UserInfo getUserInfo() {
        IMCore core = OIM.getInstance().getCore();
        return core.getUserId() == null ? null : new UserInfoApi.UserInfo(core.getUserId(), core.getUserInfo().getNickName());
    }

    /** The group activity levels as last fetched, or null. */
    public GroupActiveConfigurationApi.Result getGroupActiveConfig() {
        String json = Utils.getApp().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("groupActiveConfig", null);
        return json == null ? null : GsonUtils.getGson().fromJson(json, GroupActiveConfigurationApi.Result.class);
    }

    public void setGroupActiveConfig(GroupActiveConfigurationApi.Result config) {
        Utils.getApp().getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("groupActiveConfig", GsonUtils.getGson().toJson(config)).apply();
    }
}
