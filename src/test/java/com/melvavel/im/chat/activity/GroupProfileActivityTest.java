/*
 * Follows a user outside group 800001 who resolves the group's QR code, opens its profile preview
 * and joins. preview resolves the code through the API, waits for the group data and launches the
 * profile with it as the "groupInfo" extra. The server's state is then read by reflection: its
 * private "groups" map, and the "members" and "requests" fields of the group, so renaming those
 * fields on the server breaks these checks.
 */
package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.activity.SingleChatActivityTest.clickText;
import static com.melvavel.im.chat.activity.SingleChatActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvavel.base.ScreenTestBase;
import com.melvavel.base.http.api.QrCodeResolverApi;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Erin, not in the group, previews it from its QR code and joins (at once, or by asking the admins). */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileActivityTest extends ScreenTestBase {
    /**
     * Group id and Erin's user id, which is looked for in the group's member list after joining.
     */
    static final String GROUP = "800001", ERIN = "100000005";

    GroupProfileActivity preview() throws Exception {
        signIn("erin");
        QrCodeResolverApi.GroupData[] data = new QrCodeResolverApi.GroupData[1];
        // The request is made outside any lifecycle, and the one-element array carries the parsed
        // group data out of the callback for the await below.
        HttpEngine.requestWithoutLifecycle(new QrCodeResolverApi("group/" + GROUP + "/100000002"),
                new SimpleHttpCallback<HttpData<QrCodeResolverApi.GroupData>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<QrCodeResolverApi.GroupData> result) {
                        data[0] = result.getData();
                    }
                });
        await(() -> data[0] != null);
        return launch(GroupProfileActivity.class, new Intent().putExtra("groupInfo", data[0]));
    }

    /**
     * Reads the server's private "groups" map by reflection and returns the entry for the group.
     */
    Object group() {
        return ReflectionHelpers.<Map<String, ?>>getField(server, "groups").get(GROUP);
    }

    @Test
    public void previewAndJoin() throws Exception {
        GroupProfileActivity profile = preview();
        assertNotNull(findText(profile.getWindow().getDecorView(), "Project team"));
        assertNotNull(findText(profile.getWindow().getDecorView(), "3 members"));
        clickText(profile, "Join group");
        await(profile::isFinishing);
        // A direct join opens the group chat with the group id as "chatId" and closes the preview.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(GROUP, chat.getStringExtra("chatId"));
        assertTrue(ReflectionHelpers.<List<String>>getField(group(), "members").contains(ERIN));
    }

    @Test
    public void joinAGroupThatNeedsConsentAsks() throws Exception {
        // A new server is started, then the group is added to verifyGroups so joining it needs an
        // admin's consent.
        startServer(SEED, 0);
        server.groupChat.verifyGroups.add(GROUP);
        GroupProfileActivity profile = preview();
        clickText(profile, "Join group");
        ((EditText) profile.findViewById(R.id.pop_input_et)).setText("Met you at the fair");
        clickText(profile, "Send");
        await(() -> "Request sent, waiting for an admin to agree".equals(ShadowToast.getTextOfLatestToast()));
        List<?> requests = ReflectionHelpers.getField(group(), "requests");
        // The last request stored on the group must carry the typed message as its postscript.
        assertEquals("Met you at the fair", ReflectionHelpers.getField(requests.get(requests.size() - 1), "postscript"));
    }
}
