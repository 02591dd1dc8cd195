/*
 * Fetches the role configuration and refills a caller-owned map keyed by role id, then runs the
 * follow-up action. Both the refill and the follow-up happen on the main thread, so this task
 * changes the map only there.
 */
package com.owen.im.internal.connect.http.task;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.RoleConfigEntity;

import java.util.Map;

/** Fetches the app's roles and puts them into the map by role id. */
public class RoleConfigGetTask extends HttpTask {
    private final Map<Integer, RoleConfigEntity> roles;
    private final Runnable then;

    public RoleConfigGetTask(IMCore core, Map<Integer, RoleConfigEntity> roles, Runnable then) {
        super(core);
        this.roles = roles;
        this.then = then;
    }

    @Override
    public void run() {
        try {
            JsonElement data = post("/api/role/config", new com.google.gson.JsonObject());
            RoleConfigEntity[] list = new Gson().fromJson(data, RoleConfigEntity[].class);
            onMain(() -> {
                // Clearing first drops roles the server no longer lists. A repeated role id keeps
                // the last entry.
                roles.clear();
                for (RoleConfigEntity role : list) roles.put(role.getRoleId(), role);
                then.run();
            });
        } catch (ApiException e) {
            // On failure the map keeps its old contents, and the follow-up still runs.
            onMain(then);
        }
    }
}
