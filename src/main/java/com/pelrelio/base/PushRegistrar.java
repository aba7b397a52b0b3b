/*
 * Keeps push registration in step with the SDK account. On login it picks a push route by the
 * account's token type; for type 2, the FCM token that arrives through PushTokenCallback is handed
 * to the SDK under the account's user name. Logout and the settings switch clear the stored
 * login-push flag, and unregister also sends an empty token. registerListeners must be called for
 * the login and logout hooks to fire.
 */
package com.pelrelio.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrelio.myutil.prefs2.PushPrefs;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.push.PushRegister;
import com.pelrelio.push2.FcmRegistrar;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.Logger2;

public class PushRegistrar implements XmSysEvent.LoginedListener,
        XmSysEvent.LogoutedListener {
    public PushRegistrar(Context c) {
        context = c.getApplicationContext();
        pushClient = FcmRegistrar.getInstance();
        // Token results arrive through PushTokenCallback, which reads this registrar's context.
        pushClient.setListener(new PushTokenCallback());
    }


    class PushTokenCallback implements FcmRegistrar.TokenListener {

        @Override
        public void onTokenReceived(String token) {
            AppLog.log("PwPush onGetTokenSuc:" + token);
            // The token is saved before the account check, so it is kept even when no one is
            // logged in, and onTimeout can fall back to it later.
            PushPrefs.setGcmToken(context, token);
            XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
            if (account == null) {
                return;
            }
            int type = account.getmTokenType();
            // Only token type 2 forwards the token to the SDK, with the user name as client id;
            // other types just keep the saved copy.
            switch (type) {
                case 2:
                    String clientId = account.getmUsername();
                    XmSystemImpl.getInstance().XmSetPushToken(new XmParamPushToken(clientId, 2, token));
                    break;
                default:
                    return;
            }
        }

        @Override
        public void onTimeout() {
            AppLog.log("PwPush onGetTokenTimeOut");
            XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
            if (account == null) {
                return;
            }
            int type = account.getmTokenType();
            switch (type) {
                case 2:
                    String clientId = account.getmUsername();
                    // On timeout the last saved token is reused; nothing is sent when it is empty.
                    String token = PushPrefs.getGcmTokenOrDefault(context);
                    if (!TextUtils.isEmpty(token)) {
                        XmSystemImpl.getInstance().XmSetPushToken(new XmParamPushToken(clientId, 2, token));
                    }
                    break;
                default:
                    return;
            }
        }
    }

    public Context context;
    private FcmRegistrar pushClient;

    public void registerListeners() {
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(this);
        xmSystem.xmGetSysEventDistributor().registerOnLoginedListener(this);
    }


    @Override
    public void onLogouted(String cause, String errMsg) {
        AppLog.log("PwPush On Logout:" + errMsg);
        PushPrefs.clearLoginPush(context);
        // Also clears the session and device ids held by the application.
        PelrelioApplication.getInstance().setSessionId(null);
        PelrelioApplication.getInstance().setDeviceId(null);
    }

    public void unregisterXgPush() {

        Logger2.log("XgPush", "---unregisterXgPush---");

        SharedPreferences pref = context.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        String account = pref.getString("xg_push_account", "");
        Logger2.log("XgPush", "account:" + TextUtils.isEmpty(account));
        if (TextUtils.isEmpty(account)) {
            return;
        }
        Logger2.log("XgPush", "---unregisterPush before---");

    }

    @Override
    public void onLogined(String cause, String errMsg) {
        // The current account must be non-null here; it is read again for each token-type test.
        if (XmSystemImpl.getInstance().xmGetCurAccount().isLocal()) { // local accounts get no push registration
            return;
        }

        PushPrefs.setLoginPushEnabled(context);

        // Type 1 goes to onAccountTypeOne; type 2 asks FCM for a token that PushTokenCallback then
        // forwards; type 3 re-registers through PushRegister, unregistering first. Any other type
        // only sets the login-push flag.
        if (XmSystemImpl.getInstance().xmGetCurAccount().getmTokenType() == 1) {
            onAccountTypeOne();
        } else if (XmSystemImpl.getInstance().xmGetCurAccount().getmTokenType() == 2) {
            refreshPushToken();
        } else if (XmSystemImpl.getInstance().xmGetCurAccount().getmTokenType() == 3) {
            PushRegister.unregister(context);
            PushRegister.register(context);
        }
    }

    /**
     * The app-settings push switch turned on: the current user is registered for push again, as
     * at login.
     */
    public void register(String user) {
        AppLog.log("PwPush register:" + user);
        // onLogined ignores both arguments, so the null cause and message have no effect.
        onLogined(null, null);
    }

    /**
     * The app-settings push switch turned off: no push is shown any more (PushPrefs' login flag is
     * cleared) and the SDK is given an empty token for the current account, as at logout.
     */
    public void unregister() {
        AppLog.log("PwPush unregister");
        PushPrefs.clearLoginPush(context);
        XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
        if (account == null) {
            return;
        }
        // Sends an empty token with the account's own token type; with no current account, only
        // the local flag is cleared.
        XmSystemImpl.getInstance().XmSetPushToken(new XmParamPushToken(account.getmUsername(), account.getmTokenType(), ""));
    }

    public void refreshPushToken() {
        // pushClient is set in the constructor from FcmRegistrar.getInstance, so this skips only
        // when that call returned null.
        if (pushClient != null) {
            pushClient.register(context);
        }
    }

    public void onTokenUpdate(String token) {

    }

    public void onAccountTypeOne() {

    }
}
