package com.owen.im.internal.connect.db;

import android.database.sqlite.SQLiteOpenHelper;

/** The group member table: one member (as JSON) per group id and user uid. */
public class SqlGroupMember {
    public static final String TABLE = "group_member";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (group_id TEXT NOT NULL, user_uid TEXT NOT NULL,"
            + " data TEXT, PRIMARY KEY (group_id, user_uid))";

    private final SQLiteOpenHelper helper;

    public SqlGroupMember(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Removes every member of the group. */
    public void deleteMembers(String groupId) {
        helper.getWritableDatabase().delete(TABLE, "group_id = ?", new String[]{groupId});
    }
}
