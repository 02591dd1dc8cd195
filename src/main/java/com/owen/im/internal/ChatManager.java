package com.owen.im.internal;

import com.owen.im.callback.interfaces.SearchResultCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.SqlMessage;
import com.owen.im.internal.connect.http.task.SearchHistoryTask;
import com.owen.im.manager.ThreadManager;

import java.util.Set;

/** A chat's history views. */
public class ChatManager {
    private final IMCore core;

    public ChatManager(IMCore core) {
        this.core = core;
    }

    /** One page (from 1) of the chat's image and video messages from the server, newest first; senderIds filter when not empty. */
    public void getMediaHistory(String chatId, int page, Set<String> senderIds, SearchResultCallback callback) {
        SearchHistoryTask task = new SearchHistoryTask(core, chatId, SqlMessage.PAGE_SIZE, callback);
        // Pages count from 1, so page must be 1 or more. For example, with a page size of 20, page
        // 3 starts at offset 40.
        task.setOffset((page - 1) * SqlMessage.PAGE_SIZE);
        task.setKeywordSet(senderIds);
        task.setSearchType(2);
        ThreadManager.getTaskExecutor().execute(task);
    }
}
