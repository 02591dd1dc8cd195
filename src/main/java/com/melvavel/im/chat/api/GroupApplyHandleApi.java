/*
 * Settles a batch of join requests in one call. The applyIds come from GroupApplyListApi records,
 * and the single status applies to all of them.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** Agrees to (status 4) or refuses (5) pending join requests. */
public class GroupApplyHandleApi implements IRequestApi {
    private final List<String> applyIds;
    private final int status;

    public GroupApplyHandleApi(List<String> applyIds, int status) {
        this.applyIds = applyIds;
        this.status = status;
    }

    @Override
    public String getApi() {
        return "/api/group/apply/handle";
    }
}
