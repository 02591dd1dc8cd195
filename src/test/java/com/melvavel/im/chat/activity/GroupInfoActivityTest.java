/*
 * Drives the group info and group nickname screens against the server. The info screen loads the
 * group's name from the server, changes the group avatar through the image picker's callbacks, and
 * renames the group by way of the nickname screen. The nickname screen also sets the signed-in
 * member's own nickname. Each check reads both the screen and the server's group snapshot, and
 * results between screens are handed back by hand.
 */
package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.melvavel.base.ScreenTestBase;
import com.melvavel.im.chat.R;
import com.owen.im.OIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.GroupSnapshot;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest extends ScreenTestBase {
    /**
     * A plain activity that serves only as the caller: start methods record their intents on it,
     * and launch builds the screens from those intents.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private GroupInfoActivity openInfo() throws Exception {
        // The name passed in is replaced by the one loaded from the server, which is what the wait
        // below detects.
        GroupInfoActivity.start(caller, "800001", "Old name", "");
        GroupInfoActivity info = launch(GroupInfoActivity.class, shadowOf(caller).getNextStartedActivity());
        TextView name = info.findViewById(R.id.group_name);
        await(() -> name.getText().toString().equals("Project team"));
        return info;
    }

    private GroupNickActivity openNick(boolean groupName) {
        // Passing true edits the group name, starting from the current one; passing false edits
        // the member's own nickname, starting from an empty input.
        GroupNickActivity.start(caller, "800001", groupName ? "Project team" : "", groupName);
        return launch(GroupNickActivity.class, shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void showsTheGroupsNameAndChangesItsAvatar() throws Exception {
        signIn("carol");
        GroupInfoActivity info = openInfo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.findViewById(R.id.group_info_avatar_layout).performClick();
        // Instead of a picker UI, the test calls the picker config's compress engine and result
        // listener directly, using an 8x8 PNG written to the cache directory.
        SelectorConfig picker = SelectorProviders.getInstance().getSelectorConfig();
        File photo = new File(info.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = LocalMedia.generateLocalMedia(photo.getPath(), "image/png");
        // The compress callback stores the compressed path on the media item, and the result
        // listener then receives that item.
        picker.compressFileEngine.onStartCompress(info, new ArrayList<>(List.of(Uri.fromFile(photo))), (source, compressed) -> media.setCompressPath(compressed));
        picker.onResultCallListener.onResult(new ArrayList<>(List.of(media)));

        ImageView avatar = info.findViewById(R.id.group_info_avatar);
        // After the upload, the avatar view's tag holds the file URL, which must equal the avatar
        // stored on the server.
        await(() -> String.valueOf(avatar.getTag()).contains("/api/oss/file/"));
        assertEquals(avatar.getTag(), GroupSnapshot.of(server, "800001").get("avatar").getAsString());
        info.finish();
        // Leaving the info screen after a change reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void renamesTheGroupOnlyToANewNonEmptyName() throws Exception {
        signIn("alice");
        GroupInfoActivity info = openInfo();
        info.findViewById(R.id.group_info_name_layout).performClick();
        ShadowActivity.IntentForResult toNick = shadowOf(info).getNextStartedActivityForResult();
        GroupNickActivity nick = launch(GroupNickActivity.class, toNick.intent);
        EditText input = nick.findViewById(R.id.nickname_input);
        View save = nick.getRightTvMenu();
        // Save stays hidden while the input equals the current name or is empty, and shows only
        // for a new name.
        assertEquals(View.GONE, save.getVisibility());
        input.setText("");
        assertEquals(View.GONE, save.getVisibility());
        input.setText("Launch team");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        await(nick::isFinishing);
        assertEquals("Launch team", GroupSnapshot.of(server, "800001").get("name").getAsString());
        // Both the server and the local group store now hold the new name.
        assertEquals("Launch team", OIM.getInstance().getGroupManager().getGroup("800001").getGroupName());

        // The nickname screen's result is handed back by hand, after which the info screen shows
        // the new name.
        shadowOf(info).receiveResult(toNick.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Launch team", ((TextView) info.findViewById(R.id.group_name)).getText().toString());
        info.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void setsMyNicknameWithoutApostrophes() throws Exception {
        signIn("bob");
        GroupNickActivity nick = openNick(false);
        EditText input = nick.findViewById(R.id.nickname_input);
        input.setText("Bob's");
        // The apostrophe is dropped as it is typed, leaving four characters, and the counter shows
        // them against a limit of 30.
        assertEquals("Bobs", input.getText().toString());
        assertEquals("4/30", ((TextView) nick.findViewById(R.id.notice_count)).getText().toString());
        nick.getRightTvMenu().performClick();
        await(nick::isFinishing);
        assertEquals("Bobs", GroupSnapshot.of(server, "800001").getAsJsonObject("nicknames").get("100000002").getAsString());
        // The saved nickname reaches the server and also returns to the caller in the content
        // extra.
        assertEquals("Bobs", shadowOf(nick).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void anEmptyNicknameIsMyOwnName() throws Exception {
        signIn("bob");
        GroupNickActivity nick = openNick(false);
        nick.getRightTvMenu().performClick();
        await(nick::isFinishing);
        // Saving an empty nickname stores bob's own name, both in the result and on the server.
        assertTrue(shadowOf(nick).getResultIntent().getStringExtra("content").equals("Bob"));
        assertEquals("Bob", GroupSnapshot.of(server, "800001").getAsJsonObject("nicknames").get("100000002").getAsString());
    }
}
