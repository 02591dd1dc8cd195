package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Joins a group from its QR code, or asks to (postscript for the admins) when the group needs verification. */
public final class JoinGroupApi implements IRequestApi {
    private String groupId;
    private String applicantUid;
    private String inviterUid;
    private int noPrompt;
    private int pinTop;
    /**
     * Only meaningful when the group needs verification; it goes to the admins with the request.
     */
    private String postscript;

    @Override
    public String getApi() {
        return "/api/group/join";
    }

    /**
     * These setters return void, unlike the other requests here, so calls cannot be chained.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setApplicantUid(String applicantUid) {
        this.applicantUid = applicantUid;
    }

    public void setInviterUid(String inviterUid) {
        this.inviterUid = inviterUid;
    }

    public void setNoPrompt(int noPrompt) {
        this.noPrompt = noPrompt;
    }

    public void setPinTop(int pinTop) {
        this.pinTop = pinTop;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }
}
