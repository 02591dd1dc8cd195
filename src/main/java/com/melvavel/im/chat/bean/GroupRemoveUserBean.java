package com.melvavel.im.chat.bean;

import java.util.List;

/** The content of a members-removed notice (displayType 2044): {"userIds":[...]}. */
public class GroupRemoveUserBean {
    /**
     * The ids of the removed members, in the order the content lists them.
     */
    private List<String> userIds;

    public List<String> getUserIds() {
        return userIds;
    }
}
