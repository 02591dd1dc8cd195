package com.melvavel.jimsdk.http;

import com.melvavel.base.http.HttpExceptionHandler;

/** What a call's owner is told when its callback does not say otherwise: a failure is shown. */
public class HttpListener<T> {
    public void onSucceed(T result) {
    }

    /**
     * Only used when the callback does not override onFail.
     */
    public void onFail(Exception e) {
        HttpExceptionHandler.handle(e);
    }
}
