package com.melvavel.base.translate;

import com.google.gson.Gson;
import com.owen.im.utils.MMKVUtil;

/**
 * The stored translation settings of each user's chats: the receive side (translate received
 * messages, "auto") and the send side (translate while sending, "realtime"), one store each.
 */
public final class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();
    /**
     * Gson leaves out null fields, so an entity with only the flag set stores just that flag.
     */
    private final Gson gson = new Gson();

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    /** The receive settings of the chat, or null when none were saved. */
    public TranslateEntity getTranslateConfig(String uid, String chatId) {
        return read("TranslateReceive_" + uid + "_" + chatId);
    }

    /**
     * Replaces the whole stored entity. The key differs from the send side's only by its prefix.
     */
    public void saveTranslateConfig(String uid, String chatId, TranslateEntity entity) {
        MMKVUtil.getMmkv().putString("TranslateReceive_" + uid + "_" + chatId, gson.toJson(entity));
    }

    /**
     * Read-modify-write keeps the channel and language saved before. With nothing saved, a fresh
     * entity gets only the flag.
     */
    public void setTranslateOpen(String uid, String chatId, boolean open) {
        TranslateEntity entity = getTranslateConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setOpenTranslate(open);
        saveTranslateConfig(uid, chatId, entity);
    }

    /** The send settings of the chat, or null when none were saved. */
    public TranslateEntity getRealtimeTranslateConfig(String uid, String chatId) {
        return read("TranslateSend_" + uid + "_" + chatId);
    }

    /** Stores the send channel and language; whether it is on stays as it was. */
    public TranslateEntity saveRealtimeTranslateConfig(String uid, String chatId, String channelCode, String channelName,
                                                       String languageCode, String languageName) {
        // Starting from the stored entity keeps its on/off flag and its translateId.
        TranslateEntity entity = getRealtimeTranslateConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setTranslateChannelCode(channelCode);
        entity.setTranslateChannelName(channelName);
        entity.setTranslateLanguageCode(languageCode);
        entity.setTranslateLanguageName(languageName);
        // Returns the entity as stored, so callers need not read it back.
        return saveRealtime(uid, chatId, entity);
    }

    public TranslateEntity setRealtimeTranslateOpen(String uid, String chatId, boolean open) {
        TranslateEntity entity = getRealtimeTranslateConfig(uid, chatId);
        if (entity == null) entity = new TranslateEntity();
        entity.setOpenTranslate(open);
        return saveRealtime(uid, chatId, entity);
    }

    private TranslateEntity saveRealtime(String uid, String chatId, TranslateEntity entity) {
        MMKVUtil.getMmkv().putString("TranslateSend_" + uid + "_" + chatId, gson.toJson(entity));
        return entity;
    }

    private TranslateEntity read(String key) {
        // A missing key reads as "", which gives null rather than an empty entity.
        String json = MMKVUtil.getMmkv().getString(key, "");
        return json.isEmpty() ? null : gson.fromJson(json, TranslateEntity.class);
    }
}
