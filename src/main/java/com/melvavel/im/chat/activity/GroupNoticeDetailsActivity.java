/*
 * Shows one group notice loaded from the server and lets members whose role value is 1 or 2 edit
 * or delete it. initView reads chatId, groupRole and noticeId from the launching Intent, then
 * loadNoticeDetail requests the notice. On success the reply is kept as JSON in noticeJson and
 * drawn by bindNotice. Editing hands that JSON to GroupNoticeActivity, so it works only after a
 * successful load. A notice deleted here, or already gone on the server, sets RESULT_OK and closes
 * the screen so the caller can refresh.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupNoticeGetInfoApi;
import com.melvavel.im.chat.databinding.ActivityGroupNoticeDetailsBinding;
import com.melvavel.im.chat.utils.ChatBusinessTaskUtils;
import com.melvavel.im.chat.utils.TranslateLanguageHelper;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.blankj.utilcode.util.TimeUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.owen.im.internal.connect.db.model.GroupEntity;

public class GroupNoticeDetailsActivity extends BaseActivity<ActivityGroupNoticeDetailsBinding> {

    private String chatId;

    private int groupRole;

    private String noticeId;

    /**
     * Gson form of the last loaded notice. It stays null until loadNoticeDetail succeeds, and
     * onEditClick does nothing while it is empty.
     */
    private String noticeJson;

    /**
     * Only used to pick which background drawable the top badge gets.
     */
    private boolean isRtl;


    @Override
    public void initView() {
        isRtl = XPopupUtils.isLayoutRtl(this);
        setViewNavigationHeight(mBinding.clContent);
        showRightIm(false);
        setTitle(getString(R.string.group_notice));
        chatId = getIntent().getStringExtra("chatId");
        // Defaults to 0 when the extra is absent, and 0 never makes the edit and delete buttons
        // visible in bindNotice.
        groupRole = getIntent().getIntExtra("groupRole", 0);
        noticeId = getIntent().getStringExtra("noticeId");
        // Right-to-left layouts get the _rtl variant of the badge background.
        if (isRtl){
            mBinding.tvGroupNoticeDetailsTop.setBackgroundResource(R.drawable.shape_group_notice_top_radius_14_rtl);
        }else {
            mBinding.tvGroupNoticeDetailsTop.setBackgroundResource(R.drawable.shape_group_notice_top_radius_14);
        }
        loadNoticeDetail();
    }

    private void loadNoticeDetail() {
        // Both callbacks close this dialog with hideDialog before doing anything else.
        showLoadingDialog("");
        HttpEngine.request(this, new GroupNoticeGetInfoApi()
                        .setUserId(JIMSdk.getInstance().getUserInfo().getUserId())
                        .setChatId(chatId)
                        .setNoticeId(noticeId)
                , new SimpleHttpCallback<HttpData<GroupEntity.GroupNoticeDTO>>(new HttpListener<>()) {

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        if (e instanceof ResultException) {
                            ResultException exception = (ResultException) e;
                            // 41034: the notice no longer exists
                            if (exception.getHttpData().getCode() == 41034) {
                                ToastUtil.show(R.string.group_notice_deleted);
                                // RESULT_OK goes back under request code 107.
                                // GroupNoticeListActivity treats that as a change and reloads,
                                // which drops the missing notice from its rows.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                HttpExceptionHandler.handle(e);
                            }
                        } else {
                            HttpExceptionHandler.handle(e);
                        }
                    }

                    @Override
                    public void onSucceed(HttpData<GroupEntity.GroupNoticeDTO> httpData) {
                        hideDialog();
                        noticeJson = GsonUtils.getGson().toJson(httpData.getData());
                        bindNotice(httpData.getData());
                    }
                });
    }

    private void bindNotice(GroupEntity.GroupNoticeDTO entity) {
        if (entity != null) {
            // topStatus 1 shows the top badge and hides viewGroupNoticeDetailsTop. Any other value
            // does the reverse.
            if (entity.getTopStatus() == 1) {
                mBinding.tvGroupNoticeDetailsTop.setVisibility(View.VISIBLE);
                mBinding.viewGroupNoticeDetailsTop.setVisibility(View.GONE);
            } else {
                mBinding.tvGroupNoticeDetailsTop.setVisibility(View.GONE);
                mBinding.viewGroupNoticeDetailsTop.setVisibility(View.VISIBLE);
            }
            mBinding.tvGroupNoticeDetailsName.setText(entity.getNoticeCreateNickName());
            // createTime is read as epoch milliseconds. For example, it is shown as year/month/day
            // followed by hour:minute.
            mBinding.tvGroupNoticeDetailsTime.setText(TimeUtils.millis2String(entity.getCreateTime(), "yyyy/MM/dd HH:mm"));
            // default_avatar shows while the image loads and if it fails, and the result is
            // cropped to a circle.
            ImageLoader.getInstance().load(entity.getUserHeader())
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .circle(true)
                    .into(mBinding.ivGroupNoticeDetailsAvatar);
        }

        mBinding.tvGroupNoticeDetailsContent.setText(TranslateLanguageHelper.getNoticeContent(entity));

        // Roles 1 and 2 get the edit and delete buttons. Nothing here hides them for other roles,
        // so they keep their layout visibility.
        if (groupRole == 2 || groupRole == 1) {
            mBinding.tvGroupNoticeDetailsEdit.setVisibility(View.VISIBLE);
            mBinding.tvGroupNoticeDetailsDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(){
        // Back closes without setting a result, so the caller does not reload.
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.tvGroupNoticeDetailsEdit, this::onEditClick);
        click(mBinding.tvGroupNoticeDetailsDelete, this::onDeleteClick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same step. A change confirmed by a child screen is passed
        // up as RESULT_OK, and this screen closes instead of reloading the notice itself.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 107) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == 102) {
               setResult(Activity.RESULT_OK);
               finish();
            }
        }
    }

    private void onEditClick(View view) {
        if (!TextUtils.isEmpty(noticeJson)) {
            GroupNoticeActivity.start(this, chatId, groupRole, noticeJson,noticeId);
        }
    }

    private void onDeleteClick(View view) {
        deleteNotice();
    }


    private void deleteNotice() {
        // Without an id, nothing is sent and no dialog is shown.
        if (TextUtils.isEmpty(noticeId)) {
            return;
        }
        showLoadingDialog("");
        ChatBusinessTaskUtils.getInstance().deleteGroupNotice(chatId, noticeId, new GroupOperateListener() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtil.show(getString(R.string.publish_delete_success));
                // Observers of "updateGroupNotice" get true. Separately, setResult tells the
                // screen that started this one.
                LiveDataBus.getInstance().with("updateGroupNotice").setValue(true);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                // The dialog closes and the screen stays open. The toast text comes from
                // BusinessCodeManager, built from the failure code and message.
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        });
    }


    private void onBackClick(View view) {
        finish();
    }

    /**
     * Always uses request code 107. The list screen's onActivityResult reloads on RESULT_OK for
     * that code.
     */
    public static void start(Activity activity, String chatId, int groupRole, String noticeId) {
        Intent intent = new Intent(activity, GroupNoticeDetailsActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("noticeId", noticeId);
        activity.startActivityForResult(intent, 107);
    }

}
