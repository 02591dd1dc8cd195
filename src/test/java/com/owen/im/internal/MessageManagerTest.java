package com.owen.im.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.handler.ImServerTestBase;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.http.task.SendForwardTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.model.message.MergeForwardMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The message jobs of two signed-in users (alice through OIM, bob) over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest extends ImServerTestBase {
    static final String ALICE = "100000001", BOB = "100000002", DAVE = "100000004", GROUP = "800001";
    MessageManager alice, bob;
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void signIn() throws Exception {
        startServer(SEED, 0);
        alice = connected(OIM.init().getCore(), "alice");
        assertTrue(alice == OIM.getInstance().getMessageManager());
        bob = connected(new IMCore(), "bob");
    }

    MessageManager connected(IMCore core, String account) throws Exception {
        Events events = new Events();
        signedIn(core, account, events);
        MessageManager mm = core == OIM.getInstance().getCore() ? OIM.getInstance().getMessageManager()
                : new MessageManager(core, new GroupMemberManager(core));
        core.connect(tcpUrl());
        await(() -> events.seen.contains("status:1"));
        return mm;
    }

    static MsgBean text(String to, int mode, String title) {
        return MsgBean.obtainForwardMessage(to, mode, MergeForwardMessage.obtain(mode, title, new ArrayList<>()));
    }

    /** Records the send results for target; preprocessing hands the message on, as chats do. */
    void listen(MessageManager mm, String target) {
        mm.addSendListener(target, new SendMessageListener() {
            @Override public void onPreprocess(MsgBean m, PreprocessingCallback cb) { seen.add("pre"); cb.onPreprocessed(m); }
            @Override public void onSendSuccess(MsgBean m) { seen.add("ok:" + m.getSendStatus() + ":" + !m.getsMsgId().isEmpty()); }
            @Override public void onSendFailed(MsgBean m, Throwable th) { seen.add("failed:" + m.getSendStatus()); }
        });
    }

    /** Sends title from alice to bob and waits until bob has it; returns alice's stored copy. */
    MsgBean sent(String title) throws Exception {
        MsgBean m = text(BOB, 0, title);
        alice.sendMessage(m);
        await(() -> bob.getMessageById(ALICE, m.getClientSeq()) != null && !alice.getMessageById(BOB, m.getClientSeq()).getsMsgId().isEmpty());
        return alice.getMessageById(BOB, m.getClientSeq());
    }

    @Test
    public void sendReceiveFailAndReadStatus() throws Exception {
        listen(alice, BOB);
        listen(alice, DAVE);
        List<MsgBean> received = new ArrayList<>();
        MessageReceiveListener l = (m, target) -> received.add(m);
        bob.addReceiveListener(ALICE, l);
        MsgBean mine = sent("hello bob");
        await(() -> seen.contains("ok:2:true") && received.size() == 1);
        assertEquals(Arrays.asList("pre", "ok:2:true"), seen);
        MsgBean in = received.get(0);
        assertEquals(ALICE, in.getTargetId());
        assertEquals(mine.getsMsgId(), in.getsMsgId());
        assertEquals("hello bob", MergeForwardMessage.from(in.getContentByte()).getTitle());
        assertEquals(1, bob.core.getConversationManager().getConversation(ALICE).getUnReadCount());
        await(() -> "Bob".equals(alice.core.getConversationManager().getConversation(BOB).getName()));
        assertTrue(bob.hasReceiveListener(ALICE));

        alice.sendMessage(text(DAVE, 0, "not a friend"));
        await(() -> seen.contains("failed:-1"));

        List<String> reads = new ArrayList<>();
        alice.setReadStatusChangedListener((from, target, type, sMsgId, off) -> reads.add(from + ":" + target + ":" + sMsgId));
        bob.sendMessageNoCache(MsgBean.obtainUnReadMessages(ALICE, false, "[\"" + in.getsMsgId() + "\"]"));
        await(() -> reads.size() == 1);
        assertEquals(BOB + ":" + BOB + ":" + in.getsMsgId(), reads.get(0));
        assertEquals(1, alice.getMessageById(BOB, mine.getClientSeq()).getReadStatus());
        assertEquals(1, received.size());
    }
}
