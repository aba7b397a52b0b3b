/*
 * Forwards logging to AppLog. getTimeTag gives AppLog's millisecond timestamp of now.
 */
package com.nordaren.utils.log;

/**
 * Writes through AppLog.
 */
public class XmLog {

    public static void d(String tag, String msg) {
        AppLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        AppLog.i(tag, msg);
    }

    public static String getTimeTag() {
        return AppLog.getTimestamp();
    }
}
