package com.owen.im.internal.connect.db;

import android.database.sqlite.SQLiteOpenHelper;

/** The group table: one GroupEntity (as JSON) per group id. */
public class SqlGroup {
    public static final String TABLE = "im_group";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (group_id TEXT PRIMARY KEY, data TEXT)";

    private final SQLiteOpenHelper helper;

    public SqlGroup(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void deleteGroup(String groupId) {
        helper.getWritableDatabase().delete(TABLE, "group_id = ?", new String[]{groupId});
    }
}
