package com.melvavel.jimsdk.http;

import okhttp3.Call;

/** The answer to one call, on the main thread; its type argument is the type the reply is read as. */
public abstract class SimpleHttpCallback<T> {
    /**
     * Both defaults forward here, so the listener must not be null.
     */
    private final HttpListener<T> listener;

    public SimpleHttpCallback(HttpListener<T> listener) {
        this.listener = listener;
    }

    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    public void onFail(Exception e) {
        listener.onFail(e);
    }

    /** Called on the calling thread as the call is sent. */
    public void onStart(Call call) {
    }
}
