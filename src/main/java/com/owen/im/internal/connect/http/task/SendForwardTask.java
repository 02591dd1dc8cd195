/*
 * Builds the message list and the target list, posts them together, stores the messages the server
 * returns as sent, and reports one combined result on the main thread. The result code starts at 0
 * and is replaced by a refused target's code or by the request's failure code. So success means
 * the call went through and no target was refused.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.callback.interfaces.SendForwardResultListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.MergeForwardMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards messages to chats through the server: onlyOne sends each message on its own, else
 * one merged record (type 18) titled groupName. Each target gets new messages from this user,
 * which are stored locally as sent. Refused targets fail the result with the server's code and
 * their ids (comma-separated) as data.
 */
public class SendForwardTask extends HttpTask {
    /** One chat to forward to. */
    public static class ForwardInfo {
        private final String targetId;
        private final boolean isGroup;

        public ForwardInfo(String targetId, boolean isGroup) {
            this.targetId = targetId;
            this.isGroup = isGroup;
        }

        public String getPeerUid() {
            return targetId;
        }

        public boolean isGroup() {
            return isGroup;
        }
    }

    private final ArrayList<MsgBean> beans;
    private final ArrayList<ForwardInfo> infoList;
    private final boolean onlyOne;
    private final String groupName;
    private final SendForwardResultListener listener;

    public SendForwardTask(IMCore core, ArrayList<MsgBean> beans, ArrayList<ForwardInfo> infoList, boolean onlyOne,
                           String groupName, SendForwardResultListener listener) {
        super(core);
        this.beans = beans;
        this.infoList = infoList;
        this.onlyOne = onlyOne;
        this.groupName = groupName;
        this.listener = listener;
    }

    @Override
    public void run() {
        JsonArray messages = new JsonArray();
        if (onlyOne) {
            // Each forwarded message becomes its own entry with its own type and content.
            for (MsgBean m : beans) messages.add(content(m.getMessageType(), m.getContent()));
        } else {
            // The merged record always has chat type 0 and groupName as its title; only the type
            // and content of the message built around it go into the request.
            MsgBean merged = MsgBean.obtainForwardMessage("", 0, MergeForwardMessage.obtain(0, groupName, beans));
            messages.add(content(merged.getMessageType(), merged.getContent()));
        }
        JsonArray targets = new JsonArray();
        for (ForwardInfo info : infoList) {
            JsonObject t = new JsonObject();
            t.addProperty("targetId", info.targetId);
            t.addProperty("isGroup", info.isGroup);
            targets.add(t);
        }
        JsonObject body = new JsonObject();
        body.add("messages", messages);
        body.add("targets", targets);
        int code = 0;
        List<String> refused = new ArrayList<>();
        try {
            JsonObject data = post("/api/msg/forward", body).getAsJsonObject();
            // Sent messages are stored before the refused list is read, so deliveries to accepted
            // targets are saved even when other targets are refused.
            for (MsgBean m : toMsgBeans(data.get("sent"))) core.getDbHelper().insertMessage(m);
            for (JsonElement e : data.getAsJsonArray("refused")) {
                // With several refused targets only the last code survives; for example, 41003
                // followed by 41004 reports 41004.
                code = e.getAsJsonObject().get("code").getAsInt();
                refused.add(e.getAsJsonObject().get("targetId").getAsString());
            }
        } catch (ApiException e) {
            // A failed request leaves refused empty, so the listener gets the failure code with an
            // empty id string.
            code = e.code;
        }
        int result = code;
        // Example: refused ids a and b give "a,b", and no refusals give an empty string.
        String failed = String.join(",", refused);
        if (listener != null) onMain(() -> listener.onResult(result == 0, result, failed));
    }

    private static JsonObject content(int msgType, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("msgType", msgType);
        // A null content is sent as an empty string, so the field is always present.
        o.addProperty("content", content == null ? "" : content);
        return o;
    }
}
