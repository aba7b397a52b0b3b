package com.pelrelio.activity.addDevice.util;

import android.content.Context;

import com.pelrelio.myutil.prefs.PrefsUtils;

/**
 * Remembers only one network: saving a new SSID replaces both stored values.
 */
public class LastWifiStore {

    /**
     * Returns the saved password if the given SSID is the last stored one, else an empty string.
     */
    public static String getSavedPassword(Context context, String ssid) {
        String lastSsid = PrefsUtils.getString(context, "last_ssid");
        // A null requested SSID never matches, because equals is called on the stored value, and
        // no stored value gives "".
        if (lastSsid != null && lastSsid.equals(ssid)) {
            return PrefsUtils.getString(context, "last_password");
        }
        return "";
    }

    /**
     * Stores the given SSID and password as the last ones used.
     */
    public static void saveLastWifi(Context context, String ssid, String password) {
        // The two keys are written separately, so code reading between the calls may see the new
        // SSID with the old password.
        PrefsUtils.putString(context, "last_ssid", ssid);
        PrefsUtils.putString(context, "last_password", password);
    }
}
