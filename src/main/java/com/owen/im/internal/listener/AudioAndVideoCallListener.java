/*
 * Callback that receives each change of a call's status.
 */
package com.owen.im.internal.listener;

import com.owen.im.internal.model.message.call.ICallEvent;

public interface AudioAndVideoCallListener {
    void onCallStatusChanged(ICallEvent callEvent);
}
