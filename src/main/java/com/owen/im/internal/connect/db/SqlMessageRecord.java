package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message record table: the delete flag of each message the user deleted or restored, kept
 * apart from the message rows (which a clear or a history reload may drop and write again).
 */
public class SqlMessageRecord {
    public static final String TABLE = "message_record";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (target_id TEXT NOT NULL, client_seq TEXT NOT NULL,"
            + " is_delete INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (target_id, client_seq))";

    private final SQLiteOpenHelper helper;

    public SqlMessageRecord(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The row does not depend on the message row, so the flag is kept even when the message is
     * missing.
     */
    public void updateDeleteFlag(String targetId, String clientSeq, int isDelete) {
        ContentValues v = new ContentValues();
        v.put("target_id", targetId);
        v.put("client_seq", clientSeq);
        v.put("is_delete", isDelete);
        // With one row per (target_id, client_seq), the last call's flag is the one stored.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
