/*
 * Exercises the broadcast screen that sends one message to chosen friends and groups under a named
 * label, and the screen that lists a task's recipients. Contacts come partly from the server at
 * sign-in and partly from a local record for Dave, and are chosen in the contact picker the screen
 * opens. Each send waits for the screen to close with a toast and RESULT_OK, then reads the
 * server's record through GroupSendState: labels counts labels, targets lists a label's targets as
 * "type:uid" strings with 0 for a user and 1 for a group, and lastTask returns the newest task as
 * an array. In that array index 0 is the message type, index 1 its content JSON, index 2 the
 * targets later shown as failed, and index 3 the task id.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradario.network.util.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupSendMessagesApi;
import com.melvavel.imsdk.contact.activity.ContactInviteNewActivity;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.GroupSendState;

@RunWith(RobolectricTestRunner.class)
public class GroupSendActivityTest extends ScreenTestBase {
    /** Signs alice in; her friends and groups come from the server, and dave, once a friend, is still in the local store. */
    private void signInWithContacts() throws Exception {
        // The stored contact is read before sign-in so the wait below can tell when sign-in has
        // written it again.
        ContactEntity before = DbManager.getInstance().getContactDao().getContact("100000002");
        signIn("alice");
        // The check is by reference, so it passes once the DAO returns a different object for that
        // user id.
        await(() -> DbManager.getInstance().getContactDao().getContact("100000002") != before);
        // Dave is added only to the local store; the broadcast tests expect his target to be
        // listed as failed.
        ContactEntity dave = new ContactEntity();
        dave.setFriendUserUID("100000004");
        dave.setNickname("Dave");
        DbManager.getInstance().getContactDao().insertOrUpdate(dave);
    }

    private GroupSendActivity open(GroupSendMessagesApi.Result.RecordsBean record) throws Exception {
        signInWithContacts();
        // A null record opens the screen for a new broadcast rather than an existing label.
        return launch(GroupSendActivity.class, GroupSendActivity.createIntent(RuntimeEnvironment.getApplication(), record));
    }

    private void choose(GroupSendActivity activity, String... names) {
        // The top tip opens the contact picker; the chosen names reach the broadcast screen
        // without a receiveResult call here.
        activity.findViewById(R.id.ll_top_tip).performClick();
        ContactInviteNewActivity picker = launch(ContactInviteNewActivity.class, shadowOf(activity).getNextStartedActivity());
        for (String name : names) Views.withText(picker, name).performClick();
        Views.withText(picker, "Done").performClick();
    }

    private void send(GroupSendActivity activity, String label) throws Exception {
        ((EditText) activity.findViewById(R.id.label_edt)).setText(label);
        // Send must already be enabled once targets and content are set; otherwise the click would
        // not send.
        assertTrue(activity.findViewById(R.id.send_tv).isEnabled());
        activity.findViewById(R.id.send_tv).performClick();
        await(activity::isFinishing);
        assertEquals("Broadcast sent", Views.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void sendsATextToChosenFriendsAndGroups() throws Exception {
        GroupSendActivity activity = open(null);
        int labels = GroupSendState.labels();
        ((EditText) activity.findViewById(R.id.text_edt)).setText("Hello all");
        // With text but no targets, tapping send leaves the button disabled and creates no label.
        activity.findViewById(R.id.send_tv).performClick();
        assertFalse(activity.findViewById(R.id.send_tv).isEnabled());
        assertEquals(labels, GroupSendState.labels());

        choose(activity, "Bob", "Dave", "Project team");
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.member_rv)).getAdapter().getItemCount());
        send(activity, "Friday");
        String labelId = GroupSendState.lastLabelId();
        // Targets keep the picking order, friends before groups, in the "type:uid" form.
        assertEquals(List.of("0:100000002", "0:100000004", "1:800001"), GroupSendState.targets(labelId));
        Object[] task = GroupSendState.lastTask(labelId);
        assertEquals(0, task[0]);
        assertEquals("Hello all", JsonParser.parseString((String) task[1]).getAsJsonObject().get("content").getAsString());
        // Dave, known only locally, is the one target the server records under index 2.
        assertEquals(List.of("0:100000004"), task[2]);
    }

    @Test
    public void sendsAFileToChosenFriends() throws Exception {
        GroupSendActivity activity = open(null);
        choose(activity, "Bob");
        // Switching to attachments disables send until a file is attached.
        activity.findViewById(R.id.attach_rb).performClick();
        assertFalse(activity.findViewById(R.id.send_tv).isEnabled());
        activity.findViewById(R.id.add_attach_iv).performClick();
        // The attach button shows a menu that appears later, so the test waits for its "File"
        // entry.
        await(() -> Views.withText(activity, "File") != null);
        Views.withText(activity, "File").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.pdf");
        Files.write(file.toPath(), "the plan".getBytes());
        ArrayList<String> paths = new ArrayList<>(List.of(file.getPath()));
        // The file selector's result carries the chosen paths in the "pathList" extra.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        assertEquals("plan.pdf", ((TextView) activity.findViewById(R.id.file_name_tv)).getText().toString());

        send(activity, "Files");
        Object[] task = GroupSendState.lastTask(GroupSendState.lastLabelId());
        // A file task has type 5, and its content records the name, the extension as type, and the
        // server path the file was uploaded to.
        assertEquals(5, task[0]);
        JsonObject content = JsonParser.parseString((String) task[1]).getAsJsonObject();
        assertEquals("plan.pdf", content.get("name").getAsString());
        assertEquals("pdf", content.get("type").getAsString());
        // The uploaded file is fetched from the API base URL plus that path and must match the
        // written bytes.
        try (InputStream uploaded = new URL(ServerConfig.apiUrl() + content.get("path").getAsString()).openStream()) {
            assertArrayEquals("the plan".getBytes(), uploaded.readAllBytes());
        }
    }

    @Test
    public void sendsAgainToAnExistingLabel() throws Exception {
        GroupSendActivity first = open(null);
        choose(first, "Bob", "Project team");
        ((EditText) first.findViewById(R.id.text_edt)).setText("First");
        send(first, "Team");
        String labelId = GroupSendState.lastLabelId();
        int labels = GroupSendState.labels();

        // The record for the existing label includes an unknown group id, "gone", alongside the
        // real one.
        GroupSendMessagesApi.Result.RecordsBean record = new Gson().fromJson("{labelId:" + labelId + ",label:'Team',"
                + "userUidList:['100000002'],groupUidList:['800001','gone']}", GroupSendMessagesApi.Result.RecordsBean.class);
        GroupSendActivity again = launch(GroupSendActivity.class, GroupSendActivity.createIntent(RuntimeEnvironment.getApplication(), record));
        // The existing label shows two entries for one user and two group ids, and the label
        // header reads "Label (4)".
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.member_rv)).getAdapter().getItemCount());
        assertEquals("Label (4)", ((TextView) again.findViewById(R.id.input_num_tv)).getText().toString());
        ((EditText) again.findViewById(R.id.text_edt)).setText("Second");
        send(again, "Team");
        // Sending again to an existing label adds no label; the new task is stored under the same
        // label id.
        assertEquals(labels, GroupSendState.labels());
        assertEquals("Second", JsonParser.parseString((String) GroupSendState.lastTask(labelId)[1]).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void listsAllAndFailedTargetsOfATask() throws Exception {
        GroupSendActivity activity = open(null);
        choose(activity, "Bob", "Dave", "Project team");
        ((EditText) activity.findViewById(R.id.text_edt)).setText("Hi");
        send(activity, "Weekly");
        String labelId = GroupSendState.lastLabelId();
        String taskId = (String) GroupSendState.lastTask(labelId)[3];
        // Plain host that starts the recipients screen so the started intent can be taken from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Mode 0 lists every target of the task, under the "Group broadcast" title.
        GroupSendMemberActivity.start(host, 0, labelId, taskId);
        GroupSendMemberActivity all = launch(GroupSendMemberActivity.class, shadowOf(host).getNextStartedActivity());
        await(() -> Views.withText(all, "Project team") != null);
        assertNotNull(Views.withText(all, "Bob"));
        assertNotNull(Views.withText(all, "Dave"));
        assertNotNull(Views.withText(all, "Group broadcast"));

        // Mode 1 lists only the failed targets: Dave appears and Bob does not.
        GroupSendMemberActivity.start(host, 1, labelId, taskId);
        GroupSendMemberActivity failed = launch(GroupSendMemberActivity.class, shadowOf(host).getNextStartedActivity());
        await(() -> Views.withText(failed, "Dave") != null);
        assertNull(Views.withText(failed, "Bob"));
        assertNotNull(Views.withText(failed, "Failed recipients"));
    }
}
