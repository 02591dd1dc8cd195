package com.melvavel.jimsdk.jetim.callback.interfaces;

/** A group's mute state: all muted, the user muted, and the user's mute start and end (-1: forever). */
public interface GroupGetForbidListener {
    /**
     * These times describe only the user's own mute, not the group-wide one.
     */
    void onSuccess(boolean isForbidWords, boolean isPersonalForbidWords, long personalForbidWordsEndTime, long personalForbidWordsExpiresTime);

    void onFail(int code, String desc);
}
