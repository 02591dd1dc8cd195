/*
 * Shows the current user's team home screen. The top holds invite counts for today, yesterday and
 * the month, and below is a paged, pull-to-refresh list of teams. initView must run before
 * onEvent, because the listeners are attached to the adapter it creates; it fires the invite-count
 * request and the first list request side by side. The page field is shared by refreshes, page
 * turns and loadTeamList's callbacks, which use it to choose between replacing and appending rows.
 * The create and detail screens are opened through one result launcher, and a RESULT_OK from
 * either refreshes the list back to page one.
 */
package com.melvavel.im.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import cn.melvavel.im.R;
import cn.melvavel.im.databinding.ActivityTeamHomeBinding;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.TeamHomeInfoApi;
import com.melvavel.base.http.api.TeamListApi;
import com.melvavel.base.http.model.TeamInfoModel;
import com.melvavel.base.utils.ClipboardUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.team.adapter.TeamAdapter;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class TeamHomeActivity extends BaseActivity<ActivityTeamHomeBinding> {
    public boolean isRtl;
    public LoginModel loginModel;
    public TeamAdapter adapter;

    @Override
    public void initView() {
        // The layout direction is read once here and handed to the adapter, which gives the "top"
        // mark its mirrored background in a right-to-left layout.
        isRtl = XPopupUtils.isLayoutRtl(this);
        // Read from stored preferences; loadTeamInfo calls getUserUID on it without a null check,
        // so a stored login is expected when this screen opens.
        loginModel = SpManager.getInstance().getLoginModel();

        adapter = new TeamAdapter(R.layout.item_team, isRtl);
        mBinding.teamRv.setAdapter(adapter);
        // Only loadTeamInfo shows the loading dialog; the list request runs alongside it and
        // reports progress through the refresh layout instead.
        loadTeamInfo();
        loadTeamList();
    }

    /**
     * Plain start with no extras and no result; the screen reads everything it needs from the
     * stored login and the server.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, TeamHomeActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume rather than once in initView, so a light/dark change made while
        // the screen was in the background is applied when it comes back.
        if (!UiModeUtil.isDarkMode(TeamHomeActivity.this)) {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team);
            mBinding.teamHomeAllDataIv.setImageResource(R.mipmap.bg_team_all_data);
        } else {
            mBinding.getRoot().setBackgroundResource(R.mipmap.bg_team_dark);
            mBinding.teamHomeAllDataIv.setImageResource(R.mipmap.bg_team_all_data_dark);
        }
    }

    /**
     * 加载团队邀请信息
     */
    private void loadTeamInfo() {
        showLoadingDialog("");
        // The request carries only the logged-in user's UID; the dialog shown above is hidden in
        // both callbacks, so it does not stay up after either outcome.
        HttpEngine.request(this,
                new TeamHomeInfoApi().setUserUid(loginModel.getUserUID()),
                new SimpleHttpCallback<HttpData<TeamInfoModel>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<TeamInfoModel> result) {
                        hideDialog();

                        // With no data the three counters keep whatever text the layout gave them.
                        if (result.getData() != null) {
                            final TeamInfoModel teamInfo = result.getData();
                            mBinding.teamTodayTv.setText(String.valueOf(teamInfo.getTodayInviteNum()));
                            mBinding.teamYestodayTv.setText(String.valueOf(teamInfo.getYesterdayInviteNum()));
                            mBinding.teamMonthTv.setText(String.valueOf(teamInfo.getMouthInviteCount()));
                        }
                    }
                });
    }

    @Override
    public void onEvent() {
        click(mBinding.ivLeftBack, this::onBackClick);
        click(mBinding.fragmentTeamCreateTv, this::onCreateTeamClick);
        // The second listener callback reloads page 1 and the first one loads the next page. A
        // failed request steps page back, so the next load-more asks for the same page again.
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadTeamList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadTeamList();
            }
        });
        // Item taps open the team's detail screen; child taps are filtered by view id inside
        // copyInviteCode, so only the copy icon reacts.
        adapter.setOnItemClickListener(this::onTeamItemClick);
        adapter.setOnItemChildClickListener(this::copyInviteCode);
    }

    /**
     * loadTeamList reads this both when building the request and again in its callbacks.
     */
    public int page = 1;
    public int pageSize = 10;

    private void loadTeamList() {
        HttpEngine.request(this,
                new TeamListApi().setPageNo(page).setPageSize(pageSize),
                new SimpleHttpCallback<HttpData<TeamListApi.TeamListResult>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // Stepping back only above page 1 keeps the counter from reaching 0; both
                        // finish calls run because either a refresh or a load-more may have
                        // started this request.
                        if (page > 1) page--;
                        mBinding.refreshLayout.finishRefresh();
                        mBinding.refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<TeamListApi.TeamListResult> result) {
                        if (result.getData() != null) {
                            // Page 1 replaces the rows so a refresh drops old entries; later pages
                            // append.
                            if (page == 1) {
                                adapter.setList(result.getData().getRecords());
                            } else {
                                adapter.addData(result.getData().getRecords());
                            }

                            mBinding.refreshLayout.finishRefresh();
                            // Example: with pageSize 10 and total 25, page 3 gives 30 > 25, so
                            // load-more is switched off; with total 20, page 2 gives 20 > 20
                            // false, so load-more stays on and the next swipe asks for page 3.
                            if ((page * pageSize) > result.getData().getTotal()) {
                                mBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mBinding.refreshLayout.finishLoadMore();
                            }
                        } else {
                            // A missing payload is treated as a failure, so the page step-back and
                            // the spinner stops in onFail apply here too.
                            onFail(new IllegalArgumentException("result.getData() == null"));
                        }
                    }
                });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCreateTeamClick(View v) {
        CreateTeamActivity.start(this, resultLauncher);
    }

    /**
     * Registered in a field initializer, during construction, because the AndroidX result API
     * requires registration before the activity is started; the same launcher serves both the
     * create and the detail screens.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);

    private void onActivityResult(ActivityResult result) {
        // Any other result code leaves the list untouched.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // 刷新团队列表
            mBinding.refreshLayout.autoRefresh();
        }
    }

    private void onTeamItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // The record comes from this activity's typed adapter rather than the wildcard parameter,
        // so its team id can be read directly.
        final String teamId = this.adapter.getItem(position).getTeamId();
        TeamDetailActivity.start(this, teamId, resultLauncher);
    }

    /**
     * 复制邀请码
     */
    public final void copyInviteCode(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Child clicks from any other view in the row are ignored here.
        if (view.getId() == R.id.item_team_invite_copy_iv) {
            final TeamListApi.TeamListResult.RecordsBean model = this.adapter.getItem(position);
            final String code = model.getInviteCode();
            // isEmpty covers both null and empty codes, and in either case nothing is copied and
            // no toast appears.
            if (!TextUtils.isEmpty(code)) {
                ClipboardUtils.copyText(this, code);

                ToastUtil.show(R.string.copy_success);
            }
        }
    }
}
