package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.ConversationEntity;

import java.util.List;

/**
 * onFailed has an empty default, so an implementer needs only onResult.
 */
public interface ConversationGetListener {
    /** code 0 with the conversations, newest first. */
    void onResult(int code, List<ConversationEntity> conversations);

    /** The conversations could not be read. */
    default void onFailed() {
    }
}
