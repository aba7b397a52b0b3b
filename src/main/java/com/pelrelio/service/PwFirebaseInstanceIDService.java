/*
 * onTokenRefresh fetches the current Firebase instance ID token, logs it, and hands it to
 * saveToken, which stores it through PushPrefs.setGcmToken with the application context.
 */
package com.pelrelio.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.prefs2.PushPrefs;

public class PwFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // getToken can return null before a token exists; the value is logged and saved as is.
        String token = FirebaseInstanceId.getInstance().getToken();
        AppLog.log("GCM Refreshed token: " + token);
        saveToken(token);
    }

    private void saveToken(String token) {
        PushPrefs.setGcmToken(getApplicationContext(), token);
    }
}
