/*
 * Represents one message row and builds new messages. The obtain factories fill in a fresh client
 * sequence and the current time, then set the type and content. fromCursor and toContentValues
 * move the same 21 columns in and out of the message table, so the two must change together. Typed
 * content, such as images, forwards and stickers, is kept as Gson JSON in the content string.
 */
package com.owen.im.internal.connect.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.owen.im.internal.model.message.ImageMsgContent;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One chat message as the SDK stores it (one row of the message table, keyed by target id and
 * client sequence). message_mode is 1 for a group chat and 0 for a one-to-one chat.
 */
public class MsgBean {
    /** Content is a merged-forward record (MergeForwardMessage JSON). */
    public static final int TYPE_MERGE_FORWARD = 18;
    /** Content is a JSON array of the server ids that were read (a read receipt). */
    public static final int TYPE_UNREAD_SYNC = 100;
    /** A message its sender withdrew (this project's value). */
    public static final int TYPE_WITHDRAWN = 101;

    /**
     * Together with clientSeq this keys the row. toContentValues writes its targetId argument, not
     * this field, so the two can differ.
     */
    private String targetId;
    private String clientSeq;
    /**
     * toContentValues stores a null server id as "", so a bean read back from the table holds ""
     * where a new local bean held null.
     */
    private String sMsgId;
    /**
     * obtainReceived sets fromUid and fromRealUid to the same uid. Only the setters can make them
     * differ.
     */
    private String fromUid;
    private String fromRealUid;
    private String fromRealName;
    private String fromNickName;
    private String fromAvatar;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private int fromDisableStatus;
    private int message_mode;
    private int messageType;
    private String content;
    private String msgStatus;
    private int sendStatus;
    private int readStatus;
    /**
     * A boxed Long, so a bean can lack a local time. fromCursor always assigns one, so a bean
     * loaded from the table never has null here.
     */
    private Long localSendTime;
    /**
     * obtain leaves this at 0. Only obtainReceived and fromCursor set it.
     */
    private long sendTime;
    private int isDelete;

