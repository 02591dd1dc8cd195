package com.owen.im.internal.connect.db.model;

/** An app role (a badge shown beside a user's name), by its id. */
public class RoleConfigEntity {
    /**
     * Filled by Gson from the role config answer, field by field; there are no setters.
     */
    private int roleId;
    private String roleName;
    private String enName;

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getEnName() {
        return enName;
    }
}
