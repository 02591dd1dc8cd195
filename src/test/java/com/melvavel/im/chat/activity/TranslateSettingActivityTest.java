/*
 * Checks the per-chat translation settings screen for the signed-in user, whose stored configs are
 * read under id 100000001. The receive side and the send side each have a channel, a target
 * language and a switch. A switch refuses to turn on, with a toast, until both choices on its side
 * exist, and choosing both saves the pair. Results are read back through TranslateManager's
 * getTranslateConfig for receiving and getRealtimeTranslateConfig for sending.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;
import com.melvavel.im.chat.R;
import com.owen.im.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateSettingActivityTest extends ScreenTestBase {
    /**
     * Opens the screen for the given chat id through the intent start() fires from a plain
     * activity, as the signed-in user.
     */
    private TranslateSettingActivity open(String chatId) throws Exception {
        signIn("alice");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        TranslateSettingActivity.start(chat, chatId);
        return launch(TranslateSettingActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Waits until a visible view with exactly this text exists anywhere under the window's decor
     * view, then taps it.
     */
    private void pick(TranslateSettingActivity activity, String item) throws Exception {
        await(() -> Views.withText(activity, item) != null);
        Views.withText(activity, item).performClick();
        await(() -> true);
    }

    @Test
    public void showsTheChatsSettingsFilledFromTheUsersDefaults() throws Exception {
        // Defaults are stored under a key ending in the user id. Chat 800001 has no settings of
        // its own, so every field comes from the defaults: receive Google/English, send DeepL/日本語,
        // with the receive switch left off.
        MMKVUtil.getMmkv().putString("TranslateDefaultConfig_100000001", "{receiveChannel:'google',receiveChannelName:'Google',"
                + "receiveTargetLang:'en',receiveTargetLangName:'English',sendChannel:'deepl',sendChannelName:'DeepL',"
                + "sendTargetLang:'ja',sendTargetLangName:'日本語'}");
        TranslateSettingActivity activity = open("800001");

        assertEquals("Google", text(activity, R.id.tv_translate_setting_channel));
        assertEquals("English", text(activity, R.id.tv_translate_setting_language));
        assertEquals("DeepL", text(activity, R.id.tv_translate_setting_channel_send));
        assertEquals("日本語", text(activity, R.id.tv_translate_setting_language_send));
        assertFalse(checked(activity, R.id.sb_auto_translate));
        assertEquals("en", TranslateManager.getInstance().getTranslateConfig("100000001", "800001").getTranslateLanguageCode());
        assertEquals("ja", TranslateManager.getInstance().getRealtimeTranslateConfig("100000001", "800001").getTranslateLanguageCode());
    }

    @Test
    public void receiveTranslationNeedsAChannelAndALanguageBeforeItTurnsOn() throws Exception {
        TranslateSettingActivity activity = open("100000002");
        // With nothing chosen the tap is refused. The following pick of DeepL can only succeed
        // because the channel choices are then on screen, and the second refused tap likewise
        // leads to the language choices.
        activity.findViewById(R.id.ll_switch).performClick();
        assertEquals("Choose a receive channel and language first", Views.toast());
        pick(activity, "DeepL");
        activity.findViewById(R.id.ll_switch).performClick();
        assertEquals("Choose a receive channel and language first", Views.toast());
        pick(activity, "中文");
        // Choosing the language completes the pair and saves deepl/zh, yet the switch stays off
        // until tapped.
        assertEquals("Saved", Views.toast());
        TranslateEntity stored = TranslateManager.getInstance().getTranslateConfig("100000001", "100000002");
        assertEquals("deepl", stored.getTranslateChannelCode());
        assertEquals("zh", stored.getTranslateLanguageCode());
        assertFalse(checked(activity, R.id.sb_auto_translate));

        activity.findViewById(R.id.ll_switch).performClick();
        assertTrue(checked(activity, R.id.sb_auto_translate));
        assertTrue(TranslateManager.getInstance().getTranslateConfig("100000001", "100000002").isOpenTranslate());
        // a new channel turns it off until a language is chosen again
        activity.findViewById(R.id.ll_translate_setting_channel).performClick();
        pick(activity, "Google");
        assertFalse(checked(activity, R.id.sb_auto_translate));
        assertEquals("", text(activity, R.id.tv_translate_setting_language));
        assertFalse(TranslateManager.getInstance().getTranslateConfig("100000001", "100000002").isOpenTranslate());
        activity.findViewById(R.id.ll_translate_setting_language).performClick();
        pick(activity, "English");
        // Two taps turn it on and then off again, and the stored channel stays google.
        activity.findViewById(R.id.ll_switch).performClick();
        activity.findViewById(R.id.ll_switch).performClick();
        assertFalse(checked(activity, R.id.sb_auto_translate));
        assertFalse(TranslateManager.getInstance().getTranslateConfig("100000001", "100000002").isOpenTranslate());
        assertEquals("google", TranslateManager.getInstance().getTranslateConfig("100000001", "100000002").getTranslateChannelCode());
    }

    @Test
    public void sendTranslationNeedsAChannelAndALanguageBeforeItTurnsOn() throws Exception {
        TranslateSettingActivity activity = open("100000003");
        // The send switch is refused the same way and leads to the channel choices, but here the
        // language list is opened by tapping its row.
        activity.findViewById(R.id.ll_switch_realtime).performClick();
        assertEquals("Choose a send channel and language first", Views.toast());
        pick(activity, "Google");
        activity.findViewById(R.id.ll_translate_setting_language_send).performClick();
        pick(activity, "English");
        assertEquals("Saved", Views.toast());

        // Once on, the stored realtime config holds the switch state and google/en, and a second
        // tap turns it off.
        activity.findViewById(R.id.ll_switch_realtime).performClick();
        assertTrue(checked(activity, R.id.sb_auto_translate_realtime));
        TranslateEntity stored = TranslateManager.getInstance().getRealtimeTranslateConfig("100000001", "100000003");
        assertTrue(stored.isOpenTranslate());
        assertEquals("google", stored.getTranslateChannelCode());
        assertEquals("en", stored.getTranslateLanguageCode());
        activity.findViewById(R.id.ll_switch_realtime).performClick();
        assertFalse(TranslateManager.getInstance().getRealtimeTranslateConfig("100000001", "100000003").isOpenTranslate());
    }
}
