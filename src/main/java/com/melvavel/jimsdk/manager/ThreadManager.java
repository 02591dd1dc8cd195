package com.melvavel.jimsdk.manager;

/** The app's background executor: the SDK's network pool. */
public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /** Runs the task off the main thread. */
    public void execute(Runnable task) {
        // Tasks here share one pool with the SDK's own network work.
        com.owen.im.manager.ThreadManager.getNetworkExecutor().execute(task);
    }
}
