/*
 * Carries groupId, the user's new nickName for that group and token. Each is set through a
 * same-named method returning this, so all three chain in one expression.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Sets the signed-in user's nickname in a group. */
public class GroupNickNameModifyApi implements IRequestApi {
    private String groupId;
    private String nickName;
    private String token;

    @Override
    public String getApi() {
        return "/api/group/nickname/modify";
    }

    public GroupNickNameModifyApi groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNickNameModifyApi nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public GroupNickNameModifyApi token(String token) {
        this.token = token;
        return this;
    }
}
