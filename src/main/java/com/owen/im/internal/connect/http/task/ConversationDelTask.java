package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.internal.connect.IMCore;

/** Removes a conversation on the server; type 1 also leaves it (a group: the user quits it). */
public class ConversationDelTask extends HttpTask {
    private final String targetId;
    private final int type;

    public ConversationDelTask(IMCore core, String targetId, int type) {
        super(core);
        this.targetId = targetId;
        this.type = type;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        body.addProperty("type", type);
        try {
            // Nothing is changed locally and there is no callback, so a failure leaves no trace
            // but the log.
            post("/api/conversation/delete", body);
        } catch (ApiException ignored) {
            // logged by post
        }
    }
}
