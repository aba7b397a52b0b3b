/*
 * Thin static wrappers over one private SharedPreferences file with a fixed name, so all keys
 * share one namespace across types. For a missing key, reads return a fixed default: empty string,
 * -1 for int and long, false, or true from getBooleanDefaultTrue. Reading a key with a getter of a
 * different type than it was stored with throws ClassCastException. Writes use apply(), which
 * updates memory at once and writes to disk in the background, so a read right after a put sees
 * the new value.
 */
package com.pelrelio.myutil.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference工具类。本类中方法并不判断参数是否null，也不捕获异常。
 */

public class PrefsUtils {

    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // A stored -1 can't be told apart from a missing key, here and in getLong.
        return preferences.getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * For flags that should read as on until they are explicitly set to false.
     */
    public static boolean getBooleanDefaultTrue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        return preferences.getLong(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // Removing a key that isn't present leaves the file unchanged.
        preferences.edit().remove(key).apply();
    }
}
