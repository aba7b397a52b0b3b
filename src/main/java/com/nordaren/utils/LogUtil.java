package com.nordaren.utils;

/**
 * Log entry points of the SDK and the app; all of them write through {@link Logger2}, so its
 * debug switch applies. The nested classes are the same logger under the names callers use.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    /**
     * Without a tag the line is logged under "LogUtil" and starts with the caller's position.
     */
    public static void debug(String msg) {
        Logger2.d(TAG, Logger2.callerOf(0) + msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void print(String tag, String msg) {
        Logger2.print(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Logger2.trace(tag, msg);
    }

    /**
     * Where the method that asks was called from; see {@link Logger2#caller()}.
     */
    public static String stackInfo() {
        return Logger2.callerOf(1);
    }

    public static String getStackInfo() {
        return Logger2.callerOf(1);
    }

    public static String getCallerInfo() {
        return Logger2.callerOf(1);
    }

    public static class Logger2 extends com.nordaren.utils.Logger2 {
    }

    /**
     * Untagged logger: lines go out under "LogUtil" with the caller's position first.
     */
    public static class Logger {
        public static void debug(String msg) {
            com.nordaren.utils.Logger2.d(TAG, com.nordaren.utils.Logger2.callerOf(0) + msg);
        }
    }

    public static class TagLog {
        public static void d(String tag, String msg) {
            com.nordaren.utils.Logger2.d(tag, msg);
        }

        public static void v(String tag, String msg) {
            com.nordaren.utils.Logger2.verbose(tag, msg);
        }
    }
}
