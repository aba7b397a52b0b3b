package com.nordaren.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Facts about the app, its process and the phone.
 */
public class AppUtils {

    /**
     * The app's version name, or "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be absent from the manifest; that also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The SDK's preference files are named after the app version ({@link #getAppVersion}), so
     * each version keeps its own stored configuration; these two give that same name part.
     */
    public static String getAppIdentifier(Context context) {
        return getAppVersion(context);
    }

    public static String getAppTag(Context context) {
        return getAppVersion(context);
    }

    /**
     * Per-app part of a preference file name: the package name.
     */
    public static String getPrefsSuffix(Context context) {
        return context.getPackageName();
    }

    /**
     * The version code, or 0 if the package cannot be read.
     */
    public static int getBuildCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Name of the process this code runs in, or null if the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. On newer Android it lists only the caller's own
        // processes, which is enough here.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return null;
    }

    /**
     * True when this code runs in the process of that name (the main process carries the
     * package name).
     */
    public static boolean isInProcess(Context context, String processName) {
        // A null name never matches, and neither does any name when the process cannot be found.
        return processName != null && processName.equals(getProcessName(context));
    }

    /**
     * True unless the app's process is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == pid) {
                    // Every importance other than foreground, including visible, counts as
                    // background.
                    return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A process that is not listed counts as background.
        return true;
    }

    /**
     * True when the top activity of the app's current task is of that class.
     */
    public static boolean isActivityOnTop(Context context, Class<?> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read. On newer Android the list holds only the caller's own
        // tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // Compared by class name, so a subclass of activityClass does not match.
        return top != null && top.getClassName().equals(activityClass.getName());
    }

    /**
     * True when some activity can open the intent.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        // Only activities that accept the default category count, since those are the ones
        // startActivity can launch for an implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canHandleIntent(context, intent);
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Before Android 6 permissions cannot be asked for at run time: a missing one can only be
     * granted in the app's settings page.
     */
    public static boolean shouldOpenSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean shouldGoToSettings() {
        return shouldOpenSettings();
    }

    public static boolean isPermissionSettingRequired() {
        return shouldOpenSettings();
    }

    /**
     * True when the ringer is silent or on vibrate.
     */
    public static boolean isMuted(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode counts as not muted; the media volume is not checked.
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * The application meta-data value of that name as text, or null if it is not set.
     */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta == null || meta.get(key) == null) {
                return null;
            }
            // Numbers and booleans in meta-data come back as text; for example, 10 becomes "10".
            return String.valueOf(meta.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaValue(Context context, String key) {
        return getConfigValue(context, key);
    }

    public static String getMetaData(Context context, String key) {
        return getConfigValue(context, key);
    }

    /**
     * The device id, or "" where the app may not read it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device without telephony may have no manager or no id; either case gives "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getArch() {
        // The first ABI in the list is the preferred one; "" if none is listed.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
