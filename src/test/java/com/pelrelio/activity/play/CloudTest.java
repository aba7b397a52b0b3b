/*
 * Tests of a camera's cloud storage page, each building a PlayWorld for the GARAGE camera and
 * reaching DevCloudActivity through live view, settings and the cloud row. An order is planted in
 * ShadowXmSysApi by giveOrder before the page opens, because the page reads the order while
 * loading; with none planted it shows the unbought state. openCloudPage waits until the state
 * label shows the expected string, which also proves that the lookup finished. Each started Intent
 * is checked by class name before world.open builds it, and tearDown closes the world after every
 * test.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.device.CloudAlarmDeleteActivity;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.widget.switchbtn.PwSwitch;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * A camera's cloud storage page, reached from its live view's settings: its state (nothing bought
 * here), cloud playback, the cloud-alarm delete screen and the purchase page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Stays null if the PlayWorld constructor throws, which is why tearDown checks it.
     */
    private PlayWorld world;

    @Before
    public void setUp() throws Exception {
        world = new PlayWorld(PlayWorld.GARAGE);
    }

    @After
    public void tearDown() throws Exception {
        if (world != null) {
            world.close();
        }
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the screen lacks it.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Live view → settings → "cloud storage": the cloud page once it shows the order's state. */
    private DevCloudActivity openCloudPage(int state) throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        // The title bar's right button opens the device settings.
        play.findViewById(R.id.btn_common_title_next).performClick();
        Intent settings = PlayWorld.started(play);
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        DeviceSettingActivity setting = world.open(DeviceSettingActivity.class, settings);
        setting.findViewById(R.id.lay_cloud).performClick();
        Intent cloud = PlayWorld.started(setting);
        assertEquals(DevCloudActivity.class.getName(), cloud.getComponent().getClassName());
        DevCloudActivity page = world.open(DevCloudActivity.class, cloud);
        String shown = page.getString(state);
        // The label changes only after the order lookup answers, so waiting for the expected state
        // also waits for that lookup.
        AppWorld.waitFor("the cloud state", () -> shown.equals(text(page, R.id.cloud_zone_state)));
        return page;
    }

    @Test
    public void cloudPageShowsTheUnboughtState() throws Exception {
        // No order is given here, so the page shows the unused state and both playback and the
        // recording switch are disabled.
        DevCloudActivity page = openCloudPage(R.string.cloud_zone_unusing);
        assertEquals("Garage", text(page, R.id.tv_name));
        assertEquals(page.getString(R.string.cloud_tip_not_have), text(page, R.id.tv_buy));
        assertFalse(page.findViewById(R.id.rev_gotoPlayback).isEnabled());
        assertFalse(page.findViewById(R.id.cloud_switch).isEnabled());
    }

    /** An order the camera has from elsewhere (none is bought in the app): from that time (s), cloud recording on, recordings kept 30 days. */
    private void giveOrder(int from) {
        XmCloudeOrderInfo order = new XmCloudeOrderInfo();
        // The order is keyed by camera id, so only this camera's page sees it.
        order.setDevice_id(world.cameraId);
        order.setCloud_provider_id(1);
        order.setOrder_start_time(from);
        // The end is 31 days of seconds (2,678,400) after the start: an order begun 3 days ago
        // still has 28 days to run.
        order.setOrder_end_time(from + 31 * 86400);
        order.setCloud_enable_state(true);
        order.setConfig("1|30");
        ShadowXmSysApi.setCloudOrder(world.cameraId, order);
    }

    /** Taps the page's cloud recording switch and waits until its loading ends; returns the switch's state then. */
    private static boolean tapSwitch(DevCloudActivity page) throws Exception {
        PwSwitch cloud = page.findViewById(R.id.cloud_switch);
        // The down and the up are 10 ms apart at (10, 10), which the switch takes as a tap.
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap opens a loading dialog while the change is sent; if no dialog opened, this would
        // be an earlier one.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppWorld.waitFor("the switch sent", () -> !loading.isShowing());
        return cloud.getState();
    }

    @Test
    public void cloudRecordingSwitchedOffShowsOffOnThePageOpenedAgainAndGoesOnAgain() throws Exception {
        // Started 3 days ago, so the order is in force and the page shows it as in use.
        giveOrder((int) (System.currentTimeMillis() / 1000) - 3 * 86400);
        DevCloudActivity page = openCloudPage(R.string.cloud_zone_using);
        PwSwitch cloud = page.findViewById(R.id.cloud_switch);
        assertTrue(cloud.getState());
        // a touch that the list takes over (cancelled) is no tap
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cloud.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // Still on after the cancel, so a cancelled touch did not toggle it.
        assertTrue(cloud.getState());
        assertFalse(tapSwitch(page));
        // Going back and opening the page again with the same Intent shows the camera's stored
        // setting, not state held by the old page.
        world.back(page);
        DevCloudActivity again = world.open(DevCloudActivity.class, page.getIntent());
        AppWorld.waitFor("the order again", () -> page.getString(R.string.cloud_zone_using).equals(text(again, R.id.cloud_zone_state)));
        // Off on the new page, so switching it off was stored for the camera.
        assertFalse(((PwSwitch) again.findViewById(R.id.cloud_switch)).getState());
        assertTrue(tapSwitch(again));
    }

    @Test
    public void cloudPlaybackShowsTheRecordingsKeptSinceTheOrderAndPlaysOne() throws Exception {
        // from yesterday noon
        Calendar day = PlayWorld.yesterdayAt(12);
        // Whole seconds, the unit giveOrder and the order's times use.
        int noon = (int) (day.getTimeInMillis() / 1000);
        giveOrder(noon);

        DevCloudActivity page = openCloudPage(R.string.cloud_zone_using);
        // With an order in force, the buy label shows the validity term instead of the "not
        // bought" tip.
        assertTrue(text(page, R.id.tv_buy).startsWith(page.getString(R.string.cloud_term_of_validity)));
        page.findViewById(R.id.rev_gotoPlayback).performClick();
        Intent next = PlayWorld.started(page);
        assertEquals(CloudPlayBackActivity.class.getName(), next.getComponent().getClassName());
        CloudPlayBackActivity cloudPlay = world.open(CloudPlayBackActivity.class, next);

        // the page first looks up the day it opens on (and plays its last recording, if it has one
        // yet) until its first search tick; then yesterday is picked in the calendar: the cloud
        // keeps the camera's alarm clips (5 minutes at each whole hour) from the order's start on,
        // none of before it nor its other clips
        Object timeline = ReflectionHelpers.getField(cloudPlay, "timeLineFragment");
        // Picking a day before this flag clears would be overridden by the page's own first
        // search.
        AppWorld.waitFor("the page's first search", () -> !ReflectionHelpers.<Boolean>getField(timeline, "firstCloudSearchWhenCameraList"));
        PlayWorld.pickDay(cloudPlay, day);
        // noon / 3600 counts whole hours, +2 gives the 14:00 clip, and the extra 60000 ms is one
        // minute into it; after - 3 h is 11:01, before the order's start, and after + 15 min is
        // 14:16, between clips, so both must be absent.
        long after = (noon / 3600 + 2) * 3600000L + 60000L;
        AppWorld.waitFor("the day's cloud recordings", () -> PlayWorld.shows(cloudPlay, after));
        assertFalse(PlayWorld.shows(cloudPlay, after - 3 * 3600000L));
        assertFalse(PlayWorld.shows(cloudPlay, after + 900000L));
        IXmFilePlayCtrl files = AppWorld.sdk().xmGetFilePlayController();
        // the pointer goes to the recording's start (to within the timeline's rounding, under a second)
        AppWorld.waitFor("a cloud recording playing", () -> files.isCloudFileplaying()
                && PlayWorld.shows(cloudPlay, PlayWorld.timeline(cloudPlay).getCenterTime().toMillis(false) + 1000));
    }

    /** Picks hour:00 in the time picker that the row opens, and OKs it. */
    private void pickTime(CloudAlarmDeleteActivity screen, int row, int hour) throws Exception {
        // The row opens the time picker dialog.
        screen.findViewById(row).performClick();
        AppWorld.idle();
        // the time picker (both pickers are shown under the tag "start")
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("start")).getDialog();
        TimePicker picker = dialog.findViewById(R.id.vTimePicker);
        // the clock's keyboard fields, then the clock (its OK takes the fields' text as focus leaves)
        EditText hourBox = picker.findViewById(Resources.getSystem().getIdentifier("input_hour", "id", "android"));
        EditText minuteBox = picker.findViewById(Resources.getSystem().getIdentifier("input_minute", "id", "android"));
        // Two digits, as the clock shows them: 1 becomes "01".
        hourBox.setText(String.format("%02d", hour));
        minuteBox.setText("00");
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(0);
        dialog.findViewById(R.id.vOk).performClick();
        AppWorld.idle();
    }

    @Test
    public void cloudAlarmDeleteScreenTakesADateRange() throws Exception {
        // No order is needed: the delete screen opens either way.
        DevCloudActivity page = openCloudPage(R.string.cloud_zone_unusing);
        page.findViewById(R.id.vDeleteAlarm).performClick();
        Intent next = PlayWorld.started(page);
        assertEquals(CloudAlarmDeleteActivity.class.getName(), next.getComponent().getClassName());
        // The camera id travels as an int extra.
        assertEquals(world.cameraId, next.getExtras().getInt("cameraId"));
        CloudAlarmDeleteActivity delete = world.open(CloudAlarmDeleteActivity.class, next);
        // today, the whole day
        assertEquals(TimeFormatter.formatDate(System.currentTimeMillis()), text(delete, R.id.vDate));
        assertEquals("00:00", text(delete, R.id.vStartTime));
        assertEquals("23:59", text(delete, R.id.vEndTime));

        // a range that ends before it starts is refused
        pickTime(delete, R.id.vSelectStartTime, 12);
        pickTime(delete, R.id.vSelectEndTime, 10);
        // Both labels still show the picked times, so the end-before-start rule is applied only
        // when deleting is tried.
        assertEquals("12:00", text(delete, R.id.vStartTime));
        assertEquals("10:00", text(delete, R.id.vEndTime));
        delete.findViewById(R.id.vDeleteDevice).performClick();
        // 10:00 is before 12:00, so the delete is refused with this toast and no confirm dialog.
        assertTrue(PlayWorld.toasted(R.string.cloud_delete_end_less_than_start));

        // a proper range is asked about, then tried: nothing of it is in the cloud to delete
        pickTime(delete, R.id.vSelectEndTime, 13);
        delete.findViewById(R.id.vDeleteDevice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.delete_cloud_confirm),
                ((TextView) confirm.findViewById(R.id.dialog_content_id)).getText().toString());
        confirm.findViewById(R.id.dialog_ok).performClick();
        // No order was given, so the cloud holds no clips and the answer is that none were found.
        AppWorld.waitFor("the answer", () -> PlayWorld.toasted(R.string.cloud_no_index_find));
    }

    @Test
    public void pastDaysCloudAlarmsDeletedStayDeleted() throws Exception {
        // An order begun 3 days ago covers yesterday, so yesterday's alarm clips are in the cloud.
        giveOrder((int) (System.currentTimeMillis() / 1000) - 3 * 86400);
        DevCloudActivity page = openCloudPage(R.string.cloud_zone_using);
        page.findViewById(R.id.vDeleteAlarm).performClick();
        CloudAlarmDeleteActivity delete = world.open(CloudAlarmDeleteActivity.class, PlayWorld.started(page));
        // yesterday 01:00-02:00: the clips at 01:00 and 02:00 (the camera's alarm clips, 5 minutes at
        // each whole hour) are deleted; asked again, none is found there
        delete.findViewById(R.id.vSeleteDate).performClick();
        AppWorld.idle();
        // The date picker dialog is shown under the tag "date".
        Dialog calendar = ((DialogFragment) delete.getSupportFragmentManager().findFragmentByTag("date")).getDialog();
        PlayWorld.pickDay(calendar.findViewById(R.id.vCalendarPicker), PlayWorld.yesterdayAt(0));
        AppWorld.idle();
        pickTime(delete, R.id.vSelectStartTime, 1);
        pickTime(delete, R.id.vSelectEndTime, 2);
        // The same request is made twice: the first deletes and reports success, and the second
        // finds nothing, so the deletion was kept by the stub.
        for (int answer : new int[]{R.string.delete_cloud_success, R.string.cloud_no_index_find}) {
            delete.findViewById(R.id.vDeleteDevice).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            AppWorld.waitFor("the answer", () -> PlayWorld.toasted(answer));
        }
    }

    @Test
    public void purchasePageOpensAndTheCameraStaysUnpaid() throws Exception {
        DevCloudActivity page = openCloudPage(R.string.cloud_zone_unusing);
        page.findViewById(R.id.rev_buy).performClick();
        Intent next = PlayWorld.started(page);
        assertEquals(ActivityCloudStoragePurchase.class.getName(), next.getComponent().getClassName());
        ActivityCloudStoragePurchase purchase = world.open(ActivityCloudStoragePurchase.class, next);
        // 500 ms of looper time lets the purchase page fill its title bar.
        AppWorld.idleFor(500);
        assertEquals(purchase.getString(R.string.cloud_buy), text(purchase, R.id.vMiddle));

        // back without paying: the cloud page reads the order again, still none
        purchase.findViewById(R.id.vLeft).performClick();
        AppWorld.idle();
        assertTrue(purchase.isFinishing());
        // Leaving by the back button sets result code 1.
        assertEquals(1, shadowOf(purchase).getResultCode());
        // Passing the Intent that started the purchase page lets the shadow match the result to
        // the cloud page's request.
        shadowOf(page).receiveResult(next, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        // The page reloads the order after the result, so the looper is run for a second before
        // the labels are read.
        AppWorld.idleFor(1000);
        assertEquals(page.getString(R.string.cloud_zone_unusing), text(page, R.id.cloud_zone_state));
        assertEquals(page.getString(R.string.cloud_tip_not_have), text(page, R.id.tv_buy));
        // Nothing was paid, so the stub still holds no order for this camera.
        assertTrue(ShadowXmSysApi.cloudOrderOf(world.cameraId) == null);
    }
}
