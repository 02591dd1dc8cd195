package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Creates a notice (empty noticeId) or edits one; owners and admins only. */
public class GroupNoticeSaveApi implements IRequestApi {
    private final String chatId;
    private final String noticeId;
    private final String content;
    private final int topStatus;
    /**
     * The only optional field; it stays null when setLanguages is never called.
     */
    private String languages;

    /**
     * All four fields are final, so changing the notice or its pinned state means making a new
     * request.
     */
    public GroupNoticeSaveApi(String chatId, String noticeId, String content, int topStatus) {
        this.chatId = chatId;
        this.noticeId = noticeId;
        this.content = content;
        this.topStatus = topStatus;
    }

    @Override
    public String getApi() {
        return "/api/group/notice/save";
    }

    /** The notice's translations: JSON {"channelId": …, language code: text}. */
    public GroupNoticeSaveApi setLanguages(String languages) {
        this.languages = languages;
        return this;
    }
}
