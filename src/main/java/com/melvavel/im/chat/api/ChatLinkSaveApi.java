package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Adds a link to a chat, or edits it when id is set; chatType 2 group, 1 single. The reply's data is the saved link. */
public final class ChatLinkSaveApi implements IRequestApi {
    private String userUid;
    private String chatId;
    private int chatType;
    /**
     * Leave null to add a new link; set it to edit an existing one.
     */
    private String id;
    private String title;
    private String url;

    @Override
    public String getApi() {
        return "/api/chat/link/save";
    }

    public ChatLinkSaveApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkSaveApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkSaveApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    /**
     * Setters return this so a request can be built in one chain.
     */
    public ChatLinkSaveApi setId(String id) {
        this.id = id;
        return this;
    }

    public ChatLinkSaveApi setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChatLinkSaveApi setUrl(String url) {
        this.url = url;
        return this;
    }
}
