/*
 * Shows a group's name and avatar, lets the user replace the avatar with a picked image, and opens
 * GroupNickActivity to rename the group. The values passed in the launch intent are shown first,
 * then replaced by what the OIM group lookup returns. An avatar change goes from the gallery
 * picker through UploadManager to avatarUploadListener, which sends the uploaded URL to the
 * avatar-modify API, updates the local group record and reloads the group info. Any successful
 * change sets modified, so finish reports RESULT_OK to whoever launched the screen.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.oss.SimpleUploadListener;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupAvatarModifyApi;
import com.melvavel.im.chat.databinding.ActivityGroupInfoBinding;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.imageloader.LoaderOptions;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupEntity;

import java.io.File;
import java.util.ArrayList;

public class GroupInfoActivity extends BaseActivity<ActivityGroupInfoBinding> {

    /**
     * Group id used for every API and OIM call here; it is read from the intent in initView.
     */
    public String chatId;
    public String groupName;
    public String groupAvatar;
    /**
     * Set when an avatar change succeeds or the rename screen returns RESULT_OK; it is read only
     * in finish.
     */
    public boolean modified = false;

    /**
     * Last entity received by loadGroupInfo; it stays null until a lookup returns non-null data.
     */
    public GroupEntity groupEntity;

    /**
     * Registered with the shared UploadManager in initView and removed in onDestroy, so it
     * receives uploads started by uploadAvatar. The uploaded URL becomes the new avatar only after
     * the server request succeeds; until then the dialog opened by uploadAvatar stays up.
     */
    public UploadListener avatarUploadListener = new SimpleUploadListener() {
        @Override
        public void onUploadSuccess(String tag, UploadResult result) {
            final String avatarUrl = result.getUrl();
            GroupAvatarModifyApi groupAvatarModifyApi = new GroupAvatarModifyApi().token(JIMSdk.getInstance().getSession().getToken()).groupId(chatId)
                    .avatar(avatarUrl);

            HttpEngine.requestWithoutLifecycle(groupAvatarModifyApi,
                    new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                        @Override
                        public void onSucceed(HttpData<Boolean> data) {
                            // The server has accepted the URL, so the locally stored group record
                            // gets it before the view is redrawn.
                            OIM.getInstance().getGroupManager().updateGroupAvatar(chatId, avatarUrl);
                            hideDialog();
                            ImageLoader.getInstance().load(avatarUrl).circle(true)
                                    .placeholder(R.drawable.default_group_avatar).error(R.drawable.default_group_avatar)
                                    .into(mBinding.groupInfoAvatar);
                            // Marks the change for finish, then reloads the group so its other
                            // fields match the server.
                            modified = true;
                            //重新拉取群信息
                            loadGroupInfo();
                        }

                        @Override
                        public void onFail(Exception e) {
                            // Keeps the base failure handling and also closes the dialog that
                            // uploadAvatar opened.
                            super.onFail(e);
                            hideDialog();
                        }
                    });
        }

        @Override
        public void onUploadFail(String filePath, Exception e) {
            // No API call is made when the upload itself fails; the dialog is closed and a generic
            // message is shown.
            hideDialog();
            ToastUtil.show(getString(R.string.business_code_99999));
        }
    };

    /**
     * The id, name and avatar travel as intent extras that initView reads back; the caller learns
     * of a change only through RESULT_OK.
     */
    public static void start(Activity activity, String chatId, String groupName, String groupAvatar) {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupAvatar", groupAvatar);
        activity.startActivityForResult(intent, 102);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Fills the name and avatar views from the OIM lookup; an empty name or avatar in the result
     * leaves the current value and view as they were.
     */
    public final void loadGroupInfo() {
        // Both the success and failure callbacks end this dialog.
        showLoadingDialog("");
        OIM.getInstance().getGroupManager().getGroupInfo(chatId, new SimpleGroupGetInfoListener() {
            @Override
            public void onUnavailable(GroupEntity data, int code) {
                onSuccess(data);
            }

            @Override
            public void onSuccess(GroupEntity data) {
                hideDialog();
                if (data != null) {
                    groupEntity = data;
                    if (!TextUtils.isEmpty(data.getGroupName())) {
                        groupName = data.getGroupName();
                        mBinding.groupName.setText(data.getGroupName());
                    }
                    if (!TextUtils.isEmpty(data.getGroupAvatar())) {
                        groupAvatar = data.getGroupAvatar();
                        ImageLoader.getInstance().load(data.getGroupAvatar()).circle(true)
                                .placeholder(R.drawable.default_group_avatar).error(R.drawable.default_group_avatar)
                                .into(mBinding.groupInfoAvatar);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // The error code is mapped to a user message, with the SDK's own message passed
                // along as well.
                hideDialog();
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(errorCode, errorMessage));
            }
        });
    }

    /**
     * Only starts the upload and shows the dialog; the result arrives in avatarUploadListener,
     * which must already be registered.
     */
    public final void uploadAvatar(File file) {
        showLoadingDialog("");
        UploadManager.getInstance().upload(file.getPath(), 2, file.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 102 is the one GroupNickActivity.start uses. modified is set even when
            // no name comes back, for example when the content extra is empty.
            if (requestCode == 102) {
                modified = true;
                if (data != null) {
                    String content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        groupName = content;
                        mBinding.groupName.setText(content);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared UploadManager so upload results stop reaching this destroyed
        // activity.
        UploadManager.getInstance().removeUploadListener(avatarUploadListener);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClicked);
        click(mBinding.groupInfoAvatarLayout, this::onAvatarLayoutClicked);
        click(mBinding.groupInfoNameLayout, this::onNameLayoutClicked);
    }

    private void onAvatarLayoutClicked(View v) {
        // Only the first picked item is used, and only when its MIME type contains image; its
        // compressed path is uploaded. Cancelling does nothing.
        PictureSelectorUtil.openImageGallery(this, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    LocalMedia localMedia = result.get(0);
                    if (localMedia.getMimeType().contains("image")) {
                        File file = new File(localMedia.getCompressPath());
                        uploadAvatar(file);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void onNameLayoutClicked(View v) {
        // Opens the editor in group-name mode with the current name; the new name comes back
        // through onActivityResult.
        GroupNickActivity.start(this, chatId, groupName, true);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_info));
        chatId = getIntent().getStringExtra("chatId");
        groupName = getIntent().getStringExtra("groupName");
        groupAvatar = getIntent().getStringExtra("groupAvatar");
        // The intent values are shown at once, so the views aren't blank while loadGroupInfo runs.
        if (!TextUtils.isEmpty(groupName)) {
            mBinding.groupName.setText(groupName);
        }
        if (!TextUtils.isEmpty(groupAvatar)) {
            ImageLoader.getInstance().load(groupAvatar).circle(true)
                    .placeholder(R.drawable.default_group_avatar).error(R.drawable.default_group_avatar)
                    .into(mBinding.groupInfoAvatar);
        }

        loadGroupInfo();
        // The listener stays subscribed until onDestroy removes it.
        UploadManager.getInstance().addUploadListener(avatarUploadListener);
    }

    @Override
    public void finish() {
        // With no change the result is left unset, which Android reports to the caller as
        // RESULT_CANCELED.
        if (modified) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
