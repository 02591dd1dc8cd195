package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonObject;
import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupEntity;

/**
 * Fetches a group's profile and the user's role in it and stores it. A group that is gone
 * (404) or that the user left (41003) is unavailable.
 */
public class GroupGetInfoTask extends HttpTask {
    private final String groupId;
    private final SimpleGroupGetInfoListener listener;

    public GroupGetInfoTask(IMCore core, String groupId, SimpleGroupGetInfoListener listener) {
        super(core);
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    public void run() {
        JsonObject body = new JsonObject();
        body.addProperty("groupId", groupId);
        try {
            JsonObject data = post("/api/group/info", body).getAsJsonObject();
            GroupEntity stored = core.getDbHelper().getGroupDao().getGroup(groupId);
            GroupEntity entity = stored == null ? new GroupEntity() : stored;
            entity.setMyId(core.getUserId());
            entity.setGroupId(groupId);
            entity.setGroupName(data.get("groupName").getAsString());
            entity.setGroupAvatar(data.has("groupAvatar") ? data.get("groupAvatar").getAsString() : null);
            entity.setMemberCount(data.get("memberCount").getAsInt());
            entity.setUserGroupRole(data.get("userGroupRole").getAsInt());
            core.getDbHelper().getGroupDao().saveGroup(entity);
            onMain(() -> listener.onSuccess(entity));
        } catch (ApiException e) {
            GroupEntity stored = core.getDbHelper().getGroupDao().getGroup(groupId);
            if (e.code == 404 || e.code == 41003) {
                onMain(() -> listener.onUnavailable(stored, e.code == 404 ? -1 : -2));
            } else {
                onMain(() -> listener.onFail(e.code, e.getMessage()));
            }
        }
    }
}
