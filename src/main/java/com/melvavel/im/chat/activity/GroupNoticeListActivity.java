/*
 * Pages through a group's notices, twelve per request. Members whose role value is 1 or 2 also get
 * a create button. loadNoticeList fetches the page held in pageIndex: pull-to-refresh resets it to
 * 1 and replaces the rows, while load-more raises it and appends. Row taps open the details
 * screen, or for edit fetch a fresh copy before opening GroupNoticeActivity, or delete the notice.
 * A RESULT_OK from a child screen, or a delete made here, reloads from the first page and sets
 * RESULT_OK for this screen's own caller.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupNoticeAdapter;
import com.melvavel.im.chat.api.GroupNoticeGetInfoApi;
import com.melvavel.im.chat.api.GroupNoticeGetListApi;
import com.melvavel.im.chat.databinding.ActivityGroupNoticeListBinding;
import com.melvavel.im.chat.utils.ChatBusinessTaskUtils;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.util.XPopupUtils;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class GroupNoticeListActivity extends BaseActivity<ActivityGroupNoticeListBinding> {


    /**
     * 1-based page number. It is shared by both pull gestures and read again by the reply callback
     * when the reply arrives. It must not change between a request and its reply.
     */
    private int pageIndex = 1;

    /**
     * Used both as the request size and in the end-of-list test in onSucceed.
     */
    private int pageSize = 12;

    private String chatId;

    private int groupRole;

    private GroupNoticeAdapter noticeAdapter;
    private boolean isRtl;

    @Override
    public void initView() {
        isRtl = XPopupUtils.isLayoutRtl(this);
        setViewNavigationHeight(mBinding.srlRefresh);
        setTitle(getString(R.string.group_notice));
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // The right-side text only appears for roles 1 and 2, and it is styled as the create
        // button only in that case.
        showRightTv(groupRole == 2 || groupRole == 1);
        if (groupRole == 2 || groupRole == 1) {
            setRightTvTextSize(14);
            setRightTvText(getString(R.string.group_notice_create));
            getRightTvMenu().setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // The adapter gets the role and the RTL flag, so it can lay out rows to match.
        noticeAdapter = new GroupNoticeAdapter(R.layout.item_group_notice, groupRole,isRtl);
        mBinding.rv.setAdapter(noticeAdapter);
        // Inflated with no parent. The adapter shows it in place of rows when the list is empty.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_group_notice_empty, null);
        noticeAdapter.setEmptyView(view);
        // The first load runs at page 1, so its reply goes through setList.
        loadNoticeList();
    }

    @Override
    public void onEvent(){
        click(mIvLeftBack, this::onBackClick);
        click(getRightTvMenu(), this::onCreateClick);
        // noticeAdapter is created in initView, so this registration needs initView to have run
        // first.
        noticeAdapter.setOnItemChildClickListener(this::onItemChildClick);
        mBinding.srlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back at page 1, onSucceed replaces all rows with setList instead of appending.
                pageIndex = 1;
                loadNoticeList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageIndex goes up before the request and is rolled back if it fails, so the
                // next try asks for the same page.
                pageIndex++;
                loadNoticeList();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's RESULT_OK is passed on even when the request code is neither 107 nor 102.
        if (resultCode == Activity.RESULT_OK) {
            // A change in a child screen is passed on to this screen's caller too.
            setResult(Activity.RESULT_OK);
            // Both codes reload the list. autoRefresh runs the onRefresh listener, which resets
            // pageIndex to 1.
            if (requestCode == 107) {
                mBinding.srlRefresh.autoRefresh();
            } else if (requestCode == 102) {
               mBinding.srlRefresh.autoRefresh();
            }
        }
    }

    private void loadNoticeList() {
        HttpEngine.request(this, new GroupNoticeGetListApi()
                        .setUserId(JIMSdk.getInstance().getUserInfo().getUserId())
                        .setChatId(chatId)
                        .setPageIndex(pageIndex)
                        .setPageSize(pageSize)
                , new SimpleHttpCallback<HttpData<GroupNoticeGetListApi.GroupNoticeListResult>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                        // Page 1 is never lowered, so a failed refresh still asks for page 1 next
                        // time.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Both finish calls are made, because either gesture may have started this
                        // request.
                        mBinding.srlRefresh.finishRefresh();
                        mBinding.srlRefresh.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<GroupNoticeGetListApi.GroupNoticeListResult> httpData) {
                        if (httpData.getData() != null) {
                            // Page 1 replaces the rows, and any later page appends to them.
                            if (pageIndex == 1) {
                                noticeAdapter.setList(httpData.getData().getRecords());
                            } else {
                                noticeAdapter.addData(httpData.getData().getRecords());
                            }
                            mBinding.srlRefresh.finishRefresh();
                            // Ends paging once pages so far exceed the total. For example, with
                            // size 12 and total 20, page 2 gives 24 > 20, so there is no more
                            // data. With a total of exactly 24, page 2 gives 24 > 24, which is
                            // false, so one more request is made: page 3 returns nothing and gives
                            // 36 > 24.
                            if (pageIndex * pageSize > httpData.getData().getTotal()) {
                                mBinding.srlRefresh.finishLoadMoreWithNoMoreData();
                            } else {
                                mBinding.srlRefresh.finishLoadMore();
                            }
                        } else {
                            // With no data in the reply, only the indicators stop and the current
                            // rows stay.
                            mBinding.srlRefresh.finishRefresh();
                            mBinding.srlRefresh.finishLoadMore();
                        }
                    }
                });
    }

    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final int id = view.getId();
        // Taps on rows without a notice do nothing.
        GroupEntity.GroupNoticeDTO notice = noticeAdapter.getItem(position);
        if (notice != null) {
            String noticeId = notice.getNoticeId();
            if (id == R.id.item_group_notice_content) {
                // Opened under code 107. Its RESULT_OK after a delete or an edit comes back to
                // onActivityResult and reloads the list.
                GroupNoticeDetailsActivity.start(this, chatId, groupRole, noticeId);
            } else if (id == R.id.item_group_notice_edit_iv) {
                onEditNotice(notice);
            } else if (id == R.id.item_group_notice_delete_iv) {
                deleteNotice(notice.getNoticeId());
            }
        }
    }

    /**
     * Fetches the notice from the server instead of using the row data. The editor therefore gets
     * the server's current copy, serialized with Gson.
     */
    private void onEditNotice(GroupEntity.GroupNoticeDTO notice) {
        showLoadingDialog("");
        HttpEngine.request(this, new GroupNoticeGetInfoApi()
                        .setUserId(JIMSdk.getInstance().getUserInfo().getUserId())
                        .setChatId(chatId)
                        .setNoticeId(notice.getNoticeId())
                , new SimpleHttpCallback<HttpData<GroupEntity.GroupNoticeDTO>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        HttpExceptionHandler.handle(e);
                    }

                    @Override
                    public void onSucceed(HttpData<GroupEntity.GroupNoticeDTO> httpData) {
                        hideDialog();
                        // Uses the id from the reply, not from the row. A reply with no notice
                        // opens nothing.
                        if (httpData.getData() == null) {
                            return;
                        }
                        GroupNoticeActivity.start(GroupNoticeListActivity.this, chatId, groupRole, GsonUtils.getGson().toJson(httpData.getData()), httpData.getData().getNoticeId());
                    }
                });
    }

    private void deleteNotice(String noticeId) {
        if (TextUtils.isEmpty(noticeId)) {
            return;
        }
        showLoadingDialog("");
        // On success: broadcast on "updateGroupNotice", set RESULT_OK for this screen's caller,
        // and reload from page 1. Unlike the details screen, this one stays open. On failure the
        // list is left as it was.
        ChatBusinessTaskUtils.getInstance().deleteGroupNotice(chatId, noticeId, new GroupOperateListener() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtil.show(getString(R.string.publish_delete_success));
                LiveDataBus.getInstance().with("updateGroupNotice").setValue(true);
                setResult(Activity.RESULT_OK);
                mBinding.srlRefresh.autoRefresh();
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        });
    }


    private void onBackClick(View view) {
        finish();
    }

    private void onCreateClick(View view) {
        // Passes empty strings where an edit passes the notice JSON and id.
        GroupNoticeActivity.start(this, chatId, groupRole, "","");
    }


    /**
     * Uses startActivity, so the RESULT_OK this screen sets reaches no caller.
     */
    public static void start(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupNoticeListActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity, because a result can only be returned to an Activity.
     */
    public static void startForResult(Activity activity, String chatId, int groupRole) {
        Intent intent = new Intent(activity, GroupNoticeListActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        // Shares code 107 with the details screen. The caller sees RESULT_OK once a notice was
        // created, edited or deleted from here.
        activity.startActivityForResult(intent, 107);
    }
}
