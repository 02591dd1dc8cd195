package com.owen.im.internal;

import com.blankj.utilcode.util.SDKSPUtils;
import com.google.gson.JsonObject;
import com.hjq.gson.factory.GsonFactory;
import com.owen.im.callback.interfaces.ConversationGetListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.http.task.ConversationCreateTask;
import com.owen.im.manager.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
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

    /** Sets the unread count (0 also clears the read tag); notify reports it with change type 1. */
    public void updateUnreadCount(ConversationEntity conversation, int count, boolean notify) {
        conversation.setUnReadCount(count);
        if (count == 0) conversation.setReadTag(0);
        core.getDbHelper().updateConversation(conversation);
        if (notify) notifyConversationChanged(1, conversation);
    }

    /** The stored conversations, newest first, at most count; onlyUnread keeps those with unread messages. */
    public void loadConversations(boolean onlyUnread, int count, ConversationGetListener listener) {
        ThreadManager.getTaskExecutor().execute(() -> {
            List<ConversationEntity> list = new ArrayList<>();
            for (ConversationEntity c : core.getDbHelper().getConversationDao().getAllConversations()) {
                if (list.size() < count && (!onlyUnread || c.getUnReadCount() > 0)) list.add(c);
            }
            core.getMainHandler().post(() -> listener.onResult(0, list));
        });
    }

    /**
     * Keeps the unsent text of a chat as a text message's content: each @-mention (a map of its start, id
     * and name) stands in the text as "\u000b" + id + "\u000b", and the mentioned users are kept with it.
     */
    public void saveDraft(String chatId, String text, ArrayList<HashMap<String, Object>> atList) {
        List<HashMap<String, Object>> mentions = atList == null ? new ArrayList<>() : atList;
        StringBuilder content = new StringBuilder(text);
        // From the last mention back, so that the earlier starts stay right; the space after "@name" stays.
        for (int i = mentions.size() - 1; i >= 0; i--) {
            HashMap<String, Object> at = mentions.get(i);
            int start = (int) at.get("start");
            content.replace(start, start + 1 + String.valueOf(at.get("name")).length(), "\u000b" + at.get("id") + "\u000b");
        }
        JsonObject draft = new JsonObject();
        draft.addProperty("content", content.toString());
        draft.add("atUsers", GsonFactory.getSingletonGson().toJsonTree(mentions));
        SDKSPUtils.getInstance().put(draftKey(chatId), draft.toString());
    }

    /** The chat's draft (the JSON of a text message's content), or "". */
    public String getDraft(String chatId) {
        return SDKSPUtils.getInstance().getString(draftKey(chatId));
    }

    private String draftKey(String chatId) {
        return "draft_" + core.getUserId() + "_" + chatId;
    }

    /** Reports the change to every listener on the main thread. */
    public void notifyConversationChanged(int type, ConversationEntity conversation) {
        core.getMainHandler().post(() -> {
            for (ConversationChangeListener l : listeners) l.onConversationChanged(type, conversation);
        });
    }
}
