/*
 * Tests the attachment file picker, which hands its chosen paths back in a "pathList" result
 * extra. One test plants a 2048-byte file in the receive cache of a chat and picks it from the
 * Received files list. The other goes through the system picker, checking the toast for an
 * unreadable URI and for a file over the "maxFileSize" MMKV limit before a valid pick returns its
 * path.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.owen.im.internal.cache.MessageCacheType;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.storage.StorageType;
import com.owen.im.utils.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest extends ScreenTestBase {
    private FileSelectorActivity open(String chatId) throws Exception {
        signIn("alice");
        // The media permissions are granted up front so the picker lists files instead of stopping
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        return launch(FileSelectorActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class).putExtra("chatId", chatId));
    }

    /**
     * The result code must be RESULT_OK before the path list is read.
     */
    private static List<String> paths(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("pathList");
    }

    @Test
    public void picksReceivedFilesOfTheChat() throws Exception {
        // The path is the second half of the pair getCachePath returns, built for chat 100000002
        // and message id 7 as a received file.
        File received = new File(MessageCacheUtil.getCachePath("100000002", "7", "report.pdf", StorageType.TYPE_FILE, MessageCacheType.TYPE_RECEIVE).second);
        received.getParentFile().mkdirs();
        Files.write(received.toPath(), new byte[2048]);
        FileSelectorActivity activity = open("100000002");
        // "Videos (0)" appears once loading has finished, so the rows below can be searched.
        await(() -> Views.withText(activity, "Videos (0)") != null);
        assertTrue(Views.withText(activity, "Received files") != null);
        TextView send = activity.findViewById(R.id.header_bt_send);
        send.performClick();
        // Tapping Send with nothing chosen leaves the picker open.
        assertFalse(activity.isFinishing());

        // The row text is the file name, two spaces, then the size formatted the same way the
        // screen does, 2048 bytes to one decimal.
        Views.withText(activity, "report.pdf  " + ConvertUtils.byte2FitMemorySize(2048, 1)).performClick();
        assertEquals("Send (1)", send.getText().toString());
        send.performClick();
        assertEquals(List.of(received.getPath()), paths(activity));
    }

    private static void pickWithSystemPicker(Activity activity, Uri uri) throws Exception {
        activity.findViewById(R.id.bt_selector).performClick();
        Views.withText(activity, "System files").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps the ACTION_GET_CONTENT Intent in EXTRA_INTENT, so the action is
        // checked on the inner Intent.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        // This replays the system picker returning the given uri as the result data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        await(() -> true);
    }

    @Test
    public void picksOneFileWithTheSystemPicker() throws Exception {
        FileSelectorActivity activity = open(null);
        pickWithSystemPicker(activity, Uri.parse("content://nowhere/gone.txt"));
        // A content uri that cannot be resolved gives the unusable-file toast and nothing is
        // returned.
        assertEquals("This file cannot be used", Views.toast());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(picked.toPath(), new byte[10]);
        // With the limit set to "0", the 10-byte file counts as too large and the picker stays
        // open.
        MMKVUtil.getMmkv().putString("maxFileSize", "0");
        pickWithSystemPicker(activity, Uri.fromFile(picked));
        assertEquals("The file is too large", Views.toast());
        assertFalse(activity.isFinishing());

        // Removing the key restores the default limit, so the same file now passes.
        MMKVUtil.getMmkv().remove("maxFileSize");
        pickWithSystemPicker(activity, Uri.fromFile(picked));
        // The returned entry is the file's path, not its uri.
        assertEquals(List.of(picked.getPath()), paths(activity));
    }
}
