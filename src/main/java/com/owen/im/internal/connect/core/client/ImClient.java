package com.owen.im.internal.connect.core.client;

import com.owen.im.internal.connect.core.handler.ECDHKeyExchangeHandler;
import com.owen.im.internal.connect.core.handler.LoginAuthRespHandler;
import com.owen.im.internal.connect.core.handler.TCPReadHandler;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.IMAuthMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMPingMessage;
import com.owen.im.proto.message.ResponseMessage;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.ScheduledFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The IM TCP connection: key exchange, then length-prefixed AES-GCM frames of IMMessage; the auth
 * message, heartbeats, the queue of chat messages waiting for their ACK, and a bounded reconnect.
 * One client lives as long as its IMCore; connect() (re)starts it, close() stops it.
 */
public class ImClient {
    public static final String STATE_DISCONNECTED = "DISCONNECTED";
    public static final String STATE_CONNECTING = "CONNECTING";
    public static final String STATE_READY = "READY";
    /** Code given to the connect callback when the reconnect attempts are used up. */
    public static final int CODE_CONNECT_FAILED = 2;
    /**
     * Attempts count from the last login, which resets them to 0 (setReconnecting(false)).
     */
    static final int MAX_RECONNECTS = 3;
    /**
     * The delay is this times the attempt number: 500, 1000 and 1500 ms. The fourth failure stops
     * the client.
     */
    static final long RECONNECT_DELAY_MS = 500;

    /** Receives every inbound message the read handler hands on. */
    public interface IDispatcher {
        void dispatch(IMMessage message);
    }

    /** Told when a chat message is ACKed by the server, or when it cannot be sent. */
    public interface ISendMessageListener {
        void onSendSuccess(IMMessage request, IMChatMessageACK ack);

        void onSendFailed(Object message, Throwable th);
    }

    /** The connect result: onStatusChanged(1) when the connection is ready; onError(code, message) when it is refused or lost. */
    public interface IConnectCallback {
        void onStatusChanged(int status);

        void onError(int code, String message);
    }

    /** Connection settings: the heartbeat interval in ms. */
    public static final class Config {
        private final long heartbeatMs;

        public Config(long heartbeatMs) {
            this.heartbeatMs = heartbeatMs;
        }

        public long getHeartbeatMs() {
            return heartbeatMs;
        }
    }

    /** Who signs in on this connection. */
    public static final class LoginInfo {
        final String uid;
        final String token;

