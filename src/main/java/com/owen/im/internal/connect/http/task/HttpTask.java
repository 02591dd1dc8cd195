package com.owen.im.internal.connect.http.task;

import com.dradario.network.util.ServerConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.gson.factory.GsonFactory;
import com.owen.im.internal.build.IMMessageFactory;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.logger.SDKLogger;
import com.owen.im.proto.message.IMChatMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A call of the server's HTTP API: POSTs a JSON body with the user's token and reads the answer
 * {code, message, data}. Subclasses do their work in run() and report on the main thread.
 */
abstract class HttpTask implements Runnable {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client is shared by all tasks, so they share its connections.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** A refused or failed call: the server's code (or -1) and message. */
    static final class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final IMCore core;

    HttpTask(IMCore core) {
        this.core = core;
    }

    /** Returns the answer's data (JsonNull when there is none). */
    JsonElement post(String path, JsonObject body) throws ApiException {
        Request request = new Request.Builder().url(ServerConfig.apiUrl() + path)
                .header("token", core.getToken() == null ? "" : core.getToken())
                .post(RequestBody.create(GsonFactory.getSingletonGson().toJson(body), JSON)).build();
        // execute() blocks the calling thread until the answer arrives. The try closes the
        // response either way.
        try (Response response = HTTP.newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A 2xx answer counts as success whatever its code field says.
            if (!response.isSuccessful()) {
                // A non-2xx answer must carry code and message. Otherwise the RuntimeException
                // below turns it into the network code.
                throw new ApiException(reply.get("code").getAsInt(), reply.get("message").getAsString());
            }
            return reply.has("data") ? reply.get("data") : com.google.gson.JsonNull.INSTANCE;
        } catch (IOException | RuntimeException e) {
            SDKLogger.e(path + " failed: " + e);
            // String.valueOf turns a null message into "null".
            throw new ApiException(IMCore.CODE_NETWORK, String.valueOf(e.getMessage()));
        }
    }

    /** A message of the server's JSON (the IMChatMessage fields) as this user stores it. */
    MsgBean toMsgBean(JsonObject o) {
        // Every field listed is read as required.
        IMChatMessage chat = IMChatMessage.newBuilder().setMsgId(o.get("msgId").getAsString())
                .setSMsgId(o.get("sMsgId").getAsString()).setFrom(o.get("from").getAsString())
                .setTo(o.get("to").getAsString()).setCTypeValue(o.get("cType").getAsInt())
                .setSendTime(o.get("sendTime").getAsLong()).setMsgType(o.get("msgType").getAsInt())
                .setContent(o.get("content").getAsString()).setFromNickName(o.get("fromNickName").getAsString()).build();
        // Converted against the current user's id.
        return IMMessageFactory.toMsgBean(chat, core.getUserId());
    }

    List<MsgBean> toMsgBeans(JsonElement array) {
        List<MsgBean> list = new ArrayList<>();
        // Each element must be a JSON object.
        for (JsonElement e : array.getAsJsonArray()) list.add(toMsgBean(e.getAsJsonObject()));
        return list;
    }

    static JsonArray sMsgIds(List<MsgBean> msgs) {
        JsonArray ids = new JsonArray();
        for (MsgBean m : msgs) ids.add(m.getsMsgId());
        return ids;
    }

    void onMain(Runnable r) {
        // Runs later on the main thread, in posting order.
        core.getMainHandler().post(r);
    }
}
