/*
 * Answers a group's members either from the local member table or from the server. When asking the
 * server, it parses each array element into a GroupMember, saves the whole list under the group
 * id, and then notifies the listener on the main thread. The server is asked when fromCache is
 * false or nothing is stored.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.gson.factory.GsonFactory;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a group's member list and stores it; with fromCache a stored list is answered without
 * asking the server. Ids of 9 or more characters are users (no group), and are skipped.
 */
public class GroupGetMemberListTask extends HttpTask {
    private final String groupId;
    private final boolean fromCache;
    private final GroupGetMemberListener listener;

    public GroupGetMemberListTask(IMCore core, String groupId, boolean fromCache, GroupGetMemberListener listener) {
        super(core);
        this.groupId = groupId;
        this.fromCache = fromCache;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Such ids return at once, and the listener is never called.
        if (groupId.length() >= 9) return;
        List<GroupMember> stored = core.getDbHelper().getGroupMemberDao().getMembers(groupId);
        // An empty stored list counts as a miss, so a group with no saved members is always
        // fetched.
        if (fromCache && !stored.isEmpty()) {
            if (listener != null) onMain(() -> listener.onSuccess(stored));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("groupId", groupId);
        try {
            List<GroupMember> members = new ArrayList<>();
            for (JsonElement e : post("/api/group/members", body).getAsJsonArray()) {
                members.add(GsonFactory.getSingletonGson().fromJson(e, GroupMember.class));
            }
            // Saving comes before the callback, so a later cached call returns this same list.
            core.getDbHelper().getGroupMemberDao().saveMembers(groupId, members);
            if (listener != null) onMain(() -> listener.onSuccess(members));
        } catch (ApiException e) {
            // A failed request leaves the stored members as they were, and a null listener hears
            // nothing.
            if (listener != null) onMain(() -> listener.onFail(e.code, e.getMessage()));
        }
    }
}
