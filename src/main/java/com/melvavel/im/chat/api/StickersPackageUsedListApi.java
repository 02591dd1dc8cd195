package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/**
 * The sticker packages the user added.
 */
public final class StickersPackageUsedListApi implements IRequestApi {
    /**
     * Has no fields, so the request sends no user id.
     */
    @Override
    public String getApi() {
        return "/api/stickers/package/used/list";
    }
}
