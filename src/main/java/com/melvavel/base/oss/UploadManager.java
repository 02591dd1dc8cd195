package com.melvavel.base.oss;

import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.IRequestApi;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Uploads files to the server's file store and tells every registered listener how each went. */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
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

    /** Uploads the file at path as name; type says what it is for (2: a group avatar). */
    public void upload(String path, int type, String name) {
        byte[] bytes = FileIOUtils.readFile2BytesByStream(path);
        if (bytes == null) {
            for (UploadListener l : listeners) l.onUploadFail(path, new IOException("cannot read " + path));
            return;
        }
        HttpEngine.requestWithoutLifecycle(new UploadApi(name, type, Base64.encodeToString(bytes, Base64.NO_WRAP)),
                new SimpleHttpCallback<HttpData<UploadResult>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<UploadResult> data) {
                        for (UploadListener l : listeners) l.onUploadSuccess(name, data.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        for (UploadListener l : listeners) l.onUploadFail(path, e);
                    }
                });
    }

    private static final class UploadApi implements IRequestApi {
        private final String name;
        private final int type;
        private final String content;

        UploadApi(String name, int type, String content) {
            this.name = name;
            this.type = type;
            this.content = content;
        }

        @Override
        public String getApi() {
            return "/api/file/upload";
        }
    }
}
