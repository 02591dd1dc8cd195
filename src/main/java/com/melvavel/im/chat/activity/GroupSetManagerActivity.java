/*
 * Lets the user view and edit a group's admin list. initView reads chatId and the caller's role
 * and sets up the adapter. onEvent then loads the admins from the server, so chatId must be set
 * before it runs. Adding admins and transferring ownership both open a contact picker. Removing an
 * admin is sent to the server and, on success, written into the local group member store.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.AdminAdapter;
import com.melvavel.im.chat.api.GroupGetManagerListApi;
import com.melvavel.im.chat.databinding.ActivityGroupSetManagerBinding;
import com.melvavel.imsdk.contact.api.GroupSetOrRemoveManagerApi;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.logan.Logger;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupSetManagerActivity extends BaseActivity<ActivityGroupSetManagerBinding> {

    private String chatId;

    /**
     * Caller's role in the group; only the value 2 shows the transfer-ownership row.
     */
    private int groupRole;

    private AdminAdapter adminAdapter;

    /**
     * Admin list built by the last loadManagers success; each load replaces it whole, and nothing
     * edits it in place.
     */
    private List<GroupMember> managers = new ArrayList<>();


    public static void start(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupSetManagerActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.groupChangeMasterLayout, this::onChangeMasterClick);
        click(mBinding.groupChangeAdminLayout, this::onChangeAdminClick);
        loadManagers();
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.getRoot());
        setTitle(getString(R.string.group_manager_set_manager));
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);

        if (groupRole == 2) {
            mBinding.groupChangeMasterLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.groupChangeMasterLayout.setVisibility(View.GONE);
        }
        LinearLayoutManager adminLayoutManager = new LinearLayoutManager(this);
        mBinding.adminRv.setLayoutManager(adminLayoutManager);
        // The callback receives the uid of a removed admin row. It first recomputes section
        // visibility from the adapter's current rows, then sends the removal to the server.
        adminAdapter = new AdminAdapter(this, R.layout.item_admin,
                uid -> {
                    updateAdminVisibility();
                    removeManager(uid);
                });
        mBinding.adminRv.setAdapter(adminAdapter);
    }

    /**
     * Opens the picker with operateType 2 and request code 104, so onActivityResult reloads the
     * admins when the picker returns RESULT_OK.
     */
    private void onChangeAdminClick(View view) {
        Intent intent =
                IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 2);
        startActivityForResult(intent, 104);
    }

    /**
     * Opens the picker with operateType 1 through plain startActivity, so no result comes back and
     * this screen doesn't reload the admins afterwards.
     */
    private void onChangeMasterClick(View view) {
        Intent intent =
                IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * With at least one admin, the list shows and the add row takes a top-rounded background to
     * join it; with none, the list hides and the add row is rounded on all corners.
     */
    private void updateAdminVisibility() {
        if (adminAdapter.getData().size() > 0) {
            mBinding.groupAdminList.setVisibility(View.VISIBLE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_top_round_corner_8_white);
        } else {
            mBinding.groupAdminList.setVisibility(View.GONE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_round_corner_8_white);
        }
    }

    private void refreshManagers() {
        adminAdapter.setList(managers);
        updateAdminVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the admin picker's request code triggers a reload; a cancelled picker leaves the
        // list as it is.
        if (resultCode == RESULT_OK && requestCode == 104) {
            loadManagers();
        }
    }

    private void loadManagers() {
        // Each server record becomes a GroupMember whose remark comes from the local contact table
        // by uid. A null response or null data leaves the shown list untouched.
        HttpEngine.requestWithoutLifecycle(
                new GroupGetManagerListApi().token(
                        JIMSdk.getInstance().getSession().getToken()).groupId(chatId),
                new SimpleHttpCallback<HttpData<ArrayList<GroupGetManagerListApi.Response>>>(
                        new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<ArrayList<GroupGetManagerListApi.Response>> t) {
                        if (t != null && t.getData() != null) {
                            Logger.debug("获取群聊管理员列表成功");
                            List<GroupMember> groupMembers = new ArrayList<>();
                            for (GroupGetManagerListApi.Response r : t.getData()) {
                                GroupMember member = new GroupMember();
                                member.setUserUid(r.getUid());
                                member.setUserAvatar(r.getAvatar());
                                member.setUserNickname(r.getNickname());
                                member.setNicknameInGroup(r.getNicknameInGroup());
                                member.setRole(r.getRole());
                                member.setRemarks(DbManager.getInstance().getContactDao().getRemark(r.getUid()));
                                groupMembers.add(member);
                            }
                            managers = groupMembers;
                            refreshManagers();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                    }
                });
    }

    /**
     * Sends a type 2 request for a single uid. On success, the member with that uid gets role 0 in
     * the local store; a member not held locally is skipped.
     */
    private void removeManager(String uid) {
        ArrayList<String> uids = new ArrayList<>();
        uids.add(uid);
        GroupSetOrRemoveManagerApi api = new GroupSetOrRemoveManagerApi();
        api.setToken(JIMSdk.getInstance().getSession().getToken()).setGroupId(chatId).setUids(uids).setType(2);
        HttpEngine.request(this, api,
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> t) {
                        for (String u : uids) {
                            GroupMember member =
                                    OIM.getInstance().getGroupMemberManager().getMember(chatId, u);
                            if (member == null) continue;
                            member.setRole(0);
                            OIM.getInstance().getGroupMemberManager().saveMember(chatId, member);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The adapter already took the row away; the reload shows the admins the server kept.
                        loadManagers();
                    }
                });
    }
}
