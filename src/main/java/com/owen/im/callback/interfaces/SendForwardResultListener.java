package com.owen.im.callback.interfaces;

/**
 * isSuccess decides the outcome; code and data explain a failure.
 */
public interface SendForwardResultListener {
    /** code is 0 on success, else the server's error code; data is the server's error data. */
    void onResult(boolean isSuccess, int code, String data);
}
