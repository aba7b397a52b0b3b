/*
 * Forwards to AppLog: d and debug both reach AppLog.d, i and info reach AppLog.i, and now returns
 * AppLog's millisecond timestamp.
 */
package com.nordaren.utils.log;

/**
 * Writes through AppLog.
 */
public class XmLogger {

    public static void d(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        AppLog.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLog.i(tag, msg);
    }

    public static String now() {
        return AppLog.getTimestamp();
    }
}
