package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** A random invite code that no team has yet. */
public class TeamInviteCodeRandomApi implements IRequestApi {
    /**
     * Takes no parameters; its code can go into TeamCreateApi.setInviteCode.
     */
    @Override
    public String getApi() {
        return "/api/team/inviteCode/random";
    }
}
