/*
 * Lists the members of one team, page by page with pull-to-refresh, and lets the user remove a
 * member after confirming in a popup. The team id arrives as the "teamId" extra and is sent with
 * both the list and the removal requests. A successful removal drops the row from the adapter and
 * sets hasChanged, and finish turns that flag into RESULT_OK for whichever launcher opened the
 * screen, so the caller knows to reload. The refresh listener sets the page field, and
 * loadMemberList and its callback read it.
 */
package com.melvavel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import cn.melvavel.im.R;
import cn.melvavel.im.databinding.ActivityTeamMemberListBinding;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.TeamKickoutApi;
import com.melvavel.base.http.api.TeamMemberListApi;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;
import com.melvavel.im.team.adapter.TeamMemberAdapter;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class TeamMemberListActivity extends BaseActivity<ActivityTeamMemberListBinding> {
    /**
     * Becomes true only after the server confirms a removal and is never reset, so one removal is
     * enough for finish to report a change.
     */
    public boolean hasChanged = false;
    public String teamId;
    public TeamMemberAdapter adapter;

    @Override
    public void initView() {
        // Null if the screen was opened without the extra that start puts in; the same key must be
        // used on both sides.
        teamId = getIntent().getStringExtra("teamId");

        adapter = new TeamMemberAdapter(R.layout.item_team_member);
        mBinding.teamRv.setAdapter(adapter);

        loadMemberList();
    }

    /**
     * Launching through the caller's launcher, not a plain startActivity, is what lets the
     * RESULT_OK set in finish reach the caller.
     */
    public static void start(Context context, String teamId, ActivityResultLauncher<Intent> launcher) {
        Intent starter = new Intent(context, TeamMemberListActivity.class);
        starter.putExtra("teamId", teamId);
        launcher.launch(starter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!UiModeUtil.isDarkMode(TeamMemberListActivity.this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
        }
    }

    @Override
    public void onEvent() {
        click(mBinding.ivLeftBack, this::onBackClick);
        // onItemChildClick reacts only to the kick-out view; other child clicks in a row do
        // nothing.
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadMemberList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadMemberList();
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        int id = view.getId();
        if (id == R.id.team_member_kickout_tv) {
            // The record is read from this activity's typed adapter, not the wildcard parameter,
            // and is captured for the popup's confirm action.
            showKickoutDialog(this.adapter.getItem(position));
        }
    }

    /**
     * 显示踢人弹窗
     */
    public final void showKickoutDialog(final TeamMemberListApi.TeamMemberListResult.RecordsBean model) {
        // The popup carries only the tip text; cancelling does nothing, and confirming runs the
        // removal for the record passed in here.
        final CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(this, "", getString(R.string.team_kick_out_tips));
        new XPopup.Builder(this).asCustom(popup).show();
        popup.setOnConfirmClickListener(() -> onKickoutConfirmed(model));
    }

    /**
     * 确认踢人
     */
    public final void onKickoutConfirmed(TeamMemberListApi.TeamMemberListResult.RecordsBean model) {
        kickoutMember(model);
    }

    public final void kickoutMember(final TeamMemberListApi.TeamMemberListResult.RecordsBean model) {
        // The dialog covers the removal request and is hidden in both callbacks.
        showLoadingDialog("");

        HttpEngine.request(this,
                new TeamKickoutApi().setTeamId(teamId).setUserUid(model.getUserUid()),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        // Base failure handling runs first, then the dialog is closed.
                        super.onFail(e); hideDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        hideDialog();
                        // A missing payload goes through onFail, so it gets the same handling as a
                        // network error.
                        if (result.getData() == null) {
                            onFail(new IllegalArgumentException("result.getData() == null"));
                            return;
                        }

                        // true means the server removed the member: that record is taken out of
                        // the list shown and hasChanged is set; false leaves the list as it is and
                        // shows the generic failure message.
                        if (result.getData()) {
                            ToastUtil.show(R.string.business_code_10000);
                            adapter.remove(model);
                            hasChanged = true;
                        } else {
                            ToastUtil.show(R.string.business_code_99999);
                        }
                    }
                });
    }

    // 分页加载，记录页码，默认从1开始
    public int page = 1;

    // 分页加载，记录每页个数，默认10个
    public int pageSize = 10;

    /**
     * 加载用户列表
     */
    public void loadMemberList() {
        // Only onSucceed is overridden, so a failure or a null payload leaves page and the list
        // unchanged. Example of the end test: with pageSize 10 and total 15, page 2 gives 20 > 15
        // and load-more is switched off.
        HttpEngine.request(this,
                new TeamMemberListApi()
                    .setTeamId(teamId)
                    .setPageNo(page)
                    .setPageSize(pageSize),
                new SimpleHttpCallback<HttpData<TeamMemberListApi.TeamMemberListResult>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<TeamMemberListApi.TeamMemberListResult> result) {
                        if (result.getData() != null) {
                            // 增加判断，如果pageNo = 1，则说明是第一页，需要刷新列表； 如果pageNo != 1，则说明是第二页或者更多，需要填充列表
                            if (page == 1) {
                                // 避免重复，调用setList方法
                                adapter.setList(result.getData().getRecords());
                            } else {
                                adapter.addData(result.getData().getRecords());
                            }

                            // 通知SmartRefreshLayout刷新完成
                            mBinding.refreshLayout.finishRefresh();

                            // 计算是否加载完成
                            if ((page * pageSize) > result.getData().getTotal()) {
                                // 如果end大于总个数，设置数据全部加载完成
                                mBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                // 否则，设置数据未完全加载完成
                                mBinding.refreshLayout.finishLoadMore();
                            }
                        }
                    }
                });
    }

    /**
     * setResult must run before super.finish for the result to be delivered; without a change the
     * result keeps the platform default, RESULT_CANCELED, so the caller does not reload.
     */
    @Override
    public void finish() {
        if (hasChanged) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.finish();
    }
}
