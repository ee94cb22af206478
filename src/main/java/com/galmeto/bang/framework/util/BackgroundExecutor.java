/*
 * Process-wide singleton around a single-thread executor. All tasks share one thread, so a slow
 * task holds up every task queued after it.
 */
package com.galmeto.bang.framework.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread: tasks run off the UI thread in the order they were given.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    /**
     * Created with the class and never shut down here, so its thread lives as long as the process.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