        public LoginInfo(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    /** Auth messages sent and not yet answered, by msgId. */
    public static final class PendingAuth {
        /**
         * A concurrent map, because put() runs on the sending thread and remove() on the event
         * loop.
         */
        private final Map<String, IMAuthMessage> sent = new ConcurrentHashMap<>();

        void put(IMAuthMessage message) {
            sent.put(message.getMsgId(), message);
        }

        /** Takes the auth message an ACK answers; null when none is waiting under that id. */
        public IMAuthMessage remove(String ackMsgId) {
            return ackMsgId == null ? null : sent.remove(ackMsgId);
        }
    }

    /** Chat messages waiting for their ACK, by chat msgId, in send order. */
    public final class AckQueue {
        /**
         * Insertion order gives send order. Putting a msgId that is already waiting replaces the
         * message but keeps its place, so resending does not reorder or duplicate entries.
         */
        private final Map<String, IMMessage> waiting = new LinkedHashMap<>();

        synchronized void add(IMMessage message) {
            waiting.put(message.getChatMessage().getMsgId(), message);
        }

        /** Sends every waiting message again (after a login). */
        public void resendAll() {
            List<IMMessage> again;
            // The queue is copied under the lock and sent outside it. Channel writes then never
            // hold the queue lock, and another thread's add or remove cannot disturb the loop.
            synchronized (this) {
                again = new ArrayList<>(waiting.values());
            }
            for (IMMessage message : again) {
                sendMessage(message, true);
            }
        }

        /** Takes the message with this msgId off the queue; null when it is not waiting. */
        public synchronized IMMessage remove(String msgId) {
            return msgId == null ? null : waiting.remove(msgId);
        }

        /**
         * The queue is emptied in the same locked step that copies it, so each message is failed
         * once.
         */
        synchronized List<IMMessage> drain() {
            List<IMMessage> all = new ArrayList<>(waiting.values());
            waiting.clear();
            return all;
        }
    }

    /** Hands inbound messages to the dispatcher, when one is set. */
    public final class Observer {
        public void dispatch(IMMessage message) {
            // The field is read once, so a setDispatcher(null) between the check and the call
            // cannot cause a null dereference.
            IDispatcher d = dispatcher;
            if (d != null) {
                d.dispatch(message);
            }
        }
    }

    /** Tells the send listener that a message was ACKed. */
    public final class AckNotifier {
        public void notifyAck(IMMessage sent, IMChatMessageACK ack) {
            ISendMessageListener l = sendMessageListener;
            if (l != null) {
                l.onSendSuccess(sent, ack);
            }
        }
    }

    private final PendingAuth pendingAuth = new PendingAuth();
    private final AckQueue ackQueue = new AckQueue();
    private final Observer observer = new Observer();
    private final AckNotifier ackNotifier = new AckNotifier();
    private final Config config;
    private final IConnectCallback callback;
    private volatile IDispatcher dispatcher;
    private volatile ISendMessageListener sendMessageListener;

    private EventLoopGroup group;
    private volatile String host;
    private volatile int port;
    private volatile LoginInfo loginInfo;
    private volatile Channel channel;
    private volatile String state = STATE_DISCONNECTED;
    /**
     * stopped, reconnectScheduled, attempts and heartbeat are only touched under this object's
     * lock. Because stopped starts true, open() does nothing before connect().
     */
    private boolean stopped = true;
    private boolean reconnectScheduled;
    private int attempts;
    private ScheduledFuture<?> heartbeat;

    public ImClient(Config config, IConnectCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    /** Connects to host:port and signs in as loginInfo, dropping any earlier connection. */
    public synchronized void connect(String host, int port, LoginInfo loginInfo) {
        // The previous channel, heartbeat and event loop group are ended before new ones are made.
        close();
        this.host = host;
        this.port = port;
        this.loginInfo = loginInfo;
        stopped = false;
        attempts = 0;
        // One daemon thread. The channel's handlers, heartbeats and scheduled reconnects all share
        // this loop, and reconnect() relies on that in its inEventLoop check.
        group = new NioEventLoopGroup(1, new DefaultThreadFactory("im-client", true));
        open();
    }

    /** Stops the client: closes the connection and ends reconnecting and heartbeats. */
    public synchronized void close() {
        // stopped is set first, so open() and reconnect() do nothing from here on.
        stopped = true;
        reconnectScheduled = false;
        state = STATE_DISCONNECTED;
        stopHeartbeat();
        Channel ch = channel;
        channel = null;
        if (ch != null) {
            ch.close();
        }
        if (group != null) {
            // No quiet period; shutdown waits at most 1 s.
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            group = null;
        }
    }

    private synchronized void open() {
        if (stopped) {
            return;
        }
        state = STATE_CONNECTING;
        ImClient client = this;
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Known before the key exchange, which may end before connect() returns.
                        channel = ch;
                        ch.pipeline().addLast(new ECDHKeyExchangeHandler(client))
                                .addLast(new LengthFieldBasedFrameDecoder(1 << 20, 0, 4, 0, 4))
                                .addLast(new LengthFieldPrepender(4))
                                .addLast(new ImFrameCodec())
                                .addLast(new LoginAuthRespHandler(client))
                                .addLast(new TCPReadHandler(client));
                    }
                });
        // This is the same channel initChannel stored.
        channel = bootstrap.connect(host, port).addListener(future -> {
            if (!future.isSuccess()) {
                SDKLogger.e("connect to " + host + ":" + port + " failed: " + future.cause());
                // The listener runs on the event loop, so this call passes reconnect()'s
                // inEventLoop check.
                reconnect(false);
            }
        }).channel();
    }

    /**
     * Closes the connection and connects again after a delay that grows with each attempt
     * ({@code now}: without delay). After MAX_RECONNECTS attempts without a login the client stops,
     * fails the waiting messages and reports CODE_CONNECT_FAILED. Calls from a connection the
     * client has already dropped (another event loop) are ignored.
     */
    public synchronized void reconnect(boolean now) {
        // stopped is tested first, and group is non-null whenever stopped is false. Calls from any
        // thread but this client's event loop return here, including calls from app threads.
        if (stopped || reconnectScheduled || !group.next().inEventLoop()) {
            return;
        }
        stopHeartbeat();
        state = STATE_DISCONNECTED;
        Channel ch = channel;
        if (ch != null) {
            ch.close();
        }
        // Reached on the fourth failure without a login in between.
        if (attempts >= MAX_RECONNECTS) {
            stopped = true;
            String reason = "not signed in at " + host + ":" + port + " after " + attempts + " reconnects";
            SDKLogger.e(reason);
            for (IMMessage message : ackQueue.drain()) {
                ISendMessageListener l = sendMessageListener;
                if (l != null) {
                    l.onSendFailed(message, new IOException(reason));
                }
            }
            // This runs on the event loop; IMCore moves it to the main thread.
            callback.onError(CODE_CONNECT_FAILED, reason);
            return;
        }
        attempts++;
        // Stays set until the scheduled open() runs, so a close and an error on the same
        // connection schedule only one reconnect.
        reconnectScheduled = true;
        group.schedule(() -> {
            synchronized (ImClient.this) {
                reconnectScheduled = false;
                open();
            }
        }, now ? 0 : RECONNECT_DELAY_MS * attempts, TimeUnit.MILLISECONDS);
    }

