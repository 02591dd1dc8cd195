/*
 * Drives the contact picker end to end under Robolectric. Alice signs in against the test server,
 * while bob and carol each run their own IM core and record every message reaching them from alice
 * into `got`. Each test launches the picker with an Intent built the way its starters build one,
 * waits for `loadCount` to reach 3, then taps rows, checkboxes and popup buttons. Sending is
 * asynchronous, so the tests then wait on `got` or on the activity finishing. Helpers build on one
 * another: fromBob stores a message, forwardOne and forwardSeveral wrap its client seq into
 * Intents, pick and confirm do the taps, and finished checks the closing toast.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.oss.SimpleUploadListener;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.db.DbManager;
import com.owen.im.OIM;
import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The contact picker run from its starters' Intents, signed in as alice beside bob and carol, who record what reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSelectActivityTest extends ScreenTestBase {
    /**
     * GROUP is the id that shows up as the target in records when a message goes to the single
     * group under the Groups root.
     */
    static final String ALICE = "100000001", BOB = "100000002", GROUP = "800001";
    /** "user:chat:type:content" of each message bob or carol received. */
    final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Each other user's MessageManager, keyed by name, so a test can send as bob or listen for
     * bob's group-member events.
     */
    final Map<String, MessageManager> users = new HashMap<>();

    /**
     * Order matters here. Alice connects first, and the wait until bob is in her contact table
     * makes sure the picker's friend list holds him. Only then are bob and carol signed in on
     * separate cores, each waited on until its Events has recorded "status:1" before any listener
     * is added.
     */
    void signInWithBobAndCarol() throws Exception {
        signIn("alice");
        connect();
        await(() -> DbManager.getInstance().getContactDao().getContact(BOB) != null);
        for (String other : Arrays.asList("bob", "carol")) {
            Events events = new Events();
            IMCore core = signedIn(new IMCore(), other, events);
            MessageManager mm = new MessageManager(core, new GroupMemberManager(core));
            core.connect(tcpUrl());
            await(() -> events.seen.contains("status:1"));
            // The target is the chat the message arrived in: alice's id for a private message and
            // GROUP for a group message, as the assertions below rely on.
            mm.addReceiveListener(ALICE, (m, target) -> got.add(other + ":" + target + ":" + m.getMessageType() + ":" + m.getContent()));
            users.put(other, mm);
        }
    }

    /** A text message from bob to alice, as alice's app stored it. */
    String fromBob(String text) throws Exception {
        // Built as a message already received in alice's chat with bob, under a fresh fp id. Bob's
        // manager sends it, and the wait holds until alice's manager can find it by client seq,
        // which is the value the picker later looks up.
        MsgBean m = MsgBean.obtainReceived(ALICE, MsgBean.getFpMsgId(), "", BOB, 0, 0, text, System.currentTimeMillis());
        users.get("bob").sendMessage(m);
        await(() -> OIM.getInstance().getMessageManager().getMessageById(BOB, m.getClientSeq()) != null);
        return m.getClientSeq();
    }

    ContactsSelectActivity open(Intent intent) throws Exception {
        ContactsSelectActivity activity = launch(ContactsSelectActivity.class, intent);
        // The tests treat three completed loads as the whole list being ready; touching rows
        // earlier could miss roots.
        await(() -> activity.loadCount == 3);
        return activity;
    }

    /**
     * The action extra chooses the picker's mode. The tests pass the codes as the starters do: 274
     * with msgFp, 275 with msgFpList, 276 with a card, 277 with a QR path.
     */
    static Intent picker(int action) {
        return new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class).putExtra("action", action);
    }

    Intent forwardOne(String text) throws Exception {
        return picker(274).putExtra("chatId", BOB).putExtra("msgFp", fromBob(text)).putExtra("isGroupMsg", false);
    }

    Intent forwardSeveral(boolean merge, String... texts) throws Exception {
        ArrayList<String> fps = new ArrayList<>();
        for (String text : texts) fps.add(fromBob(text));
        return picker(275).putExtra("chatId", BOB).putExtra("msgFpList", fps).putExtra("isGroupMsg", false).putExtra("isMergeMsg", merge);
    }

    /** The row of the list (laid out first) that shows text: a root title or a name; rows still animating out are passed over. */
    static View row(Activity activity, int list, String text) {
        RecyclerView view = activity.findViewById(list);
        // The RecyclerView is measured and laid out by hand at a fixed 1080x4000 so that rows get
        // bound. Doing this on every call also picks up rows added when a root was expanded.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Children with NO_POSITION are being removed and may still show the old text, so they
            // are skipped.
            if (view.getChildAdapterPosition(view.getChildAt(i)) == RecyclerView.NO_POSITION) continue;
            // Root rows show their title in tv_title and leaf rows show their name in tv_name, so
            // both places are checked.
            for (int id : new int[]{R.id.tv_title, R.id.tv_name}) {
                TextView label = view.getChildAt(i).findViewById(id);
                if (label != null && label.getText().toString().equals(text)) return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_right_tv)).getText().toString();
    }

    /** Picks the friend under the Friends root (opening it) and, when group, the whole Groups root. */
    static void pick(Activity activity, String friend, boolean group) {
        // Clicking the root row expands it; Carol's row only exists after this click.
        row(activity, R.id.rec_list, "Friends (2)").performClick();
        row(activity, R.id.rec_list, friend).performClick();
        // This taps the root's own checkbox instead of the row, which selects every group under it
        // rather than expanding it.
        if (group) row(activity, R.id.rec_list, "Groups (1)").findViewById(R.id.cb_select).performClick();
    }

    /** Taps Done, then the popup's button. */
    static void confirm(Activity activity, int button) {
        // header_right_tv is the Done button. The popup's button is looked up on the activity only
        // after Done has shown it.
        activity.findViewById(R.id.header_right_tv).performClick();
        activity.findViewById(button).performClick();
    }

    void finished(Activity activity, String toast) throws Exception {
        // The picker finishes from its send callback, so the test waits for that before reading
        // the latest toast.
        await(activity::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardOneMessageToAFriendAndTheGroup() throws Exception {
        signInWithBobAndCarol();
        ContactsSelectActivity picker = open(forwardOne("hello"));
        assertEquals("Forward to", ((TextView) picker.findViewById(R.id.header_title_tv)).getText().toString());
        pick(picker, "Carol", true);
        // The header counts selections: one friend plus one group gives 2.
        assertEquals("Done(2)", header(picker));
        confirm(picker, R.id.tv_confirm);
        finished(picker, "Forwarded");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Three records are expected: carol privately, and both carol and bob as members of the
        // group, even though bob was never picked.
        await(() -> got.size() == 3);
        assertTrue(got.containsAll(Arrays.asList("carol:" + ALICE + ":0:hello", "carol:" + GROUP + ":0:hello", "bob:" + GROUP + ":0:hello")));
    }

    @Test
    public void forwardSeveralOneByOne() throws Exception {
        signInWithBobAndCarol();
        ContactsSelectActivity picker = open(forwardSeveral(false, "one", "two"));
        pick(picker, "Carol", false);
        confirm(picker, R.id.tv_confirm);
        finished(picker, "Forwarded");
        // Without merge, each picked message arrives separately as a type 0 text.
        await(() -> got.size() == 2);
        assertTrue(got.containsAll(Arrays.asList("carol:" + ALICE + ":0:one", "carol:" + ALICE + ":0:two")));
    }

    @Test
    public void mergeForwardSendsOneRecord() throws Exception {
        signInWithBobAndCarol();
        ContactsSelectActivity picker = open(forwardSeveral(true, "one", "two"));
        pick(picker, "Carol", false);
        confirm(picker, R.id.tv_confirm);
        finished(picker, "Forwarded");
        // With merge on, carol gets a single record whose content is the JSON of a
        // MergeForwardMessage. It is titled after the chat's two people and holds both messages.
        await(() -> got.size() == 1);
        String prefix = "carol:" + ALICE + ":18:";
        assertTrue(got.get(0).startsWith(prefix));
        MergeForwardMessage record = new Gson().fromJson(got.get(0).substring(prefix.length()), MergeForwardMessage.class);
        assertEquals("Chat record of Alice and Bob", record.getTitle());
        assertEquals(2, record.getMsgBeans().size());
    }

    @Test
    public void recommendAFriendsCard() throws Exception {
        signInWithBobAndCarol();
        // recommendId and recommendName describe carol; sending the card to bob delivers a type 6
        // message whose content names Carol.
        ContactsSelectActivity picker = open(picker(276).putExtra("recommendId", "100000003").putExtra("recommendName", "Carol"));
        row(picker, R.id.rec_list, "Friends (2)").performClick();
        row(picker, R.id.rec_list, "Bob").performClick();
        confirm(picker, R.id.tv_confirm);
        finished(picker, "Contact card sent");
        await(() -> got.size() == 1);
        assertTrue(got.get(0), got.get(0).startsWith("bob:" + ALICE + ":6:") && got.get(0).contains("Carol"));
    }

    @Test
    public void shareAQrImage() throws Exception {
        signInWithBobAndCarol();
        java.io.File qr = java.io.File.createTempFile("qrcode", ".png");
        java.nio.file.Files.write(qr.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ContactsSelectActivity picker = open(picker(277).putExtra("qrPath", qr.getPath()));
        pick(picker, "Carol", false);
        // Collects the tags of finished uploads; here the tag is the avatar file's path.
        List<String> uploaded = new CopyOnWriteArrayList<>();
        UploadListener heard = new SimpleUploadListener() {
            @Override
            public void onUploadSuccess(String tag, UploadResult result) {
                uploaded.add(tag);
            }
        };
        UploadManager.getInstance().addUploadListener(heard);
        java.io.File avatar = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(avatar.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The avatar upload has nothing to do with the picker. Waiting for it to succeed and then
        // checking that the picker has not finished shows that an unrelated upload result does not
        // make it send or close.
        UploadManager.getInstance().upload(avatar.getPath(), 2, avatar.getPath()); // another upload ends first
        await(() -> uploaded.contains(avatar.getPath()));
        UploadManager.getInstance().removeUploadListener(heard);
        assertFalse(picker.isFinishing());
        confirm(picker, R.id.tv_confirm);
        await(picker::isFinishing);
        await(() -> got.size() == 1);
        String prefix = "carol:" + ALICE + ":1:";
        assertTrue(got.get(0), got.get(0).startsWith(prefix));
        // The sent content is JSON with a url field, and the url ending in the temp file's name
        // shows that the QR file itself was uploaded and sent.
        String url = new Gson().fromJson(got.get(0).substring(prefix.length()), com.google.gson.JsonObject.class).get("url").getAsString();
        assertTrue(url, url.endsWith(qr.getName()));
    }

    @Test
    public void pickFromTheTreeAndBySearch() throws Exception {
        signInWithBobAndCarol();
        ContactsSelectActivity picker = open(forwardOne("hello"));
        // Both rows exist with no click, so the recent chat with bob is visible as soon as the
        // picker opens.
        row(picker, R.id.rec_list, "Recent chats (1)");
        row(picker, R.id.rec_list, "Bob");
        assertEquals("Done", header(picker));
        // With nothing selected, the header reads plain "Done" and the button is disabled.
        assertFalse(picker.findViewById(R.id.header_right_tv).isEnabled());
        ((EditText) picker.findViewById(R.id.contact_search_edt)).setText("Car");
        // Typing into the search box shows matches in rec_list_search. Picking Carol there adds
        // her to the selection and reveals the selected strip.
        row(picker, R.id.rec_list_search, "Carol").performClick();
        assertEquals("Done(1)", header(picker));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.area_select_rv).getVisibility());
        ((EditText) picker.findViewById(R.id.contact_search_edt)).setText("");
        // Clearing the search brings the tree back, and the selection made during search shows
        // there as a checked box.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rec_list).getVisibility());
        row(picker, R.id.rec_list, "Friends (2)").performClick();
        assertTrue(((CheckBox) row(picker, R.id.rec_list, "Carol").findViewById(R.id.cb_select)).isChecked());
        // The delete button in the selected strip removes Carol, which resets the header and hides
        // the strip once it is empty.
        row(picker, R.id.rv_selected, "Carol").findViewById(R.id.bt_delete).performClick();
        assertEquals("Done", header(picker));
        assertEquals(View.GONE, picker.findViewById(R.id.area_select_rv).getVisibility());
        CheckBox friends = row(picker, R.id.rec_list, "Friends (2)").findViewById(R.id.cb_select);
        // Checking the Friends root selects both friends; unchecking it on the next tap clears
        // them again.
        friends.performClick();
        assertEquals("Done(2)", header(picker));
        assertTrue(((CheckBox) row(picker, R.id.rec_list, "Bob").findViewById(R.id.cb_select)).isChecked());
        row(picker, R.id.rec_list, "Friends (2)").findViewById(R.id.cb_select).performClick();
        assertEquals("Done", header(picker));
    }

    @Test
    public void preCheckListsWhoCannotReceiveAndSendsToTheOthers() throws Exception {
        signInWithBobAndCarol();
        ContactsSelectActivity picker = open(forwardOne("hello"));
        // Bob is picked from the recent chat row, then Carol and the group through pick, making
        // three targets.
        row(picker, R.id.rec_list, "Bob").performClick();
        pick(picker, "Carol", true);
        List<String> left = new CopyOnWriteArrayList<>();
        // Clearing the group conversation with the flag set makes alice leave it. Waiting until
        // bob hears her removal settles this before the pre-check runs.
        users.get("bob").setDeleteGroupMemberListener(uids -> left.addAll(Arrays.asList(uids)));
        OIM.getInstance().getMessageManager().clearConversation(GROUP, true);
        await(() -> left.contains(ALICE));
        confirm(picker, R.id.tv_confirm);
        // The pre-check popup shows tv_remove for targets that cannot receive. tv_confirm stays
        // visible because bob and carol still can.
        await(() -> picker.findViewById(R.id.tv_remove) != null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_confirm).getVisibility());
        // tv_cancel starts ForwardErrorActivity here; it is launched from the Intent the picker
        // started.
        picker.findViewById(R.id.tv_cancel).performClick();
        ForwardErrorActivity errors = launch(ForwardErrorActivity.class, shadowOf(picker).getNextStartedActivity());
        assertEquals("Why it failed", ((TextView) errors.findViewById(com.melvavel.base.R.id.tv_center_title)).getText().toString());
        assertEquals("You are not a member of this group",
                ((TextView) row(errors, R.id.rv_data, "Project team").findViewById(R.id.tv_reason)).getText().toString());
        // Confirming afterwards sends only to the targets that passed the pre-check.
        picker.findViewById(R.id.tv_confirm).performClick();
        finished(picker, "Forwarded");
        // Besides the notices of alice's leaving the group.
        await(() -> got.containsAll(Arrays.asList("bob:" + ALICE + ":0:hello", "carol:" + ALICE + ":0:hello")));
    }

    @Test
    public void forwardingToAGroupAgainSoonIsStoppedBeforeTheServer() throws Exception {
        signInWithBobAndCarol();
        String fp = fromBob("hello");
        // The same fp as the first forward is reused, and isGroupMsg is left out here.
        ContactsSelectActivity first = open(picker(274).putExtra("chatId", BOB).putExtra("msgFp", fp));
        pick(first, "Carol", true);
        confirm(first, R.id.tv_confirm);
        finished(first, "Forwarded");
        ContactsSelectActivity again = open(picker(274).putExtra("chatId", BOB).putExtra("msgFp", fp));
        row(again, R.id.rec_list, "Groups (1)").findViewById(R.id.cb_select).performClick();
        confirm(again, R.id.tv_confirm);
        await(() -> again.findViewById(R.id.tv_remove) != null);
        // Only the group is selected and it is flagged, so tv_confirm is hidden because nothing is
        // left to send.
        assertEquals(View.GONE, again.findViewById(R.id.tv_confirm).getVisibility());
        again.findViewById(R.id.tv_remove).performClick();
        assertEquals("Done", header(again));
        // The flagged group is removed, and no error response was collected, so the block came
        // from the pre-check alone.
        assertTrue(again.errorResponses.isEmpty());
    }

    @Test
    public void missingMessagesCloseThePicker() throws Exception {
        signInWithBobAndCarol();
        // A missing msgFp, a missing list, and a list whose only fp is unknown each make the
        // picker finish while launching. The last case also leaves the load-failure toast.
        assertTrue(launch(ContactsSelectActivity.class, picker(274).putExtra("chatId", BOB)).isFinishing());
        assertTrue(launch(ContactsSelectActivity.class, picker(275).putExtra("chatId", BOB)).isFinishing());
        assertTrue(launch(ContactsSelectActivity.class, picker(275).putExtra("chatId", BOB)
                .putExtra("msgFpList", new ArrayList<>(Arrays.asList("none")))).isFinishing());
        assertEquals("The message could not be loaded", ShadowToast.getTextOfLatestToast());
    }
}
