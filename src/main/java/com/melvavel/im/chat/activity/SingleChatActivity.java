/*
 * Runs a one-to-one chat screen on top of the shared chat activity. It fills the header from the
 * peer's name, online state and a schedule preference. Peer name, avatar and disabled state come
 * first from the local contact table, then from a friend-detail request whose reply is written
 * back to that table. Results from the manage and contact-detail screens update the adapter in
 * place. The disabled flag blocks calls and freezes the online dot. The online-status callback is
 * registered in onEvent and removed in onDestroy, and static helpers build the launch intent.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.base.http.api.SendApplyApi;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.OnlineStatusHelper;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.FriendApplyConfirmPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.imsdk.contact.api.FriendDetailApi;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.XPopup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public class SingleChatActivity extends BaseChatActivity {

    /**
     * True when the peer account is disabled. It is set from the cached contact, the server reply
     * or a contact-detail result, and it blocks calls, stops online-dot updates and is passed to
     * the manage screen.
     */
    public boolean disabled;

    /**
     * Session status copied from the peer's contact entity; it stays 0 when no cached contact row
     * exists and the request has not yet answered.
     */
    public int userSessionStatus = 0;

    /**
     * 聊天管理页返回结果，处理清空聊天记录
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult
    );

    /**
     * Acts only on an OK result whose isClearHistory extra is true. The adapter is emptied first,
     * then history is reloaded with the clear flag set, so the reload starts from an empty list. A
     * cancelled result or a missing extra leaves the list untouched.
     */
    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("isClearHistory", false)) {
                // 清空所有消息
                adapter.clear();
                loadHistoryMessages(true, null);
            }
        }
    }

    /**
     * Applies a contact-detail result only when its userId equals chatId. onSenderClick can open
     * the same screen for the current user, and any result for another id is ignored.
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String userId = data.getStringExtra("userId");
                    // chatId is dereferenced here, so it must be non-null; both start helpers
                    // refuse to launch with an empty chatId.
                    if (!TextUtils.isEmpty(userId) && chatId.equals(userId)) {
                        String avatar = data.getStringExtra("avatar");
                        chatAvatar = avatar;
                        adapter.setChatAvatar(chatAvatar);

                        String nickOrRemark = data.getStringExtra("nickOrRemark");
                        chatName = nickOrRemark;
                        adapter.setChatName(chatName);

                        mBinding.tvNickname.setText(chatName);
                        boolean isDisabled = data.getBooleanExtra("isDisabled", false);
                        disabled = isDisabled;
                        adapter.setUserDisabled(isDisabled);
                        // A full refresh makes already-bound rows pick up the new avatar, name and
                        // disabled state.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    });

    @Override
    public void initView() {
        // Set before super.initView so the base setup already sees single-chat mode.
        isGroup = false;
        super.initView();
        mBinding.tvNickname.setText(chatName);
        // The schedule icon shows only when scheduling is enabled in preferences;
        // updateChatScheduleView repeats the same check later.
        if (!SpManager.getInstance().isScheduleEnabled()) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }
        mBinding.tvIp.setVisibility(View.VISIBLE);
        // The IP label is shown with empty text here and then hidden by updateIpView once contact
        // info loads.
        mBinding.tvIp.setText("");
        // The initial dot comes from the helper's current status; later changes arrive through
        // onlineStatusListener.
        boolean isOnline = OnlineStatusHelper.getInstance().isOnline(chatId);
        mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);

        // Any post on this channel re-evaluates the schedule icon, and the posted value itself is
        // ignored; the observer is tied to this activity's lifecycle.
        LiveDataBus.getInstance().with("updateChatUpFile").observe(this, o -> updateChatScheduleView(o));
    }

    @Override
    public void onEvent() {
        super.onEvent();
        adapter.setOnSendFriendApplyCallback(new BaseMessageHolder.OnSendFriendApplyCallback() {
            @Override
            public void onSendFriendApply() {
                showFriendApplyConfirm();
            }
        });
        // The contact load and the online callback start after the base events are wired; the
        // callback added here must be removed in onDestroy.
        loadContactInfo();
        OnlineStatusHelper.getInstance().addCallback(onlineStatusListener);
    }

    @Override
    public void loadLatestMessages(boolean isClearHistory) {
        // Scrolls to jumpMessageModel only when the screen was entered at a specific message and
        // isClearHistory is true; in every other case it does nothing.
        if (comeInWithPosition && isClearHistory) { // 是跳转进入聊天界面
            locateMessage(jumpMessageModel);
        }
    }

    /**
     * Loads contact info in two stages: the cached row sets name and disabled state at once, and
     * the FriendDetailApi reply then overwrites them. The cached path uses the
     * nickname-or-username while the reply uses the nickname-or-remark, so the title can change
     * after the reply.
     */
    public final void loadContactInfo() {
        ContactEntity cachedEntity = DbManager.getInstance().getContactDao().getContact(chatId);
        if (cachedEntity != null) {
            chatName = cachedEntity.getNickNameOrUserName();
            adapter.setChatName(chatName);
            mBinding.tvNickname.setText(chatName);
        }
        // With no cached row, the peer counts as enabled with session status 0 until the reply
        // arrives.
        disabled = cachedEntity != null && cachedEntity.isStatusDisabled();
        userSessionStatus = cachedEntity != null ? cachedEntity.getUserSessionStatus() : 0;
        updateIpView(cachedEntity);
        adapter.setUserDisabled(disabled);
        HttpEngine.request(this, new FriendDetailApi().setFriendUid(chatId).setUserUid(userUid),
                new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ContactEntity> data) {
                        ContactEntity entity = data.getData();
                        if (entity != null) {
                            chatAvatar = entity.getAvatar();
                            adapter.setChatAvatar(chatAvatar);
                            chatName = entity.getNickNameOrRemark();
                            adapter.setChatName(chatName);

                            mBinding.tvNickname.setText(chatName);
                            disabled = entity.isStatusDisabled();
                            userSessionStatus = entity.getUserSessionStatus();
                            adapter.setUserDisabled(disabled);
                            // Scheduled messages are deleted only when canMsgTime is non-zero and
                            // differs from the value stored for this chat. Example: stored 0,
                            // server 500 → delete and store 500; the next open with 500 skips the
                            // delete.
                            long canMsgTime = data.getData().getCanMsgTime();
                            if (canMsgTime != 0 && SpManager.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                                deleteScheduledMessages(canMsgTime, 0);
                                SpManager.getInstance().saveCanMsgTime(chatId, canMsgTime);
                            }
                            // The user type is reset to 0, and a file-helper contact gets the
                            // localized name before saving, so later cached reads see these
                            // values.
                            entity.setUserType(0);
                            if (entity.isUserFileHelper()) {
                                entity.setNickname(StringUtils.getString(R.string.contact_file_helper));
                            }
                            DbManager.getInstance().getContactDao().insertOrUpdate(entity);
                            // This passes the older cached row, but updateIpView does not read its
                            // argument and only hides the IP label.
                            updateIpView(cachedEntity);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    @Override
    public void onAvatarLongPress(View avatarView, MessageModel messageModel) {

    }

    @Override
    public void onMoreClick() {
        // Passes the current name, avatar and disabled flag; the result comes back through
        // onManageResult.
        manageLauncher.launch(SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, disabled, false));
    }

    /**
     * This bottom-menu action only opens the @ picker.
     */
    public void onChatBottomMenuClick() {
        showAtPicker();
    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    /**
     * It only hides the IP label, whatever the entity. The work is posted to the UI thread, so
     * callers such as the HTTP and online-status callbacks can call it from any thread.
     */
    @SuppressLint("SetTextI18n")
    public final synchronized void updateIpView(ContactEntity entity) {
        runOnUiThread(this::hideIpView);
    }

    @Override
    public void onCustomMessageClick(MessageModel messageModel) {

    }

    @Override
    public void onMessageDetail(MessageModel messageModel) {
        // The second element of the sender pair is used as the user id for the detail screen.
        Pair<String, String> pair = MessageExtUtils.getSenderInfo(messageModel, true);
        Intent i = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        i.putExtra("userId", pair.second);
        contactDetailLauncher.launch(i);
    }

    @Override
    public void onSenderClick(MessageModel messageModel) {
        // For the user's own messages this opens the current user's detail page;
        // contactDetailLauncher then ignores its result because the id is not chatId.
        String userId = messageModel.isMeSend() ? userUid : messageModel.getSenderId();
        Intent i = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        i.putExtra("userId", userId);
        contactDetailLauncher.launch(i);
    }

    @Override
    public boolean handleExtraMessage(MessageModel message) {
        return false;
    }

    @Override
    public boolean canSendMessage() {
        return true;
    }

    public void onStart(Call call) {

    }

    @Override
    public void startCall(boolean hasVideo) {
        // For a disabled peer the user gets a toast and no call starts.
        if (disabled) {
            ToastUtil.show(StringUtils.getString(R.string.member_user_disabled));
            return;
        }
        CallAbilityManager.getInstance().startCall(chatId, chatName, chatAvatar, hasVideo);
    }

    public final void hideIpView() {
        mBinding.tvIp.setVisibility(View.GONE);
    }

    /**
     * Sets isComeInWithPosition and puts the message in a Bundle as a Serializable, which
     * loadLatestMessages later uses to scroll to it. An empty chatId starts nothing.
     */
    public static void startWithJumpMessage(Context context, String chatId, String chatName, String chatAvatar,
                                            MessageModel jumpMessageModel) {
        if (TextUtils.isEmpty(chatId))
            return;
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", jumpMessageModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Plain launch without a jump target; an empty chatId starts nothing.
     */
    public static void start(Context context, String chatId, String chatName, String chatAvatar) {
        if (TextUtils.isEmpty(chatId))
            return;
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onEvent, so the helper no longer calls into this
        // destroyed activity.
        OnlineStatusHelper.getInstance().removeCallback(onlineStatusListener);
    }

    public final void showFriendApplyConfirm() {
        new XPopup.Builder(this)
                .hasNavigationBar(false)
                .asCustom(new FriendApplyConfirmPopup(this)
                        .setOnConfirmListener(this::sendFriendApply))
                .show();
    }

    /**
     * Shows the sent toast only when the reply data is non-null and true; null or false shows the
     * generic failure text. Request failures go to the default callback, since onFail is not
     * overridden.
     */
    public final void sendFriendApply() {
        HttpEngine.request(this, new SendApplyApi()
                        .setUserUid(userUid)
                        .setFriendUserUid(chatId),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        if (data.getData() != null && data.getData()) {
                            ToastUtil.show(R.string.contact_apply_sent);
                        } else {
                            ToastUtil.show(getString(R.string.common_operate_fail));
                        }
                    }
                });
    }

    public final OnlineStatusCallback onlineStatusListener = new OnlineStatusCallback() {
        @Override
        public void onStatusChanged(boolean isOnline, String ownerUserUid) {
            // Events for other users are ignored, and a disabled peer's dot keeps its last state.
            if (chatId.equals(ownerUserUid) && !disabled) {
                mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
                // Re-reads the contact row for updateIpView, which only hides the IP label.
                ContactEntity entity = DbManager.getInstance().getContactDao().getContact(chatId);
                updateIpView(entity);
            }
        }
    };

    /**
     * 选择@
     */
    public final void showAtPicker() {
        // The picker always lists exactly two entries: the current user first, from userInfo and
        // the login model, then the peer.
        List<MessageAtPickerPopup.AtPickerVO> atPickerVOList = new CopyOnWriteArrayList<>();
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        atPickerVOList.add(new MessageAtPickerPopup.AtPickerVO(
                userUid,
                userInfo.getAvatar(),
                userInfo.getNickname(),
                loginModel.getRoleName(),
                loginModel.getRoleNameEn(),
                loginModel.getHeadWearUrl()
        ));
        ContactEntity contactEntity = DbManager.getInstance().getContactDao().getContact(chatId);
        // Without a cached contact, role names and head-wear URL fall back to empty strings.
        String roleName = contactEntity == null ? "" : contactEntity.getRoleName();
        String roleNameEn = contactEntity == null ? "" : contactEntity.getRoleNameEn();
        String headWearUrl = contactEntity != null ? contactEntity.getHeadWearUrl() : "";
        atPickerVOList.add(
                new MessageAtPickerPopup.AtPickerVO(
                        chatId,
                        chatAvatar,
                        chatName,
                        roleName,
                        roleNameEn,
                        headWearUrl
                )
        );
        // The soft keyboard is hidden before the popup opens.
        KeyboardUtils.hideSoftInput(getWindow());
        new XPopup.Builder(this)
                .autoFocusEditText(false)
                .hasNavigationBar(true)
                .asCustom(new MessageAtPickerPopup(this, atPickerVOList, "", getNavigationBarHeightApi15(),
                        new MessageAtPickerPopup.OnPickerListener() {
                            @Override
                            public void onPicked(MessageAtPickerPopup.AtPickerVO atPickerVO) {
                                // The chosen entry is passed to onAtPicked from the base class.
                                onAtPicked(atPickerVO);
                            }
                        }))
                .show();
    }

    /**
     * The argument is ignored; the icon state depends only on the schedule preference at call
     * time.
     */
    private void updateChatScheduleView(Object obj){
        if (!SpManager.getInstance().isScheduleEnabled()) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }
    }
}
