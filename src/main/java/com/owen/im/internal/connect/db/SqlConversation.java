/*
 * Reads and writes the conversation list in the user's database. Lookups, the full list and
 * creation all read through query, which sorts by last message time, newest first. Updates that
 * make a message the conversation's last one, and creation of an empty conversation, write through
 * save, which replaces the row that has the same peer uid and dialog type.
 */
package com.owen.im.internal.connect.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** The conversation table: one row per peer uid and dialog type (0 one-to-one, 1 group). */
public class SqlConversation {
    public static final String TABLE = "conversation";
    /**
     * Because the key is the pair of columns, one uid can have both a one-to-one row and a group
     * row.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE + " (peer_uid TEXT NOT NULL, dialog_type INTEGER NOT NULL,"
            + " name TEXT, avatar TEXT, un_read_count INTEGER NOT NULL DEFAULT 0, read_tag INTEGER NOT NULL DEFAULT 0,"
            + " last_client_seq TEXT, last_msg_type INTEGER NOT NULL DEFAULT 0, last_msg_content TEXT,"
            + " last_msg_time INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (peer_uid, dialog_type))";

    private final SQLiteOpenHelper helper;

    public SqlConversation(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Matches on peer uid only; when both dialog types exist, the sort in query makes this return
     * the one with the newer last message.
     */
    public ConversationEntity getConversation(String peerUid) {
        List<ConversationEntity> list = query("peer_uid = ?", new String[]{peerUid});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * At most one row, since these two columns are the primary key; null when there is none.
     */
    public ConversationEntity findConversation(String peerUid, int type) {
        List<ConversationEntity> list = query("peer_uid = ? AND dialog_type = ?", new String[]{peerUid, String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every conversation, the one with the newest last message first. */
    public List<ConversationEntity> getAllConversations() {
        return query(null, null);
    }

    public ConversationEntity updateGroupConversation(MsgBean msgBean, String targetId, String groupName, String groupAvatar, boolean addUnread) {
        // Dialog type 1, with the group's name and avatar.
        return update(msgBean, targetId, 1, groupName, groupAvatar, addUnread);
    }

    public ConversationEntity updateSingleConversation(MsgBean msgBean, String targetId, String nickName, String avatar, boolean addUnread) {
        // Dialog type 0, with the peer's nickname and avatar.
        return update(msgBean, targetId, 0, nickName, avatar, addUnread);
    }

    /** The stored conversation, or a new empty one named name when there is none. */
    public ConversationEntity createConversation(String peerUid, int dialogType, String name) {
        // An existing row is returned as it is, so its name and last message are not overwritten.
        ConversationEntity entity = findConversation(peerUid, dialogType);
        if (entity != null) return entity;
        entity = new ConversationEntity(peerUid, dialogType);
        entity.setName(name);
        save(entity);
        return entity;
    }

    /**
     * Makes msgBean the conversation's last message (creating the conversation when missing),
     * stores it and returns it.
     */
    private ConversationEntity update(MsgBean msgBean, String targetId, int dialogType, String name, String avatar, boolean addUnread) {
        ConversationEntity entity = findConversation(targetId, dialogType);
        // A missing conversation is built new and then filled by applyMessage, the same way as a
        // stored one.
        if (entity == null) entity = new ConversationEntity(targetId, dialogType);
        // How the name, avatar and unread count change is left to applyMessage; addUnread is
        // passed on to it unchanged.
        entity.applyMessage(msgBean, name, avatar, addUnread);
        save(entity);
        return entity;
    }

    void save(ConversationEntity entity) {
        // CONFLICT_REPLACE drops the row with the same key and inserts this one, so every column
        // comes from the entity and nothing is merged.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, entity.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<ConversationEntity> query(String where, String[] args) {
        List<ConversationEntity> list = new ArrayList<>();
        // A null where and null args match every row.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, where, args, null, null, "last_msg_time DESC")) {
            while (c.moveToNext()) list.add(ConversationEntity.fromCursor(c));
        }
        return list;
    }
}
