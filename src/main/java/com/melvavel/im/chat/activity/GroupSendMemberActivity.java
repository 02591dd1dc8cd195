/*
 * Shows a paged list of the recipients of a group-send task: all targets, or only the failed ones
 * when the launch type is 1. initView reads the extras and the signed-in user's uid, then sends
 * the first request. After that, the refresh layout fetches later pages through onRefresh and
 * onLoadMore, and all of them share the page counter. Each response carries only ids, which are
 * matched to contacts and groups in the local database before they reach the adapter.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupSendMemberAdapter;
import com.melvavel.im.chat.api.GroupSendErrorMemberApi;
import com.melvavel.im.chat.api.GroupSendMembersApi;
import com.melvavel.im.chat.bean.ContactSelectVO;
import com.melvavel.im.chat.databinding.ActivityGroupSendMemberBinding;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class GroupSendMemberActivity extends BaseActivity<ActivityGroupSendMemberBinding> implements
        OnRefreshLoadMoreListener {

    /**
     * Chooses the list: 1 loads failed recipients under the error title, and any other value loads
     * all recipients; the adapter also receives it.
     */
    private int type;
    private String labelId;
    private String taskId;
    private String userUid;

    private GroupSendMemberAdapter adapter;

    /**
     * Next page to request, starting at 1. onRefresh resets it, and a success advances it unless
     * the records came back empty, so page 1 replaces the adapter list and later pages append to
     * it.
     */
    private int page = 1;
    private int pageSize = 15;

    /**
     * Stores the three values as extras under the keys initView reads back; labelId and taskId may
     * be null and are passed on unchanged.
     */
    public static void start(Context context, int type, String labelId, String taskId) {
        Intent intent = new Intent(context, GroupSendMemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("labelId", labelId);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    public void onEvent() {
        mBinding.srlRefresh.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.srlRefresh);
        type = getIntent().getIntExtra("type", 0);
        labelId = getIntent().getStringExtra("labelId");
        taskId = getIntent().getStringExtra("taskId");
        // With no stored user, userUid becomes an empty string rather than null in every request.
        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        userUid = user == null ? "" : user.getUserUid();
        // The generic title is set first and replaced only for the failed-recipient view.
        setTitle(getString(R.string.menu_group_send));
        if (type == 1) {
            setTitle(getString(R.string.chat_group_send_error_member_title));
            loadErrorMembers();
        } else {
            loadMembers();
        }

        //初始化列表
        adapter = new GroupSendMemberAdapter(R.layout.item_group_send_member, type);
        mBinding.rv.setAdapter(adapter);
    }

    /**
     * Requests one page of failed recipients for the current label and task, using the shared page
     * counter; the response is handled exactly as in loadMembers.
     */
    private void loadErrorMembers() {
        GroupSendErrorMemberApi api = new GroupSendErrorMemberApi();
        api.page(page)
                .pageSize(pageSize)
                .userUid(userUid)
                .labelId(labelId)
                .taskId(taskId);
        HttpEngine.request(this, api,
                new SimpleHttpCallback<HttpData<GroupSendErrorMemberApi.Result>>(
                        new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // Both finish calls stop whichever spinner started this request, so
                        // neither a failed refresh nor a failed load-more stays spinning.
                        mBinding.srlRefresh.finishRefresh();
                        mBinding.srlRefresh.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<GroupSendErrorMemberApi.Result> t) {
                        List<ContactSelectVO> vos = new ArrayList<>();
                        List<String> uids = new ArrayList<>();
                        List<String> chatIds = new ArrayList<>();
                        if (t.getData() != null && t.getData().getRecords() != null) {
                            for (GroupSendErrorMemberApi.Result.Records r : t.getData().getRecords()) {
                                // Type 0 records are user uids and type 1 records are group chat
                                // ids; records of any other type are dropped.
                                if (r.getType() == 0) {
                                    uids.add(r.getId());
                                } else if (r.getType() == 1) {
                                    chatIds.add(r.getId());
                                }
                            }

                            //数据库
                            try {
                                // Ids are looked up only in the local database, so a record whose
                                // contact or group isn't stored locally doesn't appear. Contacts
                                // come first and groups second, not in server order. A database
                                // error keeps whatever was already added to vos, and the page
                                // still renders.
                                List<ContactEntity> entities =
                                        DbManager.getInstance().getContactDao().getContacts(uids);
                                List<GroupListEntity> list =
                                        DbManager.getInstance().getGroupListDao().getGroups(chatIds);
                                if (entities != null && entities.size() > 0) {
                                    for (ContactEntity entity : entities) {
                                        vos.add(new ContactSelectVO(entity));
                                    }
                                }
                                if (list != null && list.size() > 0) {
                                    for (GroupListEntity entity : list) {
                                        vos.add(new ContactSelectVO(entity));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Page 1 replaces the list so a pull-to-refresh clears earlier pages; any
                        // later page appends.
                        if (page == 1) {
                            adapter.setList(vos);
                        } else {
                            adapter.addData(vos);
                        }
                        mBinding.srlRefresh.finishRefresh();
                        mBinding.srlRefresh.finishLoadMore();

                        // An empty record list marks the end and leaves page unchanged: page 3
                        // returning [] stays at 3. A page with records, or a response with no data
                        // or records at all, advances page so the next load asks for the following
                        // one.
                        if (t.getData() != null && t.getData().getRecords() != null &&
                                t.getData().getRecords().isEmpty()) {
                            mBinding.srlRefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            page++;
                            mBinding.srlRefresh.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Same flow as loadErrorMembers against the all-recipients endpoint; any change to paging or
     * id matching has to be made in both.
     */
    private void loadMembers() {
        GroupSendMembersApi api = new GroupSendMembersApi();
        api.page(page)
                .pageSize(pageSize)
                .userUid(userUid)
                .labelId(labelId)
                .taskId(taskId);
        HttpEngine.request(this, api,
                new SimpleHttpCallback<HttpData<GroupSendMembersApi.Result>>(
                        new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        mBinding.srlRefresh.finishRefresh();
                        mBinding.srlRefresh.finishLoadMore();
                    }

                    @Override
                    public void onSucceed(HttpData<GroupSendMembersApi.Result> t) {
                        List<ContactSelectVO> vos = new ArrayList<>();
                        List<String> uids = new ArrayList<>();
                        List<String> chatIds = new ArrayList<>();
                        if (t.getData() != null && t.getData().getRecords() != null) {
                            for (GroupSendMembersApi.Result.Records r : t.getData().getRecords()) {
                                if (r.getType() == 0) {
                                    uids.add(r.getId());
                                } else if (r.getType() == 1) {
                                    chatIds.add(r.getId());
                                }
                            }

                            //数据库
                            try {
                                List<ContactEntity> entities =
                                        DbManager.getInstance().getContactDao().getContacts(uids);
                                List<GroupListEntity> list =
                                        DbManager.getInstance().getGroupListDao().getGroups(chatIds);
                                if (entities != null && entities.size() > 0) {
                                    for (ContactEntity entity : entities) {
                                        vos.add(new ContactSelectVO(entity));
                                    }
                                }
                                if (list != null && list.size() > 0) {
                                    for (GroupListEntity entity : list) {
                                        vos.add(new ContactSelectVO(entity));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (page == 1) {
                            adapter.setList(vos);
                        } else {
                            adapter.addData(vos);
                        }
                        mBinding.srlRefresh.finishRefresh();
                        mBinding.srlRefresh.finishLoadMore();
                        if (t.getData() != null && t.getData().getRecords() != null &&
                                t.getData().getRecords().isEmpty()) {
                            mBinding.srlRefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            page++;
                            mBinding.srlRefresh.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Asks for the page held in page, which the previous success already advanced.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (type == 1) {
            loadErrorMembers();
        } else {
            loadMembers();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the success handler replace the list instead of appending to it.
        page = 1;
        if (type == 1) {
            loadErrorMembers();
        } else {
            loadMembers();
        }
    }
}
