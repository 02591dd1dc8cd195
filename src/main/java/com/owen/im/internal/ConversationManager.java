package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.http.task.ConversationCreateTask;
import com.owen.im.manager.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user's conversations: created through the server, kept in the local store. */
public class ConversationManager {
    /** Change types: 1 read state reset, 2 created, 3 new last message. */
    public interface ConversationChangeListener {
        void onConversationChanged(int type, ConversationEntity conversation);
    }

    private final IMCore core;
    private final List<ConversationChangeListener> listeners = new CopyOnWriteArrayList<>();

    public ConversationManager(IMCore core) {
        this.core = core;
    }

    public void addConversationChangeListener(ConversationChangeListener l) {
        listeners.add(l);
    }

    /** Asks the server for the conversation and stores it (network executor). */
    public void createConversation(String targetId, boolean isGroup) {
        ThreadManager.getNetworkExecutor().execute(new ConversationCreateTask(core, targetId, isGroup));
    }

    public ConversationEntity getConversation(String targetId) {
        return core.getDbHelper().getConversationDao().getConversation(targetId);
    }

    /** Reports the change to every listener on the main thread. */
    public void notifyConversationChanged(int type, ConversationEntity conversation) {
        core.getMainHandler().post(() -> {
            for (ConversationChangeListener l : listeners) l.onConversationChanged(type, conversation);
        });
    }
}
