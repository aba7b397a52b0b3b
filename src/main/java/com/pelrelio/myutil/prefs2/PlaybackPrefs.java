/*
 * Saves and loads an int location per index under the key SP_KEY_PLAY_LAST_STORE_LOCATION followed
 * by the index, so index 1 reads and writes SP_KEY_PLAY_LAST_STORE_LOCATION1.
 */
package com.pelrelio.myutil.prefs2;

import android.content.Context;

import com.pelrelio.myutil.prefs.PrefsUtils;

public class PlaybackPrefs {


    public static void saveLastLocation(Context context, int index, int loc) {
        PrefsUtils.putInt(context, "SP_KEY_PLAY_LAST_STORE_LOCATION"+index, loc);
    }

    public static int loadLastLocation(Context context, int index) {
        return PrefsUtils.getInt(context, "SP_KEY_PLAY_LAST_STORE_LOCATION"+index);
    }
}
