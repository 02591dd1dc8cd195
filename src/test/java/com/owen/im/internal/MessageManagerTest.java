package com.owen.im.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.owen.im.OIM;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.handler.ImServerTestBase;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.connect.http.task.SendForwardTask;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SimpleConnectListener;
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
        // Only the OIM core reports status to the connect manager's listeners. The plain IMCore
        // must leave states empty, and OIM must report exactly one status of 1.
        boolean oim = core == OIM.getInstance().getCore();
        MessageManager mm = oim ? OIM.getInstance().getMessageManager() : new MessageManager(core, new GroupMemberManager(core));
        List<Integer> states = new ArrayList<>();
        // The listener is added before connect() so it catches the first status change.
        if (oim) OIM.getInstance().getConnectManager().addConnectListener(new SimpleConnectListener() {
            @Override public void onStatusChanged(int status) { states.add(status); }
        });
        core.connect(tcpUrl());
        await(() -> events.seen.contains("status:1"));
        assertEquals(oim ? Collections.singletonList(1) : Collections.emptyList(), states);
        return mm;
    }

    static MsgBean text(String to, int mode, String title) {
        // This builds a merge-forward message with no inner messages. The tests read its title
        // back as the message text.
        return MsgBean.obtainForwardMessage(to, mode, MergeForwardMessage.obtain(mode, title, new ArrayList<>()));
    }

    /** Records the send results for target; preprocessing hands the message on, as chats do. */
    void listen(MessageManager mm, String target) {
        mm.addSendListener(target, new SendMessageListener() {
            @Override public void onPreprocess(MsgBean m, PreprocessingCallback cb) { seen.add("pre"); cb.onPreprocessed(m); }
            // Records the send status and whether the server assigned a message id, e.g.
            // "ok:2:true".
            @Override public void onSendSuccess(MsgBean m) { seen.add("ok:" + m.getSendStatus() + ":" + !m.getsMsgId().isEmpty()); }
            @Override public void onSendFailed(MsgBean m, Throwable th) { seen.add("failed:" + m.getSendStatus()); }
        });
    }

    /** Sends title from alice to bob and waits until bob has it; returns alice's stored copy. */
    MsgBean sent(String title) throws Exception {
        MsgBean m = text(BOB, 0, title);
        alice.sendMessage(m);
        // Waits for both bob's copy and alice's server-assigned id, so callers can compare ids at
        // once.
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
        await(() -> alice.core.getConversationManager().getConversation(BOB) != null);
        assertEquals("Bob", alice.core.getConversationManager().getConversation(BOB).getName());
        assertTrue(bob.hasReceiveListener(ALICE));
        bob.releaseByTag(ALICE);
        assertFalse(bob.hasReceiveListener(ALICE));

        alice.sendMessage(text(DAVE, 0, "not a friend"));
        // DAVE is not bob, and the send to him fails with status -1.
        await(() -> seen.contains("failed:-1"));

        List<String> reads = new ArrayList<>();
        alice.setReadStatusChangedListener((from, target, type, sMsgId, off) -> reads.add(from + ":" + target + ":" + sMsgId));
        // Bob sends a read receipt for the message he received. On alice's side both the sender
        // and the target show as BOB, and her copy's read status becomes 1.
        bob.sendMessageNoCache(MsgBean.obtainUnReadMessages(ALICE, false, "[\"" + in.getsMsgId() + "\"]"));
        await(() -> reads.size() == 1);
        assertEquals(BOB + ":" + BOB + ":" + in.getsMsgId(), reads.get(0));
        assertEquals(1, alice.getMessageById(BOB, mine.getClientSeq()).getReadStatus());
        // Each message went through preprocessing and got a result exactly once.
        assertEquals(Arrays.asList("pre", "ok:2:true", "pre", "failed:-1"), seen); // each sent once
    }

    @Test
    public void searchWithdrawDeleteHistoryAndClear() throws Exception {
        MsgBean first = sent("first note"), second = sent("second note");
        List<List<MsgBean>> found = new ArrayList<>();
        // The search ignores case: "NOTE" finds both notes, newest first.
        alice.searchMessagesByKeywordPaged(BOB, "NOTE", 0, 0, Collections.emptySet(), found::add);
        // Page 1 with size 1, limited to alice as sender, gives the older note only.
        alice.searchMessagesByKeywordPaged(BOB, "note", 1, 1, Set.of(ALICE), found::add);
        // Bob sent no notes, so a search limited to his messages is empty.
        alice.searchMessagesByKeywordPaged(BOB, "note", 0, 0, Set.of(BOB), found::add);
        alice.searchMessages(BOB, Collections.emptySet(), found::add);
        await(() -> found.size() == 4);
        assertEquals(Arrays.asList(second.getsMsgId(), first.getsMsgId()), ids(found.get(0)));
        assertEquals(Collections.singletonList(first.getsMsgId()), ids(found.get(1)));
        assertTrue(found.get(2).isEmpty() && found.get(3).isEmpty());

        MsgBean bobsSecond = bob.getMessageById(ALICE, second.getClientSeq());
        // Alice may withdraw her own message; bob withdrawing alice's message fails, while
        // deleting his local copy succeeds.
        alice.withdrawMessage(first, (seq, ok) -> seen.add(seq + ok));
        bob.withdrawMessage(bobsSecond, (seq, ok) -> seen.add(seq + ok));
        bob.deleteMessages(Collections.singletonList(bobsSecond), false, (list, ok) -> seen.add("deleted:" + list.size() + ok));
        await(() -> seen.size() == 3);
        // The three results must arrive in the order the calls were made.
        assertEquals(Arrays.asList(first.getClientSeq() + true, second.getClientSeq() + false, "deleted:1true"), seen);
        assertEquals(MsgBean.TYPE_WITHDRAWN, alice.getMessageById(BOB, first.getClientSeq()).getMessageType());
        assertEquals(1, bob.getMessageById(ALICE, second.getClientSeq()).getIsDelete());

        List<String> history = new ArrayList<>();
        OIMCenter.getInstance().addHistoryMessageCallback(BOB, new HistoryMessageCallback() {
            @Override public void onLoadStart() { history.add("start"); }
            @Override public void onMessagesLoaded(List<MsgBean> list, int count) { history.add(ids(list) + ":" + count); }
            @Override public void onHistoryLoaded(List<MsgBean> list, boolean reset) { history.add((reset ? "reset" : "older") + ids(list)); }
        });
        // The withdrawn first note is left out of the reloaded history, and onMessagesLoaded is
        // not called here.
        alice.loadChatHistory(BOB, true, true, null, 0, 0);
        await(() -> history.size() == 2);
        assertEquals(Arrays.asList("start", "reset[" + second.getsMsgId() + "]"), history);
        assertTrue(alice.deleteMessagesBefore(BOB, Long.MAX_VALUE));
        List<MsgBean> local = new ArrayList<>();
        alice.loadLocalChatHistory(BOB, true, 0, (list, more, head) -> local.addAll(list));
        await(() -> !local.isEmpty());
        assertEquals(Collections.singletonList(second.getsMsgId()), ids(local));

        alice.clearMessages(BOB, 0, ok -> seen.add("cleared" + ok));
        await(() -> seen.contains("clearedtrue"));
        assertNull(alice.getMessageById(BOB, second.getClientSeq()));
        alice.loadChatHistory(BOB, true, true, null, 0, 0);
        await(() -> history.size() == 4);
        // After clearing, a reload resets the view with an empty list.
        assertEquals("reset[]", history.get(3));
    }

    static List<String> ids(List<MsgBean> list) {
        List<String> ids = new ArrayList<>();
        for (MsgBean m : list) ids.add(m.getsMsgId());
        return ids;
    }

    @Test
    public void forwardAndMergedLookup() throws Exception {
        List<MsgBean> received = new ArrayList<>();
        bob.addReceiveListener(ALICE, (m, target) -> received.add(m));
        MsgBean leaf = text(BOB, 0, "leaf");
        ArrayList<MsgBean> leaves = new ArrayList<>(Collections.singletonList(leaf));
        MsgBean nested = MsgBean.obtainForwardMessage(BOB, 0, MergeForwardMessage.obtain(0, "nested", leaves));
        ArrayList<SendForwardTask.ForwardInfo> targets = new ArrayList<>(Arrays.asList(
                new SendForwardTask.ForwardInfo(BOB, false), new SendForwardTask.ForwardInfo(DAVE, false)));
        // Forwarding to BOB and DAVE gives one callback: it reports failure with code 41002 and
        // DAVE's id as data.
        alice.forwardMessages(new ArrayList<>(Collections.singletonList(nested)), targets, false, "record",
                (ok, code, data) -> seen.add(ok + ":" + code + ":" + data));
        // Forwarding to a group target reaches bob with the group id and message mode 1.
        alice.forwardMessages(leaves, new ArrayList<>(Collections.singletonList(new SendForwardTask.ForwardInfo(GROUP, true))),
                true, "", (ok, code, data) -> seen.add(ok + ":" + code));
        await(() -> seen.size() == 2 && received.size() == 2);
        assertEquals(Arrays.asList("false:41002:" + DAVE, "true:0"), seen);
        MsgBean record = received.get(0);
        assertEquals(MsgBean.TYPE_MERGE_FORWARD, record.getMessageType());
        assertEquals(GROUP, received.get(1).getTargetId());
        assertEquals(1, received.get(1).getMessage_mode());
        assertNotNull(alice.getMessageById(BOB, record.getClientSeq()));
        // Level 1 with no inner id gives the outer record, titled after the forward call.
        assertEquals("record", bob.getMergeForwardMessage(ALICE, record.getClientSeq(), null, 1).getTitle());
        // Level 2 with the nested message's id gives its content, whose first inner message is the
        // leaf.
        MergeForwardMessage inner = bob.getMergeForwardMessage(ALICE, record.getClientSeq(), nested.getClientSeq(), 2);
        assertEquals(leaf.getClientSeq(), inner.getMsgBeans().get(0).getClientSeq());
        // The leaf has no merged content, so the lookup gives null.
        assertNull(bob.getMergeForwardMessage(ALICE, record.getClientSeq(), leaf.getClientSeq(), 2));
    }

    @Test
    public void cacheWithoutSendingAndLocalEdits() throws Exception {
        java.io.File file = java.io.File.createTempFile("photo", ".txt");
        java.nio.file.Files.writeString(file.toPath(), "bytes");
        // The content's localPath points at the temp file; after caching, the file's bytes can be
        // read back from getFilePath.
        MsgBean media = MsgBean.obtainReceived(BOB, "seq-file", "", null, 0, 5, "{\"localPath\":\"" + file.getPath() + "\"}", 2000);
        MsgBean draft = text(BOB, 0, "draft");
        alice.cacheMessage(media);
        alice.cacheMessage(draft);
        await(() -> alice.getMessageById(BOB, draft.getClientSeq()) != null);
        assertEquals("bytes", java.nio.file.Files.readString(java.nio.file.Paths.get(alice.getFilePath(BOB, "seq-file", file.getName(), true))));
        assertEquals(ALICE, alice.getMessageById(BOB, draft.getClientSeq()).getFromUid());
        // A cached message is never sent: it has no server id, and the server holds nothing for
        // BOB.
        assertEquals("", alice.getMessageById(BOB, draft.getClientSeq()).getsMsgId());
        assertEquals(0, server.undelivered(BOB));

        // The unknown "none" is skipped, and the result does not follow the request order:
        // seq-file (time 2000) comes before the draft.
        assertEquals(Arrays.asList("seq-file", draft.getClientSeq()), seqs(alice.getMessages(BOB, Arrays.asList(draft.getClientSeq(), "none", "seq-file"))));
        assertEquals(Arrays.asList("seq-file", draft.getClientSeq()), seqs(alice.getMessagesAround(BOB, "seq-file", 2000)));
        alice.updateFilePath(BOB, "seq-file", "/saved/photo");
        alice.updateReadStatus(BOB, draft.getClientSeq(), 1);
        alice.updateLocalMessage(BOB, draft.getClientSeq(), 1);
        await(() -> alice.getMessageById(BOB, draft.getClientSeq()).getReadStatus() == 1);
        assertTrue(alice.getMessageById(BOB, "seq-file").getContent().contains("\"localPath\":\"/saved/photo\""));
        assertEquals(Collections.singletonList("seq-file"), seqs(alice.loadMessages(BOB, "up", Long.MAX_VALUE)));
        assertFalse(alice.hasMessage(BOB, 2000));
        alice.deleteMessagesBySenders(BOB, new String[]{ALICE});
        // Deleting by sender ALICE removes both the draft and the message built as received.
        await(() -> alice.getMessageById(BOB, draft.getClientSeq()) == null);
        assertNull(alice.getMessageById(BOB, "seq-file"));
    }

    static List<String> seqs(List<MsgBean> list) {
        List<String> seqs = new ArrayList<>();
        for (MsgBean m : list) seqs.add(m.getClientSeq());
        return seqs;
    }

    @Test
    public void groupEventsReachTheirListeners() throws Exception {
        List<String> removed = new ArrayList<>();
        bob.setDeleteGroupMemberListener(uids -> removed.addAll(Arrays.asList(uids)));
        alice.setGroupStatusChangedListener(new com.owen.im.internal.listener.GroupStatusChangedListener() {
            @Override public void onGroupRemoved(String groupId, boolean cleared) { seen.add(groupId + cleared); }
            @Override public void onGroupInfoChanged(GroupEntity g) { }
        });
        // Alice clearing the group makes bob's member listener report ALICE as removed, while bob
        // stays a member.
        alice.clearConversation(GROUP, true);
        await(() -> removed.size() == 1 && bob.groupMemberManager.getMember(GROUP, BOB) != null);
        assertEquals(Collections.singletonList(ALICE), removed);
        assertEquals(Collections.singletonList(GROUP + true), seen);
        assertNull(bob.groupMemberManager.getMember(GROUP, ALICE));
        alice.groupMemberManager.getMembers(GROUP, new com.owen.im.callback.interfaces.GroupGetMemberListener() {
            @Override public void onSuccess(List<GroupMember> list) { seen.add("members" + list.size()); }
            @Override public void onFail(int code, String msg) { seen.add("fail" + code); }
        });
        await(() -> seen.size() == 2);
        // Alice is no longer in the group, so her member lookup fails with 41003.
        assertEquals("fail41003", seen.get(1));
        SimpleGroupGetInfoListener info = new SimpleGroupGetInfoListener() {
            @Override public void onSuccess(GroupEntity g) { seen.add(g.getGroupName() + g.getMemberCount()); }
            @Override public void onUnavailable(GroupEntity g, int type) { seen.add("unavailable" + type); }
        };
        OIM.getInstance().getGroupManager().getGroupInfo(GROUP, info);
        new GroupManager(bob.core).getGroupInfo(GROUP, info);
        await(() -> seen.size() == 4);
        // The two lookups finish in either order, so the results are compared as a set.
        assertEquals(Set.of("unavailable-4", "Project team2"), Set.copyOf(seen.subList(2, 4)));
        alice.eventCallback.onGroupChanged(new GroupEntity());
        // The listener is cleared after the change is posted, so delivery must cope with no
        // listener.
        alice.setGroupStatusChangedListener(null);
        await(() -> true); // the posted change finds no listener
    }

    @Test
    public void conversationsDraftsAndMediaHistory() throws Exception {
        MsgBean image = MsgBean.obtainReceived(BOB, MsgBean.getFpMsgId(), "", null, 0, 1, "{}", System.currentTimeMillis());
        alice.sendMessage(image);
        sent("text");
        ConversationManager conversations = bob.core.getConversationManager();
        List<List<?>> results = new ArrayList<>();
        conversations.loadConversations(true, 50, (code, list) -> results.add(list));
        new ChatManager(bob.core).getMediaHistory(ALICE, 1, Collections.emptySet(), results::add);
        OIM.getInstance().getChatManager().getMediaHistory(BOB, 2, Collections.emptySet(), results::add);
        await(() -> results.size() == 3);
        // The image and the text both count as unread for bob.
        assertEquals(2, ((ConversationEntity) results.get(0).get(0)).getUnReadCount());
        assertEquals(image.getClientSeq(), ((MsgBean) results.get(1).get(0)).getClientSeq());
        // Media type 1 finds only the image; type 2 finds nothing.
        assertEquals(1, results.get(1).size());
        assertTrue(results.get(2).isEmpty());
        conversations.updateUnreadCount(conversations.getConversation(ALICE), 0, true);
        conversations.loadConversations(true, 50, (code, list) -> results.add(list));
        await(() -> results.size() == 4);
        // With its unread count set to 0, the conversation no longer shows up in this load.
        assertTrue(results.get(3).isEmpty());
        sent("again");
        await(() -> conversations.getConversation(ALICE).getUnReadCount() > 0);
        bob.eventCallback.onAllConversationsRead();
        // Marking all conversations read takes effect at once, with no await.
        assertEquals(0, conversations.getConversation(ALICE).getUnReadCount());
        conversations.saveDraft(ALICE, "later", null);
        assertEquals("later", TextMsgContent.from(conversations.getDraft(ALICE)).getContent());
        // A conversation with no draft gives an empty string, not null.
        assertEquals("", conversations.getDraft(GROUP));
    }
}
