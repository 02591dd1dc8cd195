/*
 * Clears a conversation by sending the request through post. The local rows are deleted only after
 * that call returns without ApiException. A failed request leaves the local messages in place. The
 * outcome reaches the callback through onMain.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.internal.connect.IMCore;

/** Clears a conversation's messages on the server (type 0: for this user, 1: for both sides) and locally. */
public class ClearMessageTask extends HttpTask {
    public interface DeleteMessageCallback {
        void onResult(boolean success);
    }

    private final String targetId;
    private final int type;
    private final DeleteMessageCallback callback;

    public ClearMessageTask(IMCore core, String targetId, int type, DeleteMessageCallback callback) {
        super(core);
        this.targetId = targetId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        body.addProperty("type", type);
        boolean ok;
        try {
            post("/api/msg/clear", body);
            core.getDbHelper().getMessageDao().deleteMessages(targetId);
            ok = true;
        } catch (ApiException e) {
            ok = false;
        }
        // ok is assigned in both the try and the catch, so it is not effectively final. The lambda
        // needs this final copy.
        boolean success = ok;
        if (callback != null) onMain(() -> callback.onResult(success));
    }
}
