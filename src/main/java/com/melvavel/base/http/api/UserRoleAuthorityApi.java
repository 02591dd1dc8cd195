/*
 * Requests a user's upload permissions by uid and describes the reply: one Permission for files
 * and one for images and videos. A Permission's value is a string, so a check compares it with
 * "true" rather than reading a boolean. A Permission the reply does not fill stays null.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** What the user may upload; each permission's value is "true" when allowed. */
public class UserRoleAuthorityApi implements IRequestApi {
    private String userUid;

    @Override
    public String getApi() {
        return "/api/user/roleAuthority";
    }

    public UserRoleAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class UserRoleAuthorityBean {
        private Permission upFile;
        private Permission upImageVideoFile;

        public Permission getUpFile() {
            return upFile;
        }

        public Permission getUpImageVideoFile() {
            return upImageVideoFile;
        }
    }

    public static class Permission {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
