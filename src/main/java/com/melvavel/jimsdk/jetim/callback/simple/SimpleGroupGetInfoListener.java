package com.melvavel.jimsdk.jetim.callback.simple;

import com.owen.im.internal.connect.db.model.GroupEntity;

/** The answer to a group info request, on the main thread; override what is needed. */
public abstract class SimpleGroupGetInfoListener {
    /**
     * The defaults are empty, so any case not overridden is dropped silently.
     */
    public void onSuccess(GroupEntity entity) {
    }

    /** The group cannot be used: type -2 it is gone, -3 it is disabled, -4 the user is not a member (entity: the stored group or null). */
    public void onUnavailable(GroupEntity entity, int type) {
    }

    public void onFail(int code, String msg) {
    }
}
