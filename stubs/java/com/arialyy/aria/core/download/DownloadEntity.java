// Stand-in for Aria's DownloadEntity (see Aria): one download's url, key tag, target file and progress.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.common.AbsEntity;

public class DownloadEntity extends AbsEntity {
    final long id;
    final String url;
    final String keyTag;
    String filePath;
    volatile long fileSize;
    volatile long currentProgress;

    DownloadEntity(long id, String url, String keyTag) {
        this.id = id;
        this.url = url;
        this.keyTag = keyTag;
    }

    public long getId() {
        return id;
    }

    public String getKeyTag() {
        return keyTag;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public int getPercent() {
        return fileSize > 0 ? (int) (currentProgress * 100 / fileSize) : 0;
    }
}
