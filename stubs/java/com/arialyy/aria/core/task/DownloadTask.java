// Stand-in for Aria's DownloadTask (see Aria): the task an event is about.
package com.arialyy.aria.core.task;

import com.arialyy.aria.core.download.DownloadEntity;

public class DownloadTask {
    private final DownloadEntity entity;

    public DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public int getPercent() {
        return entity.getPercent();
    }

    public long getCurrentProgress() {
        return entity.getCurrentProgress();
    }

    public long getFileSize() {
        return entity.getFileSize();
    }
}
