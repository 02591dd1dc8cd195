/*
 * Callback that receives a pushed message together with whether it is unread.
 */
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface NotifyPushMessageListener {
    void onPushMessage(MsgBean msgBean, boolean unread);
}
