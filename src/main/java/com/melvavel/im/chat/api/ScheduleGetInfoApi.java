/*
 * Reads a chat's scheduled-delete setting. Chained setters fill userUid, chatId and chatType,
 * getApi names the endpoint, and Response carries the answer as a single day count.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** A chat's scheduled delete; chatType 1 group, 0 single. */
public final class ScheduleGetInfoApi implements IRequestApi {
    private String userUid;
    private String chatId;
    /**
     * An int, so it stays 0 unless setChatType is called.
     */
    private int chatType;

    @Override
    public String getApi() {
        return "/api/chat/schedule/info";
    }

    public ScheduleGetInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ScheduleGetInfoApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public ScheduleGetInfoApi setChatType(int chatType) {
        this.chatType = chatType;
        return this;
    }

    public static class Response {
        /**
         * Has a getter but no setter in this class.
         */
        private int days;

        public int getDays() {
            return days;
        }
    }
}
