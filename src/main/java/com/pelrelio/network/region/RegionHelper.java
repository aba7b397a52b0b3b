/*
 * Chooses a push-token mode (1, 2 or 3), reads the token for a mode, and decides whether the
 * current setup counts as the China server. getRegionMode combines the server code and login
 * country from the XmSystem singleton with values saved through PrefsUtils. It then picks a mode
 * from the play services check and from which stored tokens differ from "androidErrorToken".
 * getCountryByMode turns that mode back into the stored token string.
 */
package com.pelrelio.network.region;

import android.content.Context;

import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.myutil.prefs2.PushPrefs;
import com.pelrelio.push2.FcmRegistrar;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.StringUtil;

public class RegionHelper {

    private static long lastCheckTime = 0;
    private static long lastUpdateTime = 0;

    // result matches getCountryByMode: 1 = XG token, 2 = GCM token, 3 = Baidu token
    public static int getRegionMode(Context context) {
        boolean isSupport = FcmRegistrar.getInstance().checkPlayServices(context);
        int regionMode;
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        String countryForUser = xmSystem.xmGetUserLoginCountry();
        String serverCodeInUse = xmSystem.xmGetServerCode();
        // An empty login country falls back to the value saved under "keyCountryPolitical".
        if (!StringUtil.isNotEmpty(countryForUser))
            countryForUser = PrefsUtils.getString(context, "keyCountryPolitical");
        // The server code is looked up in order: the live value, then "keyServerCodeDev", then the
        // plain "keycountry2servecode" key.
        if (!StringUtil.isNotEmpty(serverCodeInUse)) {
            serverCodeInUse = PrefsUtils.getString(context, "keyServerCodeDev");
            if (!StringUtil.isNotEmpty(serverCodeInUse))
                serverCodeInUse = PrefsUtils.getString(context, "keycountry2servecode");
        }
        if (StringUtil.isNotEmpty(serverCodeInUse)) {
            // A server code of "sh" always gives 1. Any other non-empty code walks the token
            // chain: no play services gives 3, a usable GCM token gives 2, a usable Bd token gives
            // 3, and otherwise 1.
            if (!serverCodeInUse.equals("sh")) {
                if (!isSupport) {
                    regionMode = 3;
                } else if (!PushPrefs.getGcmTokenOrDefault(context).equals("androidErrorToken")) {
                    regionMode = 2;
                } else if (!PushPrefs.getBdTokenOrDefault(context).equals("androidErrorToken")) {
                    regionMode = 3;
                } else {
                    regionMode = 1;
                }
            } else {
                regionMode = 1;
            }
        } else if (!StringUtil.isNotEmpty(countryForUser) || countryForUser.equals("CN")) {
            regionMode = 1;
        } else if (!isSupport) {
            regionMode = 3;
        } else if (!PushPrefs.getGcmTokenOrDefault(context).equals("androidErrorToken")) {
            regionMode = 2;
        } else if (!PushPrefs.getBdTokenOrDefault(context).equals("androidErrorToken")) {
            regionMode = 3;
        } else {
            regionMode = 1;
        }
        return regionMode;
    }

    /**
     * A mode outside 1 to 3, such as 0, matches no case, so the method returns the empty string.
     */
    public static String getCountryByMode(Context context, int regionMode) {
        String country = "";
        switch (regionMode) {
            case 1:
                country = PushPrefs.getXgTokenOrDefault(context);
                break;
            case 2:
                country = PushPrefs.getGcmTokenOrDefault(context);
                break;
            case 3:
                country = PushPrefs.getBdTokenOrDefault(context);
                break;
        }
        return country;
    }

    /**
     * country must be non-null, because equals is called on it. With a known server code, both
     * "sh" and "CN" are required, so server "us" with country "CN" gives false. Without a server
     * code, the country alone decides.
     */
    public static boolean isChinaServer(String country) {
        String serverCode = XmSystemImpl.getInstance().xmGetServerCode();
        if (StringUtil.isNotEmpty(serverCode)) {
            if (serverCode.equals("sh") && country.equals("CN")) {
                return true;
            } else {
                return false;
            }
        }
        if (country.equals("CN")) {
            return true;
        }
        return false;
    }

}
