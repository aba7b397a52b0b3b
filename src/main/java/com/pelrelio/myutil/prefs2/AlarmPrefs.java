/*
 * Keeps a per-slot has-new-alarm flag in preferences, keyed by appending the int to
 * SP_KEY_ALARM_HAS_NEW, so s = 3 uses SP_KEY_ALARM_HAS_NEW3. Setting always stores true, and
 * clearing removes the key.
 */
package com.pelrelio.myutil.prefs2;

import android.content.Context;

import com.pelrelio.myutil.prefs.PrefsUtils;

public class AlarmPrefs {


    public static void setHasNew(Context context, int s) {
        PrefsUtils.putBoolean(context, "SP_KEY_ALARM_HAS_NEW"+s, true);
    }

    public static boolean hasNew(Context context,int s){
        return PrefsUtils.getBoolean(context,"SP_KEY_ALARM_HAS_NEW"+s);
    }

    public static void clearHasNew(Context context, int s) {
        PrefsUtils.remove(context,"SP_KEY_ALARM_HAS_NEW"+s);
    }
}
