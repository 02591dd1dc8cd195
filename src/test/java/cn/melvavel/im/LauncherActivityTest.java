package cn.melvavel.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dradario.network.util.ServerConfig;

import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private StandInServer server;
    private ActivityController<LauncherActivity> controller;

    @After
    public void stop() {
        MelvavelApp.getCore().disconnect();
        if (server != null) server.stop();
    }

    @Test
    public void signsInThroughTheConnectionChainOrShowsTheRefusal() throws Exception {
        server = StandInServer.start(URI.create(ServerConfig.apiUrl()).getPort(), 0, Paths.get("stubs/server/seed.json"));
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.status);

        signIn(activity, "alice", "wrong");
        await(() -> activity.findViewById(R.id.sign_in).isEnabled());
        assertEquals("Wrong password for account 'alice'", status.getText().toString());

        signIn(activity, "alice", "alice-pass");
        await(() -> status.getText().toString().startsWith("Connected"));
        assertEquals("Connected as alice", status.getText().toString());
        assertTrue(server.isOnline(MelvavelApp.getCore().getUserId()));
    }

    private static void signIn(LauncherActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in).performClick();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
