/*
 * Drives the group notice list, details and editor screens for group 800001 as a member (role 0),
 * an admin (role 1) and the owner (role 2), checking both the views and the server's snapshot of
 * the group. Each test signs in, starts a screen from a plain host activity, takes the recorded
 * intent and launches it, then polls with await because loading and saving finish asynchronously.
 * Results are not passed between the launched screens: a test runs the editor, takes its result
 * intent, and hands it to the waiting screen with receiveResult. Rows are found by child index in
 * the RecyclerView, so the assertions expect every notice to be laid out at once.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupSnapshot;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeListActivityTest extends ScreenTestBase {
    /**
     * Plain host activity that the screens are started from, so its shadow records the intent to
     * launch; JUnit builds a new one for each test.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Signs in, starts the list for a result from the host, and launches the recorded intent. It
     * returns only after the list shows as many rows as the server holds notices, so callers can
     * index rows at once.
     */
    private GroupNoticeListActivity openList(String account, int role) throws Exception {
        signIn(account);
        GroupNoticeListActivity.startForResult(caller, "800001", role);
        GroupNoticeListActivity list = launch(GroupNoticeListActivity.class, shadowOf(caller).getNextStartedActivity());
        // The count is read from a fresh server snapshot on each poll rather than fixed, because
        // the number of seeded notices is not set here.
        await(() -> rows(list).getChildCount() == GroupSnapshot.of(server, "800001").getAsJsonArray("notices").size());
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rv);
    }

    /**
     * getChildAt counts attached child views, not adapter positions, so position matches the list
     * order only while no row is scrolled off.
     */
    private static View row(Activity list, int position, int id) {
        return rows(list).getChildAt(position).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes a new snapshot on each call, so it reflects edits and deletions made after the list
     * opened.
     */
    private JsonArray notices() {
        return GroupSnapshot.of(server, "800001").getAsJsonArray("notices");
    }

    /** Saves text (and pinned) in the editor the intent opens; returns its result. */
    private Intent edit(Intent editor, String content) throws Exception {
        // The editor is reached by child order, not by id: the first child of the content root is
        // the form, and the form holds the text field, the pinned box and the save button at
        // indexes 0, 1 and 2. Reordering that layout breaks every test that calls this.
        GroupNoticeActivity notice = launch(GroupNoticeActivity.class, editor);
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(content);
        ((CheckBox) form.getChildAt(1)).setChecked(true);
        form.getChildAt(2).performClick();
        // Saving is asynchronous; the editor finishes only after the server accepts it, so the
        // result code is checked only after that.
        await(notice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        return shadowOf(notice).getResultIntent();
    }

    @Test
    public void aMemberBrowsesAndOpensNoticesPinnedFirst() throws Exception {
        GroupNoticeListActivity list = openList("bob", 0);
        // At role 0 the title bar's "New" menu is hidden.
        assertEquals(View.GONE, list.getRightTvMenu().getVisibility());
        assertEquals("Stand-up at nine", text(row(list, 0, R.id.item_group_notice_content)));
        assertEquals("Pinned", text(row(list, 0, R.id.item_group_notice_top)));
        assertEquals(View.VISIBLE, row(list, 0, R.id.item_group_notice_top).getVisibility());
        // Only the pinned notice shows the "Pinned" tag, and it sorts above the unpinned second
        // notice.
        assertEquals(View.GONE, row(list, 1, R.id.item_group_notice_top).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.item_group_notice_delete_iv).getVisibility());

        row(list, 1, R.id.item_group_notice_content).performClick();
        // Tapping a row's content starts the details screen for a result with request code 107.
        ShadowActivity.IntentForResult toDetails = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(107, toDetails.requestCode);
        GroupNoticeDetailsActivity details = launch(GroupNoticeDetailsActivity.class, toDetails.intent);
        // The details screen loads the notice itself, so the test waits for its content before
        // checking the author and the hidden pin and edit views.
        await(() -> text(details.findViewById(R.id.tv_group_notice_details_content)).equals("Bring the slides"));
        assertEquals("Carol", text(details.findViewById(R.id.tv_group_notice_details_name)));
        assertEquals(View.GONE, details.findViewById(R.id.tv_group_notice_details_top).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_group_notice_details_edit).getVisibility());
    }

    @Test
    public void anAdminCreatesANotice() throws Exception {
        GroupNoticeListActivity list = openList("carol", 1);
        list.getRightTvMenu().performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(list).getNextStartedActivityForResult();
        Intent result = edit(toEditor.intent, "Lunch moved to one");
        // The server now holds three notices, one more than the list first showed, before the list
        // has been told anything.
        assertEquals(3, notices().size());
        // The editor's result is handed to the list by hand; receiving it is what makes the list
        // reload.
        shadowOf(list).receiveResult(toEditor.intent, Activity.RESULT_OK, result);
        await(() -> rows(list).getChildCount() == 3);
        // The new notice was saved with the pinned box checked, so it appears at row 0.
        assertEquals("Lunch moved to one", text(row(list, 0, R.id.item_group_notice_content)));
        // After a change the list reports RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void theOwnerEditsAndDeletesNotices() throws Exception {
        GroupNoticeListActivity list = openList("alice", 2);
        // "New" reads on the title bar.
        assertEquals("New", text(list.getRightTvMenu()));
        // The menu text must differ in colour from the title bar so it can be read.
        assertNotEquals(((ColorDrawable) list.findViewById(R.id.base_title_bar).getBackground()).getColor(), list.getRightTvMenu().getCurrentTextColor());
        row(list, 1, R.id.item_group_notice_edit_iv).performClick();
        // The list's own start stays queued as started for a result: the editor's is the one with code 102.
        Intent[] started = new Intent[1];
        // Queued started-for-result intents are drained until the one with code 102 turns up. The
        // one-element array carries it out of the lambda, which can only capture effectively final
        // locals.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 102) started[0] = next.intent;
            return started[0] != null;
        });
        Intent editor = started[0];
        // The editor receives the notice as JSON in the "noticeJson" extra, and its content must
        // be the second notice's text.
        assertEquals("Bring the slides", new com.google.gson.Gson().fromJson(editor.getStringExtra("noticeJson"), com.google.gson.JsonObject.class).get("content").getAsString());
        edit(editor, "Bring the slides and a laptop");
        // The edit's result intent is not handed to the list; only the server's copy of the second
        // notice is checked.
        assertEquals("Bring the slides and a laptop", notices().get(1).getAsJsonObject().get("content").getAsString());

        // Row 0 is the pinned notice; the owner sees a delete icon on each row.
        row(list, 0, R.id.item_group_notice_delete_iv).performClick();
        // Both the server and the list must drop to one notice, so the wait covers the delete
        // request and the reload.
        await(() -> notices().size() == 1 && rows(list).getChildCount() == 1);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // A refresh that fails (the server is down) does not keep the next one from running.
        server.stop();
        SmartRefreshLayout refresh = list.findViewById(R.id.srl_refresh);
        refresh.autoRefresh();
        // Any toast other than "Deleted" shows that the failed refresh has finished and reported
        // its error.
        await(() -> !"Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // A new server is started and the events seen so far are cleared before alice signs in
        // again against it.
        startServer(SEED, 0);
        events.seen.clear();
        signIn("alice");
        refresh.autoRefresh();
        // The second refresh must run and show the new server's notices, compared with a fresh
        // snapshot.
        await(() -> rows(list).getChildCount() == notices().size());
    }

    @Test
    public void anAdminEditsANoticeFromItsDetails() throws Exception {
        signIn("carol");
        // Opens the details directly from the host with role 1 and the id of the second notice.
        GroupNoticeDetailsActivity.start(caller, "800001", 1, notices().get(1).getAsJsonObject().get("noticeId").getAsString());
        GroupNoticeDetailsActivity details = launch(GroupNoticeDetailsActivity.class, shadowOf(caller).getNextStartedActivity());
        // The edit view turns visible only after the notice loads and the role allows editing.
        await(() -> details.findViewById(R.id.tv_group_notice_details_edit).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.tv_group_notice_details_edit).performClick();
        ShadowActivity.IntentForResult toEditor = shadowOf(details).getNextStartedActivityForResult();
        // The editor's result is handed back to the details screen, which then sets RESULT_OK and
        // finishes.
        shadowOf(details).receiveResult(toEditor.intent, Activity.RESULT_OK, edit(toEditor.intent, "Slides by noon"));
        assertEquals("Slides by noon", notices().get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }

    @Test
    public void theDetailsOfADeletedNoticeClose() throws Exception {
        signIn("carol");
        // The first notice is the pinned one, as the "Pinned" check below confirms.
        GroupNoticeDetailsActivity.start(caller, "800001", 1, notices().get(0).getAsJsonObject().get("noticeId").getAsString());
        // The intent is kept so the same details can be opened again after the notice is gone.
        Intent toDetails = shadowOf(caller).getNextStartedActivity();
        GroupNoticeDetailsActivity details = launch(GroupNoticeDetailsActivity.class, toDetails);
        await(() -> details.findViewById(R.id.tv_group_notice_details_delete).getVisibility() == View.VISIBLE);
        assertEquals("Pinned", text(details.findViewById(R.id.tv_group_notice_details_top)));
        details.findViewById(R.id.tv_group_notice_details_delete).performClick();
        await(details::isFinishing);
        assertEquals(1, notices().size());

        // Reopening the details of the deleted notice closes the screen with a toast, and it still
        // returns RESULT_OK.
        GroupNoticeDetailsActivity again = launch(GroupNoticeDetailsActivity.class, toDetails);
        await(again::isFinishing);
        assertEquals("This notice was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
