/*
 * Lets the user choose files to send into a chat and returns their paths to the caller under the
 * "pathList" extra with RESULT_OK. After permission is granted, initView either loads the chat's
 * cached file messages or passes null straight to applyCachedFiles. applyCachedFiles builds the
 * list on an IO task: a placeholder video group, plus a received group when cache data exists, is
 * shown first, and the video group read from MediaStore later replaces index 0. Files are sent
 * either as the adapter's checked items or as one file from the system picker, which is
 * size-checked first.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.FilePathUtil;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.FileSelectorAdapter;
import com.melvavel.im.chat.databinding.ActivityFileSelectorBinding;
import com.melvavel.im.chat.pop.FileSelectorChangeDirPopup;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.task.buss.StorageGetAllFileMsgCacheTask;
import com.melvavel.jimsdk.manager.ThreadManager;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.FileEntity;
import com.owen.im.internal.cache.MessageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends BaseActivity<ActivityFileSelectorBinding> {

    /**
     * Registered in the constructor because AndroidX requires registration before the activity
     * reaches STARTED; openFilePicker launches it, and results go to onFilePicked.
     */
    public final ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Read from the "chatId" extra; when empty, no cache lookup runs and no received group is
     * shown.
     */
    public String chatId;
    /**
     * Created in initAdapter; refreshSendButton does not null-check it because it is only reached
     * through this adapter's own listener.
     */
    public FileSelectorAdapter adapter;
    /**
     * Holds the IO task started by applyCachedFiles so onDestroy can cancel it.
     */
    public ThreadUtils.Task loadTask;


    public FileSelectorActivity() {
        // 注册文件选择回调
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFilePicked(result));
    }

    @Override
    public void onEvent() {
        // Back only calls finish, so the caller receives Android's default RESULT_CANCELED and no
        // paths.
        click(mBinding.getRoot().findViewById(R.id.header_bt_back), this::onBackClick);
        click(mBinding.headerBtSend, this::onSendClick);
        click(mBinding.getRoot().findViewById(R.id.bt_selector), this::onSelectorClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSendClick(View view) {
        sendSelectedPaths();
    }

    /**
     * 根据当前选中的文件发送文件路径
     */
    public final void sendSelectedPaths() {
        if (adapter == null) return;
        List<FileSelectorAdapter.ChildVO> selected = adapter.getSelected();
        ArrayList<String> pathList = new ArrayList<>();
        for (FileSelectorAdapter.ChildVO item : selected) {
            pathList.add(item.getPath());
        }
        // With nothing checked, the list is empty and setResultAndFinish returns early, leaving
        // the screen open.
        setResultAndFinish(pathList);
    }

    /**
     * 打开系统文件管理器选取文件
     */
    public final void openFilePicker() {
        // The picker is launched only from onGranted; if permission is refused, nothing happens.
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                //调用系统的文件管理器
                activityLauncher.launch(Intent.createChooser(intent, Intent.ACTION_SEND));
            }
        });
    }

    /**
     * 返回文件路径并结束
     */
    public final void setResultAndFinish(ArrayList<String> pathList) {
        // An empty list neither sets a result nor finishes.
        if (pathList.size() <= 0) return;
        Intent intent = new Intent();
        // Callers must read the paths back under this exact key.
        intent.putStringArrayListExtra("pathList", pathList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void onSelectorClick(View view) {
        showChangeDirPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background list build started in applyCachedFiles.
        ThreadUtils.cancel(loadTask);
        loadTask = null;
    }

    /**
     * 根据选中数量刷新发送按钮文字
     */
    @SuppressLint("SetTextI18n")
    private void refreshSendButton() {
        // For example, 3 checked items fill the send_num template with 3 and enable the button; 0
        // restores the plain send label and disables it.
        int size = adapter.getSelected().size();
        if (size > 0) {
            mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_file_selector_send_num, size));
        } else {
            mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_send));
        }
        mBinding.headerBtSend.setEnabled(size > 0);
    }

    /**
     * 通过 StorageGetAllFileMsgCacheTask 读取本地消息缓存中的文件
     * 读取完成后回调 applyCachedFiles
     */
    private void loadCachedFileMessages() {
        // The dialog is hidden again at the start of applyCachedFiles, which the task calls back
        // with the cached file list.
        showLoadingDialog("");
        ThreadManager.getInstance().execute(new StorageGetAllFileMsgCacheTask(chatId, this::applyCachedFiles));
    }

    /**
     * 查询本地视频文件，并为每个视频生成封面缩略图
     */
    public final List<BaseNode> queryVideoNodes() {
        List<BaseNode> list = new ArrayList<>();
        Cursor cursor = null;
        // The resolver comes from the SDK session's context, not from this activity.
        ContentResolver contentResolver = JIMSdk.getInstance().getSession().getContext().getContentResolver();
        try {
            // A null projection returns all columns, and rows are ordered by title.
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    MediaStore.Video.Media.TITLE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Skips rows whose DATA path no longer points to an existing file.
                if (!FileUtils.isFile(path)) continue;
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                FileSelectorAdapter.ChildVO child = new FileSelectorAdapter.ChildVO();
                child.setReceived(false);
                child.setName(fileName);
                child.setPath(path);
                child.setSize(fileSize);

                // A thumbnail file is generated for every video, one at a time; this runs inside
                // buildVideoParent on the IO task, so the cost grows with the number of videos.
                child.setThumbnail(PictureSelectorUtil.createVideoThumbnail(getApplicationContext(), FileUtils.getFileByPath(path)).getAbsolutePath());
                list.add(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 显示切换选择目录弹窗
     */
    public final void showChangeDirPopup() {
        FileSelectorChangeDirPopup popup = new FileSelectorChangeDirPopup(this);
        // Only the system choice acts, by opening the picker.
        popup.setOnDirSelectedListener(new FileSelectorChangeDirPopup.OnDirSelectedListener() {
            @Override
            public void onSystemSelected() {
                openFilePicker();
            }

            @Override
            public void onAppSelected() {

            }
        });
        // The popup is anchored at the header's attach view, and its status bar and theme follow
        // the current dark-mode setting.
        new XPopup.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .hasNavigationBar(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .atView(mBinding.areaHeader.attach)
                .asCustom(popup)
                .show();
    }


    /**
     * 初始化主列表
     */
    private void initAdapter() {
        // The adapter calls this whenever the selection changes, keeping the button text and
        // enabled state in step.
        adapter = new FileSelectorAdapter(new FileSelectorAdapter.OnSelectedUpdateListener() {
            @Override
            public void onSelectedUpdate() {
                refreshSendButton();
            }
        });
        mBinding.rv.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rv.setAdapter(adapter);
        // 关闭嵌套滚动
        mBinding.rv.setNestedScrollingEnabled(false);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        initAdapter();
        ((TextView) mBinding.getRoot().findViewById(R.id.tv_title)).setText(getString(R.string.chat_file_selector_title_in_chat, getString(R.string.app_name)));
        mBinding.headerBtSend.setText(StringUtils.getString(R.string.chat_send));
        // Loading starts only once permissions are granted; without a chatId,
        // applyCachedFiles(null) shows only the video group.
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (TextUtils.isEmpty(chatId)) {
                    applyCachedFiles(null);
                } else {
                    loadCachedFileMessages();
                }
            }
        });
    }

    /**
     * 应用已加载好的文件缓存
     *
     * @param cachedFiles 文件缓存集合
     */
    public final void applyCachedFiles(ArrayList<FileEntity> cachedFiles) {
        // Closes the dialog opened by loadCachedFileMessages, stops if the activity is finishing,
        // and otherwise opens a fresh one for the IO build.
        hideDialog();
        if (isFinishing()) return;
        showLoadingDialog("");

        // Assigned inline so onDestroy can cancel this exact task.
        ThreadUtils.executeByIo(loadTask = new ThreadUtils.SimpleTask<FileSelectorAdapter.ParentVO>() {
            @Override
            public FileSelectorAdapter.ParentVO doInBackground() throws Throwable {
                List<FileSelectorAdapter.ParentVO> list = new ArrayList<>();
                // The placeholder must be first, because onSuccess replaces position 0 with the
                // real video group.
                list.add(buildLoadingVideoParent());
                if (cachedFiles != null) {
                    list.add(buildReceivedParent(cachedFiles));
                }
                // Posts the placeholder list to the UI thread before the slow video query, so
                // received files can be picked right away; the dialog closes here while the video
                // title still shows the loading text.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(list);
                        hideDialog();
                    }
                });
                // The returned group goes to onSuccess, which swaps it in.
                return buildVideoParent();
            }

            @Override
            public void onSuccess(FileSelectorAdapter.ParentVO result) {
                // Index 0 is the video group because doInBackground always adds the placeholder
                // video parent first; this swaps the placeholder, with its children, for the real
                // group without rebuilding the received group.
                adapter.setData(0, result);
                hideDialog();

            }

            @Override
            public void onFail(Throwable t) {
                // Failure and cancellation also hide the dialog, so it does not stay up.
                super.onFail(t);
                hideDialog();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                hideDialog();
            }
        });
    }

    public final FileSelectorAdapter.ParentVO buildLoadingVideoParent() {
        List<BaseNode> children = new ArrayList<>();
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        // The video title template is filled with the loading text in place of a count.
        parent.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, StringUtils.getString(R.string.http_loading)));
        parent.setChildNode(children);
        return parent;
    }

    public final FileSelectorAdapter.ParentVO buildVideoParent() {
        List<BaseNode> children = queryVideoNodes();
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        // For example, 12 videos found gives the same template filled with 12.
        parent.setTitle(StringUtils.getString(R.string.chat_file_selector_type_video, children.size()));
        parent.setChildNode(children);
        return parent;
    }

    public final FileSelectorAdapter.ParentVO buildReceivedParent(ArrayList<FileEntity> cachedFiles) {
        FileSelectorAdapter.ParentVO parent = new FileSelectorAdapter.ParentVO();
        parent.setTitle(StringUtils.getString(R.string.chat_file_selector_type_received));
        List<BaseNode> children = new ArrayList<>();
        for (FileEntity fileMessage : cachedFiles) {
            FileSelectorAdapter.ChildVO child = new FileSelectorAdapter.ChildVO();
            child.setReceived(true);
            // Marked as received, and the display name is passed through
            // MessageCacheUtil.getOriginalFileName rather than used raw.
            child.setName(MessageCacheUtil.getOriginalFileName(fileMessage.getName()));
            child.setPath(fileMessage.getPath());
            child.setSize(fileMessage.getSize());
            child.setTime(fileMessage.getTime());
            children.add(child);
        }
        parent.setChildNode(children);
        return parent;
    }

    /**
     * 文件选择回调
     *
     * @param result 系统文件管理器回调结果
     */
    private void onFilePicked(ActivityResult result) {
        // A cancelled or empty result returns silently; a missing Uri or an unresolvable path
        // shows the invalid-file toast instead.
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;
        Uri uri = data.getData();
        if (uri == null) {
            ToastUtil.show(R.string.chat_file_selector_error_invalid);
            return;
        }
        // Turns the content Uri into a filesystem path, because callers receive paths, not Uris.
        String path = FilePathUtil.getPath(this, uri);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show(R.string.chat_file_selector_error_invalid);
            return;
        }
        String maxFileSize = SpManager.getInstance().getMaxFileSize();
        // 配置无法解析时默认上限 200MB
        long maxSize = 200;
        try {
            // The configured limit is in megabytes.
            maxSize = Long.parseLong(maxFileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With maxSize 200, the limit is 200 × 1024 × 1024 = 209,715,200 bytes; a larger file
        // shows a toast and the screen stays open.
        if (FileUtils.getLength(path) > maxSize * 1024 * 1024) {
            ToastUtil.show(R.string.ps_select_above_max_size);
            return;
        }
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(path);
        // The picked file is returned on its own, regardless of what is checked in the list.
        setResultAndFinish(pathList);
    }

}
