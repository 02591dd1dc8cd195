/*
 * Posts the message's target id and server id. The local row, found by target id and client
 * sequence, changes type only when the server accepts. The listener gets the client sequence and
 * the outcome on the main thread, and a failure leaves the local message unchanged.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.callback.interfaces.SendResultListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;

/** Withdraws one of the user's own sent messages on the server; locally it becomes TYPE_WITHDRAWN. */
public class SendWithdrawTask extends HttpTask {
    private final MsgBean msgBean;
    private final SendResultListener listener;

    public SendWithdrawTask(IMCore core, MsgBean msgBean, SendResultListener listener) {
        super(core);
        this.msgBean = msgBean;
        this.listener = listener;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", msgBean.getTargetId());
        body.addProperty("sMsgId", msgBean.getsMsgId());
        boolean ok;
        try {
            post("/api/msg/withdraw", body);
            // The row is kept, and only its type changes.
            core.getDbHelper().getMessageDao().updateMessageType(msgBean.getTargetId(), msgBean.getClientSeq(), MsgBean.TYPE_WITHDRAWN);
            ok = true;
        } catch (ApiException e) {
            ok = false;
        }
        boolean success = ok;
        // The listener gets no MsgBean, so the client sequence tells it which message this was.
        if (listener != null) onMain(() -> listener.onResult(msgBean.getClientSeq(), success));
    }
}
