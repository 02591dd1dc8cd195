package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;

/** Opens a conversation on the server and stores it locally, named as the server names it. */
public class ConversationCreateTask extends HttpTask {
    private final String targetId;
    private final boolean isGroup;

    public ConversationCreateTask(IMCore core, String targetId, boolean isGroup) {
        super(core);
        this.targetId = targetId;
        this.isGroup = isGroup;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        body.addProperty("isGroup", isGroup);
        try {
            // The stored name is the one the server returns, not one chosen here.
            String name = post("/api/conversation/create", body).getAsJsonObject().get("name").getAsString();
            // Stored only after the server call succeeds; a refused call stores nothing.
            ConversationEntity entity = core.getDbHelper().getConversationDao().createConversation(targetId, isGroup ? 1 : 0, name);
            core.getConversationManager().notifyConversationChanged(2, entity);
        } catch (ApiException ignored) {
            // logged by post; the conversation is created again with the next message
        }
    }
}
