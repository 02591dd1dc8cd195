/*
 * Sends each API call as a JSON POST on the network executor and hands the parsed answer back
 * through the main handler. send reads the reply type from the callback's generic superclass,
 * builds the request with the current token, and calls onStart on the caller's thread. It then
 * parses the reply on the background thread: a code other than 200 becomes a ResultException, and
 * other errors become an IOException. If the lifecycle owner has been destroyed, the answer is
 * dropped.
 */
package com.melvavel.jimsdk.http;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.dradario.network.util.ServerConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.gson.factory.GsonFactory;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.owen.im.OIM;
import com.owen.im.manager.ThreadManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends API calls: POSTs the API object as JSON with the user's token, reads the reply as the
 * callback's type and answers on the main thread; a reply whose code is not 200 fails with
 * ResultException. With a lifecycle owner, no answer reaches a destroyed owner.
 */
public final class HttpEngine {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();

    private HttpEngine() {
    }

    public static void request(LifecycleOwner owner, IRequestApi api, SimpleHttpCallback<?> callback) {
        send(owner, api, callback);
    }

    public static void requestWithoutLifecycle(IRequestApi api, SimpleHttpCallback<?> callback) {
        send(null, api, callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(LifecycleOwner owner, IRequestApi api, SimpleHttpCallback callback) {
        // The callback must be a subclass that fixes T, such as new
        // SimpleHttpCallback<HttpData<X>>(l){}; a subclass that leaves T raw has no
        // ParameterizedType superclass, and this cast throws.
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String token = OIM.getInstance().getCore().getToken();
        // A missing token is sent as an empty token header rather than leaving the header out.
        Request request = new Request.Builder().url(ServerConfig.apiUrl() + api.getApi())
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(GsonFactory.getSingletonGson().toJson(api), JSON)).build();
        Call call = HTTP.newCall(request);
        callback.onStart(call);
        ThreadManager.getNetworkExecutor().execute(() -> {
            Object result;
            try (Response response = call.execute()) {
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                // The code field alone decides success; if the field is absent, the call throws
                // inside the try, and the error reaches onFail wrapped in an IOException.
                if (reply.get("code").getAsInt() != 200) {
                    result = new ResultException(GsonFactory.getSingletonGson().fromJson(reply, HttpData.class));
                } else {
                    result = GsonFactory.getSingletonGson().fromJson(reply, type);
                }
            } catch (IOException | RuntimeException e) {
                // Transport and parsing errors reach onFail as one type: an IOException is passed
                // on as is, and any RuntimeException is wrapped as its cause.
                result = e instanceof IOException ? e : new IOException(e);
            }
            Object answer = result;
            OIM.getInstance().getCore().getMainHandler().post(() -> {
                // This is checked on the main thread at delivery time, so a screen destroyed while
                // the call ran hears nothing; without an owner, the answer is always delivered.
                if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                if (answer instanceof Exception) callback.onFail((Exception) answer);
                else callback.onSucceed(answer);
            });
        });
    }
}
