/*
 * Registers the app's two notification channels through NotificationUtils.createSimpleChannel, one
 * titled by the alarm_type_call string and one by the alert string. It does this only on Android O
 * (API 26) and later, where notification channels exist.
 */
package com.pelrelio.myutil.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pelrelio.R;
import com.pelrelio.myutil.NotificationUtils;

public class NotificationChannels {

    public static void createChannels(Context applicationContext) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAlarmChannel(applicationContext);
            createAlertChannel(applicationContext);
        }
    }

    /**
     * The channel IDs are fixed strings, kept as they stand because Android identifies an existing
     * channel by its ID. The version check repeats the caller's.
     */
    private static void createAlarmChannel(Context applicationContext) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createSimpleChannel(applicationContext,"my_channal_1",applicationContext.getResources().getString(R.string.alarm_type_call), NotificationManager.IMPORTANCE_DEFAULT, true,0xFFFF0000,true);
        }
    }

    private static void createAlertChannel(Context applicationContext) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createSimpleChannel(applicationContext,"my_channal_2",applicationContext.getResources().getString(R.string.alert), NotificationManager.IMPORTANCE_DEFAULT, true,0xFFFF0000,true);
        }

    }
}
