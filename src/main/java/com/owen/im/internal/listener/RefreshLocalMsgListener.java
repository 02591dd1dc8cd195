/*
 * Callback telling the listener to reload its locally stored messages.
 */
package com.owen.im.internal.listener;

public interface RefreshLocalMsgListener {
    void onRefresh();
}
