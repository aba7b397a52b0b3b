/*
 * Holds process-wide SDK identification in static fields: an application context set by init, and
 * an identifier code and string read from app config values by loadIdentifier.
 */
package com.nordaren.core.sdkconfig;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.utils.AppUtils;

public class SdkIdentifierConfig {
    public static Context appContext;
    /**
     * The code stays -1 until loadIdentifier parses a value; a failed parse leaves it unchanged.
     */
    public static int identifierCode = -1;
    public static String identifierString;

    public static void init(Context c) {
        // The application context is stored instead of the passed one.
        appContext = c.getApplicationContext();
    }

    public static boolean loadIdentifier(Context c) {
        String strCode = AppUtils.getConfigValue(c, "PW_CONFIG_SDK_IDENTIFIER_CODE");
        if (TextUtils.isEmpty(strCode)) {
            return false;
        }
        try {
            // For a config value of "12" this sets 12; a non-numeric value returns false before
            // the string is read.
            identifierCode = Integer.valueOf(strCode);
        } catch (NumberFormatException numberFormatException) {
            return false;
        }
        String identifier = AppUtils.getConfigValue(c, "PW_CONFIG_SDK_IDENTIFIER_STRING");
        // The code is already set at this point, so a null string returns false with the new code
        // kept.
        identifierString = identifier;
        if (identifier == null) {
            return false;
        }
        return true;
    }
}
