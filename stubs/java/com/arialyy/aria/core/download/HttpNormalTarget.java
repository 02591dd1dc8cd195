// Stand-in for Aria's HttpNormalTarget (see Aria): an existing download, by id.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

import java.io.File;

public class HttpNormalTarget {
    private final DownloadEntity entity;

    HttpNormalTarget(long id) {
        entity = DownloadReceiver.find(id);
    }

    public DownloadEntity getEntity() {
        return entity;
    }

    public void stop() {
        if (entity == null) return;
        synchronized (entity) {
            int state = entity.state;
            if (state != AbsEntity.STATE_WAIT && state != AbsEntity.STATE_PRE && state != AbsEntity.STATE_POST_PRE
                    && state != AbsEntity.STATE_RUNNING) return;
            entity.state = AbsEntity.STATE_STOP;
        }
        DownloadReceiver.post(entity, AptNormalTaskListener::onTaskStop);
    }

    public void resume() {
        if (entity == null || entity.state != AbsEntity.STATE_STOP && entity.state != AbsEntity.STATE_FAIL) return;
        DownloadReceiver.post(entity, AptNormalTaskListener::onTaskResume);
        DownloadReceiver.enqueue(entity);
    }

    public void cancel() {
        cancel(false);
    }

    /** Forgets the download, and deletes its file when removeFile. */
    public void cancel(boolean removeFile) {
        if (entity == null) return;
        entity.state = AbsEntity.STATE_CANCEL;
        DownloadReceiver.ENTITIES.remove(entity);
        if (removeFile && entity.filePath != null) new File(entity.filePath).delete();
    }
}
