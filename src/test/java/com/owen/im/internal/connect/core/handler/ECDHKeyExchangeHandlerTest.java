/*
 * Checks the key-exchange handler in two ways. End to end, a signed-in core counts as online on
 * the server only after it connects over TCP. In isolation, the handler sits on an
 * EmbeddedChannel, and the request it writes there must still hold one reference when the test
 * reads it back.
 */
package com.owen.im.internal.connect.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.owen.im.internal.connect.IMCore;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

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
        // Signing in alone does not put alice's uid online; only the TCP connection made below
        // does that.
        assertFalse(server.isOnline("100000001"));

        alice.connect(tcpUrl());

        await(() -> server.isOnline("100000001"));
    }

    @Test
    public void aPendingPublicKeyWriteKeepsItsBuffer() {
        EmbeddedChannel channel = new EmbeddedChannel(new ECDHKeyExchangeHandler(null));
        ByteBuf request = channel.readOutbound();
        // A count of one means the outbound write did not release the buffer it was handed, so the
        // test now owns it and must release it.
        assertEquals(1, request.refCnt());
        request.release();
    }
}
