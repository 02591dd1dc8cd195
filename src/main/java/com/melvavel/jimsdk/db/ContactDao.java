package com.melvavel.jimsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/** The user's contacts: the remark the user gave each. */
public class ContactDao {
    private final SQLiteOpenHelper helper;

    ContactDao(SQLiteOpenHelper helper) {
        this.helper = helper;
        helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS contact (uid TEXT PRIMARY KEY, remark TEXT)");
    }

    /** The remark for the user, or null. */
    public String k(String uid) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT remark FROM contact WHERE uid = ?", new String[]{uid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
