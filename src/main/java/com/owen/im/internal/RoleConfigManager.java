package com.owen.im.internal;

import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.RoleConfigEntity;
import com.owen.im.internal.connect.http.task.RoleConfigGetTask;
import com.owen.im.manager.ThreadManager;

import java.util.HashMap;

/** The app's role badges by role id, as the server last gave them. */
public class RoleConfigManager {
    private final IMCore core;
    /**
     * Plain HashMap, filled in place by the load: read it on the main thread, where the load fills
     * it.
     */
    private final HashMap<Integer, RoleConfigEntity> roleConfigMap = new HashMap<>();

    public RoleConfigManager(IMCore core) {
        this.core = core;
    }

    /** The map the last load filled (in place, on the main thread). */
    public HashMap<Integer, RoleConfigEntity> getRoleConfigMap() {
        return roleConfigMap;
    }

    /** Loads the roles from the server, then runs then on the main thread (also when the load fails). */
    public void load(Runnable then) {
        // The task gets the map itself, so holders of getRoleConfigMap see each load's result.
        ThreadManager.getNetworkExecutor().execute(new RoleConfigGetTask(core, roleConfigMap, then));
    }
}