    /** A new client sequence: 32 lowercase hex characters. */
    public static String getFpMsgId() {
        // A random UUID's 36-character string has four hyphens, so removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Shared start for every factory. sendStatus, readStatus and isDelete stay 0, and sMsgId and
     * fromUid stay null until a caller sets them.
     */
    private static MsgBean obtain(String targetId, int chatType, int messageType, String content) {
        MsgBean msgBean = new MsgBean();
        msgBean.targetId = targetId;
        msgBean.clientSeq = getFpMsgId();
        msgBean.message_mode = chatType;
        msgBean.messageType = messageType;
        msgBean.content = content;
        msgBean.localSendTime = System.currentTimeMillis();
        return msgBean;
    }

    /** A message as the server delivered it: stored as sent (status 2) at the server's time. */
    public static MsgBean obtainReceived(String targetId, String clientSeq, String sMsgId, String fromUid, int chatType,
                                         int messageType, String content, long sendTime) {
        // The freshly generated client sequence and the current time are then replaced. A received
        // message keeps the server's sequence, and its local time is the server time. For example,
        // sendTime 1000 gives localSendTime 1000.
        MsgBean msgBean = obtain(targetId, chatType, messageType, content);
        msgBean.clientSeq = clientSeq;
        msgBean.sMsgId = sMsgId;
        msgBean.fromUid = fromUid;
        msgBean.fromRealUid = fromUid;
        msgBean.sendStatus = 2;
        msgBean.sendTime = sendTime;
        msgBean.localSendTime = sendTime;
        return msgBean;
    }

    public static MsgBean obtainUnReadMessages(String chatId, boolean isGroup, String jsonIds) {
        // isGroup becomes message_mode: true gives 1 and false gives 0. The content is the id list
        // exactly as passed.
        return obtain(chatId, isGroup ? 1 : 0, TYPE_UNREAD_SYNC, jsonIds);
    }

    public static MsgBean obtainForwardMessage(String targetId, int chatType, MergeForwardMessage message) {
        // A new Gson is built per call. The stored content is the full JSON of the forward record.
        return obtain(targetId, chatType, TYPE_MERGE_FORWARD, new Gson().toJson(message));
    }

    public static MsgBean obtainImageMsg(String targetId, int chatType, ImageMsgContent content) {
        return obtain(targetId, chatType, 1, new Gson().toJson(content));
    }

    /**
     * Reads every column that toContentValues writes. A renamed or missing column throws
     * IllegalArgumentException.
     */
    public static MsgBean fromCursor(Cursor c) {
        MsgBean m = new MsgBean();
        m.targetId = c.getString(c.getColumnIndexOrThrow("target_id"));
        m.clientSeq = c.getString(c.getColumnIndexOrThrow("client_seq"));
        m.sMsgId = c.getString(c.getColumnIndexOrThrow("s_msg_id"));
        m.fromUid = c.getString(c.getColumnIndexOrThrow("from_uid"));
        m.fromRealUid = c.getString(c.getColumnIndexOrThrow("from_real_uid"));
        m.fromRealName = c.getString(c.getColumnIndexOrThrow("from_real_name"));
        m.fromNickName = c.getString(c.getColumnIndexOrThrow("from_nick_name"));
        m.fromAvatar = c.getString(c.getColumnIndexOrThrow("from_avatar"));
        m.roleName = c.getString(c.getColumnIndexOrThrow("role_name"));
        m.roleNameEn = c.getString(c.getColumnIndexOrThrow("role_name_en"));
        m.headWearUrl = c.getString(c.getColumnIndexOrThrow("head_wear_url"));
        m.fromDisableStatus = c.getInt(c.getColumnIndexOrThrow("from_disable_status"));
        m.message_mode = c.getInt(c.getColumnIndexOrThrow("message_mode"));
        m.messageType = c.getInt(c.getColumnIndexOrThrow("message_type"));
        m.content = c.getString(c.getColumnIndexOrThrow("content"));
        m.msgStatus = c.getString(c.getColumnIndexOrThrow("msg_status"));
        m.sendStatus = c.getInt(c.getColumnIndexOrThrow("send_status"));
        m.readStatus = c.getInt(c.getColumnIndexOrThrow("read_status"));
        m.localSendTime = c.getLong(c.getColumnIndexOrThrow("local_send_time"));
        m.sendTime = c.getLong(c.getColumnIndexOrThrow("send_time"));
        m.isDelete = c.getInt(c.getColumnIndexOrThrow("is_delete"));
        return m;
    }

    /** The row for the message table, stored under the given target id. */
    public ContentValues toContentValues(String targetId) {
        ContentValues v = new ContentValues();
        // The argument, not the field, decides the stored target id, so one bean can be written
        // under another id.
        v.put("target_id", targetId);
        v.put("client_seq", clientSeq);
        v.put("s_msg_id", sMsgId == null ? "" : sMsgId);
        v.put("from_uid", fromUid);
        v.put("from_real_uid", fromRealUid);
        v.put("from_real_name", fromRealName);
        v.put("from_nick_name", fromNickName);
        v.put("from_avatar", fromAvatar);
        v.put("role_name", roleName);
        v.put("role_name_en", roleNameEn);
        v.put("head_wear_url", headWearUrl);
        v.put("from_disable_status", fromDisableStatus);
        v.put("message_mode", message_mode);
        v.put("message_type", messageType);
        v.put("content", content);
        v.put("msg_status", msgStatus);
        v.put("send_status", sendStatus);
        v.put("read_status", readStatus);
        // Falls back to the server time when no local time is set. For example, null with sendTime
        // 1700 stores 1700.
        v.put("local_send_time", localSendTime == null ? sendTime : localSendTime);
        v.put("send_time", sendTime);
        v.put("is_delete", isDelete);
        return v;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getClientSeq() {
        return clientSeq;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    public void setFromRealUid(String fromRealUid) {
        this.fromRealUid = fromRealUid;
    }

    public void setFromRealName(String fromRealName) {
        this.fromRealName = fromRealName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleNameEn(String roleNameEn) {
        this.roleNameEn = roleNameEn;
    }

    public void setHeadWearUrl(String headWearUrl) {
        this.headWearUrl = headWearUrl;
    }

    public void setFromDisableStatus(int fromDisableStatus) {
        this.fromDisableStatus = fromDisableStatus;
    }

    public int getMessage_mode() {
        return message_mode;
    }

    public int getMessageType() {
        return messageType;
    }

    /** The app's status of the message, as JSON (its translation status). */
    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getContent() {
        return content;
    }

    /** The content as UTF-8 bytes, the form MergeForwardMessage.from reads. */
    public byte[] getContentByte() {
        // Null content gives null, not an empty array.
        return content == null ? null : content.getBytes(StandardCharsets.UTF_8);
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public Long getLocalSendTime() {
        return localSendTime;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** A game sticker's content, as its JSON. */
    public void setmGameStickersMsgContent(com.owen.im.internal.model.message.GameStickersMsgContent gameStickersMsgContent) {
        // Replaces the content only. messageType is left as it was, so the type must be set to
        // match elsewhere.
        this.content = new Gson().toJson(gameStickersMsgContent);
    }
}
