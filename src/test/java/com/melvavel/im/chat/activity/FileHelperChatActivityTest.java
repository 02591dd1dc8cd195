/*
 * Opens alice's file helper chat the way the app does, through FileHelperChatActivity.startChat
 * called from a bare host activity, and reuses SingleChatActivityTest's binding and gesture
 * helpers. It sends two notes, checks that a merge forward from multi-select carries both the
 * file-helper and merge flags, then deletes the second note for alice only and waits until just
 * the first remains.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvavel.base.ScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The file helper: a chat with oneself; its delete removes for good, its forward says where it came from. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest extends ScreenTestBase {
    @Test
    public void sendDeleteAndForwardNotes() throws Exception {
        signIn("alice");
        connect();
        // A plain activity, used only to capture the Intent that startChat starts.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startChat(app, "100000001", "File helper", "");
        FileHelperChatActivity chat = launch(FileHelperChatActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("File helper", SingleChatActivityTest.b(chat).tvNickname.getText().toString());
        assertEquals(View.GONE, SingleChatActivityTest.b(chat).ivChatSchedule.getVisibility());
        assertEquals(View.GONE, SingleChatActivityTest.b(chat).areaLink.getVisibility());

        SingleChatActivityTest.send(chat, "note one");
        SingleChatActivityTest.send(chat, "note two");
        // The later note's status of 2 is what the test waits for before long-pressing, so the
        // menu acts on sent messages.
        await(() -> chat.messageList.size() == 2 && chat.messageList.get(1).getMsgStatus() == 2);

        SingleChatActivityTest.longPress(chat, 0);
        SingleChatActivityTest.clickText(chat, "Select");
        SingleChatActivityTest.b(chat).mergeForwardTv.performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertTrue(forward.getBooleanExtra("isFileHelper", false));
        assertTrue(forward.getBooleanExtra("isMergeMsg", false));
        // Back leaves select mode; the schedule icon must still stay hidden afterwards.
        chat.onBackPressed();
        assertEquals(View.GONE, SingleChatActivityTest.b(chat).ivChatSchedule.getVisibility());

        SingleChatActivityTest.longPress(chat, 1);
        SingleChatActivityTest.clickText(chat, "Delete");
        SingleChatActivityTest.clickText(chat, "Delete for me");
        await(() -> chat.messageList.size() == 1);
        assertEquals("note one", SingleChatActivityTest.text(chat.messageList.get(0)));
    }
}
