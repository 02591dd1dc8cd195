/*
 * Forwards Aria download callbacks to a CommonFileDetailActivity. setListener stores the target,
 * and each callback calls the matching activity method; stop and resume both go to
 * onTaskStateChanged.
 */
package com.melvavel.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class CommonFileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private com.melvavel.im.chat.activity.CommonFileDetailActivity obj;

  /**
   * Must run before any callback, since every forwarding method dereferences obj.
   */
  public void setListener(Object obj) {
    this.obj = (com.melvavel.im.chat.activity.CommonFileDetailActivity) obj;
  }

  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  public void onTaskStop(DownloadTask task) {
    obj.onTaskStateChanged(task);
  }

  /**
   * The exception is dropped and only the task is passed on.
   */
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.onTaskFail(task);
  }

  public void onTaskComplete(DownloadTask task) {
    obj.onTaskComplete(task);
  }

  public void onTaskResume(DownloadTask task) {
    obj.onTaskStateChanged(task);
  }

  public void onTaskRunning(DownloadTask task) {
    obj.onTaskRunning(task);
  }
}
