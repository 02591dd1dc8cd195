/*
 * Builds the request that collects one message for a user at the path that getApi returns. Each
 * setter stores one value and returns the same object, so the three setters can be chained in any
 * order.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Collects a message; the reply's data is true when it was collected. */
public final class CollectAddApi implements IRequestApi {
    private String userUid;
    private String msgId;
    private String sourceType;

    @Override
    public String getApi() {
        return "/api/collect/add";
    }

    public CollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public CollectAddApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public CollectAddApi setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }
}
