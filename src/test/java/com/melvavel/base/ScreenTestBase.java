package com.melvavel.base;

import android.app.Activity;
import android.content.Intent;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.handler.ImServerTestBase;

import org.robolectric.Robolectric;

import cn.melvavel.im.MelvavelApp;

/** A screen test: the stand-in server, the app's core signed in as a seed user, the screen started with its Intent. */
public abstract class ScreenTestBase extends ImServerTestBase {
    protected final Events events = new Events();

    /** Signs the app in (starting the server first). */
    protected IMCore signIn(String account) throws Exception {
        // The server is started once per test instance; a later signIn reuses it.
        if (server == null) startServer(SEED, 0);
        return signedIn(MelvavelApp.getCore(), account, events);
    }

    /** Logs the signed-in app in over IM TCP. */
    protected void connect() throws Exception {
        MelvavelApp.getCore().connect(tcpUrl());
        // connect returns before login ends; the core reports it as "status:1" in events.
        await(() -> events.seen.contains("status:1"));
    }

    protected <A extends Activity> A launch(Class<A> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
