package com.melvavel.base.utils;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.dradario.network.util.ServerConfig;
import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.owen.im.OIM;
import com.owen.im.utils.MMKVUtil;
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
        // A null user id is the sign-in test. The token, profile and account are read only after
        // it passes.
        return core.getUserId() == null ? null
                : new LoginModel(core.getUserId(), core.getToken(), core.getUserInfo().getNickName(), core.getAccount());
    }

    /** The signed-in user's profile, or null before sign-in. */
    public UserInfoApi.UserInfo getUserInfo() {
        IMCore core = OIM.getInstance().getCore();
        return core.getUserId() == null ? null : new UserInfoApi.UserInfo(core.getUserId(), core.getUserInfo().getNickName());
    }

    /** Whether translation is on for the app; screens about translation close when it turns off. */
    public static boolean translateEnabled = true;

    /** The largest file the user may send, in MB, as text ("" when the server named none). */
    public String getMaxFileSize() {
        // Text such as "100", which callers must parse.
        return MMKVUtil.getMmkv().getString("maxFileSize", "");
    }

    /** Whether the file helper chat is shown; its screen closes when this turns off. */
    public static boolean showFileHelper = true;

    /** The server's start-up settings as last stored ("bootInfo"); by default a sent message may be recalled for two minutes and calls are offered. */
    public BootInfo getBootInfo() {
        // Parsed anew on every call, so a newly stored value shows at once. The default recall
        // window is 120000 ms, which is two minutes.
        return GsonUtils.getGson().fromJson(SPUtils.getInstance().getString("bootInfo",
                "{\"configInfo\":{\"messageRecallTimeMilli\":120000,\"enableAudioAndVideoCalls\":1}}"), BootInfo.class);
    }

    /** The address the network check tries: the server's. */
    public String getNetworkDetectionConfig() {
        return ServerConfig.apiUrl();
    }

    public boolean isDeleteSelfEnabled() {
        // On unless the stored setting says otherwise. The same holds for the two settings below.
        return SPUtils.getInstance().getBoolean("deleteSelfEnabled", true);
    }

    public boolean isDeleteAllEnabled() {
        return SPUtils.getInstance().getBoolean("deleteAllEnabled", true);
    }

    public boolean isScheduleEnabled() {
        return SPUtils.getInstance().getBoolean("scheduleEnabled", true);
    }

    /** The time before which the chat's messages were last pruned for the server's limit (0 none). */
    public long getCanMsgTime(String chatId) {
        return SPUtils.getInstance().getLong("canMsgTime_" + chatId, 0);
    }

    public void saveCanMsgTime(String chatId, long canMsgTime) {
        SPUtils.getInstance().put("canMsgTime_" + chatId, canMsgTime);
    }

    /** Whether the user may send files: a stored setting, on unless turned off. */
    public boolean isFileSendEnabled() {
        return SPUtils.getInstance().getBoolean("fileSendEnabled", true);
    }

    /** Whether the user may send photos and videos: a stored setting, on unless turned off. */
    public boolean isImageSendEnabled() {
        return SPUtils.getInstance().getBoolean("imageSendEnabled", true);
    }

    /** Whether the last forward to the chat (saveForwardTime) is at least ten seconds ago. */
    public boolean canForwardTo(String peerUid) {
        // With no forward saved, the stored 0 makes the gap the current time, so the first forward
        // is allowed. If the last forward was saved at 1000 and it is now 9000, the gap is 8000 <
        // 10000 and the forward is refused.
        return System.currentTimeMillis() - SPUtils.getInstance().getLong("forward_time_" + peerUid, 0) >= 10 * 1000;
    }

    public void saveForwardTime(String peerUid, long time) {
        // The time of the forward, from which canForwardTo measures.
        SPUtils.getInstance().put("forward_time_" + peerUid, time);
    }

    /** The group activity levels as last fetched, or null. */
    public GroupActiveConfigurationApi.Result getGroupActiveConfig() {
        // Read straight from the preferences file "sp", not through SPUtils.
        String json = Utils.getApp().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("groupActiveConfig", null);
        return json == null ? null : GsonUtils.getGson().fromJson(json, GroupActiveConfigurationApi.Result.class);
    }

    public void setGroupActiveConfig(GroupActiveConfigurationApi.Result config) {
        // apply() writes to disk in the background, and the value reads back at once from memory.
        Utils.getApp().getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("groupActiveConfig", GsonUtils.getGson().toJson(config)).apply();
    }

    /** "false" while translation is off for the app (translateEnabled). */
    public String getTranslateSwitch() {
        // Returns "true" or "false" for callers that expect text.
        return String.valueOf(translateEnabled);
    }

    /** Whether a plain member may open other members' profiles in a private group: a stored setting, off unless turned on. */
    public boolean canViewMemberInPrivateChat() {
        return SPUtils.getInstance().getBoolean("viewMemberInPrivateChat", false);
    }

    /** Whether the last message to the group (saveLastSendTime) is at least three seconds ago. */
    public boolean canSendNow(String chatId) {
        // If the last message was sent at 10000 and it is now 12500, the gap is 2500 < 3000, so
        // the next message must wait.
        return System.currentTimeMillis() - SPUtils.getInstance().getLong("send_time_" + chatId, 0) >= 3000;
    }

    public void saveLastSendTime(String chatId, long time) {
        // The time the message went, from which canSendNow measures.
        SPUtils.getInstance().put("send_time_" + chatId, time);
    }

    /** Whether groups' member counts are shown to everyone: a stored setting, off unless turned on. */
    public boolean isShowGroupMemberCount() {
        return SPUtils.getInstance().getBoolean("showGroupMemberCount", false);
    }
}
