package com.owen.im.manager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background executors. Task work (local store jobs and socket sends) runs on one
 * thread, in the order it was queued; network (HTTP) tasks run on a pool.
 */
public final class ThreadManager {
    /**
     * A single thread keeps task work strictly in queue order. More threads would let store and
     * send jobs overlap.
     */
    private static final ExecutorService TASK = Executors.newSingleThreadExecutor(daemon("oim-task"));
    /**
     * The cached pool grows a new thread whenever all current ones are busy.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(daemon("oim-network"));

    private ThreadManager() {
    }

    public static Executor getTaskExecutor() {
        return TASK;
    }

    public static Executor getNetworkExecutor() {
        return NETWORK;
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            // Daemon threads do not keep the JVM from exiting.
            t.setDaemon(true);
            return t;
        };
    }
}
