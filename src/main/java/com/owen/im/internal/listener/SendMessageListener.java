package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * Hooks into each send: preprocessing first, then success or failure.
 */
public interface SendMessageListener {
    /** The message is about to be sent; call back with the prepared message. */
    void onPreprocess(MsgBean msgBean, PreprocessingCallback callback);

    void onSendSuccess(MsgBean msgBean);

    void onSendFailed(MsgBean msgBean, Throwable th);
}
