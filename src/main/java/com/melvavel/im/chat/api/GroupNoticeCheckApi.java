package com.melvavel.im.chat.api;
import com.melvavel.jimsdk.http.IRequestApi;

/** Whether a group notice still exists: data true, or code 41034 when it was deleted. */
public final class GroupNoticeCheckApi implements IRequestApi {
    private String noticeId;

    @Override
    public String getApi() {
        return "/api/group/notice/check";
    }

    /**
     * The only parameter; the reply says whether this notice still exists.
     */
    public GroupNoticeCheckApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
