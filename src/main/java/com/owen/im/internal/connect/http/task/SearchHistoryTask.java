/*
 * Builds the search request once at run time from the target and the filters set beforehand, posts
 * it, converts the returned array to MsgBean objects, and hands them to the callback on the main
 * thread. Setters called after the task has started have no effect. Any failure yields an empty
 * list, so the callback cannot tell an error from no matches.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.owen.im.callback.interfaces.SearchResultCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Searches a chat's history on the server, newest first. Search type 2: image and video messages, 3:
 * file messages, 0 (default): all. The keyword must be in the content; the keyword set,
 * when not empty, names the senders. count 0: no limit.
 */
public class SearchHistoryTask extends HttpTask {
    private final String to;
    private final int count;
    private final SearchResultCallback callback;
    /**
     * Defaults to 0, the first result.
     */
    private int offset;
    /**
     * Defaults to 0, which searches all message kinds.
     */
    private int searchType;
    /**
     * Never null: it starts empty, and setKeyword turns null into an empty string.
     */
    private String keyword = "";
    private Set<String> keywordSet;

    public SearchHistoryTask(IMCore core, String to, int count, SearchResultCallback callback) {
        super(core);
        this.to = to;
        this.count = count;
        this.callback = callback;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The set is kept by reference, so changes made to it before run reach the request.
     */
    public void setKeywordSet(Set<String> keywordSet) {
        this.keywordSet = keywordSet;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("targetId", to);
        body.addProperty("keyword", keyword);
        JsonArray senders = new JsonArray();
        // A null set sends an empty senders array, just as an empty set does.
        if (keywordSet != null) for (String uid : keywordSet) senders.add(uid);
        body.add("senders", senders);
        body.addProperty("searchType", searchType);
        body.addProperty("offset", offset);
        body.addProperty("count", count);
        List<MsgBean> list;
        try {
            list = toMsgBeans(post("/api/msg/search", body));
        } catch (ApiException e) {
            list = new ArrayList<>();
        }
        // list is assigned in two branches, so a final copy is needed for the lambda to capture.
        List<MsgBean> result = list;
        onMain(() -> callback.onResult(result));
    }
}
