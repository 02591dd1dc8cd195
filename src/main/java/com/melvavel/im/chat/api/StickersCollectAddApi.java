/*
 * Describes the request that adds a sticker to a user's stickers. The caller names the user with
 * uid and copies the sticker's id, url, name, type, package, extra data, width, height and format
 * through setters that each return this. getApi gives the endpoint path. The fields match those
 * StickersBean exposes through getters, so a listed sticker can be passed across field by field.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/**
 * Adds a sticker to the user's stickers.
 */
public final class StickersCollectAddApi implements IRequestApi {
    private String uid;
    private String stickerId;
    private String url;
    private String name;
    /**
     * type, width and height are ints and stay 0 if their setters are skipped; the String fields
     * stay null.
     */
    private int type;
    private String packageId;
    private String extra;
    private int width;
    private int height;
    private String format;

    @Override
    public String getApi() {
        return "/api/stickers/collect/add";
    }

    public StickersCollectAddApi uid(String uid) {
        this.uid = uid;
        return this;
    }

    public StickersCollectAddApi stickerId(String stickerId) {
        this.stickerId = stickerId;
        return this;
    }

    public StickersCollectAddApi url(String url) {
        this.url = url;
        return this;
    }

    public StickersCollectAddApi name(String name) {
        this.name = name;
        return this;
    }

    public StickersCollectAddApi type(int type) {
        this.type = type;
        return this;
    }

    public StickersCollectAddApi packageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    public StickersCollectAddApi extra(String extra) {
        this.extra = extra;
        return this;
    }

    public StickersCollectAddApi width(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi height(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi format(String format) {
        this.format = format;
        return this;
    }
}
