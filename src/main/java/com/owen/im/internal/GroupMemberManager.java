package com.owen.im.internal;

import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.http.task.GroupGetMemberListTask;
import com.owen.im.manager.ThreadManager;

/** Group member lists: fetched from the server, cached in the local store. */
public class GroupMemberManager {
    private final IMCore core;

    public GroupMemberManager(IMCore core) {
        this.core = core;
    }

    /** Fetches the member list from the server; listener (nullable) gets it on the main thread. */
    public void loadMembers(String groupId, GroupGetMemberListener listener) {
        // false: always asks the server, even when members are already stored.
        ThreadManager.getNetworkExecutor().execute(new GroupGetMemberListTask(core, groupId, false, listener));
    }

    /** The stored member list, fetched from the server when none is stored. */
    public void getMembers(String groupId, GroupGetMemberListener listener) {
        // true: the stored list comes first. This still runs on the network executor, even when it
        // is only a database read.
        ThreadManager.getNetworkExecutor().execute(new GroupGetMemberListTask(core, groupId, true, listener));
    }

    /** A member from the local store, or null. */
    public GroupMember getMember(String groupId, String userId) {
        // Reads the store only, on the caller's thread, and never fetches.
        return core.getDbHelper().getGroupMemberDao().getMember(groupId, userId);
    }

    public void saveMember(String groupId, GroupMember member) {
        core.getDbHelper().getGroupMemberDao().saveMember(groupId, member);
    }
}
