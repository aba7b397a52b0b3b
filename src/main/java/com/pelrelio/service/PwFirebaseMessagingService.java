/*
 * Handles incoming Firebase push messages by first appending a timestamp to the app-private "data"
 * file, then, only when PushPrefs reports login push as on, posting a system notification if no
 * BaseActivity is active. Tapping the notification sends a broadcast to XgReceiver carrying a
 * "detail" extra of "call" or "alarm", chosen from the data's messageType. A call gets the raw
 * call_bell sound and every other type gets the default sound. All notifications share ID 0, so
 * each new one replaces the one before.
 */
package com.pelrelio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.prefs2.PushPrefs;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.utils.Logger2;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PwFirebaseMessagingService extends FirebaseMessagingService {

    public PwFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.log("GCM MESSAGE RECEIEVE");
        // Runs before the login check, so every received message is recorded even when no
        // notification follows.
        logTimestamp();


        // With login push off the method returns here, skipping both the notification and the
        // payload logging below.
        if (!PushPrefs.isLoginPushed(getApplicationContext()))
            return;

        sendNotification(remoteMessage);
        Logger2.log("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger2.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger2.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Logger2.d("AAAAAEEEEE", "PwFireBase===sendNotification===");

        // While any activity is active the message only reaches the logs and nothing is posted.
        if (!BaseActivity.isAnyActivityActive()) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int messageType = 0;
            Intent intent = new Intent(this, XgReceiver.class);
            // The explicit component already targets XgReceiver, and the action adds the
            // package-prefixed ".xg.staticreceiver" name.
            intent.setAction(getPackageName() + ".xg.staticreceiver");

            if (remoteMessage.getData().get("messageType") != null) {
                // a messageType that is not a number leaves type 0
                try {
                    // For example "1" parses to 1 and becomes a call, "2" becomes an alarm, and a
                    // missing key never reaches here and stays 0.
                    messageType = Integer.valueOf(remoteMessage.getData().get("messageType"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Only the exact value 1 counts as a call; 0, a missing key and every other number
            // take the alarm branch.
            if (messageType == 1) {//call
                intent.putExtra("detail", "call");
            } else {//alarm
                intent.putExtra("detail", "alarm");
            }

            // Channels exist only from API 26. The ID must match the one given to the builder
            // below, and recreating an existing channel on each message keeps its earlier
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence adminChannelName = getString(R.string.app_name);
                String channelId = "my_channal_2";
                NotificationChannel mChannel = new NotificationChannel(channelId, adminChannelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }

            // A fixed ID means a newer message overwrites the shown notification instead of
            // stacking.
            int notifyID = 0;

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // "detail" extra with the latest message's value.
            PendingIntent backIntent = PendingIntent.getBroadcast(this, 0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Bitmap largeBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            // API 21 and above use the dedicated small icon, and older versions fall back to the
            // launcher icon.
            int mSmallIcon = android.os.Build.VERSION.SDK_INT >= 21 ?
                    R.drawable.notification_small_iron : R.mipmap.ic_launcher;

            // Both are read from the data payload, not the notification payload, and are null when
            // the key is absent.
            String name = remoteMessage.getData().get("title");
            String msg = remoteMessage.getData().get("message");

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(name);
            style.bigText(msg);
            // PRIORITY_MAX only matters before API 26, where no channel importance applies.
            Notification notification = new NotificationCompat.Builder(this, "my_channal_2")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setColor(Color.WHITE)
                    .setContentTitle((CharSequence) name).setSmallIcon(mSmallIcon, 100).setLargeIcon(largeBmp).setContentText(msg)
                    .setAutoCancel(true).setContentIntent(backIntent).setWhen(System.currentTimeMillis()).build();

            //修改声音
            if (messageType == 1) {
                // The sound is set on the built Notification after build(). On API 26 and above
                // the channel's sound governs instead.
                notification.sound = Uri.parse("android.resource://"
                        + getPackageName() + "/" + R.raw.call_bell);
            } else {
                // OR keeps any other default flags already set and adds only the sound.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            notificationManager.notify(notifyID, notification);
        }
    }

    private void logTimestamp() {
        // Each call appends one line holding a local date and time down to the second.
        String sb = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date(System.currentTimeMillis())) +
                "\n";
        BufferedWriter bw = null;
        try {
            // MODE_APPEND makes the file grow by one line per message and never truncates it.
            FileOutputStream fos = openFileOutput("data", Context.MODE_APPEND);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(sb);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // bw stays null when openFileOutput threw. Closing the writer flushes the line and
            // closes the underlying stream.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
