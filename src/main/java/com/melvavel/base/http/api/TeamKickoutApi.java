package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Removes a member from a team; the reply's data tells whether one was removed. */
public class TeamKickoutApi implements IRequestApi {
    private String teamId;
    private String userUid;

    @Override
    public String getApi() {
        return "/api/team/kickout";
    }

    public TeamKickoutApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    /**
     * The member removed from teamId; false data means nobody was removed.
     */
    public TeamKickoutApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
