/*
 * Receives a page of stored chat messages together with two pagination flags.
 */
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public interface GetChatHistoryCallback {
    void onResult(List<MsgBean> list, boolean isAddPagination, boolean isHeadPagination);
}
