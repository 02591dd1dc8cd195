package com.owen.im.internal.listener;

import com.owen.im.internal.connect.IMCore;

/** A connect listener that overrides only what it needs (status 1: ready). */
public abstract class SimpleConnectListener implements IMCore.ConnectListener {
    @Override
    public void onSignedIn(String uid) {
    }

    @Override
    public void onStatusChanged(int status) {
    }

    /**
     * Errors are dropped, code and message alike, unless a subclass overrides this.
     */
    @Override
    public void onError(int code, String message) {
    }
}
