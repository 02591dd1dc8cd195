package com.melvavel.base.utils;

import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;
import com.owen.im.OIM;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Whether a friend is online, as the last contact sync saw it. */
public final class OnlineStatusHelper {
    private static final OnlineStatusHelper INSTANCE = new OnlineStatusHelper();

    public static OnlineStatusHelper getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String uid) {
        ContactEntity contact = DbManager.getInstance().getContactDao().getContact(uid);
        // Reads only the stored contact. 1 means online, and any other value or no contact means
        // offline.
        return contact != null && contact.getOnlineStatus() == 1;
    }

    private final List<OnlineStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean listening;

    /** The callback hears each user going on or off line, on the main thread, until removed. */
    public void addCallback(OnlineStatusCallback callback) {
        // The SDK listener is registered once, with the first callback, and stays registered after
        // every callback is removed.
        if (!listening) {
            listening = true;
            OIM.getInstance().getMessageManager().addOnlineStatusChangedListener((userUid, isOnline, devType) -> {
                // Passes (isOnline, uid), which is the reverse of the SDK listener's order.
                for (OnlineStatusCallback c : callbacks) c.onStatusChanged(isOnline, userUid);
            });
        }
        callbacks.add(callback);
    }

    public void removeCallback(OnlineStatusCallback callback) {
        callbacks.remove(callback);
    }
}
