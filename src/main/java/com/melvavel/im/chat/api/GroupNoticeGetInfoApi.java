/*
 * Asks for one notice by userId, chatId and noticeId, set through chained setters. The same 41034
 * code comes back from GroupNoticeCheckApi, so both can share its handling.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** One notice of a group; code 41034 when it was deleted. */
public class GroupNoticeGetInfoApi implements IRequestApi {
    private String userId;
    private String chatId;
    private String noticeId;

    @Override
    public String getApi() {
        return "/api/group/notice/info";
    }

    public GroupNoticeGetInfoApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public GroupNoticeGetInfoApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public GroupNoticeGetInfoApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
