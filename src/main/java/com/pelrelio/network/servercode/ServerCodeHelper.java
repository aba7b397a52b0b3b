/*
 * Works out which server code fits the user's country, compares it with the code the XmSystem
 * singleton currently uses, and reports the result through ServerCodeCallback. checkServerCode
 * reads the country saved under "keyCountryPolitical", locating the country first if none is
 * saved. It also reads the code remembered for that country. When no code is remembered it calls
 * resolveServerCode, which asks XmSystem to map the country to a code, can store it, and reports
 * match or mismatch.
 */
package com.pelrelio.network.servercode;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.myutil.location.LocationHelper;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

public class ServerCodeHelper {


    public static void checkServerCode(final Context context, final ServerCodeCallback callback) {
        String countryPolitical = PrefsUtils.getString(context, "keyCountryPolitical");
        // Key for the per-country code; for example, country "DE" reads "keycountry2servecodeDE".
        String country2CodeKey = "keycountry2servecode" + countryPolitical;
        String serverCodeRemembered = PrefsUtils.getString(context, country2CodeKey);
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        final String serverCodeDeveloped = xmSystem.xmGetServerCode();
        // Config type 3 ends the check at once with onUnavailable, before any location lookup or
        // compare.
        if (xmSystem.xmGetServercodeConfigType() == 3) {
            callback.onUnavailable();
            return;
        }
        if (TextUtils.isEmpty(countryPolitical)) {
            // Asynchronous lookup: an empty country or a location error gives onUnavailable.
            // Otherwise the code is resolved with saving on, and the country is stored for later
            // checks.
            LocationHelper.locateCountry(context, new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(String country) {
                    if (TextUtils.isEmpty(country)) {
                        callback.onUnavailable();
                    } else {
                        resolveServerCode(context, country, serverCodeDeveloped, true, callback);
                        PrefsUtils.putString(context, "keyCountryPolitical", country);
                    }
                }

                @Override
                public void onError(int result) {
                    callback.onUnavailable();
                }
            });
        } else {
            if (TextUtils.isEmpty(serverCodeRemembered)) {
                resolveServerCode(context, countryPolitical, serverCodeDeveloped, true, callback);
            } else {
                // A remembered code is compared offline with the live one; for example, remembered
                // "eu" with live "us" gives onMismatch("eu"). A null live code also counts as a
                // mismatch, since String.equals(null) is false.
                if (!serverCodeRemembered.equals(serverCodeDeveloped)) {
                    callback.onMismatch(serverCodeRemembered);
                } else {
                    callback.onMatch(serverCodeRemembered);
                }
            }
        }
    }


    public static void resolveServerCode(final Context context, final String country, final String serverCodeDeveloped, final boolean saveResult, final ServerCodeCallback callback) {
        XmSystemImpl.getInstance().xmParseCountryCodeToServerCode(context, country, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                // The listener result is cast to String, which assumes XmSystem reports the code
                // as a String.
                handleServerCode((String) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onUnavailable();
            }

            public void handleServerCode(final String remoteServerCode) {
                // Caching under the per-country key lets the next checkServerCode compare locally
                // instead of calling XmSystem again.
                if (saveResult) {
                    String country2CodeKey = "keycountry2servecode" + country;
                    PrefsUtils.putString(context, country2CodeKey, remoteServerCode);
                }
                // remoteServerCode must be non-null here, because equals is called on it.
                if (!remoteServerCode.equals(serverCodeDeveloped)) {
                    callback.onMismatch(remoteServerCode);
                } else {
                    callback.onMatch(remoteServerCode);
                }
            }
        });
    }

}
