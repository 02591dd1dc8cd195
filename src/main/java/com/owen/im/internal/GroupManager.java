package com.owen.im.internal;

import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.http.task.GroupGetInfoTask;
import com.owen.im.manager.ThreadManager;

/** The user's groups: profiles from the server, kept in the local store with local settings. */
public class GroupManager {
    private final IMCore core;

    public GroupManager(IMCore core) {
        this.core = core;
    }

    public void getGroupInfo(String groupId, SimpleGroupGetInfoListener listener) {
        // Runs on the network executor; GroupGetInfoTask reports to the listener.
        ThreadManager.getNetworkExecutor().execute(new GroupGetInfoTask(core, groupId, listener));
    }

    /** The stored group, or null. */
    public GroupEntity getGroup(String groupId) {
        return core.getDbHelper().getGroupDao().getGroup(groupId);
    }

    public void saveGroup(GroupEntity groupEntity) {
        core.getDbHelper().getGroupDao().saveGroup(groupEntity);
    }

    /** When the user last sent in the group (the send-rate check reads it). */
    public void updateLocalSendTime(String groupId, long time) {
        // Read-modify-write of the stored entity: a group that is not stored yet is skipped, never
        // created. The other update methods follow the same rule.
        GroupEntity group = getGroup(groupId);
        if (group == null) return;
        group.setLocalSendTime(time);
        saveGroup(group);
    }

    /** When the user last forwarded to the group. */
    public void updateForwardTime(String groupId, long time) {
        GroupEntity group = getGroup(groupId);
        if (group == null) return;
        group.setForwardTime(time);
        saveGroup(group);
    }

    public void updateGroupAvatar(String groupId, String avatar) {
        GroupEntity group = getGroup(groupId);
        if (group == null) return;
        group.setGroupAvatar(avatar);
        saveGroup(group);
    }

    public void updateGroupName(String groupId, String name) {
        GroupEntity group = getGroup(groupId);
        if (group == null) return;
        group.setGroupName(name);
        saveGroup(group);
    }

    /** The user's nickname in the group, on the user's stored member record. */
    public void updateMyGroupNickname(String groupId, String nickname) {
        // Changes only the user's own stored member record, and only locally. Without that record
        // nothing is saved.
        GroupMember me = core.getDbHelper().getGroupMemberDao().getMember(groupId, core.getUserId());
        if (me == null) return;
        me.setNicknameInGroup(nickname);
        core.getDbHelper().getGroupMemberDao().saveMember(groupId, me);
    }
}
