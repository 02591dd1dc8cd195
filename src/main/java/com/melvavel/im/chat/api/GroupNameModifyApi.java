/*
 * Carries groupId, the new groupName and token, each set by a same-named method that returns this,
 * so the calls chain; the endpoint is fixed.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Renames a group. */
public class GroupNameModifyApi implements IRequestApi {
    private String groupId;
    private String groupName;
    private String token;

    @Override
    public String getApi() {
        return "/api/group/name/modify";
    }

    public GroupNameModifyApi groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNameModifyApi groupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public GroupNameModifyApi token(String token) {
        this.token = token;
        return this;
    }
}
