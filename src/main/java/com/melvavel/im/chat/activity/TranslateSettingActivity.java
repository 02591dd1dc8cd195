/*
 * Screen for one chat's translation settings, with an automatic side for received messages and a
 * real-time side for sent messages, each stored separately through TranslateManager. initView
 * reads the user and chat ids, then loadConfig shows what is stored and fills gaps from a default
 * config cached as JSON in MMKV. The four ModifyVO fields hold the current channel and language
 * choices, shared by the popup callback, the switch handlers and the save methods. A switch can
 * only be turned on once both a channel and a language are chosen. Every change is written to
 * TranslateManager, and uploadTranslateConfig re-reads both stored entities and sends them to the
 * server in one request.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.UploadTranslateConfigApi;
import com.melvavel.base.message.MessageTranslateManage;
import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.TranslateModifyRvAdapter;
import com.melvavel.im.chat.bean.DefaultTranslateConfigBean;
import com.melvavel.im.chat.databinding.ActivityTranslateSettingBinding;
import com.melvavel.im.chat.pop.TranslatSelectPopup;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.owen.im.utils.MMKVUtil;

import java.util.List;

/**
 * 翻译设置页
 * 分为自动翻译设置、实时翻译设置两大模块
 * 各自维护独立的渠道+语种+开关
 */
public class TranslateSettingActivity extends BaseActivity<ActivityTranslateSettingBinding> {
    //当前用户id
    public String userId;
    //会话id
    public String chatId;

    //自动翻译-接收渠道
    public TranslateModifyRvAdapter.ModifyVO receiveChannelVO;
    //自动翻译-接收语种
    public TranslateModifyRvAdapter.ModifyVO receiveLanguageVO;
    //实时翻译-发送渠道
    public TranslateModifyRvAdapter.ModifyVO sendChannelVO;
    //实时翻译-发送语种
    public TranslateModifyRvAdapter.ModifyVO sendLanguageVO;
    //自动翻译配置实体
    public TranslateEntity savedEntity;
    //实时翻译配置实体
    public TranslateEntity realtimeEntity;
    //默认翻译配置
    public DefaultTranslateConfigBean defaultConfig;

