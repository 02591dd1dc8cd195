/*
 * Robolectric screen tests of the team feature: the team home list with its invite counts, team
 * creation, the detail screen with rename, set-on-top, QR code and copy actions, and the paged
 * member list with kicking. Each test signs a user in and moves between screens by clicking real
 * views. Robolectric only records activity starts, so the helpers launch each recorded intent
 * themselves and, where a result matters, hand it back with receiveResult. Server replies come
 * asynchronously, so every check of loaded data goes through await. The tests also seed or stop
 * the base class's server directly to set up their cases.
 */
package com.melvavel.im.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.utils.DimenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import cn.melvavel.im.LauncherActivity;
import cn.melvavel.im.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamScreensTest extends ScreenTestBase {
    /**
     * The team home screen opened by openHome or by the short-account test; later steps send
     * activity results to it.
     */
    private TeamHomeActivity home;
    /**
     * The for-result start that opened the detail screen in openTeam, kept so setsATeamOnTop can
     * return the detail's result to home with the same intent.
     */
    private ShadowActivity.IntentForResult detailStart;

    /** Signs alice in and opens the team home from the launcher's button. */
    private RecyclerView openHome() throws Exception {
        signIn("alice");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.teams).performClick();
        // The launcher's click only records the intent, so the next started activity is launched
        // by hand as the home screen.
        home = launch(TeamHomeActivity.class, shadowOf(launcher).getNextStartedActivity());
        RecyclerView teams = home.findViewById(R.id.team_rv);
        // Rows appear only after the team list has loaded, so they are awaited rather than read at
        // once.
        await(() -> teams.getChildCount() > 0);
        return teams;
    }

    /**
     * Launches screen from the last intent that from started for a result; no result goes back to
     * from here.
     */
    private <A extends Activity> A launchFor(Activity from, Class<A> screen) {
        return launch(screen, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    private TeamDetailActivity openTeam() throws Exception {
        // Clicking the first team row starts the detail screen for a result, and detailStart
        // records that start.
        openHome().getChildAt(0).performClick();
        detailStart = shadowOf(home).getNextStartedActivityForResult();
        TeamDetailActivity detail = launch(TeamDetailActivity.class, detailStart.intent);
        // Waiting for the download link text lets later checks read a loaded screen.
        await(() -> text(detail, R.id.team_details_download_links_tv).length() > 0);
        return detail;
    }

    /**
     * Opens the member list from the given detail screen and waits until its first page has rows.
     */
    private RecyclerView openMembers(TeamDetailActivity detail) throws Exception {
        detail.findViewById(R.id.people_layout).performClick();
        RecyclerView members = launchFor(detail, TeamMemberListActivity.class).findViewById(R.id.team_rv);
        await(() -> members.getChildCount() > 0);
        return members;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A click on a debounced button; the debounce lets the next click through after a second. */
    private static void clickAndWait(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Leaves a screen through its back button and returns the result code the screen set, or
     * RESULT_CANCELED if it set none.
     */
    private static int resultOf(Activity screen) {
        screen.findViewById(R.id.iv_left_back).performClick();
        return shadowOf(screen).getResultCode();
    }

    @Test
    public void listsMyTeamsWithInviteCounts() throws Exception {
        RecyclerView teams = openHome();
        // Today's count arrives asynchronously; once it reads 2, the other counts are read
        // directly.
        await(() -> text(home, R.id.team_today_tv).equals("2"));
        assertEquals("0", text(home, R.id.team_yestoday_tv));
        assertEquals("2", text(home, R.id.team_month_tv));
        assertEquals(1, teams.getAdapter().getItemCount());
        assertEquals("Alice's sales team", ((TextView) teams.getChildAt(0).findViewById(R.id.item_team_name_tv)).getText().toString());
        // Alice's only team is not on top, so its top badge is hidden.
        assertEquals(View.GONE, teams.getChildAt(0).findViewById(R.id.item_team_top_tv).getVisibility());

        // A pull that fails ends the refresh, so the next pull asks again.
        server.stop();
        // With the server stopped, each refresh request fails and shows one toast.
        server = null;
        SmartRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        // Counting from the toasts already shown lets each pull appear as a rise of one: shown + 1
        // after the first pull, and shown + 2 proves the second pull was sent too.
        int shown = ShadowToast.shownToastCount();
        refresh.autoRefresh();
        await(() -> ShadowToast.shownToastCount() == shown + 1);
        refresh.autoRefresh();
        await(() -> ShadowToast.shownToastCount() == shown + 2);
    }

    @Test
    public void copiesAnInviteCode() throws Exception {
        openHome().getChildAt(0).findViewById(R.id.item_team_invite_copy_iv).performClick();
        assertEquals("ALICE8", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsATeamOnTopWithARandomCode() throws Exception {
        RecyclerView teams = openHome();
        home.findViewById(R.id.fragment_team_create_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        CreateTeamActivity create = launch(CreateTeamActivity.class, started.intent);
        ((EditText) create.findViewById(R.id.create_team_name_edt)).setText("Night shift");
        // A name alone does not enable save while the code field is still empty.
        assertFalse(create.findViewById(R.id.bt_save).isEnabled());
        create.findViewById(R.id.create_team_random_tv).performClick();
        // The random button fills in a six-character code, and the test waits for it.
        await(() -> text(create, R.id.create_team_code_edt).length() == 6);
        // Turning the switch on puts the new team on top, which the badge check below relies on.
        create.findViewById(R.id.create_team_top_switch).performClick();
        create.findViewById(R.id.bt_save).performClick();
        await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The result does not reach home by itself, so the OK is delivered by hand and home
        // reloads its list.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Both the adapter count and the laid-out rows must reach 2 before row 0 is read.
        await(() -> teams.getAdapter().getItemCount() == 2 && teams.getChildCount() == 2);
        // The new team, set on top, is listed before Alice's existing one.
        assertEquals("Night shift", ((TextView) teams.getChildAt(0).findViewById(R.id.item_team_name_tv)).getText().toString());
        assertEquals(text(create, R.id.create_team_code_edt), ((TextView) teams.getChildAt(0).findViewById(R.id.item_team_invite_code_tv)).getText().toString());
        assertEquals(View.VISIBLE, teams.getChildAt(0).findViewById(R.id.item_team_top_tv).getVisibility());
    }

    @Test
    public void refusesAShortOrTakenInviteCode() throws Exception {
        openHome();
        home.findViewById(R.id.fragment_team_create_tv).performClick();
        CreateTeamActivity create = launchFor(home, CreateTeamActivity.class);
        ((EditText) create.findViewById(R.id.create_team_name_edt)).setText("Night shift");
        EditText code = create.findViewById(R.id.create_team_code_edt);
        // Three characters is one below the minimum of 4, so save only shows a toast.
        code.setText("ABC");
        create.findViewById(R.id.bt_save).performClick();
        assertEquals("The invite code needs at least 4 characters", ShadowToast.getTextOfLatestToast());

        // ALICE8 is the code of Alice's existing team, so the taken tip shows and the screen stays
        // open.
        code.setText("ALICE8");
        create.findViewById(R.id.bt_save).performClick();
        View taken = create.findViewById(R.id.create_team_code_tips_tv);
        await(() -> taken.getVisibility() == View.VISIBLE);
        assertFalse(create.isFinishing());
        // Editing the code hides the tip at once, with no wait.
        code.setText("ALICE9");
        assertEquals(View.GONE, taken.getVisibility());
        // Nothing was saved, so leaving gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, resultOf(create));
    }

    @Test
    public void opensATeam() throws Exception {
        TeamDetailActivity detail = openTeam();
        assertEquals("Alice's sales team", text(detail, R.id.team_details_name_tv));
        assertEquals("2", text(detail, R.id.team_details_total_tv));
        assertEquals("2", text(detail, R.id.team_details_today_tv));
        assertEquals("0", text(detail, R.id.team_details_yesterday_tv));
        assertEquals("2", text(detail, R.id.team_details_month_tv));
        assertEquals("ALICE8", text(detail, R.id.team_details_invite_code_tv));
    }

    @Test
    public void renamesATeam() throws Exception {
        TeamDetailActivity detail = openTeam();
        // The edit icon opens a dialog whose field starts with the current name.
        detail.findViewById(R.id.team_details_edit_name_iv).performClick();
        EditText name = detail.findViewById(R.id.et);
        assertEquals("Alice's sales team", name.getText().toString());
        name.setText("");
        // clickAndWait is used because the same confirm button is clicked again below.
        clickAndWait(detail.findViewById(R.id.pop_sure_tv));
        assertEquals("Enter a team name", ShadowToast.getTextOfLatestToast());
        // The dialog is still open after the empty name is refused.
        assertNotNull(detail.findViewById(R.id.et));

        name.setText("Night team");
        clickAndWait(detail.findViewById(R.id.pop_sure_tv));
        await(() -> text(detail, R.id.team_details_name_tv).equals("Night team"));
        assertEquals("Operation successful", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, resultOf(detail));
    }

    @Test
    public void setsATeamOnTop() throws Exception {
        TeamDetailActivity detail = openTeam();
        detail.findViewById(R.id.team_details_set_top_tv).performClick();
        await(() -> "Team set on top".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, resultOf(detail));
        // Sent back with the recorded detail intent, the OK makes home show the top badge on its
        // first row.
        shadowOf(home).receiveResult(detailStart.intent, Activity.RESULT_OK, null);
        RecyclerView teams = home.findViewById(R.id.team_rv);
        await(() -> teams.getChildAt(0).findViewById(R.id.item_team_top_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsTheQrCodeAndCopiesItsLinks() throws Exception {
        TeamDetailActivity detail = openTeam();
        // The expected link carries the server's port, Alice's invite code, her user name and a
        // masked server value.
        String link = "http://127.0.0.1:" + server.httpPort() + "/register.html?code=ALICE8&server=a****&userName=Alice";
        assertEquals(link, text(detail, R.id.team_details_download_links_tv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.team_details_qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing decodes the pixels of the shown QR bitmap, which must hold exactly the displayed
        // link.
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        detail.findViewById(R.id.team_details_download_links_copy_iv).performClick();
        assertEquals(link, clipboard());
        detail.findViewById(R.id.team_details_invite_code_copy_iv).performClick();
        assertEquals("ALICE8", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheQrCodeOfAShortAccount() throws Exception {
        signIn("bob");
        // Bob opens the home screen straight from an intent, without the launcher, and creates a
        // team; one row after that shows it is his only team.
        home = launch(TeamHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamHomeActivity.class));
        home.findViewById(R.id.fragment_team_create_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        CreateTeamActivity create = launch(CreateTeamActivity.class, started.intent);
        ((EditText) create.findViewById(R.id.create_team_name_edt)).setText("Bob's team");
        create.findViewById(R.id.create_team_random_tv).performClick();
        await(() -> text(create, R.id.create_team_code_edt).length() == 6);
        create.findViewById(R.id.bt_save).performClick();
        await(create::isFinishing);
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        RecyclerView teams = home.findViewById(R.id.team_rv);
        await(() -> teams.getChildCount() == 1);
        teams.getChildAt(0).performClick();
        TeamDetailActivity detail = launchFor(home, TeamDetailActivity.class);
        // Only the end of the link is checked; its masked server value has no leading character,
        // unlike a**** in Alice's link.
        await(() -> text(detail, R.id.team_details_download_links_tv).endsWith("&server=****&userName=Bob"));
    }

    @Test
    public void savesTheQrCode() throws Exception {
        // The permission is granted before the screen opens, ahead of the save step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        TeamDetailActivity detail = openTeam();
        // A long click on the QR code opens a menu list with a single save entry.
        detail.findViewById(R.id.team_details_qrcode_iv).performLongClick();
        RecyclerView menu = detail.findViewById(R.id.recyclerView);
        await(() -> menu.getChildCount() == 1);
        assertEquals("Save QR code", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        assertEquals("QR code saved", ShadowToast.getTextOfLatestToast());
        // The app's external Pictures directory must hold just this one file, and its width is
        // 200dp in pixels.
        File[] saved = detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(DimenUtils.dp2px(200f), BitmapFactory.decodeStream(new FileInputStream(saved[0])).getWidth());
    }

    @Test
    public void listsMembersWithPaging() throws Exception {
        TeamDetailActivity detail = openTeam();
        // Eleven members join Alice's team on the server before the list opens, which makes 13
        // with the two already there.
        for (int i = 1; i <= 11; i++) server.teams.join("ALICE8", "2000000" + i, "Member " + i, System.currentTimeMillis());
        RecyclerView members = openMembers(detail);
        // The first page holds 10 members.
        assertEquals(10, members.getAdapter().getItemCount());
        // Scrolling to the last loaded row brings the next page with the other 3, so 10 + 3 = 13.
        members.scrollToPosition(9);
        await(() -> members.getAdapter().getItemCount() == 13);
        members.scrollToPosition(12);
        await(() -> members.getLayoutManager().findViewByPosition(12) != null);
        // The member who joined last sits at the last position, 12.
        assertEquals("Member 11", ((TextView) members.getLayoutManager().findViewByPosition(12).findViewById(R.id.team_member_name_tv)).getText().toString());
    }

    @Test
    public void kicksAMemberOut() throws Exception {
        TeamDetailActivity detail = openTeam();
        RecyclerView members = openMembers(detail);
        Activity list = (Activity) members.getContext();
        // A second list opened with the same intent loads the two members before the kick, so its
        // rows go out of date.
        Activity sameList = launch(TeamMemberListActivity.class, list.getIntent());
        members.getChildAt(0).findViewById(R.id.team_member_kickout_tv).performClick();
        // The kick button asks for confirmation in a dialog before anyone is removed.
        assertEquals("Remove this member from the team?", text(list, R.id.pop_content_tv));
        list.findViewById(R.id.pop_sure_tv).performClick();
        await(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("Operation successful", ShadowToast.getTextOfLatestToast());
        // Only Carol is left once the first row is removed.
        assertEquals("Carol", ((TextView) members.getChildAt(0).findViewById(R.id.team_member_name_tv)).getText().toString());
        assertEquals(Activity.RESULT_OK, resultOf(list));

        RecyclerView stale = sameList.findViewById(R.id.team_rv);
        // The out-of-date list still shows two rows, one of them the member just removed.
        await(() -> stale.getChildCount() == 2);
        stale.getChildAt(0).findViewById(R.id.team_member_kickout_tv).performClick();
        sameList.findViewById(R.id.pop_sure_tv).performClick();
        // Removing a member who is already gone fails on the server: a failure toast shows, both
        // rows stay and the result is RESULT_CANCELED, so OK follows only a successful kick.
        await(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stale.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_CANCELED, resultOf(sameList));
    }
}
