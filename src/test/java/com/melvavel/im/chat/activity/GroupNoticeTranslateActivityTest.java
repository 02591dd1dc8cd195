/*
 * Checks the notice translation screen: it translates a notice into each offered language, marks
 * failures for retry, and publishes the translations to group 800001. Each test opens the screen
 * from a new host activity with a fixed language list, waits for the publish button to become
 * enabled as the sign that translating has ended, then publishes through one of two choices. What
 * reached the server is read back through GroupSendState.lastNotice. Index 0 of that array is the
 * JSON of translations keyed by language code, index 1 is 1 after "Pin and publish", and index 2
 * is a count that shows whether a publish happened.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.GroupSendState;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTranslateActivityTest extends ScreenTestBase {
    /**
     * Three languages in the order shown on screen; the tests expect the third one's translation
     * to fail and be left out of the published notice.
     */
    private static final String LANGUAGES = "[{languageCode:'en',languageName:'English'},{languageCode:'ja',languageName:'日本語'},"
            + "{languageCode:'xx',languageName:'Klingon'}]";

    /**
     * Signs in first; show alone is used when the server has to be stopped between signing in and
     * opening.
     */
    private GroupNoticeTranslateActivity open(String text) throws Exception {
        signIn("alice");
        return show(text);
    }

    private GroupNoticeTranslateActivity show(String text) {
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty arguments are passed as they are; the channel "google" is later found in the
        // published JSON under channelId.
        GroupNoticeTranslateActivity.start(notices, "800001", "", "", "google", text, LANGUAGES);
        // The screen is started for a result, so the intent comes from the started-for-result
        // queue.
        return launch(GroupNoticeTranslateActivity.class, shadowOf(notices).getNextStartedActivityForResult().intent);
    }

    @Test
    public void translatesANoticeIntoEachLanguageAndPublishesIt() throws Exception {
        GroupNoticeTranslateActivity activity = open("Meeting at ten");
        // Each language's translation is shown as its code in brackets followed by the text.
        await(() -> activity.findViewById(R.id.notice_publish).isEnabled());
        assertNotNull(Views.withText(activity, "[en] Meeting at ten"));
        assertNotNull(Views.withText(activity, "[ja] Meeting at ten"));
        assertNotNull(Views.withText(activity, "Translation failed, tap to retry"));

        activity.findViewById(R.id.notice_publish).performClick();
        Views.withText(activity, "Pin and publish").performClick();
        await(activity::isFinishing);
        assertEquals("Published", Views.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After "Pin and publish", index 1 of the record is 1, and the JSON holds each successful
        // translation plus the channel id.
        Object[] notice = GroupSendState.lastNotice(server, "800001");
        JsonObject languages = JsonParser.parseString((String) notice[0]).getAsJsonObject();
        assertEquals("[ja] Meeting at ten", languages.get("ja").getAsString());
        assertEquals("google", languages.get("channelId").getAsString());
        assertFalse(languages.has("xx"));
        assertEquals(1, notice[1]);
    }

    @Test
    public void aNoticeWithoutItsEnglishTranslationIsNotPublished() throws Exception {
        // A 2001-character notice ends with the "Not enough translation characters left" message,
        // and the test expects no English translation.
        GroupNoticeTranslateActivity activity = open("x".repeat(2001));
        await(() -> activity.findViewById(R.id.notice_publish).isEnabled());
        assertNotNull(Views.withText(activity, "Not enough translation characters left"));
        // The count is taken before publishing so that it can be shown unchanged afterwards.
        int notices = (int) GroupSendState.lastNotice(server, "800001")[2];

        activity.findViewById(R.id.notice_publish).performClick();
        Views.withText(activity, "Publish without pinning").performClick();
        // Publishing without English is refused with a toast; the screen stays open and the button
        // is enabled again for another try.
        assertEquals("The English translation is missing", Views.toast());
        assertFalse(activity.isFinishing());
        assertEquals(notices, GroupSendState.lastNotice(server, "800001")[2]);
        assertTrue(activity.findViewById(R.id.notice_publish).isEnabled());
    }

    @Test
    public void aFailedTranslationTappedAgainIsPublished() throws Exception {
        signIn("alice");
        // The server is stopped after signing in, so every translation fails while the screen
        // loads.
        server.stop();
        GroupNoticeTranslateActivity activity = show("Meeting at ten");
        await(() -> activity.findViewById(R.id.notice_publish).isEnabled());
        // the server is back; English is tapped and translated again
        startServer(SEED, 0);
        events.seen.clear();
        signIn("alice");
        ((RecyclerView) activity.findViewById(R.id.rec_list)).getChildAt(0).findViewById(R.id.ll_content).performClick();
        await(() -> Views.withText(activity, "[en] Meeting at ten") != null);

        activity.findViewById(R.id.notice_publish).performClick();
        Views.withText(activity, "Publish without pinning").performClick();
        await(activity::isFinishing);
        JsonObject languages = JsonParser.parseString((String) GroupSendState.lastNotice(server, "800001")[0]).getAsJsonObject();
        assertEquals("[en] Meeting at ten", languages.get("en").getAsString());
        // Japanese failed and was not retried, so only English is published.
        assertFalse(languages.has("ja"));
    }
}
