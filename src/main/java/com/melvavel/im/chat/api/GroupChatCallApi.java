/*
 * One request type serves both reading the group's call and starting one. start picks the path,
 * while groupId and video are plain request fields.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;

/** The group's running call (withInfo: with its content); start: starts one (the stand-in call service). */
public final class GroupChatCallApi implements IRequestApi {
    /**
     * Transient, so serializers that skip transient fields leave it out; it only chooses the path
     * in getApi.
     */
    private final transient boolean start;
    private final String groupId;
    private final boolean video;

    public GroupChatCallApi(String groupId, boolean start, boolean video) {
        this.groupId = groupId;
        this.start = start;
        this.video = video;
    }

    @Override
    public String getApi() {
        return start ? "/api/group/call/start" : "/api/group/call";
    }

    public static class Result {
        public boolean isAllOver;
        public MsgBizCallContent content;
    }
}
