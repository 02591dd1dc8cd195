package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.model.SearchMsgModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message table: one row per message, keyed by target id (the conversation) and client
 * sequence. A row with is_delete 1 is kept but no longer listed, searched or looked up by
 * DbHelper.getMessage.
 */
public class SqlMessage {
    public static final String TABLE = "message";
    public static final String CREATE = "CREATE TABLE " + TABLE + " (target_id TEXT NOT NULL, client_seq TEXT NOT NULL,"
            + " s_msg_id TEXT NOT NULL DEFAULT '', from_uid TEXT, from_real_uid TEXT, from_real_name TEXT,"
            + " from_nick_name TEXT, from_avatar TEXT, role_name TEXT, role_name_en TEXT, head_wear_url TEXT,"
            + " from_disable_status INTEGER NOT NULL DEFAULT 0, message_mode INTEGER NOT NULL DEFAULT 0,"
            + " message_type INTEGER NOT NULL DEFAULT 0, content TEXT, msg_status TEXT,"
            + " send_status INTEGER NOT NULL DEFAULT 0, read_status INTEGER NOT NULL DEFAULT 0,"
            + " local_send_time INTEGER NOT NULL DEFAULT 0, send_time INTEGER NOT NULL DEFAULT 0,"
            + " is_delete INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (target_id, client_seq))";
    /** queryMessages control types: the page before the given time, or the page after it. */
    public static final String CONTROL_UP = "up";
    public static final String CONTROL_DOWN = "down";
    public static final int PAGE_SIZE = 20;

    /**
     * BY_SEQ ignores is_delete, so queryMessage and every update here also reach rows marked
     * deleted.
     */
    static final String BY_SEQ = "target_id = ? AND client_seq = ?";
    private static final String LISTED = "target_id = ? AND is_delete = 0";

    private final SQLiteOpenHelper helper;

    public SqlMessage(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Inserts the message under targetId, or replaces the stored row with the same sequence. */
    public void saveMessage(MsgBean msgBean, String targetId) {
        // Every column comes from msgBean, so saving a bean again writes its read_status,
        // msg_status and is_delete over the stored ones.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, msgBean.toContentValues(targetId),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MsgBean queryMessage(String targetId, String msgId) {
        List<MsgBean> list = query(BY_SEQ, new String[]{targetId, msgId}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whether the conversation has a listed message older than time. */
    public boolean hasMessage(String targetId, long time) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"client_seq"},
                LISTED + " AND local_send_time < ?", new String[]{targetId, String.valueOf(time)},
                null, null, null, "1")) {
            return c.moveToFirst();
        }
    }

    /**
     * One page of listed messages, oldest first: with CONTROL_UP the newest PAGE_SIZE messages
     * before time, otherwise the oldest PAGE_SIZE messages after it.
     */
    public List<MsgBean> queryMessages(String targetId, String controlType, long time) {
        String[] args = {targetId, String.valueOf(time)};
        // Any other controlType, null included, reads the page after time.
        if (CONTROL_UP.equals(controlType)) {
            // DESC with the limit keeps the PAGE_SIZE messages nearest to time. For messages at
            // 1..50 and time 30, this takes 10..29.
            List<MsgBean> list = query(LISTED + " AND local_send_time < ?", args,
                    "local_send_time DESC", String.valueOf(PAGE_SIZE));
            // Reversing puts the page oldest first, the same order as the page after time.
            Collections.reverse(list);
            return list;
        }
        // For messages at 1..50 and time 30, this takes 31..50. Neither page holds a message at
        // exactly time.
        return query(LISTED + " AND local_send_time > ?", args, "local_send_time ASC", String.valueOf(PAGE_SIZE));
    }

    /** Listed messages whose content holds body, grouped by conversation, newest match first. */
    public List<SearchMsgModel> searchMessages(String body) {
        // The backslash is escaped first, so the escapes added for % and _ are not doubled.
        // "50%_off" becomes "%50\%\_off%". An empty body matches every non-null content, and a
        // null body throws.
        String pattern = "%" + body.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        Map<String, SearchMsgModel> models = new LinkedHashMap<>();
        // Rows arrive newest first, so the first row seen for a target is its newest match. The
        // LinkedHashMap keeps targets in the order of their newest match.
        for (MsgBean m : query("is_delete = 0 AND content LIKE ? ESCAPE '\\'", new String[]{pattern},
                "local_send_time DESC", null)) {
            SearchMsgModel model = models.get(m.getTargetId());
            if (model == null) {
                model = new SearchMsgModel(m.getTargetId(), m);
                models.put(m.getTargetId(), model);
            }
            // addMatch is called once for every matching row, the first one included.
            model.addMatch();
        }
        return new ArrayList<>(models.values());
    }

    public void updateMessageContent(String targetId, String clientSeq, String contentJson) {
        update(targetId, clientSeq, "content", contentJson);
    }

    public void updateMessageStatus(String targetId, String clientSeq, String statusJson) {
        update(targetId, clientSeq, "msg_status", statusJson);
    }

    public void updateMessageType(String targetId, String clientSeq, int messageType) {
        update(targetId, clientSeq, "message_type", messageType);
    }

    public void updateDeleteFlag(String targetId, String clientSeq, int isDelete) {
        update(targetId, clientSeq, "is_delete", isDelete);
    }

    /** Marks the messages with these client sequences as read. */
    public void updateMessages(String to, String[] clientSeqs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Each update opens the same writable database, so all the marks commit together. An
            // unknown sequence changes no row, and an empty array commits nothing.
            for (String clientSeq : clientSeqs) update(to, clientSeq, "read_status", 1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateReadStatus(String targetId, String clientSeq, int readStatus) {
        update(targetId, clientSeq, "read_status", readStatus);
    }

    /** Deletes the chat's messages older than time; returns how many. */
    public int deleteMessagesBefore(String targetId, long time) {
        // Rows marked deleted count in the result too.
        return helper.getWritableDatabase().delete(TABLE, "target_id = ? AND local_send_time < ?",
                new String[]{targetId, String.valueOf(time)});
    }

    /** Deletes the chat's messages sent by these users; returns how many. */
    public int deleteMessagesBySenders(String targetId, String[] senderUids) {
        // There is no transaction, so a failure partway leaves the earlier senders' rows deleted.
        // A repeated uid adds 0 the second time.
        int n = 0;
        for (String uid : senderUids) {
            n += helper.getWritableDatabase().delete(TABLE, "target_id = ? AND from_uid = ?", new String[]{targetId, uid});
        }
        return n;
    }

    public void deleteMessages(String targetId) {
        helper.getWritableDatabase().delete(TABLE, "target_id = ?", new String[]{targetId});
    }

    private int update(String targetId, String clientSeq, String column, Object value) {
        ContentValues v = new ContentValues();
        // Integer values go in as INTEGER. Any other type is cast to String and throws if it is
        // not one.
        if (value instanceof Integer) v.put(column, (Integer) value);
        else v.put(column, (String) value);
        // Returns the number of rows changed, 0 when no message has that sequence.
        return helper.getWritableDatabase().update(TABLE, v, BY_SEQ, new String[]{targetId, clientSeq});
    }

    /**
     * A null limit returns every matching row.
     */
    List<MsgBean> query(String where, String[] args, String orderBy, String limit) {
        List<MsgBean> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) list.add(MsgBean.fromCursor(c));
        }
        return list;
    }
}