    /** Sends the auth message (after the key exchange) and keeps it until its ACK. */
    public void sendAuthMessage() {
        LoginInfo info = loginInfo;
        IMAuthMessage auth = IMAuthMessage.newBuilder()
                .setMsgId(UUID.randomUUID().toString().replace("-", ""))
                .setUid(info.uid)
                .setToken(info.token)
                .build();
        // The message is recorded before it is written, so an ACK that comes back at once finds
        // it.
        pendingAuth.put(auth);
        // Auth is not a chat message, so it does not enter the ACK queue. Without a ready
        // connection it is not sent.
        sendMessage(IMMessage.newBuilder().setDataType(IMMessage.DataType.IMAuthMessage).setAuthMessage(auth).build(), true);
    }

    /** The heartbeat message. */
    public IMPingMessage buildPingMessage() {
        return IMPingMessage.newBuilder().setTime(System.currentTimeMillis()).build();
    }

    /** Starts the heartbeat: a ping every getConfig().getHeartbeatMs() ms while the connection lasts. */
    public synchronized void startHeartbeat() {
        // The old timer is stopped first, so repeated starts do not stack pings.
        stopHeartbeat();
        Channel ch = channel;
        if (ch == null) {
            return;
        }
        long every = config.getHeartbeatMs();
        // Runs on the channel's event loop. The first ping comes one interval after the start (30
        // s from IMCore), not at once.
        heartbeat = ch.eventLoop().scheduleAtFixedRate(() -> sendMessage(IMMessage.newBuilder()
                .setDataType(IMMessage.DataType.IMPingMessage)
                .setPingMessage(buildPingMessage())
                .build(), true), every, every, TimeUnit.MILLISECONDS);
    }

    /**
     * Callers hold the lock. cancel(false) lets a ping that is already running finish.
     */
    private void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    /** Marks the connection as (re)connecting; false means signed in, which resets the reconnect count. */
    public synchronized void setReconnecting(boolean reconnecting) {
        if (!reconnecting) {
            attempts = 0;
            // READY only after the login answer; attempts start again from 0.
            state = STATE_READY;
        } else {
            state = STATE_CONNECTING;
        }
    }

    /**
     * Sends a message once the key exchange is done. A chat message waits in the ACK queue under its
     * msgId, so it is sent again after the next login when the connection is not there now.
     */
    public void sendMessage(IMMessage message, boolean flush) {
        // The message is queued before the connection check, so one sent while disconnected is
        // kept for resendAll().
        if (message.getDataType() == IMMessage.DataType.IMChatMessage) {
            ackQueue.add(message);
        }
        Channel ch = channel;
        // An unset key-exchange attribute reads as null, which Boolean.TRUE.equals treats as not
        // exchanged.
        if (ch == null || !ch.isActive() || !Boolean.TRUE.equals(ch.attr(ECDHKeyExchangeHandler.keyExchangedAttr).get())) {
            SDKLogger.d("not connected, not sent now: " + message.getDataType());
            return;
        }
        (flush ? ch.writeAndFlush(message) : ch.write(message)).addListener(future -> {
            // A failed write is only logged. A chat message stays queued until its ACK, an error
            // reply, or the end of the reconnects.
            if (!future.isSuccess()) {
                SDKLogger.e("send failed: " + future.cause());
            }
        });
    }

    /** A server reply to a request: an error reply to a chat message fails that message. */
    public void onResponse(ResponseMessage response) {
        SDKLogger.i("response to " + response.getAckMsgId() + ": " + response.getCode() + " " + response.getMessage());
        // A reply to anything but a waiting chat message (auth, ping) removes nothing and fails
        // nothing.
        IMMessage sent = ackQueue.remove(response.getAckMsgId());
        ISendMessageListener l = sendMessageListener;
        if (sent != null && l != null) {
            l.onSendFailed(sent, new IOException(response.getCode() + ": " + response.getMessage()));
        }
    }

    public PendingAuth getPendingAuth() {
        return pendingAuth;
    }

    public AckQueue getAckQueue() {
        return ackQueue;
    }

    public Config getConfig() {
        return config;
    }

    public IConnectCallback getConnectCallback() {
        return callback;
    }

    public Observer getObserver() {
        return observer;
    }

    /** The ACK notifier, or null while no send listener is set. */
    public AckNotifier getAckNotifier() {
        // Read handlers take null as "nobody to tell".
        return sendMessageListener == null ? null : ackNotifier;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /** The connection, for logs. */
    public String getConnectionInfo() {
        Channel ch = channel;
        // For example "host:9000 READY " followed by the channel id; no id while there is no
        // channel.
        return host + ":" + port + " " + state + (ch == null ? "" : " " + ch.id());
    }

    public String getConnectionState() {
        return state;
    }

    public void setDispatcher(IDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setSendMessageListener(ISendMessageListener listener) {
        this.sendMessageListener = listener;
    }
}
