/*
 * Drives the group request list as alice, reaching the screen from the launcher's group requests
 * button. Each tab is a pager page whose list is found through the fragment manager. Results are
 * checked both on screen and in the server's snapshot of group 800001. One test agrees to and
 * refuses requests row by row on the first tab; the other selects rows on the second tab and
 * refuses them in a batch.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.GroupApplyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melvavel.im.LauncherActivity;
import stubserver.GroupSnapshot;

@RunWith(RobolectricTestRunner.class)
public class GroupApplyListActivityTest extends ScreenTestBase {

    /**
     * The launcher's button only records an intent, and launch turns it into the screen under
     * test.
     */
    private GroupApplyListActivity openFromLauncher() throws Exception {
        signIn("alice");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(cn.melvavel.im.R.id.group_requests).performClick();
        Intent start = shadowOf(launcher).getNextStartedActivity();
        return launch(GroupApplyListActivity.class, start);
    }

    private static RecyclerView page(GroupApplyListActivity screen, int position) throws Exception {
        // Page fragments are created lazily and tagged "f" plus their position, so the wait lets
        // the pager create the page before it is read.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("f" + position);
        RecyclerView rows = page.requireView().findViewById(R.id.rv);
        // Each page is expected to list the same two requests once loading ends.
        await(() -> rows.getChildCount() == 2);
        return rows;
    }

    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    private JsonArray requests() {
        return GroupSnapshot.of(server, "800001").getAsJsonArray("requests");
    }

    @Test
    public void theOwnerAgreesToOneRequestAndRefusesAnother() throws Exception {
        GroupApplyListActivity screen = openFromLauncher();
        RecyclerView rows = page(screen, 0);
        assertEquals("Bob invited Dave to join the group", text(rows, 0, R.id.apply_tv));
        assertEquals("Note: A friend of mine", text(rows, 0, R.id.postscript_tv));
        assertEquals("Group: Project team", text(rows, 0, R.id.group_name_tv));
        // Row 0 keeps the space of its role label but hides it, while row 1 shows Official and
        // removes its postscript from the layout entirely.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.tv_role_name).getVisibility());
        assertEquals("Official", text(rows, 1, R.id.tv_role_name));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.postscript_tv).getVisibility());

        rows.getChildAt(0).findViewById(R.id.agree_btn).performClick();
        // The status text changes only after the server answers, so the test waits instead of
        // asserting right after the click.
        await(() -> text(rows, 0, R.id.status_tv).equals("Agreed"));
        rows.getChildAt(1).findViewById(R.id.refuse_btn).performClick();
        await(() -> text(rows, 1, R.id.status_tv).equals("Refused"));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.agree_or_refuse_group).getVisibility());
        JsonObject group = GroupSnapshot.of(server, "800001");
        // Agreeing adds the invited uid 100000004 to the server's member list; the stored request
        // statuses become 4 for agreed and 5 for refused.
        assertTrue(group.getAsJsonArray("members").toString().contains("100000004"));
        assertEquals(4, requests().get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(5, requests().get(1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void theBatchTabRefusesTheSelectedRequests() throws Exception {
        GroupApplyListActivity screen = openFromLauncher();
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.group_aid_tab)).getTabAt(1).select();
        RecyclerView rows = page(screen, 1);
        View page = (View) rows.getParent();
        GroupApplyAdapter adapter = (GroupApplyAdapter) rows.getAdapter();
        // Tapping row 1 selects it, so the first batch refuse covers only that request and its
        // item status turns to 5.
        rows.getChildAt(1).performClick();
        page.findViewById(R.id.batch_refuse_btn).performClick();
        await(() -> adapter.getItem(1).getBeStatus() == 5);
        View selectAll = page.findViewById(R.id.select_all_tv);
        // After that refusal, select all picks only the request still open, so exactly one record
        // is selected.
        selectAll.performClick();
        assertTrue(selectAll.isSelected());
        assertEquals(1, adapter.getSelectedRecords().size());
        page.findViewById(R.id.batch_refuse_btn).performClick();
        // The second batch refuse leaves both stored requests at status 5.
        await(() -> requests().get(0).getAsJsonObject().get("status").getAsInt() == 5
                && requests().get(1).getAsJsonObject().get("status").getAsInt() == 5);
    }
}
