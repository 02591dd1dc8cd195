package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Creates a team of the signed-in user; the reply's data is the new team's id. */
public class TeamCreateApi implements IRequestApi {
    private String inviteCode;
    private int isTop;
    private String teamName;

    @Override
    public String getApi() {
        return "/api/team/create";
    }

    /**
     * TeamInviteCodeRandomApi supplies a code that no team has yet.
     */
    public TeamCreateApi setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }

    /**
     * An int here, while TeamUpdateApi sends isTop as a String.
     */
    public TeamCreateApi setIsTop(int isTop) {
        this.isTop = isTop;
        return this;
    }

    public TeamCreateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }
}
