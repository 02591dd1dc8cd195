package com.melvavel.base.message.listener;

import com.melvavel.jimsdk.jetim.model.MessageModel;

/** Hears how translations of messages go; it may be called off the main thread. */
public interface MessageTranslateStatusListener {
    /**
     * translateStatus and progress arrive as plain numbers, and the caller sets their meaning.
     */
    void onStatusChanged(MessageModel messageModel, int translateStatus, int progress);

    void onTranslateFailed(MessageModel messageModel, int code, String msg);

    void onTranslateSuccess(MessageModel messageModel);

    /**
     * Unlike onTranslateFailed, this also reports the translateStatus the message had when the
     * failure came.
     */
    void onSendTranslateFailed(MessageModel messageModel, int translateStatus, int code, String msg);
}
