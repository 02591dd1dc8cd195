/*
 * Each of the three fields avatar, groupId and token is set by a same-named method returning this,
 * so the calls chain. avatar takes the uploaded image's URL, not the file.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Sets a group's avatar to the URL of an uploaded image. */
public class GroupAvatarModifyApi implements IRequestApi {
    private String avatar;
    private String groupId;
    private String token;

    @Override
    public String getApi() {
        return "/api/group/avatar/modify";
    }

    public GroupAvatarModifyApi avatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public GroupAvatarModifyApi groupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupAvatarModifyApi token(String token) {
        this.token = token;
        return this;
    }
}
