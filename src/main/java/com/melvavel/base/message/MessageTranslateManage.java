package com.melvavel.base.message;

import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The translation engine of received messages: it works with each chat's receive settings as last loaded. */
public final class MessageTranslateManage {
    private static final MessageTranslateManage INSTANCE = new MessageTranslateManage();
    private final Map<String, TranslateEntity> receiveConfigs = new ConcurrentHashMap<>();

    public static MessageTranslateManage getInstance() {
        return INSTANCE;
    }

    /** Loads the chat's stored receive settings again, after they changed. */
    public void refreshTranslateConfig(String uid, String chatId) {
        TranslateEntity entity = TranslateManager.getInstance().getTranslateConfig(uid, chatId);
        if (entity == null) receiveConfigs.remove(uid + "_" + chatId);
        else receiveConfigs.put(uid + "_" + chatId, entity);
    }
}
