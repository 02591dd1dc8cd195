/*
 * token, groupId and noticeId are set through chained setters returning this. Together they name
 * whose read mark changes, and on which notice.
 */
package com.melvavel.im.chat.api;
import com.melvavel.jimsdk.http.IRequestApi;

/** Marks the group's notice read for the user. */
public final class GroupNoticeReadApi implements IRequestApi {
    private String token;
    private String groupId;
    private String noticeId;

    @Override
    public String getApi() {
        return "/api/group/notice/read";
    }

    public GroupNoticeReadApi setToken(String token) {
        this.token = token;
        return this;
    }

    public GroupNoticeReadApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNoticeReadApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
