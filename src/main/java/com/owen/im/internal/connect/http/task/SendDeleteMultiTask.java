/*
 * Sends the server ids of all messages in one request, using the first message's target id for the
 * whole batch. For each id the server returns, it marks that message deleted in both the record
 * table and the message table. The listener then gets the removed list and a success flag on the
 * main thread.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.callback.interfaces.MessageDeleteListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Deletes messages of one chat for this user on the server, then marks the removed ones deleted locally. */
public class SendDeleteMultiTask extends HttpTask {
    private final List<MsgBean> msgs;
    private final boolean isGroup;
    private final MessageDeleteListener listener;

    public SendDeleteMultiTask(IMCore core, List<MsgBean> msgs, boolean isGroup, MessageDeleteListener listener) {
        super(core);
        this.msgs = msgs;
        this.isGroup = isGroup;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<MsgBean> removed = new ArrayList<>();
        boolean ok = false;
        // An empty list makes no request and reports an empty removed list with success false.
        if (!msgs.isEmpty()) {
            JsonObject body = new JsonObject();
            body.addProperty("targetId", msgs.get(0).getTargetId());
            body.addProperty("isGroup", isGroup);
            body.add("sMsgIds", sMsgIds(msgs));
            try {
                Set<String> ids = new HashSet<>();
                for (JsonElement e : post("/api/msg/delete", body).getAsJsonArray()) ids.add(e.getAsString());
                for (MsgBean m : msgs) {
                    // Messages the server did not confirm stay untouched locally and are left out
                    // of removed, even though the call still counts as a success.
                    if (!ids.contains(m.getsMsgId())) continue;
                    // Both tables are keyed by target id and client sequence; flag 1 is the
                    // deleted mark.
                    core.getDbHelper().getMessageRecordDao().updateDeleteFlag(m.getTargetId(), m.getClientSeq(), 1);
                    core.getDbHelper().getMessageDao().updateDeleteFlag(m.getTargetId(), m.getClientSeq(), 1);
                    removed.add(m);
                }
                ok = true;
            } catch (ApiException ignored) {
                // reported as a failure
            }
        }
        // ok is reassigned, so a final copy is needed for the lambda.
        boolean success = ok;
        if (listener != null) onMain(() -> listener.onResult(removed, success));
    }
}
