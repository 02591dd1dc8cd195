/*
 * Signs bob in through the launcher screen and waits until the group activity config is stored. It
 * then opens the group activity screen with a score of 250 and checks the level it names, the
 * earning rules, the daily cap and the list of levels. The disconnect hook runs after each test so
 * that the shared core's connection does not carry into the next test.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melvavel.im.LauncherActivity;
import cn.melvavel.im.MelvavelApp;

@RunWith(RobolectricTestRunner.class)
public class GroupActiveConfigActivityTest extends ScreenTestBase {
    @After
    public void disconnect() {
        MelvavelApp.getCore().disconnect();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLevelOfTheScoreAndAllLevels() throws Exception {
        startServer(SEED, 0);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ((EditText) launcher.findViewById(cn.melvavel.im.R.id.account)).setText("bob");
        ((EditText) launcher.findViewById(cn.melvavel.im.R.id.password)).setText("bob-pass");
        launcher.findViewById(cn.melvavel.im.R.id.sign_in).performClick();
        // Sign-in completes after the click returns, and the assertions below depend on this
        // config, so the screen is only opened once the config is stored.
        await(() -> SpManager.getInstance().getGroupActiveConfig() != null);

        GroupActiveConfigActivity.startWithScore(launcher, 250);
        // startWithScore only records the intent on the launcher; launch builds the real screen
        // from that recorded intent.
        GroupActiveConfigActivity screen = launch(GroupActiveConfigActivity.class, shadowOf(launcher).getNextStartedActivity());
        assertEquals("Lively", text(screen, R.id.tv_level_name));
        assertEquals("250 points", text(screen, R.id.tv_level_number));
        assertEquals("Each message you send earns 2 points", text(screen, R.id.tv_group_speak_tips));
        assertEquals("Reading the group first each day earns 5 points", text(screen, R.id.tv_group_online_tips));
        assertEquals("Up to 50 points a day", text(screen, R.id.tv_upper_limit));
        RecyclerView levels = screen.findViewById(R.id.rv);
        await(() -> levels.getChildCount() == 3);
        // Index 2 is the last of the three rows and holds Lv1 with a threshold of 0, so the lowest
        // level is listed last.
        assertEquals("Lv1 Quiet", ((TextView) levels.getChildAt(2).findViewById(R.id.tv_level_name)).getText().toString());
        assertEquals("0", ((TextView) levels.getChildAt(2).findViewById(R.id.tv_level_integral)).getText().toString());
    }
}
