/*
 * chatId and noticeId are fixed in the constructor, so deleting another notice takes a new
 * instance.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Deletes a notice; owners and admins only. */
public class GroupNoticeDeleteApi implements IRequestApi {
    private final String chatId;
    private final String noticeId;

    public GroupNoticeDeleteApi(String chatId, String noticeId) {
        this.chatId = chatId;
        this.noticeId = noticeId;
    }

    @Override
    public String getApi() {
        return "/api/group/notice/delete";
    }
}
