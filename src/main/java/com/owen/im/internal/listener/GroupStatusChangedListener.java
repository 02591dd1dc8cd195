package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.GroupEntity;

/**
 * A removal reports only the id, but an info change passes the whole entity.
 */
public interface GroupStatusChangedListener {
    /** dataCleared is true when the group's local data was cleared along with it. */
    void onGroupRemoved(String groupId, boolean dataCleared);

    void onGroupInfoChanged(GroupEntity groupEntity);
}
