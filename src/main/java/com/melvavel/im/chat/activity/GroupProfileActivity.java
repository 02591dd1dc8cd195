/*
 * Shows a read-only preview of a group the user can join, built from a group data object passed as
 * the "groupInfo" extra. initView hides every management, history and quit row and shows the name,
 * avatar, an optional member count and a fixed horizontal member strip. The join button either
 * joins directly or first asks for a verification message, depending on the group's need-verify
 * flag. Both paths end in one join request whose success closes this screen and either shows a
 * waiting tip or opens the group chat.
 */
package com.melvavel.im.chat.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.http.api.JoinGroupApi;
import com.melvavel.base.http.api.QrCodeResolverApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.CustomInputPopup;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupSettingMemberAdapter;
import com.melvavel.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileActivity extends BaseActivity<ActivityGroupChatSettingBinding> {

    /**
     * Must be present in the intent because initView reads its group info at once. It also
     * supplies the group id, the verify flag and the sharer uid used when joining.
     */
    QrCodeResolverApi.GroupData groupData;
    private String groupName;
    private String avatar;
    /**
     * The uid of the user who shared the group, sent as the inviter in the join request.
     */
    private String shareUserUid;
    private GroupSettingMemberAdapter memberAdapter;

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.nsvContent);
        setTitle(getString(R.string.group_chat_manage_setting_title));
        Intent intent = getIntent();    //常见的加群
        groupData = (QrCodeResolverApi.GroupData) intent.getSerializableExtra("groupInfo");
        groupName = groupData.getGroupInfo().getgName();
        avatar = groupData.getGroupInfo().getAvatar();
        mBinding.groupInfoLayout.groupSettingNameTv.setText(groupName);
        ImageLoader.getInstance().load(avatar).circle(true).placeholder(R.drawable.default_avatar).
                into(mBinding.groupInfoLayout.groupSettingAvatar);
        // Horizontal scrolling is turned off, so the member row is a fixed, non-scrollable
        // preview.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mBinding.groupInfoLayout.chatGroupInfoRv.setLayoutManager(linearLayoutManager);
        mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout.setVisibility(View.GONE);
        mBinding.qrNoticeLl.setVisibility(View.GONE);
        mBinding.groupChatManagerLayout.setVisibility(View.GONE);
        mBinding.groupSettingSearchHistory.setVisibility(View.GONE);
        mBinding.groupChatManagerNickLayout.setVisibility(View.GONE);
        mBinding.groupDeleteHistoryTv.setVisibility(View.GONE);
        mBinding.groupQuitTv.setVisibility(View.GONE);
        mBinding.noPromtBottomDivider.setVisibility(View.GONE);
        mBinding.searchBottomDivider.setVisibility(View.GONE);
        mBinding.groupChatManagerUpTop.setBackgroundResource(R.drawable.selector_top_round_corner_8_white);
        mBinding.groupChatManagerNoPromtLayout.setBackgroundResource(R.drawable.selector_bottom_round_corner_8_white);

        //给加群按钮赋予显示状态
        mBinding.joinGroupTv.setVisibility(View.VISIBLE);
        mBinding.groupInfoLayout.chatManageInfoQrCode.setVisibility(View.GONE);//二维码
        mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);//右箭头
        mBinding.groupInfoLayout.groupNameLayout.setBackgroundResource(R.drawable.shape_top_round_corner_8_white_normal);
        mBinding.groupRobotLayout.setVisibility(View.GONE);//翻译机器人设置
        mBinding.groupChatManagerUpTop.setVisibility(View.GONE);
        mBinding.groupChatManagerNoPromtLayout.setVisibility(View.GONE);
        //群成员数目是否显示
        if(SpManager.getInstance().isShowGroupMemberCount()) {
            mBinding.groupInfoLayout.chatGroupCount.setText(getResources().getString(R.string.group_count, groupData.getGroupInfo().getGroupMemberCount() + ""));
        } else if(groupData==null||!"1".equals(groupData.getShowGroupCountOfAdm())) {
            mBinding.groupInfoLayout.chatGroupCount.setText(getResources().getString(R.string.group_count, groupData.getGroupInfo().getGroupMemberCount() + ""));
        }

        shareUserUid = groupData.getShareUserUid();
        // Each shared member becomes a GroupMember with uid, avatar file name and nickname, so the
        // settings adapter can show it. A null member list gives an empty strip.
        List<GroupMember> groupMembers = new ArrayList<>();
        if (groupData.getGroupMemberList() != null) {
            for (QrCodeResolverApi.GroupData.GroupMemberListBean addMember : groupData.getGroupMemberList()) {
                GroupMember groupMember = new GroupMember();
                groupMember.setUserUid(addMember.getUserUid());
                groupMember.setUserAvatar(addMember.getUserAvatarFileName());
                groupMember.setUserNickname(addMember.getNickName());
                groupMembers.add(groupMember);
            }
        }

        // Add and remove member tiles are hidden because the user is not yet a member.
        mBinding.groupInfoLayout.itemOperateAdd.setVisibility(View.GONE);
        mBinding.groupInfoLayout.itemOperateDel.setVisibility(View.GONE);
        memberAdapter = new GroupSettingMemberAdapter(groupMembers);
        mBinding.groupInfoLayout.chatGroupInfoRv.setAdapter(memberAdapter);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.joinGroupTv, this::onJoinClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void onJoinClick(View view) {
        joinOrVerify();
    }

    //加群申请
    private void joinGroup(String postScript) {
        // With no stored user info, the applicant uid is sent as an empty string.
        UserInfoApi.UserInfo applyer = SpManager.getInstance().getUserInfo();
        JoinGroupApi api = new JoinGroupApi();
        api.setGroupId(groupData.getGroupInfo().getGid());//群组id
        api.setApplicantUid(applyer == null ? "" : applyer.getUserUid());//申请人 uid
        //邀请人
        api.setInviterUid(shareUserUid);
        // The checked state of each switch is sent as 1 for on and 0 for off.
        api.setNoPrompt(mBinding.groupChatManagerNoPromt.isChecked() ? 1 : 0);//消息提醒
        api.setPinTop(mBinding.groupSettingUpSwitch.isChecked() ? 1 : 0);//置顶
        api.setPostscript(postScript);
        HttpEngine.request(this, api, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.handle(e);
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                // This screen finishes first. The chat is then opened from the finishing activity,
                // or a waiting tip is shown when admin approval is needed (isNeedVerify == 1).
                finish();
                if (groupData.getGroupInfo().getIsNeedVerify() == 1) {
                    //需要管理员验证提示
                    ToastUtil.show(R.string.group_join_waiting_agree_tip);
                } else {
                    GroupChatActivity.start(GroupProfileActivity.this,
                            groupData.getGroupInfo().getGid(), groupName, avatar);
                }
            }


        });
    }

    //加群或申请验证
    private void joinOrVerify() {
        // The flag value 1 requires a postscript from the popup, and any other value joins at once
        // with an empty postscript.
        if (groupData.getGroupInfo().getIsNeedVerify() == 1) {
            //需要管理员验证
            showVerifyPopup();
        } else {
            joinGroup("");
        }
    }


    //管理员验证弹窗
    private void showVerifyPopup() {
        // The popup is shown before the listener is attached. Confirming passes the typed text
        // unchanged as the join postscript.
        CustomInputPopup inputPopup = new CustomInputPopup(this, getString(R.string.invite_to_group_tip),
                getString(R.string.cancel), getString(R.string.send), getString(R.string.invite_to_group_reason_tip));
        new XPopup.Builder(this)
                .asCustom(inputPopup).show();
        inputPopup.setOnConfirmClickListener(new CustomInputPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(String inputText) {
                joinGroup(inputText);
            }
        });

    }
}
