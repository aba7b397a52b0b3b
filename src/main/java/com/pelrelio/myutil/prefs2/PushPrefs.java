/*
 * Reads and writes push-related preferences: a login-push flag plus stored XG, GCM and BD tokens.
 * Each OrDefault getter substitutes a fixed placeholder when the stored token is null or empty, so
 * callers always get a non-empty string.
 */
package com.pelrelio.myutil.prefs2;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.myutil.prefs.PrefsUtils;

public class PushPrefs {

    public static void setLoginPushEnabled(Context context) {
        PrefsUtils.putBoolean(context, "SP_KEY_PUSH_IS_LOGIN", true);
    }

    public static void clearLoginPush(Context context) {
        PrefsUtils.putBoolean(context, "SP_KEY_PUSH_IS_LOGIN", false);
    }

    public static boolean isLoginPushed(Context context) {
        return PrefsUtils.getBoolean(context, "SP_KEY_PUSH_IS_LOGIN");
    }

    /**
     * Treats both an empty token and the literal placeholder xgToken as invalid, matching what
     * getXgTokenOrDefault returns when nothing is stored. A placeholder is therefore never
     * reported as a real token.
     */
    public static boolean hasValidXgToken(Context context) {
        String token = PrefsUtils.getString(context, "SP_KEY_PUSH_XG_TOKEN");
        if (TextUtils.isEmpty(token)) {
            return false;
        } else if ("xgToken".equals(token)) {
            return false;
        }
        return true;
    }

    private static String getXgToken(Context context) {
        return PrefsUtils.getString(context, "SP_KEY_PUSH_XG_TOKEN");
    }

    public static String getXgTokenOrDefault(Context context) {
        String token = getXgToken(context);
        if (TextUtils.isEmpty(token)) {
            token = "xgToken";
        }
        return token;
    }

    public static void setGcmToken(Context context, String token) {
        PrefsUtils.putString(context, "SP_KEY_PUSH_GCM_TOKEN", token);
    }

    private static String getGcmToken(Context context) {
        return PrefsUtils.getString(context, "SP_KEY_PUSH_GCM_TOKEN");
    }

    /**
     * A null or empty GCM token becomes androidErrorToken, the same placeholder
     * getBdTokenOrDefault uses. Callers detect a missing token by comparing the result with that
     * string.
     */
    public static String getGcmTokenOrDefault(Context context) {
        String token = getGcmToken(context);
        if (TextUtils.isEmpty(token)) {
            token = "androidErrorToken";
        }
        return token;
    }

    private static String getBdToken(Context context) {
        return PrefsUtils.getString(context, "SP_KEY_PUSH_BD_TOKEN");
    }

    public static String getBdTokenOrDefault(Context context) {
        String token = getBdToken(context);
        if (TextUtils.isEmpty(token)) {
            token = "androidErrorToken";
        }
        return token;
    }
}
