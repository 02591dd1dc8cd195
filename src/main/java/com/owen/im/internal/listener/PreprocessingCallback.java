package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * Handed to SendMessageListener.onPreprocess. Calling it lets the send continue.
 */
public interface PreprocessingCallback {
    /** Called once the message is ready; the message is then saved and sent. */
    void onPreprocessed(MsgBean msgBean);
}
