/*
 * Names a label, the user who owns it (userUid), and its friends and groups, all set through
 * chained setters. The id returned is the labelId that GroupSendErrorMemberApi and
 * GroupSendMembersApi ask by.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** Creates a broadcast label of friends and groups; the reply's data is the label id. */
public class GroupSendCreateLabelApi implements IRequestApi {
    private String label;
    private String userUid;
    /**
     * Friends go in userUidList and groups in groupUidList; the same two lists come back in
     * GroupSendMessagesApi records.
     */
    private List<String> userUidList;
    private List<String> groupUidList;

    @Override
    public String getApi() {
        return "/api/groupSend/label/create";
    }

    public GroupSendCreateLabelApi setLabel(String label) {
        this.label = label;
        return this;
    }

    public GroupSendCreateLabelApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendCreateLabelApi setUserUidList(List<String> userUidList) {
        this.userUidList = userUidList;
        return this;
    }

    public GroupSendCreateLabelApi setGroupUidList(List<String> groupUidList) {
        this.groupUidList = groupUidList;
        return this;
    }
}
