package com.melvavel.jimsdk.jetim.callback.interfaces;

/** Hears a user go on or off line. */
public interface OnlineStatusCallback {
    /**
     * ownerUserUid is the user whose status changed.
     */
    void onStatusChanged(boolean isOnline, String ownerUserUid);
}
