// Stand-in server (stubs/server): the IM TCP service. Key exchange ([u16 length][u16 noise length]
// [X.509 P-256 public key][noise], both ways; AES key = SHA-256 of the ECDH secret), then frames of
// [u32 length][12-byte IV][AES-256-GCM of an IMMessage]: login, heartbeats, chat ACKs and relaying.
package stubserver;

import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMAuthMessage;
import com.owen.im.proto.message.IMAuthMessageACK;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.ResponseMessage;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToMessageCodec;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds a Netty pipeline for each connection. KeyExchange waits for the whole first packet,
 * derives the AES key, stores it on the channel and removes itself, so every later byte goes to
 * the length-field decoder and Frames, which encrypt and decrypt with that key. Session ignores
 * pings and chats until auth has set the UID attribute and added the channel to online, and auth
 * then replays that user's pending messages. deliver stores each message, keeps one copy per
 * recipient in pending until an IMChatMessageToACK removes it, and pushes it to every online
 * channel of the recipient. notice delivers a message and then removes it from the history.
 */
final class ImService {
    static final int OK = 10000, TOKEN_INVALID = 40035, BUSY = 10005, BANNED = 90018;
    private static final AttributeKey<byte[]> KEY = AttributeKey.valueOf("stub_aes_key");
    private static final AttributeKey<String> UID = AttributeKey.valueOf("stub_uid");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInServer server;
    private final Map<String, Set<Channel>> online = new ConcurrentHashMap<>();
    /** Relayed messages per recipient uid, by sMsgId, until the recipient confirms them. */
    private final Map<String, Map<String, IMMessage>> pending = new ConcurrentHashMap<>();
    private final AtomicLong nextSMsgId = new AtomicLong(System.currentTimeMillis());
    private EventLoopGroup group;
    private Channel listener;

    ImService(StandInServer server) {
        this.server = server;
    }

