/*
 * Checks the key exchange two ways: through RaceWithTcp, where StandIn answers and a loopback
 * socket that never accepts stays silent, and directly on an EmbeddedChannel fed a hand-built
 * server reply and then plain data. The race must pick the answering server, fail with
 * ExecutionException when only the silent one is listed, and record that failure in the shared
 * error entity; after the exchange, later inbound bytes must pass through unchanged.
 */
package com.dradario.network.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.dradario.network.entity.ConnectErrorEntity;
import com.dradario.network.entity.IMServerListEntity;
import com.dradario.network.race.RaceWithTcp;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimplifiedKeyExchangeHandlerTest {
    @Test
    public void answeredKeyExchangeWinsTheRaceAndASilentServerTimesOut() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // The silent socket's backlog completes the TCP connection, so the client connects and
        // then waits for a key that never comes.
        try (StandIn standIn = new StandIn(); ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String answering = StandIn.HOST + ":" + standIn.tcp.getLocalPort();
            String quiet = StandIn.HOST + ":" + silent.getLocalPort();
            ConnectErrorEntity error = new ConnectErrorEntity();
            // The silent server is listed first, yet the answering one wins.
            assertEquals(answering, new RaceWithTcp("a", servers(quiet, answering), error).race().getUrl());
            try {
                // With only the silent server the race throws; its failure reaches the same error
                // entity's tcpFailure list, tagged by address, with the 3000 ms timeout message.
                new RaceWithTcp("a", servers(quiet), error).race();
                fail();
            } catch (ExecutionException e) {
                assertEquals("[" + quiet + ": java.io.IOException: key exchange with " + quiet
                        + " failed: java.lang.RuntimeException: Key exchange timeout after 3000ms]", error.getTcpFailure().toString());
            }
        }
    }

    @Test
    public void dataAfterTheExchangePassesOnWhole() throws Exception {
        AtomicBoolean completed = new AtomicBoolean();
        // A one-count latch, a completion flag, a reference and a 3000 ms timeout; the handler
        // writes its key-exchange request as soon as the channel is active.
        EmbeddedChannel channel = new EmbeddedChannel(new SimplifiedKeyExchangeHandler(new CountDownLatch(1), completed, new AtomicReference<>(), 3000));
        ((ByteBuf) channel.readOutbound()).release();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        byte[] key = generator.generateKeyPair().getPublic().getEncoded();
        // A P-256 public key in X.509 encoding is 91 bytes, so the frame is a length of 93, a
        // noise count of 0 and the key; StandIn sends the same layout with a count of 8 and 8
        // extra bytes.
        channel.writeInbound(Unpooled.buffer().writeShort(2 + key.length).writeShort(0).writeBytes(key));
        // The flag is set as soon as the reply frame is read.
        assertTrue(completed.get());
        ((ByteBuf) channel.readInbound()).release();
        // Bytes arriving after the exchange must reach the next handler whole and unchanged.
        channel.writeInbound(Unpooled.copiedBuffer("hello", StandardCharsets.UTF_8));
        assertEquals("hello", ((ByteBuf) channel.readInbound()).toString(StandardCharsets.UTF_8));
    }

    /**
     * Each entry is "host:port" split on the colon, so hosts must not contain a colon themselves.
     */
    private static IMServerListEntity servers(String... hostPorts) {
        StringBuilder json = new StringBuilder();
        for (String hostPort : hostPorts) {
            String[] parts = hostPort.split(":");
            // A comma goes in before every entry but the first.
            json.append(json.length() == 0 ? "" : ",").append("{\"ip\":\"").append(parts[0])
                    .append("\",\"port\":").append(parts[1]).append(",\"active\":true}");
        }
        return GsonUtils.fromJson("{\"imServers\":[" + json + "]}", IMServerListEntity.class);
    }
}
