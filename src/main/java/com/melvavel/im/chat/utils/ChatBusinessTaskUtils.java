package com.melvavel.im.chat.utils;

import com.melvavel.im.chat.api.GroupChatCallApi;
import com.melvavel.im.chat.api.GroupForbidInfoApi;
import com.melvavel.im.chat.api.GroupNoticeDeleteApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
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

    /** The group's mute state for the user. */
    public void getForbidInfo(String groupId, GroupGetForbidListener listener) {
        HttpEngine.requestWithoutLifecycle(new GroupForbidInfoApi(groupId),
                new SimpleHttpCallback<HttpData<GroupForbidInfoApi.Result>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupForbidInfoApi.Result> data) {
                        GroupForbidInfoApi.Result r = data.getData();
                        listener.onSuccess(r.forbidWords, r.personalForbidWords, r.endTime, r.expiresTime);
                    }

                    @Override
                    public void onFail(Exception e) {
                        listener.onFail(code(e), e.getMessage());
                    }
                });
    }

    /** The group's running call; its content only withInfo. */
    public void getChatCall(String groupId, boolean withInfo, GroupGetChatCallListener listener) {
        HttpEngine.requestWithoutLifecycle(new GroupChatCallApi(groupId, false, false),
                new SimpleHttpCallback<HttpData<GroupChatCallApi.Result>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupChatCallApi.Result> data) {
                        listener.onSuccess(data.getData().isAllOver, withInfo ? data.getData().content : null);
                    }

                    @Override
                    public void onFail(Exception e) {
                        listener.onFail(code(e), e.getMessage());
                    }
                });
    }

    private static int code(Exception e) {
        return e instanceof ResultException ? ((ResultException) e).getHttpData().getCode() : -1;
    }
}