    /**
     * The chat id travels under the "mChatId" extra, which initView reads back, so the two keys
     * must stay the same.
     */
    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, TranslateSettingActivity.class);
        intent.putExtra("mChatId", chatId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.nsvContent);
        setTitle(getString(R.string.chat_translate_setting));
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        // With no login model the user id becomes an empty string, and every later
        // TranslateManager and MMKV lookup uses that value.
        userId = loginModel != null ? loginModel.getUserUID() : "";
        chatId = getIntent().getStringExtra("mChatId");
        //默认禁用
        mBinding.sbAutoTranslate.setEnabled(false);
        mBinding.sbAutoTranslateRealtime.setEnabled(false);
        //读取已保存的翻译配置并回显
        loadConfig();
    }

    @Override
    public void onEvent() {
        //自动翻译-选择接收渠道+语种
        click(mBinding.llTranslateSettingChannel, this::onReceiveChannelClick);
        click(mBinding.llTranslateSettingLanguage, this::onReceiveLanguageClick);
        //自动翻译-开关
        click(mBinding.llSwitch, this::onAutoTranslateSwitchClick);
        //实时翻译-选择发送渠道+语种
        click(mBinding.llTranslateSettingChannelSend, this::onSendChannelClick);
        click(mBinding.llTranslateSettingLanguageSend, this::onSendLanguageClick);
        //实时翻译-开关
        click(mBinding.llSwitchRealtime, this::onRealtimeSwitchClick);

        // The observer is tied to this activity's lifecycle; when an "updateTranslateSwitch" event
        // arrives while the global translateEnabled flag is false, the screen closes.
        LiveDataBus.getInstance().with("updateTranslateSwitch").observe(this, o -> {
            if (!SpManager.translateEnabled) {
                finish();
            }
        });
    }

    /**
     * 加载配置（自动翻译 + 实时翻译分别读取，然后输出到 UI）
     */
    private void loadConfig() {
        //--- 自动翻译配置 → UI ---
        loadSavedConfigToViews();
        //--- 实时翻译配置 → UI ---
        realtimeEntity = TranslateManager.getInstance().getRealtimeTranslateConfig(userId, chatId);
        // Both entities must be loaded before applyDefaultConfig runs, because it decides which
        // gaps to fill by checking savedEntity and realtimeEntity for null or empty codes.
        loadRealtimeConfigToViews();
        //--- 未配置的字段填入默认配置 ---
        applyDefaultConfig();
    }

    /**
     * 将已保存的翻译配置回显到 UI
     */
    public final void loadSavedConfigToViews() {
        // savedEntity is re-read on every call, so after a save it reflects the stored state; when
        // nothing is stored the method returns and leaves the receive fields and views as they
        // were.
        savedEntity = TranslateManager.getInstance().getTranslateConfig(userId, chatId);
        if (savedEntity == null) {
            return;
        }
        //开关状态
        mBinding.sbAutoTranslate.setChecked(savedEntity != null && savedEntity.isOpenTranslate());
        //渠道
        TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
        // The selection fields are rebuilt from the stored entity, so the language popup and the
        // switch checks use the stored channel code.
        channelVO.setName(savedEntity.getTranslateChannelName());
        channelVO.setCode(savedEntity.getTranslateChannelCode());
        receiveChannelVO = channelVO;
        mBinding.tvTranslateSettingChannel.setText(savedEntity.getTranslateChannelName());
        //语种
        TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
        languageVO.setName(savedEntity.getTranslateLanguageName());
        languageVO.setCode(savedEntity.getTranslateLanguageCode());
        receiveLanguageVO = languageVO;
        mBinding.tvTranslateSettingLanguage.setText(savedEntity.getTranslateLanguageName());
    }

    /**
     * 将已保存的实时翻译配置回显到 UI（通过 realtimeEntity）
     */
    public final void loadRealtimeConfigToViews() {
        // The caller must set realtimeEntity first; this method only displays it, and a null
        // entity leaves the send-side views unchanged.
        if (realtimeEntity == null) {
            return;
        }
        //开关状态
        mBinding.sbAutoTranslateRealtime.setChecked(isRealtimeTranslateOpen());
        //渠道
        TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
        channelVO.setName(realtimeEntity.getTranslateChannelName());
        channelVO.setCode(realtimeEntity.getTranslateChannelCode());
        sendChannelVO = channelVO;
        mBinding.tvTranslateSettingChannelSend.setText(realtimeEntity.getTranslateChannelName());
        //语种
        TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
        languageVO.setName(realtimeEntity.getTranslateLanguageName());
        languageVO.setCode(realtimeEntity.getTranslateLanguageCode());
        sendLanguageVO = languageVO;
        mBinding.tvTranslateSettingLanguageSend.setText(realtimeEntity.getTranslateLanguageName());
    }

    /**
     * 用默认翻译配置填充未配置的字段
     * 1. 自动翻译未配置或接收语种为空时，填充接收渠道和语种
     * 2. 实时翻译未配置或发送渠道、发送语种为空时，填充发送渠道和语种
     * 3. 有填充时上传配置
     */
    public final void applyDefaultConfig() {
        //读取本地缓存的默认配置
        String json = MMKVUtil.getMmkv().getString("TranslateDefaultConfig_" + userId, "");
        // The default config is cached per user under "TranslateDefaultConfig_" plus the user id;
        // with no cached JSON, defaultConfig keeps its previous value, which is null on first
        // load.
        if (!TextUtils.isEmpty(json)) {
            defaultConfig = new Gson().fromJson(json, DefaultTranslateConfigBean.class);
        }
        // Set by whichever branches below write defaults, so the server receives at most one
        // upload however many gaps were filled.
        boolean needUpload = false;
        //自动翻译未配置时使用默认配置
        if (savedEntity == null && defaultConfig != null) {
            //填充接收渠道
            TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
            // First case: nothing is stored for the receive side, so the default receive channel
            // and language are shown and stored together.
            channelVO.setName(defaultConfig.getReceiveChannelName());
            channelVO.setCode(defaultConfig.getReceiveChannel());
            receiveChannelVO = channelVO;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());
            //填充接收语种
            TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
            languageVO.setName(defaultConfig.getReceiveTargetLangName());
            languageVO.setCode(defaultConfig.getReceiveTargetLang());
            receiveLanguageVO = languageVO;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());
            // Passing false makes saveConfig store the selection locally and refresh
            // MessageTranslateManage, but skip the upload and toast; the single combined upload
            // happens at the end.
            saveConfig(receiveChannelVO, receiveLanguageVO, false);
            needUpload = true;
        }
        //语种为空填充
        if (savedEntity != null && TextUtils.isEmpty(savedEntity.getTranslateLanguageCode())
                && defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getReceiveTargetLang())) {
            // Second case: an entity exists but has no language code, and the default has a
            // receive language. The stored channel is then replaced by the default channel too, so
            // the pair stays consistent. savedEntity itself is not refreshed here.
            TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
            channelVO.setName(defaultConfig.getReceiveChannelName());
            channelVO.setCode(defaultConfig.getReceiveChannel());
            receiveChannelVO = channelVO;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());
            //填充接收语种
            TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
            languageVO.setName(defaultConfig.getReceiveTargetLangName());
            languageVO.setCode(defaultConfig.getReceiveTargetLang());
            receiveLanguageVO = languageVO;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());
            saveConfig(receiveChannelVO, receiveLanguageVO, false);
            needUpload = true;
        }
        //实时翻译发送渠道
        if ((realtimeEntity == null || realtimeEntity != null && TextUtils.isEmpty(realtimeEntity.getTranslateChannelCode())) && defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getSendChannel())) {
            //实时翻译未配置发送渠道时使用默认配置
            realtimeEntity = TranslateManager.getInstance().saveRealtimeTranslateConfig(userId, chatId, defaultConfig.getSendChannel(), defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());
            // Third case: the send side has no entity or no channel code, and the default has a
            // send channel. saveRealtimeTranslateConfig returns the stored entity, which replaces
            // realtimeEntity so the next check sees it. For example, if the default send language
            // is empty, the new entity has no language code, but the fourth case also requires a
            // non-empty default language, so it is skipped.
            TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
            channelVO.setName(defaultConfig.getSendChannelName());
            channelVO.setCode(defaultConfig.getSendChannel());
            sendChannelVO = channelVO;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());
            //填充发送语种
            TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
            languageVO.setName(defaultConfig.getSendTargetLangName());
            languageVO.setCode(defaultConfig.getSendTargetLang());
            sendLanguageVO = languageVO;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());
            needUpload = true;
        }
        //发送语种为空填充
        if (realtimeEntity != null && TextUtils.isEmpty(realtimeEntity.getTranslateLanguageCode())
                && defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getSendTargetLang())) {
            // Fourth case: a stored send side with an empty language code gets the default channel
            // and language together, overwriting any channel that was stored.
            realtimeEntity = TranslateManager.getInstance().saveRealtimeTranslateConfig(userId, chatId, defaultConfig.getSendChannel(), defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());
            TranslateModifyRvAdapter.ModifyVO channelVO = new TranslateModifyRvAdapter.ModifyVO();
            channelVO.setName(defaultConfig.getSendChannelName());
            channelVO.setCode(defaultConfig.getSendChannel());
            sendChannelVO = channelVO;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());
            //填充发送语种
            TranslateModifyRvAdapter.ModifyVO languageVO = new TranslateModifyRvAdapter.ModifyVO();
            languageVO.setName(defaultConfig.getSendTargetLangName());
            languageVO.setCode(defaultConfig.getSendTargetLang());
            sendLanguageVO = languageVO;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());
            needUpload = true;
        }
        //有填充则上传配置
        if (needUpload) {
            // One upload covers both sides, because uploadTranslateConfig reads both stored
            // entities.
            uploadTranslateConfig();
        }
    }

    /**
     * 上传翻译配置到服务端接口（自动翻译 + 实时翻译合并上传）
     */
    private void uploadTranslateConfig() {
        // Both configs are read fresh from storage rather than from the fields, so the upload
        // matches what is saved; this local realtimeEntity shadows the field.
        TranslateEntity autoEntity = TranslateManager.getInstance().getTranslateConfig(userId, chatId);
        TranslateEntity realtimeEntity = TranslateManager.getInstance().getRealtimeTranslateConfig(userId, chatId);
        UploadTranslateConfigApi api = new UploadTranslateConfigApi();
        // The uid comes from the SDK's user info rather than from the userId field, and the type
        // is always 1.
        api.setUid(JIMSdk.getInstance().getUserInfo().getUserId()).setType(1).setChatId(chatId);
        if (realtimeEntity != null) {
            // Only the send side carries a translate id; open flags are sent as 1 or 0.
            api.setSendChannelCode(realtimeEntity.getTranslateChannelCode()).setSendChannelName(realtimeEntity.getTranslateChannelName()).setTranslateId(realtimeEntity.getTranslateId()).setSendLanguageName(realtimeEntity.getTranslateLanguageName()).setSendLanguageCode(realtimeEntity.getTranslateLanguageCode()).setSendOpen(realtimeEntity.isOpenTranslate() ? 1 : 0);
        } else {
            // A side with no stored entity is sent as empty strings with its open flag 0.
            api.setSendChannelCode("").setSendChannelName("").setSendLanguageName("").setSendLanguageCode("").setSendOpen(0);
        }
        if (autoEntity != null) {
            api.setReceiveChannelCode(autoEntity.getTranslateChannelCode()).setReceiveChannelName(autoEntity.getTranslateChannelName()).setReceiveLanguageName(autoEntity.getTranslateLanguageName()).setReceiveLanguageCode(autoEntity.getTranslateLanguageCode()).setReceiveOpen(autoEntity.isOpenTranslate() ? 1 : 0);
        } else {
            api.setReceiveChannelCode("").setReceiveChannelName("").setReceiveLanguageName("").setReceiveLanguageCode("").setReceiveOpen(0);
        }
        // A successful response is ignored and a failure only shows the exception message; the
        // local settings stay saved either way.
        HttpEngine.request(this, api, new SimpleHttpCallback<HttpData<List<String>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<String>> result) {
            }

            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.getMessage());
            }
        });
    }

    //--- 自动翻译点击事件 ---
    //自动翻译-选择渠道
    private void onReceiveChannelClick(View v) {
        // An empty channel code with isChannel true opens the channel list for the receive side.
        showTranslateSelectPopup(false, true, "");
    }

    //自动翻译-选择语种
    private void onReceiveLanguageClick(View v) {
        // A language can only be picked for a chosen channel; without a channel code the channel
        // popup opens instead, with a hint toast.
        if (receiveChannelVO != null && !TextUtils.isEmpty(receiveChannelVO.getCode())) {
            showTranslateSelectPopup(false, false, receiveChannelVO.getCode());
        } else {
            showTranslateSelectPopup(false, true, "");
            ToastUtil.show(getString(R.string.chat_translate_setting_tips1));
        }
    }

    //自动翻译-开关
    private void onAutoTranslateSwitchClick(View v) {
        // The switch state is read before it toggles, so unchecked means the user is turning it
        // on; only then must a channel and a language be chosen, and turning it off needs no
        // check.
        if (!mBinding.sbAutoTranslate.isChecked()) {
            if (receiveChannelVO == null || TextUtils.isEmpty(receiveChannelVO.getCode())) {
                showTranslateSelectPopup(false, true, "");
                ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
            if (receiveLanguageVO == null || TextUtils.isEmpty(receiveLanguageVO.getCode())) {
                showTranslateSelectPopup(false, false, receiveChannelVO.getCode());
                ToastUtil.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
        }
        // Passes the new state, the inverse of what the switch shows now.
        saveAutoTranslate(!mBinding.sbAutoTranslate.isChecked());
    }

    /**
     * 保存自动翻译开关状态
     *
     * @param isOpen 自动翻译开关状态
     */
    public final void saveAutoTranslate(boolean isOpen) {
        // Turning off changes only the stored open flag; the chosen channel and language are kept
        // for the next time it is turned on.
        if (!isOpen) {
            TranslateManager.getInstance().setTranslateOpen(userId, chatId, isOpen);
            MessageTranslateManage.getInstance().refreshTranslateConfig(userId, chatId);
            uploadTranslateConfig();
            //重新回显配置
            loadSavedConfigToViews();
            return;
        }

        // Turning on needs receiveChannelVO and receiveLanguageVO to be non-null, which the switch
        // handler ensures. The stored entity, or a new one, takes the open flag and both current
        // selections.
        TranslateEntity entity = TranslateManager.getInstance().getTranslateConfig(userId, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setOpenTranslate(isOpen);
        entity.setTranslateChannelCode(receiveChannelVO.getCode());
        entity.setTranslateChannelName(receiveChannelVO.getName());
        entity.setTranslateLanguageCode(receiveLanguageVO.getCode());
        entity.setTranslateLanguageName(receiveLanguageVO.getName());
        TranslateManager.getInstance().saveTranslateConfig(userId, chatId, entity);
        // Refresh, upload and redisplay follow the save in that order, so message translation, the
        // server and the screen all see the new entity.
        MessageTranslateManage.getInstance().refreshTranslateConfig(userId, chatId);
        uploadTranslateConfig();
        //重新回显配置
        loadSavedConfigToViews();
    }

    /**
     * 保存指定的接收渠道和语种
     *
     * @param channelVO      接收渠道
     * @param languageVO     接收语种
     * @param isShowToastAll 是否上传配置并显示成功提示
     */
    public final void saveConfig(TranslateModifyRvAdapter.ModifyVO channelVO,
                            TranslateModifyRvAdapter.ModifyVO languageVO, boolean isShowToastAll) {

        // Reusing the stored entity keeps fields this method does not set, such as the open flag;
        // a null selection is stored as an empty string.
        TranslateEntity entity = TranslateManager.getInstance().getTranslateConfig(userId, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setTranslateChannelCode(channelVO != null ? channelVO.getCode() : "");
        entity.setTranslateChannelName(channelVO != null ? channelVO.getName() : "");
        entity.setTranslateLanguageCode(languageVO != null ? languageVO.getCode() : "");
        entity.setTranslateLanguageName(languageVO != null ? languageVO.getName() : "");
        TranslateManager.getInstance().saveTranslateConfig(userId, chatId, entity);
        MessageTranslateManage.getInstance().refreshTranslateConfig(userId, chatId);
        // Only user-driven saves pass true; applyDefaultConfig passes false and uploads once for
        // all the defaults it fills.
        if (isShowToastAll) {
            uploadTranslateConfig();
            ToastUtil.show(R.string.set_success);
        }
    }

    //--- 实时翻译点击事件 ---

    //实时翻译-开关
    private void onRealtimeSwitchClick(View v) {
        // Same rule as the automatic switch: turning on needs a send channel and then a send
        // language, otherwise the matching popup opens with a hint.
        if (!mBinding.sbAutoTranslateRealtime.isChecked()) {
            if (sendChannelVO == null || TextUtils.isEmpty(sendChannelVO.getCode())) {
                showTranslateSelectPopup(true, true, "");
                ToastUtil.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }

            if (sendLanguageVO == null || TextUtils.isEmpty(sendLanguageVO.getCode())) {
                showTranslateSelectPopup(true, false, sendChannelVO.getCode());
                ToastUtil.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
        }
        applyRealtimeTranslate(!mBinding.sbAutoTranslateRealtime.isChecked());
    }

    /**
     * 更新实时翻译开关，回显并上传配置
     *
     * @param open true为打开实时翻译，false为关闭实时翻译
     */
    public void applyRealtimeTranslate(boolean open) {
        // setRealtimeTranslateOpen returns the updated entity, which becomes the field before
        // redisplay, so the switch shows the stored state through isRealtimeTranslateOpen.
        realtimeEntity = TranslateManager.getInstance().setRealtimeTranslateOpen(userId, chatId, open);
        loadRealtimeConfigToViews();
        uploadTranslateConfig();
    }

    /**
     * 判断实时翻译是否已开启
     */
    public boolean isRealtimeTranslateOpen() {
        // A missing real-time config counts as closed.
        return realtimeEntity != null && realtimeEntity.isOpenTranslate();
    }

    //实时翻译-选择发送渠道
    private void onSendChannelClick(View v) {
        showTranslateSelectPopup(true, true, "");
    }

    //实时翻译-选择发送语种
    private void onSendLanguageClick(View v) {
        // As on the receive side, the language popup needs a chosen send channel, otherwise the
        // channel popup opens with a hint.
        if (sendChannelVO != null && !TextUtils.isEmpty(sendChannelVO.getCode())) {
            showTranslateSelectPopup(true, false, sendChannelVO.getCode());
        } else {
            showTranslateSelectPopup(true, true, "");
            ToastUtil.show(getString(R.string.chat_translate_setting_tips1));
        }
    }

    //--- 弹窗与选择回调 ---

    /**
     * @param isSend    true=实时翻译发送端, false=自动翻译接收端
     * @param isChannel true=选渠道, false=选语种
     * @param channelCode 已选渠道编码（选语种时使用）
     */
    public void showTranslateSelectPopup(boolean isSend, boolean isChannel, String channelCode) {
        // In channelCode, the channel popup gets an empty string and the language popup gets the
        // selected channel code.
        TranslatSelectPopup popup = new TranslatSelectPopup(this, userId, isChannel, channelCode, getNavigationBarHeightApi15(), new TranslatSelectPopup.OnSelectListener() {
            @Override
            public void onSelect(TranslateModifyRvAdapter.ModifyVO channelMaster, TranslateModifyRvAdapter.ModifyVO languageMaster) {
                if (isSend) {
                    // A new send channel invalidates the language chosen for the old one, so the
                    // language is cleared and real-time translation is turned off, both stored and
                    // on screen.
                    if (channelMaster != null) {
                        sendChannelVO = channelMaster;
                        mBinding.tvTranslateSettingChannelSend.setText(sendChannelVO.getName());
                        sendLanguageVO = null;
                        mBinding.tvTranslateSettingLanguageSend.setText("");
                        realtimeEntity = TranslateManager.getInstance().setRealtimeTranslateOpen(userId, chatId, false);
                        mBinding.sbAutoTranslateRealtime.setChecked(false);
                    }
                    if (languageMaster != null) {
                        sendLanguageVO = languageMaster;
                        mBinding.tvTranslateSettingLanguageSend.setText(sendLanguageVO.getName());
                    }
                    // After a channel pick alone, sendLanguageVO has just been cleared, so saving
                    // waits until a language is chosen; once both are set, the pair is stored,
                    // uploaded and confirmed with a toast.
                    if (sendChannelVO != null && sendLanguageVO != null) {
                        realtimeEntity = TranslateManager.getInstance().saveRealtimeTranslateConfig(userId, chatId, sendChannelVO.getCode(), sendChannelVO.getName(), sendLanguageVO.getCode(), sendLanguageVO.getName());
                        uploadTranslateConfig();
                        ToastUtil.show(R.string.set_success);
                    }
                } else {
                    if (channelMaster != null) {
                        // A new receive channel likewise clears the receive language on screen and
                        // in the field.
                        receiveChannelVO = channelMaster;
                        mBinding.tvTranslateSettingChannel.setText(receiveChannelVO.getName());
                        receiveLanguageVO = null;
                        mBinding.tvTranslateSettingLanguage.setText("");
                        // On the receive side, a channel change turns translation off, on screen
                        // and stored; the channel is stored once a language is chosen as well.
                        mBinding.sbAutoTranslate.setChecked(false);
                        TranslateManager.getInstance().setTranslateOpen(userId, chatId, false);
                    }
                    if (languageMaster != null) {
                        receiveLanguageVO = languageMaster;
                        mBinding.tvTranslateSettingLanguage.setText(receiveLanguageVO.getName());
                    }
                    // saveConfig with true stores, refreshes, uploads and shows the success toast.
                    if (receiveChannelVO != null && receiveLanguageVO != null) {
                        saveConfig(receiveChannelVO, receiveLanguageVO, true);
                    }
                }
            }
        });
        // The popup is shown without moving up for the keyboard and with navigation bar handling
        // turned on.
        new XPopup.Builder(this)
                .moveUpToKeyboard(false)
                .hasNavigationBar(true)
                .asCustom(popup)
                .show();
    }
}
