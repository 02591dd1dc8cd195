/*
 * Builds a friend-recommend request. The setters each return this, so userId, recommendId and
 * targets can be set in one chained expression, and getApi gives the endpoint path. Each target is
 * a Request naming a peer and whether it is a group, and Response has no fields.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.ArrayList;

/** Sends the card of a friend (recommendId) to chats. */
public class RecommendFriendApi implements IRequestApi {
    private String userId;
    private String recommendId;
    /**
     * Null until setTargets is called; the given list is stored as is, not copied.
     */
    private ArrayList<Request> targets;

    @Override
    public String getApi() {
        return "/api/contact/recommend";
    }

    public RecommendFriendApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RecommendFriendApi setRecommendId(String recommendId) {
        this.recommendId = recommendId;
        return this;
    }

    public RecommendFriendApi setTargets(ArrayList<Request> targets) {
        this.targets = targets;
        return this;
    }

    /**
     * Both fields are final and set only by the constructor, so a target cannot change once it is
     * built.
     */
    public static class Request {
        private final String peerUid;
        private final boolean isGroup;

        public Request(String peerUid, boolean isGroup) {
            this.peerUid = peerUid;
            this.isGroup = isGroup;
        }
    }

    /** The answer carries no data. */
    public static class Response {
    }
}
