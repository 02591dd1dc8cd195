/*
 * Tracks messages not yet confirmed sent in a concurrent set of "chatId|clientSeq" keys; deleting
 * an entity removes the key built the same way.
 */
package com.melvavel.jimsdk.db.dao;

import com.melvavel.jimsdk.db.entity.MessageTempEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The messages not yet confirmed sent, as "chatId|clientSeq". */
public class MessageTempDao {
    private final Set<String> messages = ConcurrentHashMap.newKeySet();

    public void delete(MessageTempEntity entity) {
        messages.remove(entity.getChatId() + "|" + entity.getClientSeq());
    }
}
