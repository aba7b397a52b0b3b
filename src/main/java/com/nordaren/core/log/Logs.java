package com.nordaren.core.log;

import android.util.Log;

/**
 * Debug lines of the SDK to logcat; CoreLog for the core's device calls.
 */
public class Logs {
    private static final String TAG = "Logs";

    public static void debug(String msg) {
        // Both loggers write at debug level. The tags Logs and CoreLog keep them apart in logcat.
        Log.d(TAG, msg);
    }

    public static class CoreLog {
        private static final String TAG = "CoreLog";

        public static void debug(String msg) {
            Log.d(TAG, msg);
        }
    }
}
