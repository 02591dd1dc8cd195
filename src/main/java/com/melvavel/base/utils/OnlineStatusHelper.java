package com.melvavel.base.utils;

import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;

/** Whether a friend is online, as the last contact sync saw it. */
public final class OnlineStatusHelper {
    private static final OnlineStatusHelper INSTANCE = new OnlineStatusHelper();

    public static OnlineStatusHelper getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String uid) {
        ContactEntity contact = DbManager.getInstance().getContactDao().getContact(uid);
        return contact != null && contact.getOnlineStatus() == 1;
    }
}
