package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Sets a chat's scheduled delete: messages older than days are deleted, 0 turns it off; chatType 1 group, 0 single. */
public final class ScheduleSetInfoApi implements IRequestApi {
    private String userUid;
    private String chatId;
    /**
     * If setDays is never called this is 0, which turns scheduled delete off.
     */
    private int days;
    /**
     * 1 group, 0 single; left unset it is 0, a single chat.
     */
    private int chatType;

    @Override
    public String getApi() {
        return "/api/chat/schedule/set";
    }

    public ScheduleSetInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ScheduleSetInfoApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ScheduleSetInfoApi setDays(int days) {
        this.days = days;
        return this;
    }

    public ScheduleSetInfoApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }
}
