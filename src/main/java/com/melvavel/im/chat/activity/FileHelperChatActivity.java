/*
 * Adapts the base chat screen to the file helper conversation. It forces a one-to-one chat without
 * links, hides the call, tips, schedule and IP views, and leaves the at-picker, call, avatar
 * long-press and custom-message hooks empty. The constructor registers two result launchers, since
 * registerForActivityResult must be called before the activity starts. One reloads history after
 * the manage screen returns OK; the other updates the avatar and name after the contact detail
 * screen. A LiveDataBus event closes the chat when the file helper setting is off, and static
 * starters open it, optionally placed on a given message.
 */
package com.melvavel.im.chat.activity;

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

import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.pop.MessageDeleteConfirmPopup;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.blankj.utilcode.util.ArrayUtils;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat with the file helper. Calls, replies, the bottom menu and media picking are turned off,
 * and a delete always takes the delete-all choice.
 */
public class FileHelperChatActivity extends BaseChatActivity {

    /**
     * Opened by onMoreClick; its result goes to onManageResult.
     */
    public ActivityResultLauncher<Intent> manageLauncher;
    /**
     * Shared by message detail and sender clicks; its callback updates the chat's avatar and name.
     */
    public ActivityResultLauncher contactDetailLauncher;

    @Override
    public boolean canSendMessage() {
        return true;
    }

    @Override
    public void onAvatarLongPress(View view, MessageModel messageModel) {
    }

    @Override
    public void onCustomMessageClick(MessageModel messageModel) {
    }

    @Override
    public void showAtPicker() {

    }

    @Override
    public void startCall(boolean isVideo) {

    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    @Override
    public boolean handleExtraMessage(MessageModel messageModel) {
        return false;
    }

    @Override
    public void onMessageDetail(MessageModel messageModel) {
        // The second element of the sender pair is used as the user id for the contact detail
        // screen.
        Pair<String, String> pair = MessageExtUtils.getSenderInfo(messageModel, true);
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", pair.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onMoreClick() {
        manageLauncher.launch(
                SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, false, true)
        );
    }

    @Override
    public void initView() {
        // Both fields are set before super.initView so that the base setup already sees a
        // non-group chat without links.
        isGroup = false;
        showLinks = false;
        super.initView();

        mBinding.tvNickname.setText(chatName);
        mBinding.tvTips.setVisibility(View.GONE);
        mBinding.ivChatSchedule.setVisibility(View.GONE);
        mBinding.tvIp.setVisibility(View.GONE);
        adapter.setFileHelper(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // Observed with this activity as lifecycle owner, so updates stop when it is destroyed.
        LiveDataBus.getInstance().with("showFileHelper").observe(this, e -> onFileHelperShown(e));
    }

    public final void onFileHelperShown(Object event) {
        // The static flag is checked and the event value ignored; the chat closes only when the
        // file helper is hidden.
        if (!SpManager.showFileHelper) {
            exitChatAndFinishOthers();
        }
    }

    public final void onManageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            //刷新消息列表
            loadHistoryMessages(true, null);
        }
    }

    /**
     * The delete flag from the popup is ignored here. The chosen messages are deleted with the
     * delete-all choice set to true.
     */
    public final void onDeleteAllConfirmed(boolean multiSelect,
                                         List<MessageModel> multiSelectedMessages,
                                         MessageModel messageModel, boolean deleteRemoteMsg) {
        if (multiSelect) {
            deleteMessages(multiSelectedMessages, true);
        } else {
            deleteMessages(ArrayUtils.asArrayList(messageModel), true);
        }
    }

    @Override
    public void showDeleteConfirm(boolean multiSelect,
                                  MessageModel messageModel, List<MessageModel> multiSelectedMessages) {
        // The listener is attached after show(); it is only used when the user confirms, later on
        // the UI thread.
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, true);
        new XPopup.Builder(this)
                .hasNavigationBar(false)
                .asCustom(popup)
                .show();

        popup.setOnConfirmClickListener(e -> onDeleteAllConfirmed(
                multiSelect, multiSelectedMessages, messageModel, e)
        );
    }

    @Override
    public void openContactsForForward(ArrayList<String> fileFingerprints, boolean mergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fileFingerprints);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", mergeMsg);
        // Marks the forward as coming from the file helper, along with the fingerprint list and
        // merge flag.
        intent.putExtra("isFileHelper", true);
        contactsSelectLauncher.launch(intent);
    }

    @Override
    public void onSenderClick(MessageModel messageModel) {
        // Only the user's own messages open a detail screen, using this account's uid; taps on
        // other senders do nothing.
        if (messageModel.isMeSend()) {
            String userId = userUid;
            Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", userId);
            contactDetailLauncher.launch(intent);
        }
    }

    public static void startChat(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chat id starts nothing; the same guard is in startChatWithPosition.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * 打开聊天并定位到指定消息
     */
    public static void startChatWithPosition(Context context,
                                             String chatId,
                                             String chatName,
                                             String chatAvatar,
                                             MessageModel messageModel) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        // The flag and the serialized "jumpMessageModel" go together; loadLatestMessages acts on
        // them.
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", messageModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void loadLatestMessages(boolean keepMaxCount) {
        //需要定位时定位到目标消息
        if (comeInWithPosition && keepMaxCount) {
            locateMessage(jumpMessageModel);
        }
    }

    public FileHelperChatActivity() {
        super();

        manageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onManageResult);

        contactDetailLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only an OK result with data updates the chat. A missing "avatar" or
                        // "nickOrRemark" extra sets that value to null.
                        if (result.getResultCode() == RESULT_OK) {
                            //更新好友
                            Intent data = result.getData();
                            if (data != null) {
                                String newAvatar = data.getStringExtra("avatar");
                                chatAvatar = newAvatar;
                                adapter.setChatAvatar(newAvatar);
                                String newName = data.getStringExtra("nickOrRemark");
                                chatName = newName;

                                adapter.setChatName(chatName);
                                mBinding.tvNickname.setText(newName);
                                // Redraws every row so that each message shows the new avatar and
                                // name.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
        );
    }
}
