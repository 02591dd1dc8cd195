package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Deletes a link of a chat; chatType 2 group, 1 single. The reply's data is true when it was deleted. */
public final class ChatLinkDeleteApi implements IRequestApi {
    private String userUid;
    private String chatId;
    private String linkId;
    /**
     * 2 means group and 1 means single.
     */
    private int chatType;

    @Override
    public String getApi() {
        return "/api/chat/link/delete";
    }

    /**
     * Every setter returns this so a request can be built in one chain.
     */
    public ChatLinkDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkDeleteApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkDeleteApi setLinkId(String linkId) {
        this.linkId = linkId;
        return this;
    }

    public ChatLinkDeleteApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }
}
