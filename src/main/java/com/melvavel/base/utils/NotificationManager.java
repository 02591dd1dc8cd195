package com.melvavel.base.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The app's message notifications: one per chat, tagged with the chat id. */
public final class NotificationManager {
    private static final NotificationManager INSTANCE = new NotificationManager();

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    public void cancelChat(String chatId) {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by tag chatId and id 0. A notification is removed only if it was posted with
        // that same pair.
        manager.cancel(chatId, 0);
    }
}
