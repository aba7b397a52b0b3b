/*
 * Hands Runnables to one static pool shared by every caller and returns a handle that reports only
 * completion. execute and submit give the same handle.
 */
package com.nordaren.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work on a shared pool of background threads.
 */
public class BackgroundTask {
    /**
     * Starts a thread when none is idle and reuses idle ones, so the thread count has no fixed
     * bound.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Tells whether the submitted work has ended.
     */
    public static class TaskHandle {
        private final Future<?> future;

        TaskHandle(Future<?> future) {
            this.future = future;
        }

        /**
         * Also true when the work threw or its future was cancelled.
         */
        public boolean isDone() {
            return future.isDone();
        }
    }

    public static class BackgroundTaskHandle extends TaskHandle {
        BackgroundTaskHandle(Future<?> future) {
            super(future);
        }
    }

    public static BackgroundTaskHandle execute(Runnable work) {
        return new BackgroundTaskHandle(executor.submit(work));
    }

    public static TaskHandle submit(Runnable work) {
        return execute(work);
    }
}
