/*
 * Creates notification channels and checks whether the app may post notifications. Channels exist
 * only on API 26 and up, so createChannel does nothing on older versions. The enabled check goes
 * through the compat manager and runs on all versions.
 */
package com.pelrelio.myutil;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    public static void createChannel(Context context, String chId, String chName, int importance, boolean lig,
                                     int color, boolean vibrate, Uri ringUri, AudioAttributes audioAttributes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(chId, chName, importance);
            channel.enableLights(lig);
            // The light color is applied only when lights are on; otherwise the color argument is
            // ignored.
            if (lig) {
                channel.setLightColor(color);
            }
            channel.enableVibration(vibrate);
            // Sound is set only when both a URI and attributes are given, so createSimpleChannel,
            // which passes nulls, leaves the system default sound.
            if (ringUri != null && audioAttributes != null) {
                channel.setSound(ringUri, audioAttributes);
            }
            // A null manager makes the method skip creation without throwing.
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    public static void createSimpleChannel(Context context, String chId, String chName, int importance, boolean lig,
                                     int color, boolean vibrate) {
        createChannel(context, chId, chName, importance, lig, color, vibrate, null, null);
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        return manager.areNotificationsEnabled();
    }
}
