// Stand-in for Aria's DownloadReceiver (see Aria). Tasks are kept for the process's life (Aria keeps
// them in its database); each runs on its own thread and reports on the main thread to every
// registered listener proxy, found by name as <Class>$$DownloadListenerProxy.
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

public class DownloadReceiver {
    static final List<DownloadEntity> ENTITIES = new CopyOnWriteArrayList<>();
    static final List<AptNormalTaskListener<DownloadTask>> LISTENERS = new CopyOnWriteArrayList<>();
    static final AtomicLong IDS = new AtomicLong();
    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    /** Registers obj's listener proxy; an Activity or Fragment is dropped when it is destroyed. */
    @SuppressWarnings("unchecked")
    public void register() {
        try {
            AptNormalTaskListener<DownloadTask> listener = (AptNormalTaskListener<DownloadTask>)
                    Class.forName(obj.getClass().getName() + "$$DownloadListenerProxy").getDeclaredConstructor().newInstance();
            listener.setListener(obj);
            LISTENERS.add(listener);
            if (obj instanceof LifecycleOwner) ((LifecycleOwner) obj).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    LISTENERS.remove(listener);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no listener proxy for " + obj.getClass(), e);
        }
    }

    public DownloadEntity getFirstDownloadEntityByKeyTag(String keyTag) {
        for (DownloadEntity e : ENTITIES) if (e.keyTag.equals(keyTag)) return e;
        return null;
    }

    public HttpNormalTarget load(long id) {
        return new HttpNormalTarget(id);
    }

    public HttpBuilderTarget load(String url, String keyTag) {
        return new HttpBuilderTarget(url, keyTag);
    }

    static DownloadEntity find(long id) {
        for (DownloadEntity e : ENTITIES) if (e.id == id) return e;
        return null;
    }

    static void post(DownloadEntity entity, BiConsumer<AptNormalTaskListener<DownloadTask>, DownloadTask> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AptNormalTaskListener<DownloadTask> l : LISTENERS) event.accept(l, new DownloadTask(entity));
        });
    }

    /** Queued tasks start from the main thread, as Aria's scheduler starts them. */
    static void enqueue(DownloadEntity entity) {
        entity.state = AbsEntity.STATE_WAIT;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entity.state != AbsEntity.STATE_WAIT) return;
            entity.state = AbsEntity.STATE_PRE;
            post(entity, AptNormalTaskListener::onPre);
            new Thread(() -> run(entity), "aria-" + entity.id).start();
        });
    }

    /** Downloads into the file, from where a stopped download left off. */
    static void run(DownloadEntity entity) {
        File file = new File(entity.filePath);
        long start = file.isFile() ? file.length() : 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.url).openConnection();
            if (start > 0) connection.setRequestProperty("Range", "bytes=" + start + "-");
            int status = connection.getResponseCode();
            if (status != 200 && status != 206) throw new IOException("HTTP " + status + " for " + entity.url);
            if (status == 200) start = 0;
            entity.fileSize = start + connection.getContentLengthLong();
            entity.currentProgress = start;
            synchronized (entity) {
                if (entity.state != AbsEntity.STATE_PRE) return;
                entity.state = AbsEntity.STATE_RUNNING;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (entity.state != AbsEntity.STATE_RUNNING) return;
                    out.write(buffer, 0, n);
                    entity.currentProgress += n;
                    post(entity, AptNormalTaskListener::onTaskRunning);
                }
            }
            entity.state = AbsEntity.STATE_COMPLETE;
            post(entity, AptNormalTaskListener::onTaskComplete);
        } catch (IOException | RuntimeException e) {
            if (entity.state == AbsEntity.STATE_STOP || entity.state == AbsEntity.STATE_CANCEL) return;
            entity.state = AbsEntity.STATE_FAIL;
            post(entity, (l, task) -> l.onTaskFail(task, e));
        }
    }
}
