package com.melvavel.im.chat.utils;

import com.melvavel.im.chat.api.GroupNoticeDeleteApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.owen.im.callback.interfaces.GroupOperateListener;

/** Group operations the chat screens share. */
public class ChatBusinessTaskUtils {
    private static final ChatBusinessTaskUtils INSTANCE = new ChatBusinessTaskUtils();

    public static ChatBusinessTaskUtils getInstance() {
        return INSTANCE;
    }

    public void deleteGroupNotice(String chatId, String noticeId, GroupOperateListener listener) {
        HttpEngine.requestWithoutLifecycle(new GroupNoticeDeleteApi(chatId, noticeId),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> data) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (e instanceof ResultException) {
                            HttpData<?> data = ((ResultException) e).getHttpData();
                            listener.onFail(data.getCode(), data.getMessage());
                        } else {
                            listener.onFail(-1, e.getMessage());
                        }
                    }
                });
    }
}
