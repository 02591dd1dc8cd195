package cn.melvavel.im;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.owen.im.internal.GroupMemberManager;
import com.owen.im.internal.MessageManager;
import com.melvavel.im.chat.activity.SingleChatActivity;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.handler.ImServerTestBase;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends ImServerTestBase {
    @After
    public void disconnect() {
        // Disconnects the app's shared core so a later test does not start on a live connection.
        MelvavelApp.getCore().disconnect();
    }

    @Test
    public void signsInThroughTheConnectionChainAndListsConversations() throws Exception {
        startServer(SEED, 0);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        RecyclerView conversations = activity.findViewById(R.id.conversations);

        // A wrong password comes first. The button is enabled again on failure, which is the
        // signal to read the status.
        signIn(activity, "alice", "wrong");
        await(() -> activity.findViewById(R.id.sign_in).isEnabled());
        assertEquals("Wrong password for account 'alice'", status.getText().toString());

        signIn(activity, "alice", "alice-pass");
        await(() -> status.getText().toString().startsWith("Connected"));
        assertEquals("Connected as alice", status.getText().toString());
        // Checks the server side too: the app's user id must be online there.
        assertTrue(server.isOnline(MelvavelApp.getCore().getUserId()));
        // Nothing is listed until a message arrives.
        assertEquals(0, conversations.getAdapter().getItemCount());

        Events events = new Events();
        // A second core, signed in as bob, acts as the other client.
        IMCore bob = signedIn(new IMCore(), "bob", events);
        bob.connect(tcpUrl());
        // Status 1 means ready, so bob sends only on a ready connection.
        await(() -> events.seen.contains("status:1"));
        // An empty merged forward is enough to create the conversation.
        MergeForwardMessage note = MergeForwardMessage.obtain(0, "hi alice", new ArrayList<>());
        new MessageManager(bob, new GroupMemberManager(bob)).sendMessage(MsgBean.obtainForwardMessage(MelvavelApp.getCore().getUserId(), 0, note));
        await(() -> conversations.getChildCount() == 1);
        assertEquals(bob.getUserId() + " (1)", ((TextView) conversations.getChildAt(0)).getText().toString());

        conversations.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen opens for bob's conversation, keyed by the chatId extra.
        assertEquals(bob.getUserId(), chat.getStringExtra("chatId"));
    }

    private static void signIn(LauncherActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
    }

    /**
     * Lets LauncherRun wait the same way these tests do.
     */
    static void awaitScreen(BooleanSupplier condition) throws InterruptedException {
        await(condition);
    }
}
