/*
 * Forwards each download-task event from the listener base class to the FileDetailActivity given
 * through setListener, calling the activity method for that event. Stop and resume share one
 * activity handler, and the failure's exception is not passed on.
 */
package com.melvavel.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private FileDetailActivity obj;

    /**
     * Must run before any event arrives, since obj starts null and every callback dereferences it.
     */
    @Override public void setListener(Object obj) {
        this.obj = (FileDetailActivity) obj;
    }

    @Override public void onPre(DownloadTask task) {
        obj.onDownloadPre(task);
    }

    @Override public void onTaskStop(DownloadTask task) {
        obj.onDownloadStopOrResume(task);
    }

    @Override public void onTaskResume(DownloadTask task) {
        obj.onDownloadStopOrResume(task);
    }

    @Override public void onTaskFail(DownloadTask task, Exception e) {
        obj.onDownloadFail(task);
    }

    @Override public void onTaskRunning(DownloadTask task) {
        obj.onDownloadRunning(task);
    }

    @Override public void onTaskComplete(DownloadTask task) {
        obj.onDownloadComplete(task);
    }
}
