/*
 * Exercises the group chat screen for the seeded group: each test signs one account into the app
 * and opens the chat. The other members act through separate IMCore sessions that call the
 * server's HTTP API, or connect over TCP when a message must travel the IM connection. Server
 * state is changed directly through reflection on its private fields. Outcomes are read from the
 * screen's message list, views, toasts and started intents. Boot config is written to SPUtils
 * before the chat opens, and some tests later overwrite it to change the recall rules.
 */
package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.activity.SingleChatActivityTest.b;
import static com.melvavel.im.chat.activity.SingleChatActivityTest.clickText;
import static com.melvavel.im.chat.activity.SingleChatActivityTest.findText;
import static com.melvavel.im.chat.activity.SingleChatActivityTest.longPress;
import static com.melvavel.im.chat.activity.SingleChatActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dradario.network.util.ServerConfig;
import com.google.gson.JsonParser;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.imsdk.contact.activity.ContactRemoveActivity;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.model.GroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The group chat of alice (owner), carol (admin) and bob (member) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest extends ScreenTestBase {
    /**
     * These are the raw uids of the seeded accounts and the group id; request bodies and intent
     * extras use these, while screen text uses display names.
     */
    static final String ALICE = "100000001", BOB = "100000002", CAROL = "100000003", ERIN = "100000005", GROUP = "800001";

    /** Signs account in (boot config: call details shown, recall window 1 s) and opens the group chat. */
    GroupChatActivity open(String account, String extraConfig) throws Exception {
        signIn(account);
        connect();
        // SPUtils keeps its preferences across tests: an earlier test's send is not this one's.
        SPUtils.getInstance().remove("send_time_" + GROUP);
        // extraConfig is spliced in right before the closing braces, so a non-empty value must
        // begin with a comma; every caller here passes an empty string.
        SPUtils.getInstance().put("bootInfo", "{\"configInfo\":{\"messageRecallTimeMilli\":1000,\"enableAudioAndVideoCalls\":1,"
                + "\"video_source_config\":\"1\"" + extraConfig + "}}");
        // A bare activity serves only as the caller: start records the intent on it, and launch
        // builds the chat from that intent.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        GroupChatActivity.start(app, GROUP, "Project team", "");
        GroupChatActivity chat = launch(GroupChatActivity.class, shadowOf(app).getNextStartedActivity());
        // The title is the group name followed by the member count, so "(3)" shows that the group
        // and its three members have loaded.
        await(() -> b(chat).tvNickname.getText().toString().startsWith("Project team(3)"));
        return chat;
    }

    /** Another member, signed in over HTTP only (a second IM client would share the app's store in this one process). */
    IMCore other(String account) throws Exception {
        return signedIn(new IMCore(), account, new Events());
    }

    /** Bob sends alice's card to the group. */
    void cardFromBob() throws Exception {
        // Recommending with a group target puts alice's card into the group as a message from bob;
        // callers then wait for it to arrive as one list entry.
        post(other("bob"), "/api/contact/recommend", "{\"recommendId\":\"" + ALICE + "\",\"targets\":[{\"peerUid\":\"" + GROUP + "\",\"isGroup\":true}]}");
    }

    /** A call to the server's API as another client; its answer. */
    static String post(IMCore as, String path, String json) throws Exception {
        // The other client's token goes in the token header. Try-with-resources closes the
        // response, and any status other than 200 fails the test before the body is read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.apiUrl() + path)
                .header("token", as.getToken()).post(RequestBody.create(json, MediaType.get("application/json"))).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is posted to the main looper, and idling runs it before the
        // caller checks any results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity activity, String text) {
        // Searches the activity's decor view tree for any view showing the given text.
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void openLoadsGroupAndOpensAtOneMessage() throws Exception {
        GroupChatActivity chat = open("bob", "");
        assertEquals(View.GONE, b(chat).ivChatSchedule.getVisibility());
        assertEquals("Stand-up at nine", b(chat).tvGroupNotice.getText().toString());
        send(chat, "look here");
        // Status 2 is awaited as the sent state; the message that reaches it becomes the jump
        // target below.
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        MessageModel target = chat.messageList.get(0);

        // Opening at a message starts a second chat screen in jump mode.
        GroupChatActivity.startWithPosition(chat, GROUP, "Project team", "", target);
        GroupChatActivity at = launch(GroupChatActivity.class, shadowOf(chat).getNextStartedActivity());
        // The first history answer locates the message 800 ms later and ends the jump mode.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Jump mode is over once comeInWithPosition is false. The target sits at index 0 because
        // it is the only message, and a highlightPosition of -1 means no row is highlighted any
        // more.
        await(() -> !at.comeInWithPosition && at.adapter.indexOfMessage(target) == 0 && at.adapter.highlightPosition == -1);
    }

    @Test
    public void unavailableGroupOnReconnectAndOpen() throws Exception {
        GroupChatActivity chat = open("bob", "");
        // The group is marked disabled on the server and the connect-ready callback is replayed,
        // so the screen reloads the group and shows the disabled text.
        server.groupChat.disabledGroups.add(GROUP);
        chat.onSecureConnectReady();
        await(() -> shows(chat, "This group has been disabled"));
        server.groupChat.disabledGroups.clear();
        Map<String, ?> groups = ReflectionHelpers.getField(server, "groups");
        // Bob is removed from the server's member list through reflection, and the next reload
        // closes his chat.
        ReflectionHelpers.<List<String>>getField(groups.get(GROUP), "members").remove(BOB);
        chat.onSecureConnectReady();
        await(chat::isFinishing);
        // With the group gone from the server, a freshly opened chat shows the deleted text
        // instead.
        groups.remove(GROUP);
        GroupChatActivity.start(chat, GROUP, "Project team", "");
        GroupChatActivity deleted = launch(GroupChatActivity.class, shadowOf(chat).getNextStartedActivity());
        await(() -> shows(deleted, "This group has been deleted"));
    }

    @Test
    public void memberSendRateLimit() throws Exception {
        GroupChatActivity chat = open("bob", "");
        // open cleared the stored send time for this group, so this first send is not limited by
        // an earlier test.
        send(chat, "one");
        Thread.sleep(1100);
        send(chat, "two");
        // The second send, 1.1 s after the first, is refused with a toast and never joins the
        // list.
        assertEquals("You are sending too fast", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2000);
        send(chat, "three");
        // After another 2 s the third send goes through, so the list holds "one" and "three"; the
        // limit therefore lasts longer than 1.1 s and at most 3.1 s.
        await(() -> chat.messageList.size() == 2);
    }

    @Test
    public void settingsClearHistory() throws Exception {
        GroupChatActivity chat = open("alice", "");
        send(chat, "old");
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        b(chat).ivChatSetting.performClick();
        // The settings screen is started for a result, so its intent sits in the shadow's
        // for-result queue.
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupChatSettingActivity screen = launch(GroupChatSettingActivity.class, settings);
        screen.findViewById(R.id.group_delete_history_tv).performClick();
        await(screen::isFinishing);
        // Robolectric does not pass results between activities by itself, so the settings screen's
        // result is handed back to the chat, which then empties its list.
        shadowOf(chat).receiveResult(settings, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        await(() -> chat.messageList.isEmpty());
    }

    @Test
    public void atPickerListsMembers() throws Exception {
        GroupChatActivity chat = open("bob", "");
        chat.showAtPicker();
        // Members arrive asynchronously, so the test waits for Carol's entry; the All entry is
        // listed alongside the members.
        await(() -> shows(chat, "Carol"));
        assertTrue(shows(chat, "All"));
        clickText(chat, "Carol");
        assertTrue(b(chat).chatBottomBar.getInput().getText().toString().contains("Carol"));

        // The draft, with its mention, is back when the chat opens again.
        b(chat).chatBottomBar.getInput().getText().insert(0, "draft for ");
        b(chat).chatBottomBar.getInput().append("tomorrow");
        chat.finish();
        GroupChatActivity.start(chat, GROUP, "Project team", "");
        GroupChatActivity again = launch(GroupChatActivity.class, shadowOf(chat).getNextStartedActivity());
        // Picking Carol inserted "@Carol " with a trailing space, so the restored draft reads as
        // one sentence, and the mention's id comes back with it.
        assertEquals("draft for @Carol tomorrow", b(again).chatBottomBar.getInput().getText().toString());
        assertEquals(CAROL, b(again).chatBottomBar.getAtInfo().get(0).get("id"));
        // Emptying the input before finishing leaves no draft for later openings of this chat.
        b(again).chatBottomBar.getInput().setText("");
        again.finish();
    }

    @Test
    public void ownMessageIsTheSendersAndRecalled() throws Exception {
        GroupChatActivity chat = open("alice", "");
        send(chat, "Agenda item one");
        await(() -> chat.messageList.size() == 1 && chat.messageList.get(0).getMsgStatus() == 2);
        MessageModel mine = chat.messageList.get(0);
        assertTrue(mine.isMeSend());
        // The stored message, looked up by group and client sequence, keeps alice's uid as its
        // sender.
        assertEquals(ALICE, OIM.getInstance().getMessageManager().getMessageById(GROUP, mine.getClientSeq()).getFromUid());
        longPress(chat, 0);
        // The recall goes through the long-press menu and a confirmation, within the 1 s window
        // set in open.
        clickText(chat, "Recall");
        clickText(chat, "OK");
        await(() -> chat.messageList.isEmpty());
    }

    @Test
    public void receivedMessagesNameTheSender() throws Exception {
        GroupChatActivity chat = open("alice", "");
        Events events = new Events();
        IMCore bob = other("bob");
        bob.setConnectListener(events);
        // Unlike other(), bob also connects over TCP so that his message travels the IM
        // connection; status:1 is awaited before he sends.
        bob.connect(tcpUrl());
        await(() -> events.seen.contains("status:1"));
        // The message is built as a received group message with a fresh message id and a JSON text
        // body, then sent through a separate MessageManager bound to bob's core.
        MsgBean m = MsgBean.obtainReceived(GROUP, MsgBean.getFpMsgId(), "", null, 1, 0, "{\"content\":\"hi team\"}", System.currentTimeMillis());
        new MessageManager(bob, new GroupMemberManager(bob)).sendMessage(m);
        await(() -> chat.messageList.size() == 1);
        assertNotNull(findText(b(chat).rvMsgData, "Bob"));
        // So does the history, when the chat opens again.
        GroupChatActivity.start(chat, GROUP, "Project team", "");
        GroupChatActivity again = launch(GroupChatActivity.class, shadowOf(chat).getNextStartedActivity());
        await(() -> again.messageList.size() == 1);
        // History reloaded from the store carries the sender's nickname too.
        assertEquals("Bob", again.messageList.get(0).getSenderNickName());
    }

    @Test
    public void avatarMenuMutesForeverAndClearsMessages() throws Exception {
        GroupChatActivity chat = open("alice", "");
        cardFromBob();
        await(() -> chat.messageList.size() == 1);
        chat.showAtPicker();
        // Opening the @ picker loads the member list, and bob's member record is awaited before
        // the avatar menu is used on him.
        await(() -> OIM.getInstance().getGroupMemberManager().getMember(GROUP, BOB) != null);
        chat.onAvatarLongPress(b(chat).rvMsgData, chat.messageList.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar menu offers to mention bob by name.
        assertTrue(shows(chat, "@Bob"));
        clickText(chat, "Mute forever");
        // Mute forever asks for confirmation, and the toast shows that the server accepted it.
        confirm();
        await(() -> "Operation successful".equals(ShadowToast.getTextOfLatestToast()));

        chat.onAvatarLongPress(b(chat).rvMsgData, chat.messageList.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Clear messages also asks for confirmation, then removes bob's card from the list.
        clickText(chat, "Clear messages");
        confirm();
        await(() -> chat.messageList.isEmpty());
    }

    @Test
    public void senderAndCardTapsOpenContactDetail() throws Exception {
        startServer(SEED, 0);
        Map<String, ?> users = ReflectionHelpers.getField(server, "usersByUid");
        // Bob's roleId is set to 1 directly in the server's user map before alice signs in.
        ReflectionHelpers.setField(users.get(BOB), "roleId", 1);
        GroupChatActivity chat = open("alice", "");
        cardFromBob();
        await(() -> chat.messageList.size() == 1);
        BaseMessageHolder card = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(0);
        assertEquals("Bob", card.tvName.getText().toString());
        chat.showAtPicker();
        await(() -> OIM.getInstance().getGroupMemberManager().getMember(GROUP, BOB) != null);
        // A sender tap opens contact details for a result, carrying both the sender's uid and the
        // group id.
        chat.onSenderClick(chat.messageList.get(0));
        Intent detail = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(BOB, detail.getStringExtra("userId"));
        assertEquals(GROUP, detail.getStringExtra("groupId"));
        // Tapping the card's content is expected to open details for bob as well.
        card.flContent.performClick();
        assertEquals(BOB, shadowOf(chat).getNextStartedActivityForResult().intent.getStringExtra("userId"));
    }

    @Test
    public void noticeBarAndNoticeMessages() throws Exception {
        GroupChatActivity chat = open("bob", "");
        b(chat).areaGroupNotice.performClick();
        // The notice bar opens the notice screen, passing the group id as chatId.
        assertEquals(GROUP, shadowOf(chat).getNextStartedActivity().getStringExtra("chatId"));
        b(chat).btGroupNoticeClose.performClick();
        assertEquals(View.GONE, b(chat).areaGroupNotice.getVisibility());
        GroupEntity group = ReflectionHelpers.getField(chat, "groupEntity");
        String noticeId = group.getGroupNotice().getNoticeId();
        // Closing the bar marks the notice read, and readStatus 1 is awaited on the same entity
        // object.
        await(() -> group.getGroupNotice().getReadStatus() == 1);
        chat.onSecureConnectReady();
        // A reconnect replaces groupEntity with a new object, and the bar stays hidden because the
        // notice is already read.
        await(() -> ReflectionHelpers.getField(chat, "groupEntity") != group);
        assertEquals(View.GONE, b(chat).areaGroupNotice.getVisibility());

        // Message type 16 with a noticeId in its JSON content opens the notice details once the
        // notice has been looked up.
        chat.onCustomMessageClick(new MessageModel(GROUP, "n1", 16, "{\"noticeId\":\"" + noticeId + "\"}"));
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupNoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A notice changed there refreshes the group.
        GroupEntity shown = ReflectionHelpers.getField(chat, "groupEntity");
        // An OK result from the details screen makes the chat fetch the group again, which yields
        // a new groupEntity.
        shadowOf(chat).receiveResult(details, Activity.RESULT_OK, null);
        await(() -> ReflectionHelpers.getField(chat, "groupEntity") != shown);
        // An id the server does not know ends in a toast instead of a new screen.
        chat.onCustomMessageClick(new MessageModel(GROUP, "n2", 16, "{\"noticeId\":\"gone\"}"));
        await(() -> "This notice was deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startAndJoinGroupCall() throws Exception {
        GroupChatActivity chat = open("bob", "");
        chat.findViewById(R.id.bottom_menu_video_iv).performClick();
        // The video button starts the call setup screen with the group id and the video flag set.
        Intent start = shadowOf(chat).getNextStartedActivity();
        assertEquals(GROUP, start.getStringExtra("mChatId"));
        assertTrue(start.getBooleanExtra("isGroupCallVideo", false));
        ContactRemoveActivity call = launch(ContactRemoveActivity.class, start);
        clickText(call, "Start the call");
        await(call::isFinishing);
        assertTrue(CallAbilityManager.getInstance().isCalling());
        // While this client is in its own call, the join panel stays hidden.
        assertEquals(View.GONE, b(chat).areaCallPanel.getVisibility());

        // Clearing callChatId lets the last assertion show that joining sets it back to the group.
        ReflectionHelpers.setField(CallAbilityManager.getInstance(), "callChatId", null);
        post(other("alice"), "/api/group/call/start", "{\"groupId\":\"" + GROUP + "\",\"video\":false}");
        await(() -> b(chat).areaCallPanel.getVisibility() == View.VISIBLE);
        TextView header = b(chat).areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content);
        // Alice's voice call, with one participant, appears in the panel header.
        assertEquals("Voice call: 1 people", header.getText().toString());
        chat.findViewById(R.id.bottom_menu_voice_iv).performClick();
        // A second call cannot be started while the group already has one.
        assertEquals("This group already has a call", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.bt_call_content_join).performClick();
        assertEquals(GROUP, CallAbilityManager.getInstance().getCallChatId());
    }

    @Test
    public void muteStateAndCountdown() throws Exception {
        startServer(SEED, 0);
        // The group is muted on the server before the chat opens, so the tip appears on first
        // load.
        server.groupChat.mutedGroups.add(GROUP);
        GroupChatActivity chat = open("bob", "");
        TextView tip = chat.findViewById(R.id.tv_private_chat);
        await(() -> "All members are muted".equals(tip.getText().toString()));
        server.groupChat.mutedGroups.clear();

        IMCore alice = other("alice");
        // forbidType 1 with duration 2 mutes bob with a countdown starting "0:0" that runs out and
        // hides the tip; the later duration of -1 gives the plain text with no countdown.
        post(alice, "/api/group/member/forbid", "{\"groupId\":\"" + GROUP + "\",\"forbidType\":1,\"duration\":2,\"userIds\":[\"" + BOB + "\"]}");
        await(() -> tip.getText().toString().startsWith("You are muted for 0:0"));
        await(() -> tip.getVisibility() == View.GONE);
        post(alice, "/api/group/member/forbid", "{\"groupId\":\"" + GROUP + "\",\"forbidType\":1,\"duration\":-1,\"userIds\":[\"" + BOB + "\"]}");
        await(() -> "You are muted".equals(tip.getText().toString()) && tip.getVisibility() == View.VISIBLE);
    }

    @Test
    public void incomingGroupEvents() throws Exception {
        GroupChatActivity chat = open("bob", "");
        IMCore alice = other("alice");
        post(alice, "/api/group/name/modify", "{\"groupId\":\"" + GROUP + "\",\"groupName\":\"Launch team\"}");
        // Each group event is pushed to bob's open chat: the title follows the new name and, after
        // erin joins, a count of 4.
        await(() -> b(chat).tvNickname.getText().toString().startsWith("Launch team(3)"));
        IMCore erin = other("erin");
        post(erin, "/api/group/join", "{\"groupId\":\"" + GROUP + "\",\"postscript\":\"\"}");
        await(() -> b(chat).tvNickname.getText().toString().startsWith("Launch team(4)"));
        // The new member's broadcast row names her, her avatar opens her details, and the @ picker offers her.
        String label = JsonParser.parseString(post(erin, "/api/groupSend/label/create",
                "{\"userUidList\":[],\"groupUidList\":[\"" + GROUP + "\"]}")).getAsJsonObject().get("data").getAsString();
        // Erin broadcasts to a label covering the group; the content field is itself a JSON
        // string, hence the double escaping.
        post(erin, "/api/groupSend/message/send", "{\"labelId\":\"" + label + "\",\"msgType\":0,\"content\":\"{\\\"content\\\":\\\"Hi all\\\"}\"}");
        await(() -> shows(chat, "Hi all"));
        // The broadcast is the newest row, at the last adapter position.
        BaseMessageHolder row = (BaseMessageHolder) b(chat).rvMsgData.findViewHolderForAdapterPosition(chat.messageList.size() - 1);
        assertEquals("Erin", row.tvName.getText().toString());
        await(() -> OIM.getInstance().getGroupMemberManager().getMember(GROUP, ERIN) != null);
        row.ivAvatar.performClick();
        assertEquals(ERIN, shadowOf(chat).getNextStartedActivityForResult().intent.getStringExtra("userId"));
        chat.showAtPicker();
        await(() -> shows(chat, "Erin"));
        // Erin's deletion of the group conversation with type 1 is followed by the count dropping
        // back to 3.
        post(erin, "/api/conversation/delete", "{\"targetId\":\"" + GROUP + "\",\"type\":1}");
        await(() -> b(chat).tvNickname.getText().toString().startsWith("Launch team(3)"));
    }

    @Test
    public void recallRulesByRole() throws Exception {
        GroupChatActivity chat = open("alice", "");
        MessageModel fromBob = new MessageModel(GROUP, "r1", 0, "{}");
        // This message from bob was sent a minute ago, far outside the 1 s recall window set in
        // open.
        fromBob.setSender(BOB, "Bob", false, System.currentTimeMillis() - 60_000);
        assertFalse(chat.showRecallOption(fromBob, true));
        // Writing bootInfo replaces the whole config and drops the keys set in open, leaving only
        // the manager recall time.
        SPUtils.getInstance().put("bootInfo", "{\"configInfo\":{\"groupMangerMessageRecallTime\":1}}");
        // With that setting, alice is offered the recall when the second argument is true but not
        // when it is false.
        assertTrue(chat.showRecallOption(fromBob, true));
        assertFalse(chat.showRecallOption(fromBob, false));
    }

    @Test
    public void anAdminRecallsPlainMembersMessagesOnly() throws Exception {
        GroupChatActivity chat = open("carol", "");
        cardFromBob();
        post(other("alice"), "/api/contact/recommend", "{\"recommendId\":\"" + BOB + "\",\"targets\":[{\"peerUid\":\"" + GROUP + "\",\"isGroup\":true}]}");
        // The list holds bob's card at index 0 and alice's at index 1, in the order they were
        // posted.
        await(() -> chat.messageList.size() == 2);
        chat.withdrawMessage(chat.messageList.get(1));
        // Carol, as admin, cannot recall alice's card; the attempt ends with a failure toast.
        await(() -> "Recall failed".equals(ShadowToast.getTextOfLatestToast()));
        chat.withdrawMessage(chat.messageList.get(0));
        // Recalling bob's card succeeds and removes it from the list.
        await(() -> chat.messageList.size() == 1);
        SPUtils.getInstance().put("bootInfo", "{\"configInfo\":{\"groupMangerMessageRecallTime\":1}}");
        MessageModel fromBob = new MessageModel(GROUP, "r1", 0, "{}"), fromAlice = new MessageModel(GROUP, "r2", 0, "{}");
        fromBob.setSender(BOB, "Bob", false, System.currentTimeMillis() - 60_000);
        fromAlice.setSender(ALICE, "Alice", false, System.currentTimeMillis() - 60_000);
        // Role 2 marks alice's message as the owner's, so it gets no recall option while bob's
        // message does.
        fromAlice.setGroupMemberRole(2);
        assertTrue(chat.showRecallOption(fromBob, true));
        assertFalse(chat.showRecallOption(fromAlice, true));
    }
}
