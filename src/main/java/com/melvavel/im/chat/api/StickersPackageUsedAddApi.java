/*
 * Requests that a sticker package be added to a user's packages. uid and packageId are set through
 * setters that return this, and getApi gives the endpoint path; no Response type is defined.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/**
 * Adds a sticker package to the user's packages.
 */
public final class StickersPackageUsedAddApi implements IRequestApi {
    private String uid;
    private String packageId;

    @Override
    public String getApi() {
        return "/api/stickers/package/used/add";
    }

    public StickersPackageUsedAddApi uid(String uid) {
        this.uid = uid;
        return this;
    }

    public StickersPackageUsedAddApi packageId(String packageId) {
        this.packageId = packageId;
        return this;
    }
}
