/*
 * Callback that receives each signaling message as a string.
 */
package com.owen.im.internal.listener;

public interface SignalingRecListener {
    void onSignalingReceived(String signaling);
}
