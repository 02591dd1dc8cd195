package com.melvavel.jimsdk.jetim.callback.interfaces;

/** The end of creating a group notice, on the main thread. */
public interface GroupNoticeCreateListener {
    void onSuccess(String noticeId);

    void onFail(int code, String msg);
}
