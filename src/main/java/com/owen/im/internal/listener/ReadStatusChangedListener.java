/*
 * Callback that reports a read status change for a target and chat type.
 */
package com.owen.im.internal.listener;

public interface ReadStatusChangedListener {
    void onReadStatusChanged(String fromUid, String targetId, int chatType, long readAtlMsg, long offInfo);
}
