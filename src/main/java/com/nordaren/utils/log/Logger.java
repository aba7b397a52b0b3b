/*
 * Forwards to AppLog. d(msg) has no tag, so it logs under the tag that AppLog.init set.
 */
package com.nordaren.utils.log;

/**
 * Writes through AppLog.
 */
public class Logger {

    public static void d(String msg) {
        AppLog.log(msg);
    }

    public static void debug(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        AppLog.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        AppLog.d(tag, msg);
    }
}
