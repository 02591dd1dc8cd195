package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/**
 * Reports a delete request's outcome: check success before using removed.
 */
public interface MessageDeleteListener {
    /** removed holds the messages deleted on the server (empty when success is false). */
    void onResult(List<MsgBean> removed, boolean success);
}
