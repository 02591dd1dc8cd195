package com.melvavel.base.utils;

import com.blankj.utilcode.util.SPUtils;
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

    /** Whether the last forward to the chat (saveForwardTime) is at least ten seconds ago. */
    public boolean canForwardTo(String peerUid) {
        return System.currentTimeMillis() - SPUtils.getInstance().getLong("forward_time_" + peerUid, 0) >= 10 * 1000;
    }

    public void saveForwardTime(String peerUid, long time) {
        SPUtils.getInstance().put("forward_time_" + peerUid, time);
    }
}
