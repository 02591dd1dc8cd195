package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Renames a team or sets it on top ("1"); fields left null are not changed. */
public class TeamUpdateApi implements IRequestApi {
    /**
     * A String so that null can mean unchanged; "1" puts the team on top.
     */
    private String isTop;
    private String teamId;
    private String teamName;

    @Override
    public String getApi() {
        return "/api/team/update";
    }

    public TeamUpdateApi setIsTop(String isTop) {
        this.isTop = isTop;
        return this;
    }

    public TeamUpdateApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamUpdateApi setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }
}
