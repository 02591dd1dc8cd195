package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

/**
 * Implementations get the message and, as a separate argument, its conversation id.
 */
public interface MessageReceiveListener {
    /** Every incoming message, with its target id (the conversation it belongs to). */
    void onMessageReceived(MsgBean msgBean, String targetId);
}
