package com.nordaren.utils;

/**
 * Debug traces of the SDK's worker threads and views, written through {@link Logger2} (so its
 * debug switch silences the debug level here too).
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    /**
     * Logs the label with the current thread, e.g. at the start of a pooled task.
     */
    public static void tagThread(String label) {
        Logger2.d(TAG, label + " " + threadInfo());
    }

    public static void log(String label) {
        tagThread(label);
    }

    public static void d(String label) {
        tagThread(label);
    }

    public static void printThread(String label) {
        tagThread(label);
    }

    /**
     * "name(id)" of the current thread.
     */
    public static String threadInfo() {
        Thread t = Thread.currentThread();
        return t.getName() + "(" + t.getId() + ")";
    }

    public static String getThreadInfo() {
        return threadInfo();
    }

    /**
     * Where the method that asks was called from; see {@link Logger2#caller()}.
     */
    public static String getCaller() {
        return Logger2.callerOf(1);
    }

    public static void debug(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void print(String tag, String msg) {
        Logger2.print(tag, msg);
    }

    public static void write(String tag, String msg) {
        Logger2.log(tag, msg);
    }
}
