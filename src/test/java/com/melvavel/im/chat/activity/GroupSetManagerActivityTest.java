/*
 * Checks the group admin screen of group 800001: the owner removes and adds admins and hands over
 * ownership, while an admin is refused. Each test opens the screen from a host activity and waits
 * until the admin list reads "Carol", the group's one admin at the start. Adding an admin or a new
 * owner starts a member picker for a result; pickBob asserts the picker's operateType, picks the
 * first member and waits for it to close. The screen's view of the admins is then compared with
 * the server's snapshot of the group.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.activity.GroupContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupSnapshot;

@RunWith(RobolectricTestRunner.class)
public class GroupSetManagerActivityTest extends ScreenTestBase {
    /**
     * Plain host that starts the screen, so the started intent can be taken from its shadow.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private GroupSetManagerActivity open(String account, int role) throws Exception {
        signIn(account);
        GroupSetManagerActivity.start(caller, "800001", role);
        GroupSetManagerActivity screen = launch(GroupSetManagerActivity.class, shadowOf(caller).getNextStartedActivity());
        // Loading is asynchronous; the test waits until the list shows the group's current admin.
        await(() -> admins(screen).equals("Carol"));
        return screen;
    }

    /** The admin rows' names, comma-separated. */
    private static String admins(Activity screen) {
        RecyclerView rows = screen.findViewById(R.id.admin_rv);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.append(i > 0 ? "," : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.item_admin_name)).getText());
        }
        return names.toString();
    }

    /** Picks Bob in the member picker the screen started; returns how it was started. */
    private ShadowActivity.IntentForResult pickBob(Activity screen, int operateType) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(operateType, started.intent.getIntExtra("operateType", 0));
        GroupContactActivity picker = launch(GroupContactActivity.class, started.intent);
        // The picker's list is the first child of its content root, not found by id.
        ListView members = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker loads its members later; the wait expects two rows, the first of which is
        // Bob.
        await(() -> members.getAdapter() != null && members.getChildCount() == 2);
        // Tapping the first row picks it, and the picker closes with RESULT_OK.
        members.performItemClick(members.getChildAt(0), 0, 0);
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return started;
    }

    @Test
    public void theOwnerRemovesAndAddsAdmins() throws Exception {
        GroupSetManagerActivity screen = open("alice", 2);
        screen.findViewById(R.id.admin_rv);
        ((RecyclerView) screen.findViewById(R.id.admin_rv)).getChildAt(0).findViewById(R.id.item_admin_remove).performClick();
        // Removing the only admin leaves the server with none and hides the admin list section.
        await(() -> GroupSnapshot.of(server, "800001").getAsJsonArray("admins").size() == 0);
        assertEquals(View.GONE, screen.findViewById(R.id.group_admin_list).getVisibility());

        screen.findViewById(R.id.group_change_admin_layout).performClick();
        // Adding an admin opens the picker with operateType 2 and request code 104.
        ShadowActivity.IntentForResult started = pickBob(screen, 2);
        assertEquals(104, started.requestCode);
        // The result is handed back without data; receiving it makes the screen reload its admins
        // from the server.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> admins(screen).equals("Bob"));
    }

    @Test
    public void theOwnerTransfersOwnership() throws Exception {
        GroupSetManagerActivity screen = open("alice", 2);
        screen.findViewById(R.id.group_change_master_layout).performClick();
        // Transferring ownership uses operateType 1, and the picked member's id becomes the
        // group's owner on the server.
        pickBob(screen, 1);
        assertEquals("100000002", GroupSnapshot.of(server, "800001").get("owner").getAsString());
    }

    @Test
    public void anAdminCannotRemoveAdmins() throws Exception {
        GroupSetManagerActivity screen = open("carol", 1);
        // An admin does not see the ownership transfer row.
        assertEquals(View.GONE, screen.findViewById(R.id.group_change_master_layout).getVisibility());
        ((RecyclerView) screen.findViewById(R.id.admin_rv)).getChildAt(0).findViewById(R.id.item_admin_remove).performClick();
        // The server refuses the removal, shown as this toast, and the admin list and the server's
        // admins stay as they were.
        await(() -> "Your role in this group does not allow this".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> admins(screen).equals("Carol"));
        assertEquals(1, GroupSnapshot.of(server, "800001").getAsJsonArray("admins").size());
    }
}
