package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Asks another user to become a friend; the reply's data is true when the request was made. */
public final class SendApplyApi implements IRequestApi {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "/api/friend/apply";
    }

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * The user asked; userUid is the one asking. True data means only that the request was made.
     */
    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
