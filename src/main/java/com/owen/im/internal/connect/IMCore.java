package com.owen.im.internal.connect;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.dradario.network.util.ServerConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.gson.factory.GsonFactory;
import com.owen.im.internal.ConversationManager;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.internal.connect.db.DbHelper;
import com.owen.im.logger.SDKLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's connection: sign-in over HTTP (account and password give uid and token), then the IM
 * TCP connection at a "host:port" url. Results go to the ConnectListener on the main thread.
 */
public class IMCore {
    /** Error code of a sign-in that did not reach the server or got no usable answer. */
    public static final int CODE_NETWORK = -1;

    /**
     * Every callback runs on the main thread, through mainHandler.
     */
    public interface ConnectListener {
        void onSignedIn(String uid);

        /** 1: the IM connection is signed in and ready. */
        void onStatusChanged(int status);

        /**
         * Sign-in refusals (the server's code and message), 401 (token no longer valid: sign in
         * again), 3 (login refused; "90018:reason" when banned), 2 (connection lost).
         */
        void onError(int code, String message);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final ImClient client;
    /**
     * The set listener is volatile because it is written by any caller and read inside posts on
     * the main thread.
     */
    private volatile ConnectListener listener;
    /**
     * A copy-on-write list means a listener may add or remove listeners during a callback. The
     * loop goes on over the old snapshot.
     */
    private final List<ConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    /**
     * These fields are written on the sign-in thread and read from others, so they are volatile.
     */
    private volatile String userId;
    private volatile String token;
    private volatile String account;
    private volatile UserInfo userInfo;
    private volatile DbHelper dbHelper;
    private volatile IEventCallback eventCallback;
    private final ConversationManager conversationManager = new ConversationManager(this);

    public IMCore() {
        // Heartbeat every 30 s.
        client = new ImClient(new ImClient.Config(30 * 1000), new ImClient.IConnectCallback() {
            @Override
            public void onStatusChanged(int status) {
                // Status comes from the connection's event loop and is handed to the main thread
                // here.
                mainHandler.post(() -> {
                    if (listener != null) listener.onStatusChanged(status);
                    for (ConnectListener l : connectListeners) l.onStatusChanged(status);
                });
            }

            @Override
            public void onError(int code, String message) {
                postError(code, message);
            }
        });
    }

    public void setConnectListener(ConnectListener listener) {
        this.listener = listener;
    }

    /** Listeners told besides the one set (chats watching the connection). */
    public void addConnectListener(ConnectListener l) {
        connectListeners.add(l);
    }

    public void removeConnectListener(ConnectListener l) {
        connectListeners.remove(l);
    }

    /** Signs in on a background thread; the listener gets onSignedIn(uid) or onError(code, message). */
    public void signIn(String account, String password) {
        // Each call starts its own thread. If two sign-ins overlap, whichever finishes last leaves
        // its uid, token and store in the fields.
        new Thread(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("account", account);
            body.addProperty("password", password);
            Request request = new Request.Builder()
                    .url(ServerConfig.apiUrl() + "/api/user/login")
                    .post(RequestBody.create(GsonFactory.getSingletonGson().toJson(body), JSON))
                    .build();
            try (Response response = http.newCall(request).execute()) {
                // The body is parsed before the status check because refusals carry their code and
                // message as JSON. A body that is not JSON throws and is reported as CODE_NETWORK.
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (!response.isSuccessful()) {
                    postError(reply.get("code").getAsInt(), reply.get("message").getAsString());
                    return;
                }
                JsonObject data = reply.getAsJsonObject("data");
                userId = data.get("uid").getAsString();
                token = data.get("token").getAsString();
                IMCore.this.account = account;
                // The nickname is optional in the answer; "" when absent.
                userInfo = new UserInfo(data.has("nickname") ? data.get("nickname").getAsString() : "");
                // Each sign-in opens the store file of that uid.
                dbHelper = new DbHelper(Utils.getApp(), userId);
                // A local copy is taken so the posted callback reports this sign-in's uid, even if
                // a later sign-in has overwritten userId.
                String uid = userId;
                mainHandler.post(() -> {
                    if (listener != null) listener.onSignedIn(uid);
                    for (ConnectListener l : connectListeners) l.onSignedIn(uid);
                });
            } catch (IOException | RuntimeException e) {
                SDKLogger.e("sign-in failed: " + e);
                postError(CODE_NETWORK, "sign-in failed: " + e.getMessage());
            }
        }, "im-sign-in").start();
    }

    /** Connects to the IM server at "host:port" as the signed-in user. */
    public void connect(String tcpUrl) {
        // token is only set by a successful sign-in, so this stops connect() before the first one.
        if (token == null) {
            postError(401, "not signed in");
            return;
        }
        int colon = tcpUrl.lastIndexOf(':');
        client.connect(tcpUrl.substring(0, colon), Integer.parseInt(tcpUrl.substring(colon + 1)),
                new ImClient.LoginInfo(userId, token));
    }

    /** Closes the IM connection. */
    public void disconnect() {
        client.close();
    }

    /**
     * Errors always reach the main thread. The set listener is called first, then the added ones.
     */
    private void postError(int code, String message) {
        mainHandler.post(() -> {
            if (listener != null) listener.onError(code, message);
            for (ConnectListener l : connectListeners) l.onError(code, message);
        });
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getUserId() {
        return userId;
    }

    public ImClient getClient() {
        return client;
    }

    /** The account the user signed in with. */
    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    /** The signed-in user's profile; null before sign-in. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The signed-in user's local store; null before sign-in. */
    public DbHelper getDbHelper() {
        return dbHelper;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    /** Where the message parsers report server events. */
    public void setEventCallback(IEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public IEventCallback getEventCallback() {
        return eventCallback;
    }
}
