package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.owen.im.OIMCenter;
import com.owen.im.callback.interfaces.HistoryMessageCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.SqlMessage;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/**
 * A page of the server's history of a chat, stored locally and handed to the chat's
 * HistoryMessageCallback (OIMCenter) as onHistoryLoaded: a first load is a reset, later loads prepend.
 */
public class GetChatHistoryMessageTask extends HttpTask {
    /** The oldest message shown: the page is the history before it. */
    public static class MsgInfoBean {
        private String msgId;
        private long msgTime;
        private int msgStatus;

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }
    }

    private final String targetId;
    private final boolean isSingle;
    private final boolean firstTime;
    private final MsgInfoBean msgInfoBean;
    private final int length;
    private final int type;
    private int priority = Thread.NORM_PRIORITY;

    /** length: messages shown now (a first load covers them); type: the page size, 0 for the default. */
    public GetChatHistoryMessageTask(IMCore core, String targetId, boolean isSingle, boolean firstTime, MsgInfoBean msgInfoBean, int length, int type) {
        super(core);
        this.targetId = targetId;
        this.isSingle = isSingle;
        this.firstTime = firstTime;
        this.msgInfoBean = msgInfoBean;
        this.length = length;
        this.type = type;
    }

    /** The priority of the thread while this task runs. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public void run() {
        // The finally block resets to NORM_PRIORITY, not to the thread's previous priority.
        Thread.currentThread().setPriority(priority);
        // Looked up when the task runs, not when it is built. Without a callback the page is still
        // stored, only not reported.
        HistoryMessageCallback callback = OIMCenter.getInstance().getHistoryMessageCallback(targetId);
        // Posted before the request, so on the main thread it always comes before onHistoryLoaded.
        // On failure onLoadStart is the only call.
        if (callback != null) onMain(callback::onLoadStart);
        // A positive type overrides the page size: type 50 asks for 50. Zero or less uses
        // PAGE_SIZE.
        int count = type > 0 ? type : SqlMessage.PAGE_SIZE;
        JsonObject body = new JsonObject();
        body.addProperty("targetId", targetId);
        body.addProperty("isGroup", !isSingle);
        // A first load, or one without a reference message, asks for the newest messages.
        body.addProperty("beforeTime", firstTime || msgInfoBean == null ? 0 : msgInfoBean.msgTime);
        // A first load asks for at least the messages already shown. With count 20 and length 35
        // it asks for 35.
        body.addProperty("count", firstTime ? Math.max(count, length) : count);
        try {
            JsonObject data = post("/api/msg/history", body).getAsJsonObject();
            List<MsgBean> list = toMsgBeans(data.get("list"));
            // Stored before the callback, so the chat and the store agree when onHistoryLoaded
            // runs.
            for (MsgBean m : list) core.getDbHelper().insertMessage(m);
            if (callback != null) onMain(() -> callback.onHistoryLoaded(list, firstTime));
        } catch (ApiException ignored) {
            // logged by post; the chat keeps what it shows
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
    }
}
