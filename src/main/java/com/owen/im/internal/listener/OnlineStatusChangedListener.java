/*
 * Callback for a user's online status change, with the device type.
 */
package com.owen.im.internal.listener;

public interface OnlineStatusChangedListener {
    void onStatusChanged(String uid, boolean online, String devType);
}
