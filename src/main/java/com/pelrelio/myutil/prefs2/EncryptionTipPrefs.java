/*
 * Stores whether the add-encryption tip was shown as one boolean per type under
 * SP_KEY_VALUE_ADD_ENCRYPTION_TIP plus the type number, so type 2 uses
 * SP_KEY_VALUE_ADD_ENCRYPTION_TIP2. Reads go through PrefsUtils.getBooleanDefaultTrue.
 */
package com.pelrelio.myutil.prefs2;

import android.content.Context;

import com.pelrelio.myutil.prefs.PrefsUtils;

public class EncryptionTipPrefs {

    public static void setEncryptionTipShown(Context context, int type, boolean on) {
        PrefsUtils.putBoolean(context, "SP_KEY_VALUE_ADD_ENCRYPTION_TIP" +type, on);
    }

    public static boolean isEncryptionTipShown(Context context, int type) {
        return PrefsUtils.getBooleanDefaultTrue(context, "SP_KEY_VALUE_ADD_ENCRYPTION_TIP" +type);
    }
}
