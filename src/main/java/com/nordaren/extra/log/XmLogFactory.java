/*
 * Hands out one shared ExtraLogger built around the slf4j logger named NordaRenLog. The first call
 * creates it with the given file path; every later call returns that same instance and ignores its
 * argument. The default path is in the application's files directory, found through the platform
 * ActivityThread class by reflection.
 */
package com.nordaren.extra.log;

import android.content.Context;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.Log4jLoggerAdapter;

/**
 * 产出应用层的Logger
 */

public class XmLogFactory {
    private static ExtraLogger sharedLogger;

    /*
     * Logger writing to the default log file in the application's files directory.
     */
    public static ExtraLogger getXmExtraLog() {
        String filePath = null;
        Context context = currentApplication();
        if (context != null) {
            // Without an application context filePath stays null, and the logger is created with
            // no file appender.
            filePath = context.getFilesDir() + "/nordaren" + "_default_log.log";
        }
        return getLogger(filePath);
    }

    public static ExtraLogger getLogger(String name) {
        if (sharedLogger != null) {
            return sharedLogger;
        }
        initLogger(name);
        return sharedLogger;
    }

    private static void initLogger(String name) {
        Logger logger = LoggerFactory
                .getLogger("NordaRenLog");
        // If the slf4j binding is not log4j the adapter is null, and the ExtraLogger's log calls
        // do nothing.
        Log4jLoggerAdapter log4jLogger = logger instanceof Log4jLoggerAdapter ? (Log4jLoggerAdapter) logger
                : null;
        sharedLogger = new ExtraLogger(log4jLogger, name);
    }

    // Obtains the current Application through ActivityThread via reflection.
    private static Context currentApplication() {
        Context context = null;
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            if (activityThread == null) {
                return null;
            }
            Method currentActivityThread = activityThread
                    .getDeclaredMethod("currentActivityThread");
            if (currentActivityThread == null) {
                return null;
            }
            currentActivityThread.setAccessible(true);
            Object activity = currentActivityThread.invoke(activityThread);
            if (activity == null) {
                return null;
            }
            Method getApplication = activityThread
                    .getDeclaredMethod("getApplication");
            if (getApplication == null) {
                return null;
            }
            context = (Context) getApplication.invoke(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }
}
