package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** The invite counts over all of a user's teams (a TeamInfoModel). */
public class TeamHomeInfoApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "/api/team/homeInfo";
    }

    /**
     * Totals cover every team of this user; TeamInfoApi gives one team.
     */
    public TeamHomeInfoApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
