package com.melvavel.im.chat.api;

/** All targets of a label, a page at a time: the same request and result as GroupSendErrorMemberApi. */
public class GroupSendMembersApi extends GroupSendErrorMemberApi {
    /**
     * Only the path differs, so the same setters and Result apply.
     */
    @Override
    public String getApi() {
        return "/api/groupSend/members";
    }
}
