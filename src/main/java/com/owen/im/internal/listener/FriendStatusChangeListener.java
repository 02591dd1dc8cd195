/*
 * Callback for a friend being added, deleted, or changing their information.
 */
package com.owen.im.internal.listener;

public interface FriendStatusChangeListener {
    void onFriendAdd(String targetId);

    void onFriendDelete(String targetId);

    void onFriendInfoChange(String targetId);
}
