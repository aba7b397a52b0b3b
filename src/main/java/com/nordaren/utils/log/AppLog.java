package com.nordaren.utils.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat and, once init has named a file with writing on, is
 * appended to that file with a timestamp.
 */
public class AppLog {
    private static final String DEFAULT_TAG = "AppLog";
    private static String tag = DEFAULT_TAG;
    private static String filePath;
    private static boolean writeFile;

    /**
     * init can be called again; later lines go to the new file under the new tag.
     */
    public static synchronized void init(String path, String defaultTag, boolean writeToFile) {
        filePath = path;
        tag = defaultTag;
        writeFile = writeToFile;
    }

    /**
     * Either a tag and a message, or a pattern whose "{}" marks are filled with the arguments in
     * turn (logged under the init tag).
     */
    public static void d(String first, Object... args) {
        // Examples: d("Net", "ok") logs "ok" under "Net". d("x={}", "5") logs "x=5" under the init
        // tag. d("Net", 5) logs just "Net" under the init tag, since there is no mark to fill.
        if (args.length == 1 && args[0] instanceof String && !first.contains("{}")) {
            Log.d(first, (String) args[0]);
            append(first, (String) args[0]);
        } else {
            String msg = format(first, args);
            Log.d(tag, msg);
            append(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        // A tag that contains "{}" is taken as a pattern, not as a tag.
        d(tag, msg);
    }

    public static void log(String first, Object... args) {
        d(first, args);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        append(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        append(tag, msg);
    }

    public static void print(String msg) {
        d(tag, msg);
    }

    public static void record(String msg) {
        d(tag, msg);
    }

    public static void write(String msg) {
        d(tag, msg);
    }

    public static void logFormat(String pattern, Object[] args) {
        // The filled string is logged under the init tag.
        d(tag, format(pattern, args));
    }

    /**
     * Fills each "{}" of the pattern with the next argument in turn.
     */
    private static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        // Extra arguments are dropped, and marks left over stay as "{}": "a={} b={}" with 1 gives
        // "a=1 b={}". null args leave the pattern as it is, and a null argument prints "null".
        while (args != null && i < args.length && (at = pattern.indexOf("{}", from)) >= 0) {
            sb.append(pattern, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        return sb.toString();
    }

    /**
     * Where the caller of the method that calls trace stands, as class.method(file:line).
     */
    public static String trace() {
        // The first AppLog frame found is trace itself; +1 is its caller, and +2 is that caller's
        // caller. Math.min keeps the index in range on a short stack.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length - 1; i++) {
            if (stack[i].getClassName().equals(AppLog.class.getName())) {
                int caller = Math.min(i + 2, stack.length - 1);
                return stack[caller].toString();
            }
        }
        // Returns "" when no AppLog frame is on the stack.
        return "";
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * synchronized, so lines from different threads do not interleave in the file. The file is
     * opened and closed for each line.
     */
    private static synchronized void append(String tag, String msg) {
        // Nothing goes to the file until init turns writing on with a path.
        if (!writeFile || filePath == null) {
            return;
        }
        Writer out = null;
        try {
            out = new FileWriter(filePath, true);
            out.write(getTimestamp() + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Write failures go only to logcat and are never thrown to the caller.
            Log.e(DEFAULT_TAG, "write " + filePath, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
