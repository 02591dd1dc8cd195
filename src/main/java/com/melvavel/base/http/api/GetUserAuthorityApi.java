package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Whether the user holds an authority (UPIMAGEVIDEOFILE, UPFILE); the reply's data is true when granted. */
public final class GetUserAuthorityApi implements IRequestApi {
    private String userUid;
    private String authorityCode;

    @Override
    public String getApi() {
        return "/api/user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * One code per call, such as UPIMAGEVIDEOFILE or UPFILE; checking both takes two requests.
     */
    public GetUserAuthorityApi setAuthorityCode(String authorityCode) {
        this.authorityCode = authorityCode;
        return this;
    }
}
