/*
 * Exercises DbHelper and its DAOs on a database opened for user 100000001 before each test and
 * closed after it. Messages are stored through save, which then rewrites local_send_time so tests
 * decide the order. The tests cover lookup by client sequence and by server id, delete flags,
 * paging around a time, search grouped by conversation, conversation updates with unread counts,
 * and a merged-forward record stored and read back.
 */
package com.owen.im.internal.connect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.model.SearchMsgModel;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private DbHelper db;

    @Before
    public void open() {
        db = new DbHelper(RuntimeEnvironment.getApplication(), "100000001");
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Stores an unread message for target, then overwrites its local_send_time with time, matched
     * by client_seq. This way, ordering in the paging test follows the loop counter.
     */
    private MsgBean save(String target, String content, long time) {
        MsgBean m = MsgBean.obtainUnReadMessages(target, false, content);
        db.getMessageDao().saveMessage(m, target);
        db.getWritableDatabase().execSQL("UPDATE message SET local_send_time = ? WHERE client_seq = ?",
                new Object[]{time, m.getClientSeq()});
        return m;
    }

    @Test
    public void sentMessageIsFoundBySequenceThenServerIdAndDeleteFlagsHideIt() {
        MsgBean m = save("200000002", "hi", 1);
        db.insertMessage(m); // already stored: ignored, not duplicated
        // An unknown sequence matches no row, so the call returns 0.
        assertEquals(0, db.updateSendStatus("200000002", "missing", -1));
        // Sets server id s1 and send status 2 on the stored row; the content stays "hi".
        db.updateSendResult("200000002", m.getClientSeq(), 500, "s1", "", 2);
        MsgBean sent = db.getMessageDao().queryMessage("200000002", m.getClientSeq());
        assertEquals("s1", sent.getsMsgId());
        assertEquals(2, sent.getSendStatus());
        assertEquals("hi", sent.getContent());
        // getMessage resolves s1 back to the same client sequence, but only within the
        // conversation it was saved under.
        assertEquals(m.getClientSeq(), db.getMessage("200000002", "s1").getClientSeq());
        assertNull(db.getMessage("300000003", "s1"));
        DbHelper other = new DbHelper(RuntimeEnvironment.getApplication(), "100000009");
        assertNull(other.getMessageDao().queryMessage("200000002", m.getClientSeq())); // one file per user
        other.close();

        // Flags both the message row and the message_record row. After that, getMessage and search
        // no longer return it, yet updateSendStatus still matches one row.
        db.getMessageDao().updateDeleteFlag("200000002", m.getClientSeq(), 1);
        db.getMessageRecordDao().updateDeleteFlag("200000002", m.getClientSeq(), 1);
        assertNull(db.getMessage("200000002", m.getClientSeq()));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "message_record", "is_delete = 1"));
        assertTrue(db.getMessageDao().searchMessages("hi").isEmpty());
        assertEquals(1, db.updateSendStatus("200000002", m.getClientSeq(), -1));
        // deleteMessages removes the rows outright, so even queryMessage finds nothing.
        db.getMessageDao().deleteMessages("200000002");
        assertNull(db.getMessageDao().queryMessage("200000002", m.getClientSeq()));
    }

    @Test
    public void pagesAreOldestFirstAroundTheTimeAndSearchGroupsByConversation() {
        for (int t = 1; t <= 25; t++) save("200000002", "msg " + t, t);
        save("300000003", "msg 100%", 30);
        // CONTROL_UP from time 25 returns the 20 earlier rows, oldest first: times 5 to 24, so the
        // anchor itself is left out.
        List<MsgBean> up = db.getMessageDao().queryMessages("200000002", SqlMessage.CONTROL_UP, 25);
        assertEquals(20, up.size());
        assertEquals("msg 5", up.get(0).getContent());
        assertEquals("msg 24", up.get(19).getContent());
        // CONTROL_DOWN from time 23 returns the later rows, 24 and 25, again leaving out the
        // anchor.
        List<MsgBean> down = db.getMessageDao().queryMessages("200000002", SqlMessage.CONTROL_DOWN, 23);
        assertEquals(Arrays.asList("msg 24", "msg 25"), Arrays.asList(down.get(0).getContent(), down.get(1).getContent()));
        // With times 1 to 25 stored, time 2 reports a message and time 1 does not.
        assertTrue(db.getMessageDao().hasMessage("200000002", 2));
        assertFalse(db.getMessageDao().hasMessage("200000002", 1));

        // Only conversation 200000002 matches, because "msg 100%" does not contain "msg 2".
        List<SearchMsgModel> found = db.getMessageDao().searchMessages("msg 2");
        assertEquals(1, found.size());
        assertEquals(7, found.get(0).getCount()); // msg 2, msg 20..25
        // The newest match, msg 25, is returned as the group's latest message.
        assertEquals("msg 25", found.get(0).getLatestMsg().getContent());
        assertEquals(1, db.getMessageDao().searchMessages("0%").size()); // % is matched as text
    }

    @Test
    public void conversationTakesTheLastMessageAndCountsUnreadOnlyWhenAsked() {
        MsgBean first = save("200000002", "a", 1);
        MsgBean second = save("200000002", "b", 2);
        SqlConversation dao = db.getConversationDao();
        dao.updateSingleConversation(first, "200000002", "Ann", "", true);
        // The first update passed true and this one passes false, and the count is still 1, so
        // only the flagged update added to unread.
        ConversationEntity c = dao.updateSingleConversation(second, "200000002", "", "", false);
        assertEquals(1, c.getUnReadCount());
        // The conversation now points at the later message's client sequence.
        assertEquals(second.getClientSeq(), dao.getConversation("200000002").getLastClientSeq());
        // With read tag 1, no conversation is found here.
        assertNull(dao.findConversation("200000002", 1));

        MsgBean push = MsgBean.obtainUnReadMessages("123456", true, "g");
        // saveConversation also stores the pushed group message, which getMessage then finds by
        // client sequence. The group conversation, updated last, comes first in
        // getAllConversations.
        db.saveConversation(dao.updateGroupConversation(push, "123456", "", "", true), push);
        assertEquals(push.getClientSeq(), db.getMessage("123456", push.getClientSeq()).getClientSeq());
        assertEquals("123456", dao.getAllConversations().get(0).getPeerUid());

        c.setUnReadCount(0);
        c.setReadTag(0);
        db.updateConversation(c);
        // After unread is cleared and the read tag is set to 0, findConversation with 0 returns
        // the conversation with no unread.
        assertEquals(0, dao.findConversation("200000002", 0).getUnReadCount());
    }

    @Test
    public void mergedForwardRecordRoundTripsThroughMessageContent() {
        ArrayList<MsgBean> inner = new ArrayList<>(Arrays.asList(save("200000002", "x", 1)));
        // Wraps one saved message in a merge-forward record for another conversation.
        // upsertMessage stores it, and the stored bytes parse back to the same title and inner
        // client sequence.
        MsgBean record = MsgBean.obtainForwardMessage("300000003", 0, MergeForwardMessage.obtain(0, "Chat", inner));
        db.upsertMessage(record);
        MergeForwardMessage read = MergeForwardMessage.from(
                db.getMessageDao().queryMessage("300000003", record.getClientSeq()).getContentByte());
        assertEquals("Chat", read.getTitle());
        assertEquals(inner.get(0).getClientSeq(), read.getMsgBeans().get(0).getClientSeq());
        // obtainForwardMessage sets the merge-forward type on the record itself.
        assertEquals(MsgBean.TYPE_MERGE_FORWARD, record.getMessageType());
    }
}
