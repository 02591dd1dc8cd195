package com.owen.im.internal.connect.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.owen.im.internal.connect.IMCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ECDHKeyExchangeHandlerTest extends ImServerTestBase {
    @Test
    public void exchangedKeyCarriesTheAuthMessageToTheServer() throws Exception {
        startServer(SEED, 0);
        Events events = new Events();
        IMCore alice = signedIn("alice", events);
        assertEquals("in:100000001", events.seen.get(0));
        assertFalse(server.isOnline("100000001"));

        alice.connect(tcpUrl());

        await(() -> server.isOnline("100000001"));
    }
}
