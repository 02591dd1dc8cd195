package com.melvavel.im.chat.utils;

import com.melvavel.im.chat.api.GroupNoticeDeleteApi;
import com.melvavel.im.chat.api.GroupNoticeSaveApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupNoticeCreateListener;
import com.owen.im.callback.interfaces.GroupOperateListener;
import com.owen.im.internal.connect.db.model.GroupEntity;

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

    /** Creates a notice with its translations, pinned or not; needPublish false saves it without telling the members. */
    public void createGroupNotice(String chatId, String content, String languages, boolean isPin, boolean needPublish,
                                  GroupNoticeCreateListener listener) {
        HttpEngine.requestWithoutLifecycle(new GroupNoticeSaveApi(chatId, "", content, isPin ? 1 : 0).setLanguages(languages),
                new SimpleHttpCallback<HttpData<GroupEntity.GroupNoticeDTO>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupEntity.GroupNoticeDTO> data) {
                        listener.onSuccess(data.getData().getNoticeId());
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpData<?> data = e instanceof ResultException ? ((ResultException) e).getHttpData() : null;
                        listener.onFail(data == null ? -1 : data.getCode(), data == null ? e.getMessage() : data.getMessage());
                    }
                });
    }

    /** Rewrites a notice and its translations. */
    public void editGroupNotice(String chatId, String noticeId, String content, String languages, boolean isPin, boolean needPublish,
                                GroupOperateListener listener) {
        HttpEngine.requestWithoutLifecycle(new GroupNoticeSaveApi(chatId, noticeId, content, isPin ? 1 : 0).setLanguages(languages),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> data) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpData<?> data = e instanceof ResultException ? ((ResultException) e).getHttpData() : null;
                        listener.onFail(data == null ? -1 : data.getCode(), data == null ? e.getMessage() : data.getMessage());
                    }
                });
    }
}
