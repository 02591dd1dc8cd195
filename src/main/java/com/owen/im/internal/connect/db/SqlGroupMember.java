/*
 * Stores group members as Gson JSON, keyed by group id and user uid. A member can be saved on its
 * own, or a group's whole member list can be replaced in one transaction. Reads come back in rowid
 * order.
 */
package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

/** The group member table: one member (as JSON) per group id and user uid. */
public class SqlGroupMember {
    public static final String TABLE = "group_member";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (group_id TEXT NOT NULL, user_uid TEXT NOT NULL,"
            + " data TEXT, PRIMARY KEY (group_id, user_uid))";

    private static final Gson GSON = new Gson();
    private final SQLiteOpenHelper helper;

    public SqlGroupMember(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Replaces the stored members of the group with members. */
    public void saveMembers(String groupId, List<GroupMember> members) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Runs inside this transaction, so if an insert throws, the old member list stays
            // rather than an empty or partial one.
            deleteMembers(groupId);
            for (GroupMember m : members) {
                ContentValues v = new ContentValues();
                v.put("group_id", groupId);
                v.put("user_uid", m.getUserUid());
                v.put("data", GSON.toJson(m));
                // A plain insert: a user uid that appears twice in members breaks the key, so
                // insert returns -1 for that row, and the other rows still commit.
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores one member of the group, replacing the stored one. */
    public void saveMember(String groupId, GroupMember m) {
        ContentValues v = new ContentValues();
        v.put("group_id", groupId);
        v.put("user_uid", m.getUserUid());
        v.put("data", GSON.toJson(m));
        // Unlike saveMembers, this touches only this member's row; the group's other members stay.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<GroupMember> getMembers(String groupId) {
        // An empty list when the group has no stored members.
        return query("group_id = ?", new String[]{groupId});
    }

    public GroupMember getMember(String groupId, String userUid) {
        List<GroupMember> list = query("group_id = ? AND user_uid = ?", new String[]{groupId, userUid});
        // Group id and user uid form the key, so there is at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<GroupMember> query(String where, String[] args) {
        List<GroupMember> list = new ArrayList<>();
        // Only the data column is read and parsed back into a GroupMember.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"data"}, where, args, null, null, "rowid")) {
            while (c.moveToNext()) list.add(GSON.fromJson(c.getString(0), GroupMember.class));
        }
        return list;
    }

    /** Removes every member of the group. */
    public void deleteMembers(String groupId) {
        // When called from saveMembers it runs inside that transaction; called alone, it is a
        // statement of its own.
        helper.getWritableDatabase().delete(TABLE, "group_id = ?", new String[]{groupId});
    }
}
