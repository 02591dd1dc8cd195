package com.melvavel.jimsdk.jetim.callback.interfaces;

import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;

/** A group's call: whether all calls are over, and the running one (or null). */
public interface GroupGetChatCallListener {
    /**
     * content is null when no call is running.
     */
    void onSuccess(boolean isAllOver, MsgBizCallContent content);

    void onFail(int code, String desc);
}
