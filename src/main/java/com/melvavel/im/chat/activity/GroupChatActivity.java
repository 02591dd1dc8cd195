/*
 * Group chat screen built on BaseChatActivity. It loads the group's GroupEntity through
 * refreshGroupInfo, and that cached entity drives most decisions: the user's role (roles 1 and 2
 * get management and send privileges), the notice bar, the mute state and the call controls.
 * Incoming special messages pass through handleExtraMessage, which updates local state, refreshes
 * the group, reloads history or shows exit tips depending on their type. A call panel mirrors an
 * ongoing group call from MsgBizCallContent updates, and a Timer-driven countdown updates the
 * input hint while a personal mute has time left. Result launchers are registered in the
 * constructor; message-manager listeners are set in onEvent and cleared in onDestroy.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.ShowDialog;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatLinkRvAdapter;
import com.melvavel.im.chat.adapter.GroupChatCallPanelAdapter;
import com.melvavel.im.chat.api.GroupDeleteGroupMemberHistoryApi;
import com.melvavel.im.chat.api.GroupNoticeCheckApi;
import com.melvavel.im.chat.api.GroupNoticeReadApi;
import com.melvavel.im.chat.bean.GroupRemoveUserBean;
import com.melvavel.im.chat.pop.GroupAvatarMenuPopupView;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.utils.ChatBusinessTaskUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.im.chat.utils.TranslateLanguageHelper;
import com.melvavel.imsdk.contact.api.GroupSaveMemberForbidApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.call.CallMemberDTO;
import com.owen.im.internal.tool.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("SetTextI18n")
public class GroupChatActivity extends BaseChatActivity {
    /**
     * Last group info from refreshGroupInfo, either the success or the unavailable callback. It is
     * null until the first answer arrives, and while it is null the role checks fall back to 0 and
     * the inform status to off.
     */
    private GroupEntity groupEntity;

    @Override
    public void initView() {
        // isGroup is set before super.initView() runs, and loadHistory later passes it to
        // loadLocalChatHistory.
        isGroup = true;
        super.initView();
        // Concatenating "" turns a null chatName into the text "null" instead of passing null.
        // updateGroupName replaces this title once group info arrives.
        mBinding.tvNickname.setText(chatName + "");
        mBinding.tvIp.setVisibility(View.GONE);
        initCallPanel();
        mBinding.ivChatSchedule.setVisibility(View.GONE); // 这里设置不显示定时发送按钮
        try {
            // callInfoDisabled becomes true only when the configured value equals "0". Any
            // exception along the chain, such as a missing boot or config object, leaves the field
            // at its default true, and updateCallInfo and updateCallMembers then show no call
            // data.
            callInfoDisabled = SpManager.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 加载历史消息
     */
    public final void loadHistory() {
        // The page anchor is the time of the oldest shown message (adapter position 0), or 0 when
        // the adapter is empty. The callback hands the converted models to addHistoryMessages.
        OIM.getInstance().getMessageManager().loadLocalChatHistory(chatId, isGroup,
                adapter.getItemCount() == 0 ? 0 : adapter.getMessageSafe(0).getMsgTime(),
                new GetChatHistoryCallback() {
                    @Override
                    public void onResult(List<MsgBean> listHistory, boolean isAddPagination, boolean isHeadPagination) {

                        addHistoryMessages(OIMMsgBeanConverterUtils.toMessageModels(listHistory));
                    }
                });
    }

    @Override
    public void onSecureConnectReady() {
        // Reloads mute and call state. Quit tips keep one activity only when the inform status is
        // off, which is also the case while groupEntity is still null.
        refreshGroupInfo(true, true, !isInformStatusOn());
    }

    @Override
    public void onSenderClick(MessageModel messageBaseModel) {
        // Member clicks are ignored until group info has loaded, because the private-chat check
        // below needs the entity.
        if (groupEntity == null) return;

        // Own messages use the local user's uid instead of the sender field.
        String userId = messageBaseModel.isMeSend() ? userUid : messageBaseModel.getSenderId();
        GroupMember member = OIM.getInstance().getGroupMemberManager().getMember(chatId, userId);
        // Nothing opens for messages carrying role 3, for senders missing from the local member
        // store, or for members whose roleId is 0.
        if (3 == messageBaseModel.getGroupMemberRole() || member == null || member.getRoleId() == 0) {
            // 系统不处理
            return;
        }

        // 私密聊天时普通成员不可查看
        if (!SpManager.getInstance().canViewMemberInPrivateChat() && groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
            return;
        }

        // The result comes back through contactDetailLauncher, which reloads local history on
        // RESULT_OK.
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", userId);
        intent.putExtra("groupId", chatId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onCustomMessageClick(MessageModel messageBaseModel) {
        String noticeId = "";
        // Only group notice content carries a notice id. Any other message type, or a null model,
        // leaves the id empty and shows the deleted-notice toast.
        if (messageBaseModel != null && messageBaseModel.getMessageTypeBaseModel() instanceof MsgGroupNoticeContent) {
            noticeId = ((MsgGroupNoticeContent) messageBaseModel.getMessageTypeBaseModel()).getNoticeId();
        }
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.show(R.string.group_notice_deleted);
        } else {
            checkNoticeAndOpen(noticeId);
        }
    }

    @Override
    public boolean canSendMessage() {
        // Roles 1 and 2 bypass the rate check. Everyone else may send only when
        // SpManager.canSendNow returns true.
        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1
                || SpManager.getInstance().canSendNow(chatId)) {
            // A permitted send stores the same timestamp in three places: SpManager, the cached
            // entity (when loaded) and the group manager. A refused send stores nothing and shows
            // the too-fast toast.
            long time = TimeUtils.currentTime();
            SpManager.getInstance().saveLastSendTime(chatId, time);
            if (groupEntity != null) {
                groupEntity.setLocalSendTime(time);
            }
            OIM.getInstance().getGroupManager().updateLocalSendTime(chatId, time);
            return true;
        } else {
            ToastUtil.show(R.string.chat_send_msg_too_fast);
            return false;
        }
    }

    @Override
    public void onMoreClick() {
        // The settings screen returns through settingLauncher, whose onSettingResult reloads
        // history when a cleared history is reported.
        settingLauncher.launch(GroupChatSettingActivity.createIntent(this, chatId, chatName, chatAvatar));
    }

    @Override
    public boolean handleExtraMessage(MessageModel message) {
        // Type 8 messages return true unless getBackMsgType is positive. In that case they skip
        // the type-20 block and reach the display-type switch below.
        if (message.getMessageType() == 8 && message.getBackMsgType() <= 0) return true;

        if (message.getMessageType() == 20) {
            // Type 20 content is cast to MsgBizCallContent, and the call state picks the panel
            // action. States 1 and 11 update or reset the panel and then return false; member
            // changes and unknown states return true.
            MsgBizCallContent content = (MsgBizCallContent) message.getMessageTypeBaseModel();
            switch (content.getState()) {
                case 1:
                    updateCallInfo(content);
                    break;

                // These states remove the changed members from the panel (isJoin false).
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    updateCallMembers(content, false);
                    return true;

                // These states add the changed members to the panel (isJoin true).
                case 9:
                case 10:
                    updateCallMembers(content, true);
                    return true;

                // Clears the known call and empties the panel, then falls through to return false.
                case 11:
                    resetCallPanel();
                    break;

                // Any other call state returns true without touching the panel.
                default:
                    return true;
            }
            return false;
        }

        // For other messages the display type decides. Most results are !isNeedShow() or
        // !isInformStatusOn(), so while the inform status is off (or no group is loaded) these
        // types yield true. Example: type 203 with isNeedShow true and inform on gives false ||
        // false, which is false.
        switch (message.getDisplayType()) {
            case 200:
                return !message.isNeedShow();

            case 2044:
                // Converts the message back to MsgBean to read its JSON list of removed user ids
                // and drops their messages from the list. Then group info is refreshed without
                // reloading mute state.
                removeUsersFromBean(OIMMsgBeanConverterUtils.toMsgBean(message));
                refreshCallState(false);
                return !message.isNeedShow() || !isInformStatusOn();

            case 203:
            case 204:
            case 215:
            case 2032:
            case 2042:
            case 2151:
            case 2152:
            case 2153:
            case 2154:
            case 2155:
                refreshCallState(false);
                return !message.isNeedShow() || !isInformStatusOn();

            // 2061 reloads mute state and local history and always returns true. Types 206, 211
            // and 2111 do the same work but return a result that depends on visibility and inform
            // status.
            case 2061:
                refreshCallState(true);
                loadHistory();
                return true;

            case 206:
            case 211:
            case 2111:
                refreshCallState(true);
                loadHistory();
                return !message.isNeedShow() || !isInformStatusOn();

            // With the inform status off the screen leaves at once via exitChatAndFinishOthers and
            // returns true. Otherwise quit tips are shown without keeping an activity, and the
            // method returns false.
            case 205:
                if (!isInformStatusOn()) {
                    exitChatAndFinishOthers();
                    return true;
                }
                showQuitTips(StringUtils.getString(R.string.chat_msg_group_del_already), false);
                return false;

            case 2041:
                if (!isInformStatusOn()) {
                    exitChatAndFinishOthers();
                    return true;
                }
                showQuitTips(StringUtils.getString(R.string.chat_msg_group_quite_already), false);
                return false;

            // 2031 shows quit tips whatever the inform status is.
            case 2031:
                showQuitTips(StringUtils.getString(R.string.chat_msg_group_quit_by_me), false);
                return false;

            // These types only reload mute state. Their result depends on the inform status alone,
            // not on isNeedShow.
            case 207:
            case 2071:
            case 2212:
            case 2213:
                loadForbidStatus();
                return !isInformStatusOn();

            // These types reload group info without reloading mute or call status.
            case 208:
            case 213:
            case 219:
            case 2131:
                refreshGroupInfo(false, false, false);
                return !isInformStatusOn();

            // Only the inform status decides the result here; no state changes.
            case 220:
            case 232:
            case 2201:
                return !isInformStatusOn();

            case 209:// 群聊禁用
                showChatEndedTips(StringUtils.getString(R.string.chat_group_error_interdiction));
                return true;

            case 210: // 群名称变更
                // The new name is the raw content of the system message. updateGroupName also
                // rebuilds the member-count suffix.
                updateGroupName(((MsgSystemContent) message.getMessageTypeBaseModel()).getContent());
                return !isInformStatusOn();

            case 231: // 群头像变更
                // Only the cached avatar is updated; no view is redrawn here.
                updateGroupAvatar(((MsgSystemContent) message.getMessageTypeBaseModel()).getContent());
                return !isInformStatusOn();

            // Each toggle here patches the cached groupEntity through a setter (nothing happens
            // while it is null) and returns true.
            case 212: // 群私密开
                setPrivateChat(true);
                return true;
            case 2121: // 群私密关
                setPrivateChat(false);
                return true;
            case 238: // 群消息通知开
                setGroupInformStatus(true);
                return true;
            case 2381: // 群消息通知关
                setGroupInformStatus(false);
                return true;
            case 236:
                setMessageInform(true);
                return true;
            case 2361:
                setMessageInform(false);
                return true;
            case 234: // 网络电话开
                // setNetCall also recomputes callEnabled, the two call menu items and the panel
                // visibility.
                setNetCall(true);
                return true;
            case 2341: // 网络电话关
                setNetCall(false);
                return true;

            case 2091: {
                dismissTipsPopup();
                return true;
            }

            // Unlisted display types return false.
            default:
                return false;
        }
    }


    @Override
    public int getGroupMemberRole() {
        // The role comes from the cached entity. While no entity is loaded, 0 is returned, so
        // privileged checks fail until refreshGroupInfo succeeds.
        if (groupEntity != null) {
            return groupEntity.getUserGroupRole();
        }
        return 0;
    }

    public final void updateGroupName(String name) {
        // chatName is updated even without an entity, so the onFail fallback in refreshGroupInfo
        // reuses the latest name.
        this.chatName = name;
        if (groupEntity != null) {
            groupEntity.setGroupName(name);

            String countDesc;
            // The count suffix is shown when SpManager enables member counts. Otherwise it is
            // shown when boot config exists and its admin-only flag is not 1, or when the user has
            // role 1 or 2. Because && binds tighter than ||, a null boot info still shows the
            // count to roles 1 and 2. Example: flag 1 and role 0 give "", so the title is just the
            // name.
            if (SpManager.getInstance().isShowGroupMemberCount()) {
                countDesc = "(" + groupEntity.getMemberCount() + ")";
            } else {
                BootInfo bootInfo = SpManager.getInstance().getBootInfo();
                if (bootInfo != null && bootInfo.getConfigInfo() != null && bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() != 1
                        || getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
                    countDesc = "(" + groupEntity.getMemberCount() + ")";
                } else {
                    countDesc = "";
                }
            }
            mBinding.tvNickname.setText(name + countDesc);
            // Without a suffix the plain text is enough. With one, ellipsizing is posted to the
            // view so it runs after the plain text above is in place.
            if (TextUtils.isEmpty(countDesc)) return;

            // Effectively final copy, needed for the anonymous Runnable.
            String finalCountDesc = countDesc;
            mBinding.tvNickname.post(new Runnable() {
                @Override
                public void run() {
                    MessageExtUtils.setEllipsizedName(mBinding.tvNickname, name, finalCountDesc, 0);
                }
            });
        } else {
            mBinding.tvNickname.setText(name);
        }
    }

    public final void updateGroupAvatar(String avatar) {
        this.chatAvatar = avatar;
        if (groupEntity != null) {
            groupEntity.setGroupAvatar(avatar);
        }
    }

    @Override
    public void showAtPicker() {
        // && binds tighter than ||. The picker is blocked when no entity is loaded, or when the
        // group is private and the user has role 0.
        if (groupEntity == null || groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
            return;
        }
        // 显示@
        OIM.getInstance().getGroupMemberManager().getMembers(chatId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> listMember) {
                // The fetched member list is stored on the entity before the popup is built.
                groupEntity.setGroupMemberList(listMember);
                showAtPicker(listMember);
            }

            @Override
            public void onFail(int code, String msg) {

                // On failure the toast shows the text BusinessCodeManager gives for the code and
                // msg.
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        });
    }

    /**
     * reloadForbid reloads mute state, refreshCall reloads call state, and retainOneActivity
     * is handed to the quit tips shown when the group is unavailable.
     */
    public final void refreshGroupInfo(boolean reloadForbid, boolean refreshCall, boolean retainOneActivity) {
        OIM.getInstance().getGroupManager().getGroupInfo(chatId, new SimpleGroupGetInfoListener() {
            @Override
            public void onSuccess(GroupEntity entity) {
                // The entity is assigned first because every call below reads groupEntity or the
                // role derived from it: name, call flags, notice bar and mute state.
                groupEntity = entity;
                adapter.setActiveEnabled(groupEntity.isActiveEnabled());
                adapter.notifyDataSetChanged();
                // getCanMsgTime is compared with the value last saved for this chat. Only a
                // non-zero new value triggers deleteScheduledMessages and is then saved, so the
                // deletion runs once per distinct value. Example: saved 0 and entity 5000 delete
                // and save 5000; a later refresh still at 5000 does nothing.
                long localSendTime = entity.getCanMsgTime();
                if (localSendTime != 0 && SpManager.getInstance().getCanMsgTime(chatId) != localSendTime) {
                    deleteScheduledMessages(localSendTime, 0);
                    SpManager.getInstance().saveCanMsgTime(chatId, localSendTime);
                }
                updateLinkArea();
                updateGroupName(entity.getGroupName());
                updateGroupAvatar(entity.getGroupAvatar());
                setNetCall(entity.isNetCall());
                //更新群公告状态
                updateNoticeBar();
                if (reloadForbid) {
                    loadForbidStatus();
                }
                if (refreshCall)
                    loadCallStatus();
                // The schedule button shows for every role except 0, overriding the GONE set in
                // initView.
                mBinding.ivChatSchedule.setVisibility(entity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onUnavailable(GroupEntity bean, int type) {
                groupEntity = bean;
                if (groupEntity != null) {
                    updateLinkArea();
                    updateGroupName(groupEntity.getGroupName());
                    setNetCall(groupEntity.isNetCall());
                }
                mBinding.ivChatSchedule.setVisibility(View.GONE);
                switch (type) {
                    case -4:
                        showQuitTips(StringUtils.getString(R.string.chat_group_error_not_in), retainOneActivity);
                        break;
                    case -3:
                        // -3 uses the ended-chat tips, which take no retain flag.
                        showChatEndedTips(StringUtils.getString(R.string.chat_group_error_interdiction));
                        break;
                    case -2:
                        showQuitTips(StringUtils.getString(R.string.chat_msg_group_del_already), retainOneActivity);
                        break;
                    case -1:
                        showQuitTips(StringUtils.getString(R.string.business_code_41002), retainOneActivity);
                        break;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the title (with the latest known name) and the link area are refreshed.
                // groupEntity keeps its previous value.
                updateGroupName(chatName);
                updateLinkArea();
            }
        });
    }

    /**
     * 禁言成员
     */
    public final void forbidMember(GroupMember member) {
        // A one-element array feeds CollectionUtils.newArrayList to build the id list.
        String[] uids = {member.getUserUid()};

        // Request for this one member with forbid type 1 and duration -1. Only success is handled
        // here, with a generic success toast.
        HttpEngine.request(this, new GroupSaveMemberForbidApi()
                .setToken(JIMSdk.getInstance().getSession().getToken())
                .setGroupId(chatId)
                .setForbidType(1)
                .setDuration(-1)
                .setUserIds(CollectionUtils.newArrayList(uids)), new SimpleHttpCallback<HttpData<GroupSaveMemberForbidApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<GroupSaveMemberForbidApi.Response> result) {
                ToastUtil.show(R.string.business_code_10000);
            }
        });
    }

    /**
     * 移除成员的聊天记录
     */
    public final void removeMemberHistory(GroupMember member) {
        // The uid is captured for use in the callback after the request succeeds.
        String uid = member.getUserUid();
        String[] uids = {uid};

        HttpEngine.request(this, new GroupDeleteGroupMemberHistoryApi()
                .setToken(JIMSdk.getInstance().getSession().getToken())
                .setGroupId(chatId)
                .setUserIds(CollectionUtils.newArrayList(uids)), new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Object> result) {
                // Local cleanup waits for server success. Stored messages from this sender are
                // deleted first, then removed from the on-screen list.
                String[] uids = {uid};
                OIM.getInstance().getMessageManager().deleteMessagesBySenders(chatId, uids);

                removeSenders(uids);
                ToastUtil.show(R.string.business_code_10000);
            }
        });
    }

    /**
     * Also registered as the message manager's delete-member listener in onEvent, and reached from
     * removeUsersFromBean. Null senders do nothing. Each list message whose sender id equals any
     * given id is removed, and then the whole adapter is refreshed.
     */
    public final void removeSenders(String[] senders) {
        if (senders == null) return;

        for (MessageModel messageBaseModel : messageList) {
            for (String sendId : senders) {
                if (messageBaseModel.getSenderId().equals(sendId)) {
                    messageList.remove(messageBaseModel);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void clearMemberMessages(MessageModel item) {
        if (item == null) return;

        // Guards: own messages are skipped. Because && binds tighter, the second test returns when
        // the sender has role 3 or when the user's role is neither 2 nor 1.
        if (item.isMeSend()) return;
        if (item.getGroupMemberRole() == 3 || getGroupMemberRole() != 2
                && getGroupMemberRole() != 1) return;

        // The sender must be present in the local member store.
        GroupMember groupMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, item.getSenderId());
        if (groupMember == null) return;
        // Role 2 may act on any member, but role 1 only on members whose role is 0. Example: self
        // role 1 and target role 1 give false || (true && false), which is false, so no dialog
        // appears.
        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1 &&
                groupMember.getRole() == 0) {
            Dialog dialog = new ShowDialog.Builder(this)
                    .setTitle(getString(R.string.contact_clear_user_messages))
                    .setMessage(getString(R.string.contact_clear_user_messages_tips, groupMember.getRealShowName()))
                    .setConfirmText(getString(R.string.sure))
                    .setListener(new ShowDialog.OnListener() {
                        @Override
                        public void onConfirm() {
                            removeMemberHistory(groupMember);
                        }

                        @Override
                        public void cancel() {
                        }
                    })
                    .create();
            // The dialog is shown only while the activity is not finishing.
            if (!dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        }
    }

    public final void forbidMemberForever(MessageModel item) {
        if (item == null) return;

        // Uses the same guards and role rule as clearMemberMessages. Confirming sends the forbid
        // request through forbidMember, and the dialog has no cancel button.
        if (item.isMeSend()) return;
        if (item.getGroupMemberRole() == 3 || getGroupMemberRole() != 2
                && getGroupMemberRole() != 1) return;

        GroupMember groupMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, item.getSenderId());
        if (groupMember == null) return;
        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1 &&
                groupMember.getRole() == 0) {
            Dialog dialog = new ShowDialog.Builder(this)
                    .setTitle(getString(R.string.contact_forbidden_forever_tips))
                    .setShowCancel(false)
                    .setConfirmText(getString(R.string.sure))
                    .setListener(new ShowDialog.OnListener() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void onConfirm() {
                            forbidMember(groupMember);
                        }
                    })
                    .create();
            if (!dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void startCall(boolean isVideo) {
        // Checks run in this order: calls off for this group, a call already known in the group,
        // then the app already in a call. The member picker opens only when all three pass.
        if (!callEnabled) {
            ToastUtil.show(R.string.chat_call_close);
            return;
        }

        if (callContent != null) {
            ToastUtil.show(R.string.chat_call_group_already_have_call);
            return;
        }

        if (CallAbilityManager.getInstance()
                .isCalling()) {
            // 当前正在通话
            ToastUtil.show(R.string.chat_call_on_calling);
            return;
        }

        // Opens the contact picker in group-call mode with the local user preselected as invited,
        // or an empty string when userInfo is missing.
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactRemoveActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("isGroupCall", true);
        intent.putExtra("isGroupCallVideo", isVideo);
        intent.putExtra("invitedContactIds", CollectionUtils.newArrayListNotNull(userInfo == null ? "" : userInfo.getUserUid()));
        startActivity(intent);
    }

    /**
     * The notice bar and settings link show only when a notice id exists; the bar stays hidden
     * while multi-selecting and once the user closed it.
     */
    public final void updateNoticeBar() {
        if (groupEntity != null && groupEntity.getGroupNotice() != null) {
            GroupEntity.GroupNoticeDTO dto = groupEntity.getGroupNotice();
            if (!TextUtils.isEmpty(dto.getNoticeId())) {
                setSettingLinkVisible(true);
                // && binds tighter than ||. The bar hides when the adapter exists and is
                // multi-selecting, or when readStatus is 1. A notice without an id counts as no
                // notice and falls through to the hidden state below.
                if (adapter != null && adapter.isMultiSelectMode() || dto.getReadStatus() == 1) {
                    mBinding.areaGroupNotice.setVisibility(View.GONE);
                } else {
                    mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
                    mBinding.tvGroupNotice.setText(TranslateLanguageHelper.getNoticeContent(dto));
                }
                return;
            }
        }
        mBinding.areaGroupNotice.setVisibility(View.GONE);
        setSettingLinkVisible(false);
    }

    /**
     * On RESULT_OK from contact details, local history is reloaded.
     */
    public final ActivityResultLauncher<Intent> contactDetailLauncher;

    /**
     * Its results go to onSettingResult.
     */
    public final ActivityResultLauncher<Intent> settingLauncher;

    private void onSettingResult(ActivityResult result) {
        // Acts only on RESULT_OK with an isClearHistory extra set to true. The adapter is then
        // emptied and history reloaded through loadHistoryMessages(true, null).
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) return;

            boolean clearHistory = data.getBooleanExtra("isClearHistory", false);
            if (clearHistory) {
                adapter.clear();
                loadHistoryMessages(true, null);
            }
        }
    }

    /**
     * Both launchers are registered in the constructor because AndroidX requires
     * registerForActivityResult before the activity is started. Registering later, for example in
     * a click handler, throws.
     */
    public GroupChatActivity() {
        contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    loadHistory();
                }
            }
        });

        settingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingResult);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        // The close button marks the notice read; tapping the bar opens the notice list.
        click(mBinding.btGroupNoticeClose, v -> markNoticeRead(v));
        click(mBinding.areaGroupNotice, v -> openNoticeList(v));

        // The first group load from onEvent reloads mute and call state. Quit tips from this load
        // keep no activity.
        refreshGroupInfo(true, true, false);

        // Both listeners are set back to null in onDestroy.
        OIM.getInstance().getMessageManager().setRefreshLocalMsgListener(this::loadHistory);
        OIM.getInstance().getMessageManager()
                .setDeleteGroupMemberListener(this::removeSenders);
    }

    @Override
    public boolean isLinkAreaVisible() {
        // The link area is shown only to roles 1 and 2.
        return getGroupMemberRole() == 1
                || getGroupMemberRole() == 2;
    }

    public final void onCallButtonClick() {
        // Joining needs a visible panel and an initialized adapter.
        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE) return;

        if (callPanelAdapter == null) return;

        // When call info is enabled but no call is known, a toast reports that the info could not
        // be loaded.
        if (!callInfoDisabled
                && callContent == null) {
            ToastUtil.show(R.string.chat_call_get_info_failed);
            return;
        }
        // A panel with 20 or more members refuses the join with the group-call size toast.
        if (callPanelAdapter.getData().size() >= 20) {
            ToastUtil.show(StringUtils.getString(com.melvavel.imsdk.contact.R.string.contact_group_call_num));
            return;
        }

        // Joining uses the stored call's video flag, chat id and inviter name.
        boolean isVideo = callContent.isVideo();
        String callId = callContent.getChatId();
        String inviterName = callContent.getInviterName();
        CallAbilityManager.getInstance()
                .joinGroupCall(isVideo, callId, inviterName);
    }

    @Override
    public void loadLatestMessages(boolean withReObtain) {
        // Only a screen opened through startWithPosition relocates to jumpMessageModel, and only
        // when withReObtain is true. Otherwise nothing happens here.
        if (comeInWithPosition && withReObtain) {
            locateMessage(jumpMessageModel);
        }
    }

    @Override
    public void onEditModeChanged() {
        // Re-applies the known call so the panel's visibility matches the new mode.
        if (callContent == null) return;
        updateCallInfo(callContent);
    }

    @Override
    public void onMultiSelectModeChanged(boolean isMultiSelecting) {
        // Leaving multi-select repeats updateNoticeBar's visibility rule inline. Entering it hides
        // the bar and clears its text.
        if (!isMultiSelecting) {
            if (groupEntity == null) return;
            GroupEntity.GroupNoticeDTO dto = groupEntity.getGroupNotice();
            if (dto == null || TextUtils.isEmpty(dto.getNoticeId()) || dto.getReadStatus() == 1) return;
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(TranslateLanguageHelper.getNoticeContent(dto));
        } else {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
        }
    }

    @Override
    public void onAvatarLongPress(View view, MessageModel item) {
        // Own avatars resolve through userUid. The first menu flag (mention entry) is true when
        // the member is found, the message is not the user's own and the sender role is not 3. The
        // second flag (management entries) comes from canAtOrManage.
        String senderId = item.isMeSend() ? userUid : item.getSenderId();
        GroupMember groupMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, senderId);
        boolean canAt = canAtOrManage(item, groupMember);
        showMemberMenu(view, groupMember == null || item.isMeSend() ? false : item.getGroupMemberRole() != 3,
                canAt, item, groupMember);
    }

    @Override
    public void onMessageDetail(MessageModel model) {
        // Opens details for the id in the pair's second element. Unlike onSenderClick, no groupId
        // extra is sent.
        Pair<String, String> pair = MessageExtUtils.getSenderInfo(model, true);
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", pair.second);
        contactDetailLauncher.launch(intent);
    }

    public final boolean canAtOrManage(MessageModel messageBaseModel, GroupMember groupMember) {
        // Returns true only for another member's message whose sender role is not 3, and only when
        // the member is known and either the user has role 2, or the user has role 1 and the
        // member's role is 0.
        if (messageBaseModel == null) return false;

        if (messageBaseModel.isMeSend()) return false;
        if (messageBaseModel.getGroupMemberRole() == 3) return false;

        if (getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
            return groupMember != null && (getGroupMemberRole() == 2 ||
                    (getGroupMemberRole() == 1 && groupMember.getRole() == 0));
        }
        return false;
    }

    /**
     * The most recently shown avatar menu; each showMemberMenu call replaces it.
     */
    private BasePopupView avatarMenuPopup;

    public final void showMemberMenu(View view, boolean canAt, boolean canForbid, MessageModel item, GroupMember groupMember) {
        // Unknown members get no menu. The mention entry comes first when canAt is set, then the
        // two management entries when canForbid is set. onMemberMenuClick matches entries by text,
        // not by position.
        if (groupMember == null) return;

        ArrayList<String> list = new ArrayList<>();
        if (canAt) {
            list.add("@" + groupMember.getRealSendName());
        }
        if (canForbid) {
            list.add(StringUtils.getString(R.string.contact_forbidden_forever));
            list.add(StringUtils.getString(R.string.contact_clear_user_messages));
        }

        avatarMenuPopup = new XPopup.Builder(this)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .hasShadowBg(false)
                .isCoverSoftInput(true)
                .atView(view)
                .asCustom(new GroupAvatarMenuPopupView(this)
                        .setItems(list)
                        .setOnItemClickListener((position, text) -> {
                            onMemberMenuClick(item, groupMember, position, text);
                        }));

        avatarMenuPopup.show();
    }

    public final void onMemberMenuClick(MessageModel item, GroupMember groupMember, int position, String text) {
        // Matching uses the localized strings. Any text that matches neither management string
        // inserts a mention.
        if (text.equals(StringUtils.getString(R.string.contact_clear_user_messages))) {
            clearMemberMessages(item);
        } else if (text.equals(StringUtils.getString(R.string.contact_forbidden_forever))) {
            forbidMemberForever(item);
        } else {
            mBinding.chatBottomBar.insertMentionIfReady(groupMember.getUserUid(), groupMember.getRealSendName());
        }
    }

    private MessageAtPickerPopup atPickerPopup;

    public final void showAtPicker(List<GroupMember> groupMembers) {
        // The "-1" all-members entry always comes first. The list is built before the null check,
        // so a null member list only shows a toast.
        List<MessageAtPickerPopup.AtPickerVO> list = new CopyOnWriteArrayList<>();
        list.add(new MessageAtPickerPopup.AtPickerVO("-1", null,
                getString(R.string.chat_group_at_all)));

        if (groupMembers == null) {
            ToastUtil.show(R.string.chat_message_toast_get_group_member_fail);
            return;
        }

        for (GroupMember groupMember : groupMembers) {
            // Role-3 members are left out of the picker.
            if (groupMember.getRole() == 3) continue;

            MessageAtPickerPopup.AtPickerVO notifyUser = new MessageAtPickerPopup.AtPickerVO(
                    groupMember.getUserUid(),
                    groupMember.getUserAvatar(),
                    groupMember.getUserNickname(),
                    groupMember.getRealSendName(),
                    groupMember.getNicknameInGroup(),
                    groupMember.getRoleName(),
                    groupMember.getRoleNameEn(),
                    groupMember.getHeadWearUrl());
            list.add(notifyUser);
        }

        // The popup is created once and later fed new data, so repeated calls reuse the same
        // instance and listener.
        if (atPickerPopup == null) {
            atPickerPopup = new MessageAtPickerPopup(this,
                    list,
                    chatId,
                    getNavigationBarHeightApi15(),
                    new MessageAtPickerPopup.OnPickerListener() {
                        @Override
                        public void onPicked(MessageAtPickerPopup.AtPickerVO notifyUser) {
                            onAtPicked(notifyUser);
                        }
                    });
        } else {
            atPickerPopup.setData(list);
        }

        // The keyboard is hidden before the popup shows, and the popup is built with
        // autoFocusEditText(false).
        KeyboardUtils.hideSoftInput(getWindow());
        new XPopup.Builder(this)
                .autoFocusEditText(false)
                .hasNavigationBar(true)
                .asCustom(atPickerPopup)
                .show();
    }

    private GroupChatCallPanelAdapter callPanelAdapter;

    public final void initCallPanel() {
        // Expanding or collapsing swaps the header background. The join button goes through
        // onJoinCallClick to onCallButtonClick.
        mBinding.areaCallPanel.setStatusChangeListener(isExpand -> updateCallPanelBackground(isExpand));
        click(mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join),
                v -> onJoinCallClick(v));

        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);

        RecyclerView recyclerView = mBinding.areaCallPanel.getContentLayout().findViewById(R.id.rv_call_content);
        // Six columns with 5dp spacing between items.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, SizeUtils.dp2px(5), false));
        recyclerView.setAdapter(callPanelAdapter);
    }

    @Override
    public Pair<Boolean, Pair<Long, Long>> getActivityScoreInfo() {
        // Falls back to the base result while the group or the user's own member record is
        // missing. Otherwise it pairs the group's active flag with the user's score and daily
        // score.
        if (groupEntity == null) return super.getActivityScoreInfo();
        boolean activeEnabled = groupEntity.isActiveEnabled();
        GroupMember selfMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, userUid);
        if (selfMember == null) return super.getActivityScoreInfo();
        long score = selfMember.getActivityScore();
        long dailyMaxScore = selfMember.getDailyScore();
        return new Pair<>(activeEnabled, new Pair<>(score, dailyMaxScore));
    }

    /**
     * 发起群聊
     */
    public static void start(Context activity, String chatId, String chatName, String iconUrl) {
        // An empty or null chatId starts nothing.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", iconUrl);
        activity.startActivity(intent);
    }

    /**
     * 从指定位置进入
     */
    public static void startWithPosition(Context activity, String chatId, String chatName, String iconUrl, MessageModel messageModel) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(activity, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", iconUrl);
        intent.putExtra("isComeInWithPosition", true);

        // The message model travels as a Serializable extra next to the isComeInWithPosition flag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", messageModel);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    @Override
    public boolean showRecallOption(MessageModel messageBaseModel, boolean isLongTime) {
        // Only long-time messages are decided here; this method returns false for the rest.
        if (!isLongTime) return false;

        boolean isAdminRecall = false;
        // The admin recall flag is on only when boot config exists and its value is 1.
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        if (bootInfo != null && bootInfo.getConfigInfo() != null
                && bootInfo.getConfigInfo().getGroupMangerMessageRecallTime() == 1) {
            isAdminRecall = true;
        }
        // Role 1 may recall its own messages or, with the flag on, messages from senders whose
        // role is neither 1 nor 2. Role 2 may recall its own messages or any message with the flag
        // on. Others may recall only their own messages within isWithinRecallTime. Example: role
        // 1, flag on, sender role 2 gives false.
        switch (getGroupMemberRole()) {
            case 1:
                return messageBaseModel.isMeSend() || isAdminRecall &&
                        (messageBaseModel.getGroupMemberRole() != 2 && messageBaseModel.getGroupMemberRole() != 1);
            case 2:
                return messageBaseModel.isMeSend() || isAdminRecall;
            default:
                return messageBaseModel.isMeSend() && isWithinRecallTime(messageBaseModel, bootInfo);
        }
    }

    @Override
    public void openChatLink(int position, ChatLinkRvAdapter.ChatLinkVO vo) {
        // Link type 2 opens the notice list with the user's role; other links use the base
        // handling.
        if (vo.getType() == 2) {
            GroupNoticeListActivity.startForResult(this, chatId, getGroupMemberRole());
        } else {
            super.openChatLink(position, vo);
        }
    }

    /** A notice changed in the notice list or its details (request 107) refreshes the group and its notice bar. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 107 && resultCode == RESULT_OK) refreshGroupInfo(false, false, false);
    }

    private void openNoticeList(View view) {
        // Needs loaded group info and a chat id.
        if (groupEntity == null || chatId == null) return;
        GroupNoticeListActivity.startForResult(GroupChatActivity.this, chatId, getGroupMemberRole());
    }

    public final void checkNoticeAndOpen(String noticeId) {
        // The loading dialog is hidden on both outcomes, before any toast.
        showLoadingDialog("");
        HttpEngine.request(this, new GroupNoticeCheckApi()
                        .setNoticeId(noticeId),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        // A ResultException with code 41034 shows the deleted-notice toast. Every
                        // other failure goes to HttpExceptionHandler.
                        if (e instanceof ResultException && ((ResultException) e).getHttpData().getCode() == 41034) {
                            ToastUtil.show(R.string.group_notice_deleted);
                            return;
                        }
                        HttpExceptionHandler.handle(e);
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> dataWrapper) {
                        hideDialog();
                        // true opens the details screen for this notice; false shows the
                        // deleted-notice toast.
                        if (dataWrapper.getData()) {
                            GroupNoticeDetailsActivity.start(GroupChatActivity.this,
                                    chatId,
                                    getGroupMemberRole(),
                                    noticeId);
                        } else {
                            ToastUtil.show(R.string.group_notice_deleted);
                        }
                    }
                });
    }

    private void markNoticeRead(View view) {
        // Needs a loaded notice.
        if (groupEntity == null || groupEntity.getGroupNotice() == null) return;
        HttpEngine.request(this, new GroupNoticeReadApi()
                        .setToken(JIMSdk.getInstance().getSession().getToken())
                        .setGroupId(groupEntity.getGroupId())
                        .setNoticeId(groupEntity.getGroupNotice().getNoticeId()),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> dataWrapper) {
                        // The read status is set locally only after the request succeeds.
                        groupEntity.getGroupNotice().setReadStatus(1);
                    }
                });
        // The bar hides at once, before the request answers. If the request fails, readStatus
        // stays unchanged, and the next updateNoticeBar shows the bar again.
        mBinding.areaGroupNotice.setVisibility(View.GONE);
    }

    /**
     * The call mirrored in the panel; null means none is known. startCall refuses a new call while
     * it is set.
     */
    private MsgBizCallContent callContent;
    // 是否可能进行通话
    public boolean callEnabled = true;
    /**
     * Stays true until initView reads the config.
     */
    public boolean callInfoDisabled = true;

    /**
     * Only one countdown runs at a time, because applyForbidState stops the previous timer before
     * it may start a new one.
     */
    private Timer countdownTimer;

    /**
     * Ticks every 1000 ms starting now on the Timer's thread and posts UI work with
     * ThreadUtils.runOnUiThread. Each tick computes end minus now. Above 1000 ms it updates the
     * hint; otherwise finishCountdown restores the input. Example: an end 5 s ahead gives four
     * hint updates, then the finish.
     */
    public final void startCountdown(long end) {
        try {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long milliseconds = end - TimeUtils.currentTime();
                    if (milliseconds > 1000) {
                        ThreadUtils.runOnUiThread(() -> {
                            showCountdown(milliseconds);
                        });
                    } else {
                        ThreadUtils.runOnUiThread(() -> {
                            finishCountdown();
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception ignored) {
        }
    }

    public final void stopCountdown() {
        try {
            // The timer is cancelled and nulled so the next start creates a fresh one; a cancelled
            // java.util.Timer cannot be scheduled again.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void showCountdown(long milliseconds) {
        // The hint combines the mute text with the formatted remaining time.
        mBinding.chatBottomBar.setPrivateChatHint(getString(R.string.chat_group_estoppel_singling)
                + " " + TimeFormatUtil.formatDuration(milliseconds));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared and the countdown stopped so no later callback or tick reaches
        // this destroyed screen.
        OIM.getInstance().getMessageManager().setRefreshLocalMsgListener(null);
        OIM.getInstance().getMessageManager()
                .setDeleteGroupMemberListener(null);
        stopCountdown();
    }

    private void finishCountdown() {
        // With no mute flags, applyForbidState stops the timer and shows the input area.
        applyForbidState(false, false, 0, 0);
    }

    public final void loadForbidStatus() {
        // On failure the bottom bar stays as it is.
        ChatBusinessTaskUtils.getInstance().getForbidInfo(chatId, new GroupGetForbidListener() {
            @Override
            public void onSuccess(boolean isForbidWords, boolean isPersonalForbidWords, long personalForbidWordsEndTime, long personalForbidWordsExpiresTime) {
                applyForbidState(isForbidWords, isPersonalForbidWords, personalForbidWordsEndTime, personalForbidWordsExpiresTime);
            }

            @Override
            public void onFail(int code, String desc) {

            }
        });
    }

    public final void applyForbidState(boolean isForbidWords, boolean isPersonalForbidWords, long palEndTime, long palExpiresTime) {
        // The keyboard is hidden and the countdown stopped first, so each new mute state starts
        // without a running timer. With no entity loaded, nothing more happens.
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());
        stopCountdown();
        if (groupEntity == null) return;
        // A whole-group mute locks only role 0; other roles go on to the personal checks.
        if (isForbidWords) {
            if (groupEntity.getUserGroupRole() == 0) {
                mBinding.chatBottomBar.showPrivateChatMode(getString(R.string.chat_group_estoppel));
                return;
            }
        }
        // Personal mute never applies to role 2. An expiry of -1 shows the permanent text. A
        // window longer than 1000 ms shows the timed text and starts a countdown to
        // palExpiresTime. Otherwise the input area returns. Example: end 100000 and expiry 160000
        // give 60000 > 1000, so the countdown starts.
        if (groupEntity.getUserGroupRole() != 2 && isPersonalForbidWords && palExpiresTime == -1) {
            mBinding.chatBottomBar.showPrivateChatMode(getString(R.string.chat_group_estoppel_single_forever));
        } else if (groupEntity.getUserGroupRole() != 2 && isPersonalForbidWords && palExpiresTime - palEndTime > 1000) {
            mBinding.chatBottomBar.showPrivateChatMode(getString(R.string.chat_group_estoppel_singling));
            startCountdown(palExpiresTime);
        } else {
            mBinding.chatBottomBar.showChatInputArea();
        }
    }

    public final void updateCallInfo(MsgBizCallContent bizCallMessage) {
        // When call info is disabled, or the message is null, callContent is cleared and nothing
        // else changes.
        if (callInfoDisabled) {
            callContent = null;
            return;
        }

        if (bizCallMessage == null) {
            callContent = null;
            return;
        }
        // Messages for other chats are ignored.
        if (!chatId.equals(bizCallMessage.getChatId())) {
            return;
        }
        // If the current user is already in the member list, the method returns before storing the
        // call, and callContent keeps its previous value. List.contains compares with equals
        // against a DTO that carries only an id.
        CallMemberDTO current = new CallMemberDTO();
        current.setId(userInfo == null ? "" : userInfo.getUserUid());
        if (bizCallMessage.getMembers().contains(current)) return;

        callContent = bizCallMessage;
        // In multi-select the panel stays hidden even though the call is stored; onEditModeChanged
        // re-applies it later.
        if (adapter != null && adapter.isMultiSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
            mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.iv_call_header_mode)
                    .setBackgroundResource(bizCallMessage.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio);

            // The member list replaces the panel data, then visibility and the header follow the
            // new count.
            callPanelAdapter.setList(bizCallMessage.getMembers());
            updateCallPanelVisibility();
            updateCallHeader(bizCallMessage.isVideo());
        }
    }

    public final void updateCallPanelVisibility() {
        // The panel is hidden whenever calls are off or nobody is in it.
        if (!callEnabled || callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void updateCallHeader(boolean isVideo) {
        // An empty member list resets the panel and clears callContent. The header text is still
        // set, with a count of 0.
        if (callPanelAdapter.getData()
                .isEmpty()) {
            resetCallPanel();
        }

        TextView textView = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content);
        textView.setText(StringUtils.getString(
                isVideo ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call,
                callPanelAdapter.getData().size()
        ));
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateCallMembers(MsgBizCallContent bizCallMessage, boolean isJoin) {
        // Ignored when call info is disabled or the event is for another chat.
        if (callInfoDisabled) return;

        if (!chatId.equals(bizCallMessage.getChatId())) {
            return;
        }

        // Members are edited in place only when a call is known and the panel is visible;
        // otherwise loadCallStatus loads the full state. Joins add members not yet present, and
        // leaves remove by equality. The header recount then resets the panel if it has emptied.
        if (callContent != null && mBinding.areaCallPanel.getVisibility() == View.VISIBLE) {
            if (bizCallMessage.getChangedMembers() == null) return;
            for (CallMemberDTO member : bizCallMessage.getChangedMembers()) {
                if (isJoin) {
                    if (!callPanelAdapter.getData().contains(member)) {
                        callPanelAdapter.getData().add(member);
                    }
                } else {
                    callPanelAdapter.getData().remove(member);
                }
            }

            callPanelAdapter.notifyDataSetChanged();
            updateCallHeader(bizCallMessage.isVideo());
        } else {
            loadCallStatus();
        }
    }

    public final void resetCallPanel() {
        // Clears the known call, collapses and hides the panel, and empties the adapter data
        // without notifying the adapter.
        callContent = null;
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        callPanelAdapter.getData().clear();
    }

    public final void updateCallPanelBackground(boolean isExpand) {
        mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.area_call_header)
                .setBackgroundResource(isExpand ?
                        R.drawable.bg_chat_call_panel_top
                        : R.drawable.bg_chat_call_panel_normal);
    }

    public final void refreshCallState(boolean refreshStatus) {
        // Reloads group info and reloads mute state only when refreshStatus is true. Call status
        // is never reloaded here.
        refreshGroupInfo(refreshStatus, false, false);
    }

    public final void addHistoryMessages(List<MessageModel> messages) {
        adapter.addHistoryMessages(messages);
    }

    public final void onJoinCallClick(View view) {
        onCallButtonClick();
    }

    public final void loadCallStatus() {
        // Passes whether call info is wanted. The returned content goes to updateCallInfo in both
        // outcomes, and updateCallInfo clears callContent when the content is null.
        ChatBusinessTaskUtils.getInstance().getChatCall(chatId, !callInfoDisabled, new GroupGetChatCallListener() {
            @Override
            public void onSuccess(boolean isAllOver, MsgBizCallContent content) {
                if (isAllOver) {
                    updateCallInfo(content);
                } else {
                    updateCallInfo(content);
                }
            }

            @Override
            public void onFail(int code, String desc) {

            }
        });
    }

    public final void removeUsersFromBean(MsgBean messageBaseModel) {
        if (messageBaseModel == null) return;
        // The message content is JSON parsed into GroupRemoveUserBean. Each user id is turned into
        // a string with String.valueOf before removeSenders. A null id list does nothing.
        String content = messageBaseModel.getContent();
        GroupRemoveUserBean groupRemoveUserBean = GsonUtils.getGson().fromJson(content, GroupRemoveUserBean.class);
        List<?> users = groupRemoveUserBean.getUserIds();
        if (users == null) return;
        removeSenders(users.stream().map(String::valueOf).toArray(String[]::new));
    }

    public final boolean isInformStatusOn() {
        // Returns false while no entity is loaded.
        if (groupEntity != null) {
            return groupEntity.isGroupInformStatus();
        }
        return false;
    }

    public final void setMessageInform(boolean isMessageInform) {
        if (groupEntity != null) {
            groupEntity.setMessageInform(isMessageInform);
        }
    }

    public final void setGroupInformStatus(boolean isInformStatus) {
        if (groupEntity != null) {
            groupEntity.setIsGroupInformStatus(isInformStatus);
        }
    }

    public final void setPrivateChat(boolean isPrivateChat) {
        if (groupEntity != null) {
            groupEntity.setPrivateChat(isPrivateChat);
        }
    }

    public final void setNetCall(boolean isNetCall) {
        // If boot config exists and its audio/video flag is not 1, calls are off for every role
        // and the entity's net-call flag is forced to false. Otherwise roles 1 and 2 always keep
        // calls, and other roles only when isNetCall is false. Example: role 0 with isNetCall true
        // gives false; role 0 with false gives true.
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        if (bootInfo != null && bootInfo.getConfigInfo() != null && bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() != 1) {
            if (groupEntity != null) {
                groupEntity.setNetCall(false);
            }
            callEnabled = false;
        } else {
            if (groupEntity != null) {
                groupEntity.setNetCall(isNetCall);
            }
            callEnabled = getGroupMemberRole() == 2 || getGroupMemberRole() == 1
                    || (!isNetCall);
        }
        // Bottom-bar menu items 1001 and 1002 follow callEnabled, then the panel visibility is
        // rechecked.
        mBinding.chatBottomBar.setMenuEnabled(1001, callEnabled);
        mBinding.chatBottomBar.setMenuEnabled(1002, callEnabled);
        updateCallPanelVisibility();
    }

}
