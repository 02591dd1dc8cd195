/*
 * Tests extend this class to share one server field and a list of the cores they signed in.
 * startServer binds the server and retries on a port clash. signedIn registers the core for
 * teardown before starting the sign-in. await polls a condition while draining the Robolectric
 * main looper, so that callbacks posted there run. The @After method disconnects every listed core
 * and then stops the server.
 */
package com.owen.im.internal.connect.core.handler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradario.network.util.ServerConfig;
import com.owen.im.internal.connect.IMCore;

import org.junit.After;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Starts the stand-in server on the setting's HTTP port and signs clients in; stops all after each test. */
public abstract class ImServerTestBase {
    protected static final Path SEED = Paths.get("stubs/server/seed.json");
    protected StandInServer server;
    /**
     * Holds each core passed through signedIn, so that stopAll can disconnect it.
     */
    final List<IMCore> cores = new ArrayList<>();

    /** What a core's listener was told, in order: "in:uid", "status:1", "error:code:message". */
    public static final class Events implements IMCore.ConnectListener {
        public final List<String> seen = new ArrayList<>();

        @Override public void onSignedIn(String uid) { seen.add("in:" + uid); }
        @Override public void onStatusChanged(int status) { seen.add("status:" + status); }
        @Override public void onError(int code, String message) { seen.add("error:" + code + ":" + message); }
    }

    /** Waits while another test run on this machine holds the setting's port. */
    protected StandInServer startServer(Path seed, int tcpPort) throws Exception {
        // Retries every 200 ms for up to 120 s. Only a BindException is retried, and it is
        // rethrown once the deadline has passed.
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                // The HTTP port is parsed from ServerConfig.apiUrl(). Assigning the field inside
                // the return lets tcpUrl and stopAll see the running server. Callers pass 0 and
                // read tcpPort() afterwards, or pass a known port to restart on it.
                return server = StandInServer.start(URI.create(ServerConfig.apiUrl()).getPort(), tcpPort, seed);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    protected String tcpUrl() {
        // Builds host:port with no scheme, the form that IMCore.connect is given.
        return URI.create(ServerConfig.apiUrl()).getHost() + ":" + server.tcpPort();
    }

    IMCore signedIn(String account, Events events) throws Exception {
        return signedIn(new IMCore(), account, events);
    }

    protected IMCore signedIn(IMCore core, String account, Events events) throws Exception {
        // The core is added before signIn, so it is disconnected after the test even if the wait
        // below times out.
        cores.add(core);
        core.setConnectListener(events);
        core.signIn(account, account + "-pass");
        // Waits for a user id and for at least one listener event. The first event may be the
        // sign-in or an error, so callers check events.seen themselves.
        await(() -> core.getUserId() != null && !events.seen.isEmpty());
        return core;
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Runs whatever is queued on the main looper, so listener callbacks posted there are
            // delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the clock, so a condition that turns true at the last
            // poll still passes. The limit is 30 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void stopAll() {
        for (IMCore core : cores) core.disconnect();
        if (server != null) server.stop();
    }
}
