package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** One team's details and invite counts (a TeamInfoModel). */
public class TeamInfoApi implements IRequestApi {
    /**
     * Only a single team's reply carries its name, invite code and register page.
     */
    private String teamId;

    @Override
    public String getApi() {
        return "/api/team/info";
    }

    public TeamInfoApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }
}
