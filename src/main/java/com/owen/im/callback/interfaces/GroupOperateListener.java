package com.owen.im.callback.interfaces;

/** The end of a group operation, on the main thread. */
public interface GroupOperateListener {
    void onSuccess();

    /**
     * Called instead of onSuccess, with the failure's code and message.
     */
    void onFail(int code, String msg);
}
