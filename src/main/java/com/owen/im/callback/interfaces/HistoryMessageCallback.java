package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public interface HistoryMessageCallback {
    /**
     * Registered per chat in OIMCenter. Called when a load begins, before any list arrives.
     */
    void onLoadStart();

    /** The whole list, replacing what is shown; count is the total when known, else 0. */
    void onMessagesLoaded(List<MsgBean> list, int count);

    /** An older page to prepend; isDataReset when it starts the list again. */
    void onHistoryLoaded(List<MsgBean> list, boolean isDataReset);
}
