/*
 * Requests the stickers of one package. packageId is set through a chained setter, and getApi
 * gives the endpoint path; the class carries no user id and defines no Response type.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/**
 * The stickers of a sticker package.
 */
public final class StickersPackageDetailApi implements IRequestApi {
    private String packageId;

    @Override
    public String getApi() {
        return "/api/stickers/package/detail";
    }

    public StickersPackageDetailApi packageId(String packageId) {
        this.packageId = packageId;
        return this;
    }
}
