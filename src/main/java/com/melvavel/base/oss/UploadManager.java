/*
 * Reads a whole file into memory, base64-encodes it, and sends it in one request together with its
 * name and upload type. The caller's tag is passed back to the listeners along with the outcome.
 * Every registered listener hears every upload, so each listener must filter by tag, as
 * AttachUploadManager does.
 */
package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.IRequestApi;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads files to the server and tells every listener how each ended, on the main thread.
 * Upload types: 2 avatar, 4 image (or cover, thumbnail), 5 video, 7 file.
 */
public final class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    /**
     * Copy-on-write, so listeners can be added or removed while results are being delivered.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeUploadListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public void upload(String path, int uploadType, String tag) {
        File file = new File(path);
        String data;
        try {
            // The whole file is held in memory, and encoding makes it a third larger; for example,
            // a 3 MB file becomes a 4 MB string.
            data = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // A read failure reaches the same onUploadFail as a request failure, but synchronously
            // on the caller's thread, and no request is sent.
            for (UploadListener listener : listeners) listener.onUploadFail(tag, e);
            return;
        }
        HttpEngine.requestWithoutLifecycle(new UploadApi(file.getName(), uploadType, data),
                new SimpleHttpCallback<HttpData<UploadResult>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<UploadResult> result) {
                        for (UploadListener listener : listeners) listener.onUploadSuccess(tag, result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        for (UploadListener listener : listeners) listener.onUploadFail(tag, e);
                    }
                });
    }

    /** One file's bytes (base64), its name and upload type; the reply's data is the stored file's url. */
    private static final class UploadApi implements IRequestApi {
        private final String name;
        private final int type;
        private final String data;

        UploadApi(String name, int type, String data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }

        @Override
        public String getApi() {
            return "/api/oss/upload";
        }
    }
}