    int start(InetAddress address, int port) {
        group = new NioEventLoopGroup(2, new DefaultThreadFactory("stub-im", true));
        ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new KeyExchange())
                                .addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 0, 4))
                                .addLast(new LengthFieldPrepender(4))
                                .addLast(new Frames())
                                .addLast(new Session());
                    }
                });
        try {
            listener = bootstrap.bind(new InetSocketAddress(address, port)).syncUninterruptibly().channel();
        } catch (Exception e) { // a BindException, thrown unchecked by Netty
            group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
            throw e;
        }
        return port();
    }

    int port() {
        return ((InetSocketAddress) listener.localAddress()).getPort();
    }

    void stop() {
        listener.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    boolean isOnline(String uid) {
        return !online.getOrDefault(uid, Set.of()).isEmpty();
    }

    int undelivered(String uid) {
        Map<String, IMMessage> waiting = pending.get(uid);
        return waiting == null ? 0 : waiting.size();
    }

    /** Reads the client's key packet, answers with ours and keeps the AES key on the channel. */
    private static final class KeyExchange extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
            if (in.readableBytes() < 4 || in.readableBytes() < 2 + in.getUnsignedShort(in.readerIndex())) {
                return;
            }
            int length = in.readUnsignedShort();
            int noise = in.readUnsignedShort();
            byte[] clientKey = new byte[length - 2 - noise];
            in.readBytes(clientKey);
            in.skipBytes(noise);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey)), true);
            ctx.channel().attr(KEY).set(MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()));
            byte[] publicKey = pair.getPublic().getEncoded();
            byte[] noiseBytes = new byte[16];
            RANDOM.nextBytes(noiseBytes);
            ByteBuf reply = ctx.alloc().buffer(4 + publicKey.length + 16);
            reply.writeShort(2 + publicKey.length + 16).writeShort(16).writeBytes(publicKey).writeBytes(noiseBytes);
            ctx.writeAndFlush(reply);
            ctx.pipeline().remove(this);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    /** AES-256-GCM frames: 12-byte IV, then ciphertext and tag of the IMMessage bytes. */
    private static final class Frames extends MessageToMessageCodec<ByteBuf, IMMessage> {
        @Override
        protected void encode(ChannelHandlerContext ctx, IMMessage msg, List<Object> out) throws Exception {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            out.add(Unpooled.wrappedBuffer(iv, cipher(ctx, Cipher.ENCRYPT_MODE, iv).doFinal(msg.toByteArray())));
        }

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
            byte[] frame = ByteBufUtil.getBytes(msg);
            byte[] plain = cipher(ctx, Cipher.DECRYPT_MODE, Arrays.copyOf(frame, 12)).doFinal(frame, 12, frame.length - 12);
            out.add(IMMessage.parseFrom(plain));
        }

        private static Cipher cipher(ChannelHandlerContext ctx, int mode, byte[] iv) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(ctx.channel().attr(KEY).get(), "AES"), new GCMParameterSpec(128, iv));
            return cipher;
        }
    }

    private final class Session extends SimpleChannelInboundHandler<IMMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, IMMessage msg) {
            Channel ch = ctx.channel();
            String uid = ch.attr(UID).get();
            switch (msg.getDataType()) {
                case IMAuthMessage:
                    auth(ch, msg.getAuthMessage());
                    break;
                case IMPingMessage:
                    if (uid != null) ch.writeAndFlush(msg);
                    break;
                case IMChatMessage:
                    if (uid != null) chat(ch, uid, msg.getChatMessage());
                    break;
                case IMChatMessageToACK:
                    Map<String, IMMessage> waiting = uid == null ? null : pending.get(uid);
                    if (waiting != null) waiting.remove(msg.getChatMessageToACK().getSMsgId());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            String uid = ctx.channel().attr(UID).get();
            Set<Channel> channels = uid == null ? null : online.get(uid);
            if (channels != null) channels.remove(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    /** Login: a valid token of that uid, a user not banned, and room under maxOnline. */
    private void auth(Channel ch, IMAuthMessage auth) {
        String uid = server.uidOfToken(auth.getToken());
        int code;
        String message;
        if (uid == null || !uid.equals(auth.getUid())) {
            code = TOKEN_INVALID;
            message = "token expired or unknown";
        } else if (server.usersByUid.get(uid).banned) {
            code = BANNED;
            message = "account " + server.usersByUid.get(uid).account + " is banned";
        } else if (onlineCount() >= server.seed.maxOnline) {
            code = BUSY;
            message = "server busy: " + server.seed.maxOnline + " users online";
        } else {
            code = OK;
            message = "ok";
        }
        ch.writeAndFlush(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMAuthMessageAck)
                .setAuthMessageAck(IMAuthMessageACK.newBuilder().setAckMsgId(auth.getMsgId()).setCode(code).setMessage(message))
                .build());
        if (code == OK) {
            ch.attr(UID).set(uid);
            online.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(ch);
            for (IMMessage waiting : pending.getOrDefault(uid, Map.of()).values()) {
                ch.writeAndFlush(waiting);
            }
        }
    }

    private int onlineCount() {
        int n = 0;
        for (Set<Channel> channels : online.values()) n += channels.size();
        return n;
    }

    /**
     * ACKs a chat message to its sender and relays it to the target's (or group members') clients.
     * A read receipt (message type 100, content: the JSON array of read server ids) is not relayed:
     * each sender of a read message gets a MsgHaveReadMessage.
     */
    private void chat(Channel ch, String uid, IMChatMessage chat) {
        boolean group = chat.getCType() == ChatType.GroupChat;
        if (!group && chat.getCType() != ChatType.SingleChat) {
            refuse(ch, chat, 400, "unknown chat type " + chat.getCType());
            return;
        }
        List<String> targets = recipients(uid, group, chat.getTo());
        if (targets == null) {
            refuse(ch, chat, 403, group ? "not a member of group " + chat.getTo() : chat.getTo() + " is not a friend of " + uid);
            return;
        }
        IMChatMessage sent = stamp(uid, chat);
        ch.writeAndFlush(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessageACK)
                .setChatMessageAck(IMChatMessageACK.newBuilder().setAckMsgId(chat.getMsgId()).setMsgId(chat.getMsgId())
                        .setSMsgId(sent.getSMsgId()).setSendTime(sent.getSendTime()))
                .build());
        if (chat.getMsgType() == MessageApi.TYPE_READ_RECEIPT) {
            server.messages.read(uid, sent);
        } else {
            deliver(sent, targets);
        }
    }

    /** The users uid's message to `to` goes to (uid left out), or null when uid may not send there. */
    List<String> recipients(String uid, boolean group, String to) {
        List<String> targets = new ArrayList<>();
        if (group) {
            StandInServer.Group g = server.groups.get(to);
            if (g == null || !g.members.contains(uid)) return null;
            targets.addAll(g.members);
            targets.remove(uid);
        } else {
            // A message to oneself is a file helper note: kept, and sent to no one.
            if (to.equals(uid)) return targets;
            if (!server.friends.getOrDefault(uid, Set.of()).contains(to)) return null;
            targets.add(to);
        }
        return targets;
    }

    /** The message as the server keeps it: from uid (named by the client, else by uid's nickname), with a new server id and the server's time. */
    IMChatMessage stamp(String uid, IMChatMessage chat) {
        return chat.toBuilder().setFrom(uid).setSMsgId(String.valueOf(nextSMsgId.incrementAndGet()))
                .setFromNickName(chat.getFromNickName().isEmpty() ? server.usersByUid.get(uid).nickname : chat.getFromNickName())
                .setSendTime(System.currentTimeMillis()).build();
    }

    /** Sends a notice of uid's to the chat's other side (none when uid has no such chat); the history does not keep it. */
    void notice(String uid, String chatId, int msgType, com.google.gson.JsonObject content) {
        boolean group = server.groups.containsKey(chatId);
        List<String> targets = recipients(uid, group, chatId);
        if (targets == null) return;
        IMChatMessage notice = stamp(uid, IMChatMessage.newBuilder().setMsgId(java.util.UUID.randomUUID().toString().replace("-", ""))
                .setTo(chatId).setToUid(group ? "" : chatId).setCType(group ? ChatType.GroupChat : ChatType.SingleChat)
                .setMsgType(msgType).setContent(content.toString()).build());
        deliver(notice, targets);
        server.messages.forget(notice);
    }

    /** Stores the message in the history and sends it to the targets' clients until they confirm it. */
    void deliver(IMChatMessage sent, List<String> targets) {
        server.messages.store(sent);
        for (String target : targets) {
            IMMessage relayed = IMMessage.newBuilder().setDataType(IMMessage.DataType.IMChatMessage)
                    .setChatMessage(sent.toBuilder().setToUid(target))
                    .build();
            pending.computeIfAbsent(target, k -> new ConcurrentHashMap<>()).put(sent.getSMsgId(), relayed);
            push(target, relayed);
        }
    }

    /** Sends to every signed-in client of the user. */
    void push(String uid, IMMessage message) {
        for (Channel other : online.getOrDefault(uid, Set.of())) {
            other.writeAndFlush(message);
        }
    }

    private static void refuse(Channel ch, IMChatMessage chat, int code, String message) {
        ch.writeAndFlush(IMMessage.newBuilder().setDataType(IMMessage.DataType.ResponseMessage)
                .setResponseMessage(ResponseMessage.newBuilder().setAckMsgId(chat.getMsgId()).setCode(code).setMessage(message))
                .build());
    }
}
