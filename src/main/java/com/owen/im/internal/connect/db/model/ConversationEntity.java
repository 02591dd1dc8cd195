/*
 * Maps one conversation row between the database and memory. fromCursor reads the ten columns by
 * name, and toContentValues writes the same ten back, so a new column has to be added to both.
 * applyMessage is the one method here that changes the last-message fields. It can also raise the
 * unread count.
 */
package com.owen.im.internal.connect.db.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One conversation row: the peer (user uid or group id), its dialog type (0 one-to-one, 1 group),
 * the unread state and the last message shown in the list.
 */
public class ConversationEntity {
    private String peerUid;
    private int dialogType;
    private String name;
    private String avatar;
    private int unReadCount;
    private int readTag;
    private String lastClientSeq;
    private int lastMsgType;
    private String lastMsgContent;
    private long lastMsgTime;

    /**
     * Leaves peerUid null and every count and time at zero until fields are filled in.
     */
    public ConversationEntity() {
    }

    public ConversationEntity(String peerUid, int dialogType) {
        this.peerUid = peerUid;
        this.dialogType = dialogType;
    }

    public static ConversationEntity fromCursor(Cursor c) {
        // getColumnIndexOrThrow makes a cursor whose projection lacks any of these columns fail
        // here, instead of leaving a field at its default.
        ConversationEntity e = new ConversationEntity(c.getString(c.getColumnIndexOrThrow("peer_uid")),
                c.getInt(c.getColumnIndexOrThrow("dialog_type")));
        e.name = c.getString(c.getColumnIndexOrThrow("name"));
        e.avatar = c.getString(c.getColumnIndexOrThrow("avatar"));
        e.unReadCount = c.getInt(c.getColumnIndexOrThrow("un_read_count"));
        e.readTag = c.getInt(c.getColumnIndexOrThrow("read_tag"));
        e.lastClientSeq = c.getString(c.getColumnIndexOrThrow("last_client_seq"));
        e.lastMsgType = c.getInt(c.getColumnIndexOrThrow("last_msg_type"));
        e.lastMsgContent = c.getString(c.getColumnIndexOrThrow("last_msg_content"));
        e.lastMsgTime = c.getLong(c.getColumnIndexOrThrow("last_msg_time"));
        return e;
    }

    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("peer_uid", peerUid);
        v.put("dialog_type", dialogType);
        v.put("name", name);
        v.put("avatar", avatar);
        v.put("un_read_count", unReadCount);
        v.put("read_tag", readTag);
        v.put("last_client_seq", lastClientSeq);
        v.put("last_msg_type", lastMsgType);
        v.put("last_msg_content", lastMsgContent);
        v.put("last_msg_time", lastMsgTime);
        return v;
    }

    /**
     * Shows msgBean as the last message. A non-empty name or avatar replaces the stored one, and
     * addUnread counts the message as unread.
     */
    public void applyMessage(MsgBean msgBean, String name, String avatar, boolean addUnread) {
        lastClientSeq = msgBean.getClientSeq();
        lastMsgType = msgBean.getMessageType();
        lastMsgContent = msgBean.getContent();
        // The Long is unboxed only when present, so a message with no local time shows 0 as its
        // last time instead of throwing a NullPointerException.
        lastMsgTime = msgBean.getLocalSendTime() == null ? 0 : msgBean.getLocalSendTime();
        // A null or empty name or avatar keeps the stored one. For example, applyMessage(m, "",
        // null, true) keeps both and takes unReadCount from 3 to 4.
        if (name != null && !name.isEmpty()) this.name = name;
        if (avatar != null && !avatar.isEmpty()) this.avatar = avatar;
        // Within this class, the counter rises only here. Lowering it or resetting it goes through
        // setUnReadCount.
        if (addUnread) unReadCount++;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPeerUid() {
        return peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getReadTag() {
        return readTag;
    }

    public void setReadTag(int readTag) {
        this.readTag = readTag;
    }

    public String getLastClientSeq() {
        return lastClientSeq;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }
}
