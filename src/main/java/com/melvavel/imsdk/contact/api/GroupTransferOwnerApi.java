/*
 * Immutable request naming the group and the member who becomes its owner; both values are fixed
 * by the constructor, with no setters.
 */
package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** The owner hands the group to another member. */
public class GroupTransferOwnerApi implements IRequestApi {
    private final String groupId;
    private final String uid;

    public GroupTransferOwnerApi(String groupId, String uid) {
        this.groupId = groupId;
        this.uid = uid;
    }

    @Override
    public String getApi() {
        return "/api/group/owner/transfer";
    }
}
