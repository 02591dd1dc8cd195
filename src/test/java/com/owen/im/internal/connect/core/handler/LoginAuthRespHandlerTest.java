/*
 * Drives the login response path against a StandInServer. The first test queues a chat message
 * before connecting. It expects that message to be acknowledged once the login is accepted, with
 * the client left in STATE_READY. The second test seeds a server limited to one online user and
 * walks through refusals in turn: a wrong password at sign-in, a banned account, a full server
 * that ends in giving up, and a restarted server that refuses alice's reconnect.
 */
package com.owen.im.internal.connect.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthRespHandlerTest extends ImServerTestBase {
    @Test
    public void acceptedLoginReportsReadyAndSendsTheWaitingMessages() throws Exception {
        startServer(SEED, 0);
        Events events = new Events();
        IMCore alice = signedIn("alice", events);
        List<String> acked = new ArrayList<>();
        alice.getClient().setSendMessageListener(new ImClient.ISendMessageListener() {
            @Override public void onSendSuccess(IMMessage request, IMChatMessageACK ack) {
                acked.add(request.getChatMessage().getMsgId() + ">" + ack.getSMsgId());
            }
            @Override public void onSendFailed(Object message, Throwable th) { }
        });
        // Sent before connect is called, so it can only go out after the login is accepted. The
        // listener records the client msgId and the server id from the ack.
        alice.getClient().sendMessage(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessage)
                .setChatMessage(IMChatMessage.newBuilder().setMsgId("seq-1").setTo("100000002").setCType(ChatType.SingleChat))
                .build(), true);

        alice.connect(tcpUrl());

        await(() -> events.seen.contains("status:1") && acked.size() == 1);
        // Only requires the server id to be numeric, for example seq-1>42.
        assertTrue(acked.get(0).matches("seq-1>\\d+"));
        assertEquals(ImClient.STATE_READY, alice.getClient().getConnectionState());
    }

    @Test
    public void refusedLoginsReportOrReconnect() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        JsonObject json = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
        // Copies the shared seed with maxOnline set to 1 into a temp file. With alice online,
        // bob's later connection then finds the server full.
        json.addProperty("maxOnline", 1);
        Files.writeString(seed, json.toString());
        startServer(seed, 0);
        Events wrong = new Events();
        // Signed in directly, waiting only for an event rather than for a user id as signedIn
        // would.
        IMCore nobody = new IMCore();
        nobody.setConnectListener(wrong);
        nobody.signIn("alice", "bob-pass");
        await(() -> !wrong.seen.isEmpty());
        // The refused password is reported as error 401 with the server's text, before any TCP
        // connection is made.
        assertEquals("error:401:Wrong password for account 'alice'", wrong.seen.get(0));

        // 90018: the banned account's message is passed on
        Events dave = new Events();
        signedIn("dave", dave).connect(tcpUrl());
        // Two events are expected: the sign-in, then the error raised after connecting.
        await(() -> dave.seen.size() == 2);
        // The listener receives code 3, and the message carries the server's code and text joined
        // by a colon.
        assertEquals("error:3:90018:account dave is banned", dave.seen.get(1));

        // 10005: the server is full; the client reconnects, then gives up
        Events aliceEvents = new Events();
        IMCore alice = signedIn("alice", aliceEvents);
        alice.connect(tcpUrl());
        await(() -> aliceEvents.seen.contains("status:1"));
        Events bob = new Events();
        signedIn("bob", bob).connect(tcpUrl());
        await(() -> bob.seen.size() == 2);
        // Code 2 ends bob's attempts. The regex checks only the tail of the message, and the
        // message itself is shown if the check fails.
        assertTrue(bob.seen.get(1), bob.seen.get(1).matches("error:2:.* after 3 reconnects"));

        // 40035: a restarted server knows no token; alice's reconnect is refused
        int tcpPort = server.tcpPort();
        server.stop();
        startServer(seed, tcpPort);
        // contains compares whole entries, so this matches only a 401 whose message is empty.
        await(() -> aliceEvents.seen.contains("error:401:"));
    }
}
