/*
 * Holds one history callback per chat id in a process-wide singleton backed by a concurrent map,
 * so any thread sees the latest registration.
 */
package com.owen.im;

import com.owen.im.callback.interfaces.HistoryMessageCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where open chats register for the server history pages of their conversation. */
public final class OIMCenter {
    private static final OIMCenter INSTANCE = new OIMCenter();
    private final Map<String, HistoryMessageCallback> historyCallbacks = new ConcurrentHashMap<>();

    public static OIMCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Registering again for the same chat replaces the earlier callback; a null chatId or callback
     * throws, as ConcurrentHashMap rejects nulls.
     */
    public void addHistoryMessageCallback(String chatId, HistoryMessageCallback callback) {
        historyCallbacks.put(chatId, callback);
    }

    public void removeHistoryMessageCallback(String chatId) {
        historyCallbacks.remove(chatId);
    }

    /**
     * Returns null when no chat has registered under that id.
     */
    public HistoryMessageCallback getHistoryMessageCallback(String chatId) {
        return historyCallbacks.get(chatId);
    }
}
