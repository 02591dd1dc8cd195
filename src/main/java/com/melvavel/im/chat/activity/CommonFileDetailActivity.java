/*
 * Shows one chat file's name, size and icon, downloads it with Aria into a cache path derived from
 * its name, and opens it in an outside app through a FileProvider URI. initView reads the intent
 * extras, registers for Aria callbacks, then calls refreshFileInfo, which uses the local file and
 * Aria's stored record to decide whether the file is ready, resumable or new. Clicks and callbacks
 * share three fields: downloaded, taskId and filePath. Each callback first matches the task's MD5
 * key tag against fileName, then redraws through updateProgress and updateButtons.
 */
package com.melvavel.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.jimsdk.utils.XORCipherUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonFileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {
  public TextView titleView;
  public long taskId = -1;//-1 表示当前没有下载任务
  public String fileName;//服务器返回的文件名，用于下载至沙盒、判断任务是否存在
  public String filePath;//服务器返回的path，用于下载
  public long fileSize;//服务器返回的文件大小
  /**
   * True once the local file exists with the expected size, or after onTaskComplete; while true,
   * the main button opens the file instead of downloading.
   */
  public boolean downloaded;
  public boolean collected = false;

  /**
   * Same extras as start plus isCollect; a collected file gets a "collect_" name prefix,
   * so its cache path and task key differ from the same file opened from chat.
   */
  public static void startWithCollect(Context context, String fileName, String downloadUrl, long size, boolean collected) {
    Intent intent = new Intent(context, CommonFileDetailActivity.class);
    intent.putExtra("name", fileName);
    intent.putExtra("path", downloadUrl);
    intent.putExtra("size", size);
    intent.putExtra("isCollect", collected);
    context.startActivity(intent);
  }

  /**
   * Leaves out isCollect, which initView then reads as false, so the name keeps no prefix.
   */
  public static void start(Context context, String fileName, String downloadUrl, long size) {
    Intent intent = new Intent(context, CommonFileDetailActivity.class);
    intent.putExtra("name", fileName);
    intent.putExtra("path", downloadUrl);
    intent.putExtra("size", size);
    context.startActivity(intent);
  }

  @Override
  public void initView() {
    fileName = getIntent().getStringExtra("name");
    filePath = getIntent().getStringExtra("path");//DownloadUrl
    // Defaults to 0 when the extra is missing, and refreshFileInfo then compares the stored
    // entity's size against 0.
    fileSize = getIntent().getLongExtra("size", 0);
    collected = getIntent().getBooleanExtra("isCollect", false);
    // The prefix is added before anything reads fileName, because the cache directory, the MD5
    // task key and the displayed name are all derived from it.
    if (collected) {
      fileName = "collect_" + fileName;
    }
    titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);

    // Without this registration, the annotated onPre, onTaskRunning and the other callbacks below
    // never run, so the screen would show no progress or completion.
    Aria.download(this).register();
    refreshFileInfo();
  }


  @Override
  public void onEvent() {
    click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), v -> onBackClick(v));
    click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), v -> onMoreClick(v));
    click(mBinding.btDownload, v -> onDownloadClick(v));
  }

  private void onBackClick(View view) {
    getOnBackPressedDispatcher().onBackPressed();
  }

  //显示文件信息（名字、大小、icon、进度、按钮）
  public final void refreshFileInfo() {
    final String title = FileUtils.getFileNameNoExtension(fileName);
    final String extension = FileUtils.getFileExtension(fileName);
    titleView.setText(title);
    // The plain title is set at once, and the ellipsized version is posted to run later on the UI
    // thread, where the name is limited to two lines with the extension kept.
    titleView.post(() -> setTitleWithExtension(title, extension));

    mBinding.tvFileName.setText(fileName);
    mBinding.tvFileName.post(() -> setFileNameWithExtension(title, extension));
    // Sizes are shown with two decimal places in the best-fitting unit.
    mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(fileSize, 2)));
    mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionLabel(fileName));
    mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileName));
    // The local variable shadows the field; the field (the server path) feeds StorageUtil, and a
    // downloaded file's path replaces it below, so that opening it opens the local file.
    String filePath = StorageUtil.getFilePath(MessageCacheUtil.getFileDir(fileName), this.filePath);
    File localFile = new File(filePath);
    // Looks up the record by the same MD5 key tag that startDownload passes to load, so a task
    // created on an earlier visit is found again.
    DownloadEntity entity = Aria.download(this).getFirstDownloadEntityByKeyTag(getMd5(fileName));
    // All three checks must pass. If the file exists but the entity reports 0 bytes against a
    // fileSize of 5000, this is false, and the stored entity goes to syncWithEntity.
    downloaded = localFile.exists() && entity != null && entity.getFileSize() == fileSize;
    if (downloaded) updateFilePath(filePath);
    if (!downloaded && entity != null) {
      syncWithEntity(entity);
    } else {
      updateButtons();
    }
  }

  /**
   * Failed, waiting, cancelled, other and completed records are cancelled, which leaves taskId at
   * -1 so the user starts over. Running, preparing and stopped records are adopted by taking their
   * id and showing their saved progress.
   */
  public final void syncWithEntity(DownloadEntity entity) {
    switch (entity.getState()) {
      case DownloadEntity.STATE_OTHER:
      case DownloadEntity.STATE_FAIL:
      case DownloadEntity.STATE_WAIT:
      case DownloadEntity.STATE_CANCEL:
        Aria.download(this).load(entity.getId()).cancel(true);
        break;
      case DownloadEntity.STATE_RUNNING:
      case DownloadEntity.STATE_PRE:
      case DownloadEntity.STATE_POST_PRE:
      case DownloadEntity.STATE_STOP:
        taskId = entity.getId();
        updateProgress(entity.getPercent(), entity.getCurrentProgress(), entity.getFileSize());
        break;
      // This case is only reached when refreshFileInfo found the file missing or its size wrong,
      // so the old completed record is dropped.
      case DownloadEntity.STATE_COMPLETE:
        Aria.download(this).load(entity.getId()).cancel(true);
        break;
    }
    updateButtons();
  }

  /**
   * Four layouts follow from downloaded, taskId and the live Aria state. In the active branch the
   * label is left alone, because updateProgress writes the percentage into it.
   */
  public final void updateButtons() {
    if (downloaded) {
      mBinding.areaTvProgress.setVisibility(View.GONE);
      mBinding.tvNotSupport.setVisibility(View.VISIBLE);
      mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
    } else if (taskId == -1) {
      mBinding.areaTvProgress.setVisibility(View.GONE);
      mBinding.tvNotSupport.setVisibility(View.GONE);
      mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
    } else if (isTaskActive()) {
      mBinding.areaTvProgress.setVisibility(View.VISIBLE);
      mBinding.tvNotSupport.setVisibility(View.GONE);
    } else {
      mBinding.areaTvProgress.setVisibility(View.VISIBLE);
      mBinding.tvNotSupport.setVisibility(View.GONE);
      mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
    }
    mBinding.btDownload.setEnabled(true);
  }

  /**
   * Asks Aria for the entity each time rather than caching it. A stopped task counts as inactive,
   * so updateButtons shows continue and startDownload resumes it.
   */
  public final boolean isTaskActive() {
    AbsEntity entity = taskId != -1 ? Aria.download(this).load(taskId).getEntity() : null;
    return entity != null && (entity.getState() == DownloadEntity.STATE_WAIT ||
      entity.getState() == DownloadEntity.STATE_RUNNING ||
      entity.getState() == DownloadEntity.STATE_PRE ||
      entity.getState() == DownloadEntity.STATE_POST_PRE);
  }

  //设置下载后Path
  public final void updateFilePath(String path) {
    filePath = path;
    if (FilePathUtil.isEncryptedPath(path)) {
      PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
        @Override
        public String doInBackground() throws Throwable {
          return XORCipherUtil.decryptFile(filePath);
        }

        @Override
        public void onSuccess(String result) {
          filePath = result;
        }
      });
    }
  }

  /**
   * With percent 42, the downloading text is filled with "42%"; otherwise only the sizes and the
   * bar change.
   */
  public final void updateProgress(int percent, long current, long total) {
    mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(current, 2));
    mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(total, 2));
    mBinding.pbDownloadProgress.setProgress(percent);
    if (isTaskActive()) {
      mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent + "%"));
    }
  }

  public final void handleDownloadAction() {
    if (downloaded) {
      openFile();
    } else {
      startDownload();
    }
  }

  /**
   * Only the task whose key tag equals the MD5 of this screen's fileName passes, so callbacks for
   * other downloads are ignored.
   */
  public final boolean isCurrentTask(DownloadTask task) {
    return task != null && task.getDownloadEntity().getKeyTag().equals(getMd5(fileName));
  }

  @Download.onPre
  public void onPre(DownloadTask task) {
    if (!isCurrentTask(task)) {
      return;
    }
    updateButtons();
    // Clears the bar and size labels for a task that is just starting.
    updateProgress(0, 0, 0);
  }

  @Download.onTaskRunning
  public void onTaskRunning(DownloadTask task) {
    if (!isCurrentTask(task)) {
      return;
    }
    int percent = task.getPercent();
    // This local fileSize shadows the field and holds the task's own total, not the size sent in
    // the intent.
    long fileSize = task.getFileSize();
    updateProgress(percent, task.getCurrentProgress(), fileSize);
  }

  @Download.onTaskResume
  @Download.onTaskStop
  public void onTaskStateChanged(DownloadTask task) {
    if (!isCurrentTask(task)) {
      return;
    }
    updateButtons();
  }

  @Download.onTaskComplete
  public void onTaskComplete(DownloadTask task) {
    if (!isCurrentTask(task)) {
      return;
    }
    // Both fields are set before updateButtons so it draws the open state; clearing taskId also
    // stops isTaskActive from querying the finished task.
    downloaded = true;
    taskId = -1;
    // Aria's saved path becomes filePath, which openFile later reads.
    updateFilePath(task.getDownloadEntity().getFilePath());
    updateProgress(100, task.getFileSize(), task.getFileSize());
    updateButtons();
  }

  @Download.onTaskFail
  public void onTaskFail(DownloadTask task) {
    if (!isCurrentTask(task)) {
      return;
    }
    // Resetting the id means the next click creates a new task instead of resuming the failed one.
    taskId = -1;
    ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
    updateButtons();
  }

  /**
   * Returns the digest as a hex string, or null if MD5 is unavailable; text.getBytes uses the
   * platform default charset.
   */
  public final String getMd5(String text) {
    String md5 = null;
    try {
      byte[] bsMd5 = MessageDigest.getInstance("MD5").digest(text.getBytes());
      md5 = ConvertUtils.bytes2HexString(bsMd5);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return md5;
  }

  public final void startDownload() {
    // Every branch runs only after the permission request succeeds. No task creates one, an active
    // task is stopped, and a stopped task is resumed.
    PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
      @Override
      public void onGranted(@NonNull List<String> granted) {
        if (taskId == -1) {
          // 20971520 is 20 × 1024 × 1024, so a 5 MiB file needs 25 MiB of free space before a task
          // is created.
          if (StorageUtil.hasEnoughSpace(fileSize + 20971520L)) {//剩余大小-fileSize 是否大于 20m
            // Inside this callback, this is the PermissionsCallback instance. The target is the
            // same cache path that refreshFileInfo checks, so a later visit finds the finished
            // file.
            taskId = Aria.download(this)
              .load(MessageExtUtils.getDownloadUrl(filePath), getMd5(fileName))
              .setFilePath(StorageUtil.getFilePath(MessageCacheUtil.getFileDir(fileName), filePath))
              .create();
          } else {
            ToastUtil.show(R.string.device_storage_too_low);
          }
        } else if (isDownloading(CommonFileDetailActivity.this)) {
          Aria.download(this).load(taskId).stop();
        } else {
          Aria.download(this).load(taskId).resume();
        }
      }
    });
  }

  public static boolean isDownloading(CommonFileDetailActivity activity) {
    return activity.isTaskActive();
  }

  private void onMoreClick(View view) {
    showActionPop();
  }

  public final void showActionPop() {
    FileDetailActionPop pop = new FileDetailActionPop(this, true)
      .setOnActionListener(new FileDetailActionPop.OnActionListener() {
        @Override
        public void onOpen() {
          // When not downloaded, this follows the main button, so it may also stop or resume an
          // existing task.
          if (isDownloaded(CommonFileDetailActivity.this)) {
            openFile();
          } else {
            startDownload();
          }
        }

        @Override
        public void onCancel() {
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
   * Builds the URI with the package-name-based ".fileprovider" authority and grants the receiving
   * app temporary read and write access; if no app can handle the URI, a toast is shown instead.
   */
  public final void openFile() {
    File f = FileUtil.getFile(filePath);
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 设置临时授权
    intent.setAction(Intent.ACTION_VIEW);
    String authority = Utils.getApp().getPackageName() + ".fileprovider";
    Uri uri = FileProvider.getUriForFile(getApplicationContext(), authority, f);
    intent.setData(uri);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      //不支持此类文件
      ToastUtil.show(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
    }
  }

  public final void setTitleWithExtension(String title, String extension) {
    // The dot is added here because FileUtils returns the extension without it.
    MessageExtUtils.setEllipsizedName(titleView, title, "." + extension, 2);
  }

  public final void setFileNameWithExtension(String title, String extension) {
    MessageExtUtils.setEllipsizedName(mBinding.tvFileName, title, "." + extension, 2);
  }

  /**
   * Static access used by the popup listener, which reads the field when the menu item is tapped.
   */
  public static boolean isDownloaded(CommonFileDetailActivity activity) {
    return activity.downloaded;
  }

  private void onDownloadClick(View view) {
    handleDownloadAction();
  }
}
