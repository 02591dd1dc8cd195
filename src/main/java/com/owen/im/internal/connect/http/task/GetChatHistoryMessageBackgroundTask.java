/*
 * Runs one history request for a chat and converts the returned list into MsgBean objects, each
 * inserted into the local database in server order. The refresh signal is raised only after every
 * insert has succeeded. A refused or failed request stores nothing and sends no signal.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.SqlMessage;
import com.owen.im.internal.connect.db.model.MsgBean;

/** Stores the newest page of the server's history, then tells the SDK to refresh local messages. */
public class GetChatHistoryMessageBackgroundTask extends HttpTask {
    private final String targetId;
    private final boolean isSingle;

    public GetChatHistoryMessageBackgroundTask(IMCore core, String targetId, boolean isSingle) {
        super(core);
        this.targetId = targetId;
        this.isSingle = isSingle;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        // The server takes a group flag, so a one-to-one chat (isSingle true) is sent as isGroup
        // false.
        body.addProperty("isGroup", !isSingle);
        // beforeTime 0 asks for the newest page rather than one older than a given message.
        body.addProperty("beforeTime", 0);
        body.addProperty("count", SqlMessage.PAGE_SIZE);
        try {
            for (MsgBean m : toMsgBeans(post("/api/msg/history", body).getAsJsonObject().get("list"))) {
                core.getDbHelper().insertMessage(m);
            }
            // The callback is invoked on this task's own thread, not posted to the main thread,
            // and is skipped when none is registered.
            if (core.getEventCallback() != null) core.getEventCallback().onRefreshLocalMessages();
        } catch (ApiException ignored) {
            // logged by post
        }
    }
}
