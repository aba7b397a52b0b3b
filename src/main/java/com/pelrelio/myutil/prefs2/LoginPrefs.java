/*
 * Persists the auto-login flag and the LoginInfo object, storing the object as a Gson JSON string
 * under SP_KEY_LOGIN_DATA.
 */
package com.pelrelio.myutil.prefs2;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrelio.model.LoginInfo;
import com.pelrelio.myutil.prefs.PrefsUtils;

public class LoginPrefs {

    public static void setAutoLogin(Context context, boolean b) {
        PrefsUtils.putBoolean(context, "SP_KEY_LOGIN_IS_AUTO", b);
    }

    public static boolean isAutoLogin(Context context) {
        return PrefsUtils.getBoolean(context, "SP_KEY_LOGIN_IS_AUTO");
    }

    public static void saveLoginData(Context context, LoginInfo loginInfo) {
        PrefsUtils.putString(context, "SP_KEY_LOGIN_DATA", new Gson().toJson(loginInfo));
    }

    /**
     * Rebuilds LoginInfo from the stored JSON. Gson returns null for a null or empty string, so
     * callers must handle a null result when nothing was saved.
     */
    public static LoginInfo loadLoginData(Context context) {
        String loginDate = PrefsUtils.getString(context, "SP_KEY_LOGIN_DATA");
        return new Gson().fromJson(loginDate, LoginInfo.class);
    }
}
