/*
 * Parameters for the admin endpoint, filled by chained setters that each return this.
 * GroupContactActivity uses it with one uid and type 1 to grant admin.
 */
package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.ArrayList;

/** The owner makes members admins (type 1) or admins members again (type 2). */
public class GroupSetOrRemoveManagerApi implements IRequestApi {
    private String groupId;
    private ArrayList<String> uids;
    /**
     * Stays 0 unless setType is called, which is neither of the listed actions.
     */
    private int type;
    private String token;

    @Override
    public String getApi() {
        return "/api/group/manager/set";
    }

    public GroupSetOrRemoveManagerApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupSetOrRemoveManagerApi setUids(ArrayList<String> uids) {
        this.uids = uids;
        return this;
    }

    public GroupSetOrRemoveManagerApi setType(int type) {
        this.type = type;
        return this;
    }

    public GroupSetOrRemoveManagerApi setToken(String token) {
        this.token = token;
        return this;
    }
}
