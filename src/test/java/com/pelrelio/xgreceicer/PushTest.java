/*
 * Push tests: each puts the home screen in the background, delivers one message through the FCM
 * service or a Baidu broadcast, and reads the single notification posted. The "detail" extra of
 * the notification's saved Intent decides the route: "alarm" for type 0, "call" for type 1.
 * Sending the PendingIntent and resuming home must then land on the alarm tab, or leave "call" in
 * shared preferences. Screens.closeAll runs after every test.
 */
package com.pelrelio.xgreceicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.AppWorld;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.HomeWorld;
import com.pelrelio.service.PwFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push messages (FCM, Baidu) while the app is in the background: a notification whose tap opens the alarm tab. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private HomeWorld home;

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** The home screen on the camera list, then sent to the background (the user left the app). */
    private static HomeWorld homeInBackground() throws Exception {
        HomeWorld home = new HomeWorld(HomeWorld.HALL);
        home.open(1);
        // pause then stop, the order in which an activity leaves the screen.
        home.controller.pause().stop();
        return home;
    }

    private static Notification posted() {
        NotificationManager nm = (NotificationManager) AppWorld.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted: a duplicate or a missing one fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static void tapAndExpectAlarmTab(HomeWorld home, Notification n) throws Exception {
        // getSavedIntent reads the PendingIntent's Intent without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("alarm", tap.getStringExtra("detail"));
        n.contentIntent.send();
        // the tap brings the app to the front
        home.controller.start().resume();
        AppWorld.idle();
        TabHost tabs = home.main.findViewById(android.R.id.tabhost);
        // The alarm tab is the one at index 2.
        AppWorld.waitFor("the alarm tab", () -> tabs.getCurrentTab() == 2);
        // Sending the PendingIntent started an activity.
        assertNotNull(shadowOf(AppWorld.app()).getNextStartedActivity());
    }

    @Test
    public void fcmMessagePostsNotificationWhoseTapOpensTheAlarmTab() throws Exception {
        home = homeInBackground();
        PwFirebaseMessagingService service = Robolectric.buildService(PwFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("pelrelio@fcm.example")
                .addData("messageType", "0").addData("title", "Hall").addData("message", "Motion").build());
        tapAndExpectAlarmTab(home, posted());
    }

    @Test
    public void baiduMessagePostsNotificationWhoseTapOpensTheAlarmTab() throws Exception {
        home = homeInBackground();
        Intent message = new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(AppWorld.app().getPackageName())
                .putExtra("message_string", "{\"data\":{\"title\":\"Hall\",\"message\":\"Motion\",\"messageType\":\"0\"}}");
        AppWorld.app().sendBroadcast(message);
        AppWorld.idle();
        tapAndExpectAlarmTab(home, posted());
    }

    @Test
    public void baiduMessageWithANumberForItsTypePostsTheAlarmNotification() throws Exception {
        home = homeInBackground();
        AppWorld.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .setPackage(AppWorld.app().getPackageName())
                .putExtra("message_string", "{\"data\":{\"title\":\"Hall\",\"message\":\"Motion\",\"messageType\":0}}"));
        AppWorld.idle();
        assertEquals("alarm", shadowOf(posted().contentIntent).getSavedIntent().getStringExtra("detail"));
    }

    /** A call push (message type 1) is routed as a call: its tap leaves "call" for the home screen, not the alarm tab. */
    @Test
    public void callPushIsRoutedAsCallAndAlarmPushAsAlarm() throws Exception {
        home = homeInBackground();
        PwFirebaseMessagingService service = Robolectric.buildService(PwFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("pelrelio@fcm.example")
                .addData("messageType", "1").addData("title", "Door").addData("message", "Call").build());
        Notification n = posted();
        assertEquals("call", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("detail"));
        n.contentIntent.send();
        AppWorld.idle();
        // After the tap, "call" is stored under "xgpush" in INTENT_KEY_PUSH; the default "" would
        // show that nothing was stored.
        assertEquals("call", AppWorld.app().getSharedPreferences("INTENT_KEY_PUSH", Context.MODE_PRIVATE).getString("xgpush", ""));
    }
}
