/*
 * Keeps the saved auto-login flag and the last account name in step with SDK login, logout and
 * password-change events once registerListeners has been called.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.myutil.prefs2.LoginPrefs;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;

public class LoginStateListener implements XmSysEvent.LoginedListener, XmSysEvent.LogoutedListener, XmSysEvent.PswModifyListener {
    public LoginStateListener(Context c) {
        // Keeps the application context, not the caller's, for the preference writes in the
        // callbacks.
        context = c.getApplicationContext();
    }

    public Context context;

    /**
     * 退出登陆时，默认设置AutoLogin为false
     */
    public static boolean notifyOnLogout = true;

    /**
     * Static, so it affects every instance; onPswModified ignores it and always turns auto-login
     * off.
     */
    public static void setNotifyOnLogout(boolean v) {
        notifyOnLogout = v;
    }

    public void registerListeners() {
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        xmSystem.xmGetSysEventDistributor().registerOnLoginedListener(this);
        xmSystem.xmGetSysEventDistributor().registerOnPswModifyListener(this);
    }

    @Override
    public void onLogouted(String cause, String errMsg) {
        if (notifyOnLogout) {
            LoginPrefs.setAutoLogin(context, false);
        }

    }

    @Override
    public void onPswModified(String cause) {
        LoginPrefs.setAutoLogin(context, false);
    }

    @Override
    public void onLogined(String cause, String errMsg) {
        SharedPreferences pref = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // The "_local_" cause marks a local login: nothing is stored and auto-login is left as it
        // was; any other cause is saved as the account name and turns auto-login on.
        if (!cause.equals("_local_")) {
            pref.edit().putString(AppConstants.KEY_ACCOUNT, cause).apply();
            LoginPrefs.setAutoLogin(context, true);
        }
    }
}
