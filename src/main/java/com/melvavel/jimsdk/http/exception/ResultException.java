package com.melvavel.jimsdk.http.exception;

import com.melvavel.jimsdk.http.core.HttpData;

/** A call the server refused: its reply carries the business code and message. */
public class ResultException extends Exception {
    private final HttpData<?> httpData;

    public ResultException(HttpData<?> httpData) {
        // The server's message becomes getMessage(), so handlers that show it show the server's
        // text.
        super(httpData.getMessage());
        this.httpData = httpData;
    }

    public HttpData<?> getHttpData() {
        return httpData;
    }
}
