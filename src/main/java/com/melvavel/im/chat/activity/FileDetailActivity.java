/*
 * Shows one chat file message and lets the user download it, open it in another app, or forward
 * it. initView loads the message named by the intent's chat id and fingerprint, and
 * bindMessageInfo fills the labels and checks for an Aria download entity keyed by the message's
 * client sequence. State lives in two fields: downloaded, for an existing local copy, and
 * downloadTaskId, which is -1 when no task is tracked. refreshButtons derives the button text and
 * progress area from these and from the live entity state. Aria callbacks update progress and, on
 * completion, store the file path, decrypting it on an IO thread first when the path is marked
 * encrypted.
 */
package com.melvavel.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.FilePathUtil;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityFileDetailBinding;
import com.melvavel.im.chat.pop.FileDetailActionPop;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.jimsdk.utils.XORCipherUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.logan.LoganHelper;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.util.List;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    /**
     * True once a local copy exists; it makes the main button open the file instead of downloading
     * it.
     */
    public boolean downloaded;
    /**
     * -1 means no tracked task. It is set by create() or by a resumed stopped/running entity, and
     * it is reset to -1 on failure or completion.
     */
    public long downloadTaskId = -1;
    public MessageModel messageModel;
    /**
     * first is the display file name, second the size in bytes; the size feeds the size label and
     * the free-space check.
     */
    public Pair<String, Long> fileNameAndSize;
    public TextView titleView;
    public String chatId;
    public String messageFingerprint;
    public boolean isGroup;

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onHeaderIconClick);
        click(mBinding.btDownload, this::onDownloadButtonClick);
    }

    @Override
    public void initView() {
        // The extra keys "chatId", "msgFp" and "isGroup" match the ones forwardToContacts passes
        // on.
        chatId = getIntent().getStringExtra("chatId");
        messageFingerprint = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);

        // Without both ids there is no message to show. The early return also skips Aria
        // registration, so no download callbacks reach this instance.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(messageFingerprint)) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        MessageModel messageById = OIMMsgBeanConverterUtils.toMessageModel(
                OIM.getInstance().getMessageManager().getMessageById(chatId, messageFingerprint));
        if (messageById == null) {
            ToastUtil.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        this.messageModel = messageById;
        bindMessageInfo();
        // Registered after bindMessageInfo, so the annotated onDownload* methods only receive
        // events once the fields they read are set.
        Aria.download(this).register();
    }

    private void bindMessageInfo() {
        fileNameAndSize = MessageExtUtils.getFileNameAndSize(messageModel);
        String nameNoExt = FileUtils.getFileNameNoExtension(fileNameAndSize.first);
        String extension = FileUtils.getFileExtension(fileNameAndSize.first);

        titleView.setText(fileNameAndSize.first);
        // The full name is shown at once. The two-line ellipsized form that keeps the extension
        // visible is applied from a posted task that runs later on the UI thread.
        titleView.post(() -> setTitleText(nameNoExt, extension));

        mBinding.tvFileName.setText(fileNameAndSize.first);
        mBinding.tvFileName.post(() -> setFileNameText(nameNoExt, extension));
        // Sizes are formatted with two decimals, e.g. 1536 bytes becomes "1.50KB".
        mBinding.tvFileSize.setText(
                StringUtils.getString(
                        R.string.chat_file_detail_tv_file_size,
                        ConvertUtils.byte2FitMemorySize(fileNameAndSize.second, 2)
                ));
        mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionLabel(fileNameAndSize.first));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileNameAndSize.first));

        // Both conditions are required: a stored path whose file has since been deleted counts as
        // not downloaded.
        downloaded = !TextUtils.isEmpty(messageModel.getMessageTypeBaseModel().getLocalPath())
                && FileUtils.isFileExists(messageModel.getMessageTypeBaseModel().getLocalPath());

        // A previous task for this message is found through its key tag, the client sequence,
        // which is the tag startOrResumeDownload gives new tasks.
        DownloadEntity downloadEntity = Aria.download(this).getFirstDownloadEntityByKeyTag(
                messageModel.getClientSeq());

        // With the file already present, any leftover entity is cancelled so it cannot report
        // progress over the open button.
        if (downloaded) {
            if (downloadEntity != null) {
                Aria.download(this).load(downloadEntity.getId()).cancel();
            }
        } else {
            // handleDownloadState ends with refreshButtons itself, so returning here avoids a
            // second refresh.
            if (downloadEntity != null) {
                handleDownloadState(downloadEntity);
                return;
            }
        }
        refreshButtons();
    }

    private void setFileNameText(String nameNoExt, String extension) {
        MessageExtUtils.setEllipsizedName(mBinding.tvFileName,
                nameNoExt, "." + extension, 2);
    }

    private void setTitleText(String nameNoExt, String extension) {
        MessageExtUtils.setEllipsizedName(titleView,
                nameNoExt, "." + extension, 2);
    }

    @Download.onPre
    public void onDownloadPre(DownloadTask task) {
        // Every handler first drops events for tasks not tied to this message, because callbacks
        // arrive for any task the receiver sees.
        if (!isCurrentTask(task)) {
            return;
        }
        refreshButtons();
        // Resets the counters and the bar to zero when a task is about to start.
        updateProgress(0, 0, 0);
    }

    @Download.onTaskStop
    @Download.onTaskResume
    public void onDownloadStopOrResume(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        refreshButtons();
    }

    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        // Clearing the id makes the next click create a new task instead of resuming the failed
        // one.
        downloadTaskId = -1;
        ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshButtons();
    }

    @Download.onTaskRunning
    public void onDownloadRunning(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        int percent = task.getPercent();
        long currentProgress = task.getCurrentProgress();
        long fileSize = task.getFileSize();

        updateProgress(percent, currentProgress, fileSize);
    }

    @Download.onTaskComplete
    public void onDownloadComplete(DownloadTask task) {
        if (!isCurrentTask(task)) {
            return;
        }
        // downloaded is set before refreshButtons so the button reads "open". updateProgress runs
        // while the id is already -1, so it fills the bar without replacing that label.
        downloaded = true;
        downloadTaskId = -1;
        updateFilePath(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        refreshButtons();
    }

    /**
     * Writes both byte labels and the bar every time. The button gets the "downloading N%" text
     * only while a tracked task is active, so a stopped task keeps its "continue" label.
     */
    private void updateProgress(int percent, long currentProgress, long fileSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentProgress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(fileSize, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        if (downloadTaskId != -1 && isTaskActive()) {
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%")
            );
        }
    }

    /**
     * Turns a saved entity state into screen state. Failed, waiting, cancelled and other entities
     * are cancelled with true and leave the id at -1, so the next click starts fresh. A completed
     * entity counts only if its file still exists. Stopped or in-progress entities are tracked and
     * their progress is shown.
     */
    private void handleDownloadState(DownloadEntity downloadEntity) {
        // Aria entity state codes
        switch (downloadEntity.getState()) {
            case DownloadEntity.STATE_OTHER:
            case DownloadEntity.STATE_FAIL:
            case DownloadEntity.STATE_WAIT:
            case DownloadEntity.STATE_CANCEL:
                Aria.download(this).load(downloadEntity.getId()).cancel(true);
                break;
            case DownloadEntity.STATE_COMPLETE:
                if (TextUtils.isEmpty(downloadEntity.getFilePath()) ||
                        !FileUtils.isFileExists(downloadEntity.getFilePath())) {
                    //the downloaded file is missing, cancel the task
                    Aria.download(this).load(downloadEntity.getId()).cancel(true);
                } else {
                    downloaded = true;
                    updateFilePath(downloadEntity.getFilePath());
                }
                break;
            case DownloadEntity.STATE_STOP:
            case DownloadEntity.STATE_RUNNING:
            case DownloadEntity.STATE_PRE:
            case DownloadEntity.STATE_POST_PRE:
                downloadTaskId = downloadEntity.getId();
                int percent = downloadEntity.getPercent();
                long fileSize = downloadEntity.getFileSize();
                long currentProgress = downloadEntity.getCurrentProgress();
                updateProgress(percent, currentProgress, fileSize);
                break;
        }
        refreshButtons();
    }

    /**
     * There are three cases. A downloaded file shows "open" with the progress area hidden. With no
     * task the button shows "download". With a tracked task the progress area is shown, and
     * "continue" is set only when the task is not active. Example: downloaded false, id 7, entity
     * stopped, so the area is visible and the button reads "continue".
     */
    private void refreshButtons() {
        if (downloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_open)
            );
        } else {
            if (downloadTaskId == -1) {
                mBinding.areaTvProgress.setVisibility(View.GONE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
            } else {
                if (isTaskActive()) {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                } else {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                    mBinding.tvDownloadProgress.setText(
                            StringUtils.getString(R.string.chat_file_detail_bt_continue)
                    );
                }
            }
        }
        // The button is re-enabled on every refresh, whatever state was chosen.
        mBinding.btDownload.setEnabled(true);
    }

    private void onDownloadButtonClick(View view) {
        if (downloaded) {
            openFileExternally();
        } else {
            startOrResumeDownload();
        }
    }

    private void onHeaderIconClick(View view) {
        showActionPopup();
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Runs only after the permission request is granted. With no task it checks free space and
     * creates one; an active task is stopped and an inactive tracked task is resumed, so the same
     * button toggles pause and resume.
     */
    private void startOrResumeDownload() {
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionsGranted) {
                if (downloadTaskId == -1) {

                    // Requires the file size plus 20 MiB (20,971,520 bytes) free; a 5,000,000-byte
                    // file needs 25,971,520 bytes.
                    if (StorageUtil.hasEnoughSpace(fileNameAndSize.second + 20 * 1024 * 1024)) {
                        //没有下载任务
                        String cacheFileName = MessageCacheUtil.getCacheFileName(
                                ((MsgFileContent) messageModel.getMessageTypeBaseModel()).getFileName()
                        );

                        // The key tag is the client sequence as a string, which is what
                        // bindMessageInfo searches by. create() returns the id stored as the
                        // tracked task.
                        downloadTaskId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(
                                                messageModel.getMessageTypeBaseModel().getUrl()
                                        ), "" + messageModel.getClientSeq()
                                )
                                .setFilePath(
                                        OIM.getInstance().getMessageManager().getFilePath(
                                                chatId,
                                                messageModel.getClientSeq(),
                                                cacheFileName,
                                                messageModel.isMeSend()
                                        )
                                )
                                .create();
                    } else {
                        ToastUtil.show(R.string.device_storage_too_low);
                    }
                } else if (isTaskActive()) {
                    //stop download
                    Aria.download(this).load(downloadTaskId).stop();
                } else {
                    Aria.download(this).load(downloadTaskId).resume();
                }
            }
        });

    }

    /**
     * Counts wait, running, pre and post-pre as active; stop, fail, complete and the rest are not.
     * Returns false when no id is tracked or Aria has no entity for it.
     */
    private boolean isTaskActive() {
        AbsEntity downloadEntity = downloadTaskId != -1 ?
                Aria.download(this).load(downloadTaskId).getEntity()
                : null;
        // Aria entity states counted as an active task
        return downloadEntity != null
                && (downloadEntity.getState() == DownloadEntity.STATE_WAIT
                || downloadEntity.getState() == DownloadEntity.STATE_RUNNING
                || downloadEntity.getState() == DownloadEntity.STATE_PRE
                || downloadEntity.getState() == DownloadEntity.STATE_POST_PRE
        );
    }

    /**
     * 判断下载任务是否是目标任务，也就是当前 activity 是否关联的可以下载的任务
     *
     * @param task 要判断的任务
     * @return task 是否为当前 Activity 关联的下载任务
     */
    private boolean isCurrentTask(DownloadTask task) {
        // A null task gives false. Otherwise the entity's key tag must equal the message
        // fingerprint as a string.
        return (task != null && task.getDownloadEntity().getKeyTag().equals("" + messageFingerprint));
    }

    /**
     * The new path is stored in memory at once. An encrypted path is decrypted on an IO thread,
     * and only on success is the decrypted path written back and saved through the message
     * manager; a failure is only logged, leaving the encrypted path in memory and unsaved.
     */
    private void updateFilePath(String filePath) {
        MsgFileContent content = (MsgFileContent) messageModel.getMessageTypeBaseModel();
        content.setLocalPath(filePath);
        if (FilePathUtil.isEncryptedPath(filePath)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    LoganHelper.getInstance().log("EncryptFile", String.format(
                            "文件解密失败，调用类：%s,失败原因：%s",
                            FileDetailActivity.class.getSimpleName(), t.toString())
                    );
                }

                @Override
                public String doInBackground() throws Throwable {
                    return XORCipherUtil.decryptFile(content.getLocalPath());
                }

                @Override
                public void onSuccess(String result) {
                    content.setLocalPath(result);
                    OIM.getInstance().getMessageManager().updateFilePath(chatId, messageModel.getClientSeq(), result);
                }
            });
        } else {
            OIM.getInstance().getMessageManager().updateFilePath(chatId, messageModel.getClientSeq(), filePath);
        }
    }

    private void openFileExternally() {
        File file = FileUtil.getFile(messageModel.getMessageTypeBaseModel().getLocalPath());
        Intent intent = new Intent();
        // The read and write flags let the receiving app use the content URI. NEW_TASK starts the
        // viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority is the app package name plus ".fileprovider", so it must match the
        // provider declared for this app.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), authority, file);
        intent.setData(uriForFile);
        // If no installed app can view the URI, a toast is shown instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    /**
     * The popup's "open" action behaves like the main button. Its status bar and theme follow the
     * current dark-mode setting.
     */
    private void showActionPopup() {
        FileDetailActionPop pop = new FileDetailActionPop(this);
        pop.setOnActionListener(new FileDetailActionPop.OnActionListener() {
            @Override
            public void onOpen() {
                if (downloaded) {
                    openFileExternally();
                } else {
                    startOrResumeDownload();
                }
            }

            @Override
            public void onForward() {
                forwardToContacts();
            }
        });
        new XPopup.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop)
                .show();

    }


    /**
     * Sends this single message to the contact picker by chat id and fingerprint, with the group
     * flag under the key "isGroupMsg".
     */
    public final void forwardToContacts() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", messageFingerprint);
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }
}
