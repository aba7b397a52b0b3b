package com.nordaren.utils;

import android.util.Log;

/**
 * Tag logger over android.util.Log. The debug switch silences the verbose and debug levels; info,
 * log, print and error always go out.
 */
public class Logger2 {

    private static volatile boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Where the method that asks was called from, as "[File Class::method line]": the frame
     * above the first frame outside the logging classes. "" when the stack is not that deep.
     */
    public static String caller() {
        return callerOf(1);
    }

    public static String getCaller() {
        return callerOf(1);
    }

    public static String getCallInfo() {
        return callerOf(1);
    }

    public static String getCallerInfo() {
        return callerOf(1);
    }

    public static String getTraceInfo() {
        return callerOf(1);
    }

    public static String trace() {
        return callerOf(1);
    }

    /**
     * The frame {@code up} levels above the first frame that is not in Thread or the logging
     * classes (up = 0 is the logging call's own line).
     */
    static String callerOf(int up) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < stack.length && isLoggingFrame(stack[i])) {
            i++;
        }
        i += up;
        if (i >= stack.length) {
            return "";
        }
        StackTraceElement e = stack[i];
        String cls = e.getClassName();
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        return "[" + e.getFileName() + " " + cls + "::" + e.getMethodName() + " " + e.getLineNumber() + "]";
    }

    private static boolean isLoggingFrame(StackTraceElement e) {
        String cls = e.getClassName();
        return cls.equals(Thread.class.getName()) || cls.startsWith("dalvik.system.VMStack")
                || cls.startsWith(Logger2.class.getName()) || cls.startsWith(LogUtil.class.getName())
                || cls.startsWith(DebugLog.class.getName());
    }
}
