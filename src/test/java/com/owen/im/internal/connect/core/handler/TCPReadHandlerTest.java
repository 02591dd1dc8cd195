/*
 * Tests message flow over TCP between alice and bob. ready signs each of them in, connects, sends
 * every incoming message to that user's inbox and records send results in the shared sent list.
 * The first test checks a single chat: alice's success carries the same server id as bob's copy,
 * bob's copy names alice as sender, and alice also gets an ack and a ping. The second sends a
 * group chat and a chat to a non-friend; the refusal reaches the send listener as a failure rather
 * than as a dispatched ResponseMessage.
 */
package com.owen.im.internal.connect.core.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TCPReadHandlerTest extends ImServerTestBase {
    /**
     * CopyOnWriteArrayList lets await iterate these lists while callbacks on other threads add to
     * them.
     */
    final List<IMMessage> aliceIn = new CopyOnWriteArrayList<>(), bobIn = new CopyOnWriteArrayList<>();
    /**
     * One entry per send outcome from either core, as "msgId ok sMsgId" or "msgId failed text".
     */
    final List<String> sent = new CopyOnWriteArrayList<>();

    IMCore ready(String account, List<IMMessage> inbox) throws Exception {
        Events events = new Events();
        IMCore core = signedIn(account, events);
        // Every dispatched message is kept whatever its type, so tests pick messages out by type
        // with first.
        core.getClient().setDispatcher(inbox::add);
        core.getClient().setSendMessageListener(new ImClient.ISendMessageListener() {
            @Override public void onSendSuccess(IMMessage request, IMChatMessageACK ack) {
                sent.add(request.getChatMessage().getMsgId() + " ok " + ack.getSMsgId());
            }
            @Override public void onSendFailed(Object message, Throwable th) {
                // The failed message arrives as an Object and is cast back to IMMessage to read
                // its msgId.
                sent.add(((IMMessage) message).getChatMessage().getMsgId() + " failed " + th.getMessage());
            }
        });
        core.connect(tcpUrl());
        // status:1 is the signal these tests treat as ready.
        await(() -> events.seen.contains("status:1"));
        return core;
    }

    static IMMessage chat(String msgId, String to, ChatType type) {
        return IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessage)
                .setChatMessage(IMChatMessage.newBuilder().setMsgId(msgId).setTo(to).setCType(type)).build();
    }

    static IMMessage first(List<IMMessage> inbox, IMMessage.DataType type) {
        // Returns null while no message of that type has arrived, which the await conditions rely
        // on.
        return inbox.stream().filter(m -> m.getDataType() == type).findFirst().orElse(null);
    }

    @Test
    public void chatIsAckedToTheSenderAndConfirmedByTheReceiver() throws Exception {
        startServer(SEED, 0);
        IMCore alice = ready("alice", aliceIn);
        ready("bob", bobIn);

        alice.getClient().sendMessage(chat("seq-1", "100000002", ChatType.SingleChat), true);

        // Waits for four things together: the send result, bob's copy, the server's queue for bob
        // being empty, and a ping on alice's side.
        await(() -> sent.size() == 1 && first(bobIn, IMMessage.DataType.IMChatMessage) != null && server.undelivered("100000002") == 0
                && first(aliceIn, IMMessage.DataType.IMPingMessage) != null);
        IMChatMessage received = first(bobIn, IMMessage.DataType.IMChatMessage).getChatMessage();
        // The server id in alice's success equals the sMsgId on bob's copy.
        assertEquals("seq-1 ok " + received.getSMsgId(), sent.get(0));
        assertEquals("100000001", received.getFrom());
        // Alice also receives the ack as a dispatched message, and it carries her own msgId.
        assertEquals("seq-1", first(aliceIn, IMMessage.DataType.IMChatMessageACK).getChatMessageAck().getAckMsgId());
    }

    @Test
    public void groupChatReachesOnlineMembersAndRefusalsFailTheSend() throws Exception {
        startServer(SEED, 0);
        IMCore alice = ready("alice", aliceIn);
        ready("bob", bobIn);

        alice.getClient().sendMessage(chat("seq-2", "800001", ChatType.GroupChat), true);
        alice.getClient().sendMessage(chat("seq-3", "100000004", ChatType.SingleChat), true);

        // sent.size() == 2 waits for both the group send and the refused single send.
        await(() -> sent.size() == 2 && server.undelivered("100000002") == 0 && first(bobIn, IMMessage.DataType.IMChatMessage) != null);
        // Bob's copy of the group message names his uid as toUid.
        assertEquals("100000002", first(bobIn, IMMessage.DataType.IMChatMessage).getChatMessage().getToUid());
        // 100000003 never connects in this test, so one message stays waiting for it.
        assertEquals(1, server.undelivered("100000003"));
        assertTrue(sent.get(1), sent.contains("seq-3 failed 403: 100000004 is not a friend of 100000001"));
        // The refusal is delivered only through onSendFailed, never dispatched as a
        // ResponseMessage.
        assertFalse(aliceIn.stream().anyMatch(m -> m.getDataType() == IMMessage.DataType.ResponseMessage));
    }
}
