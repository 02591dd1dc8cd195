package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Another user's profile as a contact of the user; the reply's data is the contact. */
public final class FriendDetailApi implements IRequestApi {
    private String friendUid;
    private String userUid;

    @Override
    public String getApi() {
        return "/api/friend/detail";
    }

    /**
     * Setters return this, so a request is built in one chain.
     */
    public FriendDetailApi setFriendUid(String friendUid) {
        this.friendUid = friendUid;
        return this;
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
