/*
 * Keeps the connection config of every app with a cached server list fresh. start creates one
 * daemon scheduler thread, at most once. The thread runs refresh after each 30-minute delay,
 * taking a snapshot of the app ids from IMServerListManager and asking ConnectConfigManager to
 * refresh each one.
 */
package com.dradario.network;

import com.logan.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Once started, refreshes every 30 minutes the connection config of each app whose server list is
 * cached.
 */
public class ConnectConfigUpdater {
    private static final String TAG = "NetWork->ConnectConfigUpdater";
    private static final long PERIOD_MINUTES = 30;
    /**
     * Null until the first start; start never clears it, so the scheduler runs until the process
     * ends.
     */
    private ScheduledExecutorService scheduler;

    /**
     * synchronized with the null check, so calls from several threads create a single scheduler.
     */
    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "connect-config-updater");
            // A daemon thread, so this scheduler alone does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        });
        // A fixed delay, not a fixed rate: the first run comes 30 minutes after start, and each
        // next run 30 minutes after the previous one ends, so runs never overlap.
        scheduler.scheduleWithFixedDelay(this::refresh, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    private void refresh() {
        ConnectConfigManager manager = ConnectConfigManager.getInstance();
        for (String appId : IMServerListManager.getInstance().getCachedAppIds()) {
            // Caught per app, so one failing app does not skip the rest; an exception escaping the
            // task would also stop all later runs of the scheduled executor.
            try {
                manager.freshConnectConfig(appId, manager.detectRegion(), true);
            } catch (Exception e) {
                Logger.error(TAG, "refresh failed, appId=" + appId + ", e=" + e);
            }
        }
    }
}
