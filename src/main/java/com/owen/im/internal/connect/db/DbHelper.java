package com.owen.im.internal.connect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/**
 * The signed-in user's local store: one SQLite file per user uid ("oim_<uid>.db") holding the
 * message, message record, conversation, group and group member tables.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper stores this in each file. Raising it calls onUpgrade for files made at a
     * lower version.
     */
    public static final int VERSION = 1;

    private final SqlMessage messageDao = new SqlMessage(this);
    private final SqlMessageRecord messageRecordDao = new SqlMessageRecord(this);
    private final SqlConversation conversationDao = new SqlConversation(this);
    private final SqlGroup groupDao = new SqlGroup(this);
    private final SqlGroupMember groupMemberDao = new SqlGroupMember(this);

    public DbHelper(Context context, String uid) {
        // Characters other than letters, digits, "_" and "-" become "_": "a.b@c" gives
        // "oim_a_b_c.db". Uids that differ only in such characters share one file.
        super(context, "oim_" + uid.replaceAll("[^A-Za-z0-9_-]", "_") + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first created.
        db.execSQL(SqlMessage.CREATE);
        db.execSQL(SqlMessageRecord.CREATE);
        db.execSQL(SqlConversation.CREATE);
        db.execSQL(SqlGroup.CREATE);
        db.execSQL(SqlGroupMember.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SqlMessage getMessageDao() {
        return messageDao;
    }

    public SqlMessageRecord getMessageRecordDao() {
        return messageRecordDao;
    }

    public SqlConversation getConversationDao() {
        return conversationDao;
    }

    public SqlGroup getGroupDao() {
        return groupDao;
    }

    public SqlGroupMember getGroupMemberDao() {
        return groupMemberDao;
    }

    /** Stores the conversation and the message it shows, in one transaction. */
    public void saveConversation(ConversationEntity conversation, MsgBean msgBean) {
        SQLiteDatabase db = getWritableDatabase();
        // Both writes are committed only if both return; an exception rolls them back.
        db.beginTransaction();
        try {
            conversationDao.save(conversation);
            messageDao.saveMessage(msgBean, msgBean.getTargetId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateConversation(ConversationEntity conversation) {
        // Matches the row by peer and dialog type. When no row matches, nothing is written and
        // nothing is inserted.
        getWritableDatabase().update(SqlConversation.TABLE, conversation.toContentValues(),
                "peer_uid = ? AND dialog_type = ?",
                new String[]{conversation.getPeerUid(), String.valueOf(conversation.getDialogType())});
    }

    /**
     * Records the server's answer to a sent message: its send time, server id and status, and
     * the content when the server returned one.
     */
    public void updateSendResult(String targetId, String msgId, long sendTime, String sMsgId, String content, int status) {
        ContentValues v = new ContentValues();
        v.put("send_time", sendTime);
        // A missing server id is stored as "".
        v.put("s_msg_id", sMsgId == null ? "" : sMsgId);
        v.put("send_status", status);
        // Null or empty content leaves the stored content as it is.
        if (!TextUtils.isEmpty(content)) v.put("content", content);
        getWritableDatabase().update(SqlMessage.TABLE, v, SqlMessage.BY_SEQ, new String[]{targetId, msgId});
    }

    /** Returns the number of rows changed (0 when the message is not stored). */
    public int updateSendStatus(String targetId, String clientSeq, int status) {
        ContentValues v = new ContentValues();
        v.put("send_status", status);
        return getWritableDatabase().update(SqlMessage.TABLE, v, SqlMessage.BY_SEQ, new String[]{targetId, clientSeq});
    }

    public void updateReadStatus(String to, String sMsgId) {
        ContentValues v = new ContentValues();
        v.put("read_status", 1);
        // Matches by server id. An unknown id changes no rows.
        getWritableDatabase().update(SqlMessage.TABLE, v, "target_id = ? AND s_msg_id = ?", new String[]{to, sMsgId});
    }

    /** Inserts the message; a stored message with the same sequence is left as it is. */
    public void insertMessage(MsgBean msgBean) {
        getWritableDatabase().insertWithOnConflict(SqlMessage.TABLE, null,
                msgBean.toContentValues(msgBean.getTargetId()), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void upsertMessage(MsgBean msgBean) {
        messageDao.saveMessage(msgBean, msgBean.getTargetId());
    }

    /** A listed (not deleted) message of the conversation, by client sequence or server id. */
    public MsgBean getMessage(String targetId, String msgId) {
        // A null or empty id returns null without a query.
        if (TextUtils.isEmpty(msgId)) return null;
        // One id is tried against both columns, and at most one row is returned. With no ordering,
        // which row comes back is not fixed if both columns match different rows.
        List<MsgBean> list = messageDao.query("target_id = ? AND is_delete = 0 AND (client_seq = ? OR s_msg_id = ?)",
                new String[]{targetId, msgId, msgId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
