/*
 * Answers a history page from the local store. If server fill-up is allowed and the page is short,
 * it fetches only the missing count, stores those messages, and runs the same query again. The
 * result, whether more rows exist, and whether this was a page after an offset go to the callback
 * through onMain.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.SqlMessage;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/**
 * A page of stored messages before timeOffset (0: the newest). With getMessageFromHis a short
 * page is first filled up from the server's history.
 */
public class GetChatHistoryLocalTask extends HttpTask {
    private final String targetId;
    private final boolean getMessageFromHis;
    private final long timeOffset;
    private final GetChatHistoryCallback callback;

    public GetChatHistoryLocalTask(IMCore core, String targetId, boolean getMessageFromHis, long timeOffset, GetChatHistoryCallback callback) {
        super(core);
        this.targetId = targetId;
        this.getMessageFromHis = getMessageFromHis;
        this.timeOffset = timeOffset;
        this.callback = callback;
    }

    @Override
    public void run() {
        // 0 becomes Long.MAX_VALUE, so the "before" bound takes in every stored message.
        long before = timeOffset == 0 ? Long.MAX_VALUE : timeOffset;
        SqlMessage dao = core.getDbHelper().getMessageDao();
        List<MsgBean> list = dao.queryMessages(targetId, SqlMessage.CONTROL_UP, before);
        // Asks the server only for what is missing. For example, with a page size of 20 and 12
        // stored rows, count is 8.
        if (getMessageFromHis && list.size() < SqlMessage.PAGE_SIZE) {
            JsonObject body = new JsonObject();
            body.addProperty("targetId", targetId);
            // The first row's local time is the boundary. On an empty page timeOffset is sent,
            // which is 0 for the newest page.
            body.addProperty("beforeTime", list.isEmpty() ? timeOffset : list.get(0).getLocalSendTime());
            body.addProperty("count", SqlMessage.PAGE_SIZE - list.size());
            try {
                for (MsgBean m : toMsgBeans(post("/api/msg/history", body).getAsJsonObject().get("list"))) {
                    core.getDbHelper().insertMessage(m);
                }
                // Runs the query again instead of appending, so server rows come back in the same
                // order and under the same filter as stored ones. On ApiException the first list
                // is kept.
                list = dao.queryMessages(targetId, SqlMessage.CONTROL_UP, before);
            } catch (ApiException ignored) {
                // answered from the store alone
            }
        }
        // An empty page gives false without a second query.
        boolean more = !list.isEmpty() && dao.hasMessage(targetId, list.get(0).getLocalSendTime());
        List<MsgBean> result = list;
        onMain(() -> callback.onResult(result, more, timeOffset != 0));
    }
}
