package com.nordaren.utils;

/**
 * Holds the SDK's shared thread pool, which is {@link com.nordaren.utils.net.NetTask}'s:
 * submit, TaskFuture and the rest are NetTask's own, and {@link NetTask} is NetTask under the
 * name callers reach it by.
 */
public class ThreadPoolHolder extends com.nordaren.utils.net.NetTask {

    /**
     * This is never instantiated; the nulls only satisfy NetTask's constructor.
     */
    private ThreadPoolHolder() {
        super(null, null);
    }

    /**
     * Runs the task on the shared pool, without a future.
     */
    public static void execute(Runnable r) {
        // executor is the static pool inherited from NetTask, so this work shares threads with
        // NetTask.
        executor.execute(r);
    }

    public static class NetTask extends com.nordaren.utils.net.NetTask {
        private NetTask() {
            super(null, null);
        }
    }
}
