/*
 * Asks for a chat's links. userUid, chatId and chatType are set through chained setters that each
 * return this, and the reply's Response carries the links and a showSetting flag.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** The links of a chat; chatType 2 group, 1 single. */
public final class ChatLinkGetListApi implements IRequestApi {
    private String userUid;
    private String chatId;
    private int chatType;

    @Override
    public String getApi() {
        return "/api/chat/link/list";
    }

    public ChatLinkGetListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ChatLinkGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ChatLinkGetListApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public static class Response {
        private List<ChatLinkDTO> list;
        private boolean showSetting;

        public List<ChatLinkDTO> getList() {
            return list;
        }

        public boolean isShowSetting() {
            return showSetting;
        }
    }

    /**
     * One link. Its id is the value ChatLinkSaveApi.setId takes to edit it, and
     * ChatLinkDeleteApi.setLinkId takes to delete it.
     */
    public static class ChatLinkDTO {
        private String id;
        private String url;
        private String title;
        private String icon;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}
