/*
 * Keeps one row per group, holding the whole GroupEntity as Gson JSON, so a group is saved, read
 * back and deleted as a single value.
 */
package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.owen.im.internal.connect.db.model.GroupEntity;

/** The group table: one GroupEntity (as JSON) per group id. */
public class SqlGroup {
    public static final String TABLE = "im_group";
    /**
     * Only group_id is a real column, so changing GroupEntity's fields changes the JSON in data
     * without any schema change.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE + " (group_id TEXT PRIMARY KEY, data TEXT)";

    private static final Gson GSON = new Gson();
    private final SQLiteOpenHelper helper;

    public SqlGroup(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void saveGroup(GroupEntity group) {
        ContentValues v = new ContentValues();
        v.put("group_id", group.getGroupId());
        v.put("data", GSON.toJson(group));
        // Replaces the stored JSON for this group id as a whole.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public GroupEntity getGroup(String groupId) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"data"}, "group_id = ?",
                new String[]{groupId}, null, null, null)) {
            // group_id is the key, so there is at most one row; null when the group is not stored.
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), GroupEntity.class) : null;
        }
    }

    public void deleteGroup(String groupId) {
        helper.getWritableDatabase().delete(TABLE, "group_id = ?", new String[]{groupId});
    }
}
