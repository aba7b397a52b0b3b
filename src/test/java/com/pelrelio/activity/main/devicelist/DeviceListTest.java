/*
 * Exercises the "My cameras" list through HomeWorld, which binds the named devices HALL and
 * BASE_STATION to a logged-in account. Tests open the home screen with the number of bound
 * devices, find rows by device name and poll with AppWorld.waitFor until the state that arrives
 * asynchronously is shown. Plug state is switched with ShadowXmSysApi, and results are checked
 * both in the rows and through the SDK's device list and ownership. One test drives
 * DeviceListAdapter directly from two threads, without any screen. After each test all screens are
 * closed.
 */
package com.pelrelio.activity.main.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.iot_bind.BindManualActivity;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.DeviceBaseStationSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.activity.main.HomeWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The "My cameras" tab: the account's cameras and base station, their state and row actions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Set by each test that builds a world; the adapter-only test leaves it null.
     */
    private HomeWorld home;

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /**
     * Reads strings from the app's resources, so the expected text follows whatever the row itself
     * would show.
     */
    private static String text(int res) {
        return AppWorld.app().getString(res);
    }

    /** The alarm switch picture of the row of that name. */
    private static int alarmSwitchPicture(HomeWorld home, String name) {
        ImageView sw = home.row(name).findViewById(R.id.dev_alarm_switch);
        // Returns the drawable's source resource id, which is compared with alarm_switch_on or
        // alarm_switch_off.
        return shadowOf(sw.getDrawable()).getCreatedFromResId();
    }

    private static List<XmDevice> accountDevices() throws Exception {
        AppWorld.Answer<List<XmDevice>> list = new AppWorld.Answer<>();
        // Asks the SDK for the logged-in account's devices; the callback fills the Answer.
        AppWorld.sdk().xmRefreshDeviceList(list);
        @SuppressWarnings("unchecked")
        List<XmDevice> got = (List<XmDevice>) list.await();
        return got;
    }

    @Test
    public void listShowsEachCameraAndTheBaseStationOnline() throws Exception {
        home = new HomeWorld(HomeWorld.HALL, HomeWorld.BASE_STATION);
        // In every test, the number passed here matches the number of devices bound.
        home.open(2);
        for (String name : new String[]{"Hall", "Base station"}) {
            TextView state = home.row(name).findViewById(R.id.dev_online_text);
            // contentEquals compares the string with the CharSequence from getText without
            // converting it first.
            AppWorld.waitFor(name + " online", () -> text(R.string.online).contentEquals(state.getText()));
        }
    }

    @Test
    public void unpluggedCameraShowsOfflineAndItsAlarmSwitchSaysSo() throws Exception {
        home = new HomeWorld(HomeWorld.HALL, HomeWorld.BASE_STATION);
        // Hall is unplugged before the list opens, so it should never come online in this test.
        ShadowXmSysApi.setPlugged(HomeWorld.HALL, false);
        home.open(2);
        // Waiting until the base station shows online means the list has received states before
        // Hall's offline text is read.
        AppWorld.waitFor("base station online", () -> text(R.string.online).contentEquals(((TextView) home.row("Base station").findViewById(R.id.dev_online_text)).getText()));
        assertEquals(text(R.string.offline), ((TextView) home.row("Hall").findViewById(R.id.dev_online_text)).getText().toString());
        home.row("Hall").findViewById(R.id.dev_alarm_switch).performClick();
        AppWorld.idle();
        // Tapping the alarm switch of an offline camera shows only a toast.
        assertEquals(text(R.string.camera_is_not_online), Screens.toast());
    }

    @Test
    public void repluggedCameraShowsOfflineThenOnlineAfterARefresh() throws Exception {
        home = new HomeWorld(HomeWorld.HALL);
        home.open(1);
        // Reads the row's text again on each call, so every waitFor sees the current value.
        java.util.concurrent.Callable<String> shown = () -> ((TextView) home.row("Hall").findViewById(R.id.dev_online_text)).getText().toString();
        AppWorld.waitFor("Hall online", () -> text(R.string.online).equals(shown.call()));
        ShadowXmSysApi.setPlugged(HomeWorld.HALL, false);
        // A plug change is shown only after a pull to refresh; each step refreshes and then waits
        // for the new text.
        HomeWorld.pullToRefresh(home.main);
        AppWorld.waitFor("Hall offline", () -> text(R.string.offline).equals(shown.call()));
        ShadowXmSysApi.setPlugged(HomeWorld.HALL, true);
        HomeWorld.pullToRefresh(home.main);
        AppWorld.waitFor("Hall online again", () -> text(R.string.online).equals(shown.call()));
    }

    /** The cloud-state scan looks rows up off the main thread while the list may change. */
    @Test
    public void rowLookUpSurvivesTheListChangingMeanwhile() throws Exception {
        // 100 rows whose item type is 0; none of them holds camera 1.
        List<MultiItemEntity> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            rows.add(() -> 0);
        }
        DeviceListAdapter adapter = new DeviceListAdapter(AppWorld.app(), false, rows, null);
        // Adds one row and removes the first, 200000 times, so the list keeps 100 rows while its
        // contents keep shifting.
        Thread changer = new Thread(() -> {
            for (int i = 0; i < 200000; i++) {
                rows.add(() -> 0);
                rows.remove(0);
            }
        });
        changer.start();
        // Looks up camera 1 over and over while the changer runs; the test fails if the lookup
        // returns a row or throws while the list changes under it.
        while (changer.isAlive()) {
            assertNull(adapter.findItemByCameraId(1));
        }
    }

    @Test
    public void alarmSwitchOffAndOnReachesTheCameraAndStaysAfterRefresh() throws Exception {
        home = new HomeWorld(HomeWorld.HALL);
        home.open(1);
        // A newly bound camera starts with its alarm switch on.
        AppWorld.waitFor("alarm on", () -> alarmSwitchPicture(home, "Hall") == R.drawable.alarm_switch_on);
        home.row("Hall").findViewById(R.id.dev_alarm_switch).performClick();
        AppWorld.waitFor("alarm off", () -> alarmSwitchPicture(home, "Hall") == R.drawable.alarm_switch_off);

        // the home screen opened again reads the switch from the camera
        home.controller.pause().stop().destroy();
        home.open(1);
        AppWorld.idleFor(2000);
        assertEquals(R.drawable.alarm_switch_off, alarmSwitchPicture(home, "Hall"));

        // on again: the alarm settings screen the switch opens
        home.row("Hall").findViewById(R.id.dev_alarm_switch).performClick();
        Intent settings = HomeWorld.waitStarted(DeviceAlarmTypeSettingActivity2.class);
        DeviceAlarmTypeSettingActivity2 screen = Robolectric.buildActivity(DeviceAlarmTypeSettingActivity2.class, settings).setup().get();
        AppWorld.idleFor(1000);
        View normal = screen.findViewById(R.id.normal_alarm_switch);
        // The normal-alarm switch is driven by a raw touch down and up at (10, 10), 10 ms apart,
        // not by performClick.
        normal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        normal.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        // The title's next button saves the setting; the list row then shows the switch on.
        screen.findViewById(R.id.btn_common_title_next).performClick();
        AppWorld.waitFor("alarm on in the list", () -> alarmSwitchPicture(home, "Hall") == R.drawable.alarm_switch_on);

        home.controller.pause().stop().destroy();
        home.open(1);
        AppWorld.idleFor(2000);
        assertEquals(R.drawable.alarm_switch_on, alarmSwitchPicture(home, "Hall"));
    }

    @Test
    public void deleteRemovesTheCameraFromTheListAndTheAccount() throws Exception {
        home = new HomeWorld(HomeWorld.HALL, HomeWorld.BASE_STATION);
        home.open(2);
        home.row("Hall").findViewById(R.id.vDelete).performClick();
        // The owner's delete asks to unbind the camera; after OK, Hall leaves the list while the
        // base station stays.
        HomeWorld.waitDialog(R.string.continue_to_unbind_the_camera).findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("Hall gone from the list", () -> home.row("Hall") == null && home.row("Base station") != null);
        // After unbinding, no account owns Hall, and the account's own list no longer contains it.
        assertNull(ShadowXmSysApi.ownerOf(HomeWorld.HALL));
        for (XmDevice d : accountDevices()) {
            assertTrue(d.getmName(), !HomeWorld.HALL.equals(d.getmUuid()));
        }
    }

    @Test
    public void sharedCameraCanBeUnshared() throws Exception {
        home = new HomeWorld(HomeWorld.HALL);
        // A second account receives Hall through an SDK share with region "CN"; the await only
        // checks that an Integer came back.
        String friend = AppWorld.register(HomeWorld.PASSWORD);
        AppWorld.Answer<Integer> shared = new AppWorld.Answer<>();
        AppWorld.sdk().xmShareDevice(home.cameraIds.get(0), "CN", friend, shared);
        assertTrue(shared.await() instanceof Integer);
        // Both SDK sessions are ended before the friend logs in, so the list opened next belongs
        // to the friend.
        AppWorld.sdk().xmLogout();
        AppWorld.sdk().xmIotLogout();
        AppWorld.login(friend, HomeWorld.PASSWORD);

        home.open(1);
        home.row("Hall").findViewById(R.id.vDelete).performClick();
        // For a shared camera the delete button asks to end the share, not to unbind.
        HomeWorld.waitDialog(R.string.present_camera_will_be_relieve_share).findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("Hall gone from the list", () -> home.row("Hall") == null);
        // Ending the share empties the friend's list, while Hall still belongs to the account that
        // shared it.
        assertTrue(accountDevices().isEmpty());
        assertEquals(home.account, ShadowXmSysApi.ownerOf(HomeWorld.HALL));
    }

    @Test
    public void eachRowActionOpensItsScreen() throws Exception {
        home = new HomeWorld(HomeWorld.HALL, HomeWorld.BASE_STATION);
        home.open(2);
        AppWorld.waitFor("Hall online", () -> text(R.string.online).contentEquals(((TextView) home.row("Hall").findViewById(R.id.dev_online_text)).getText()));
        // Each entry is a row name, a button id in that row and the activity class that tapping it
        // must start.
        Object[][] actions = {
                {"Hall", R.id.vPlay, V2DevicePlayActivity.class},
                {"Hall", R.id.vSetting, DeviceSettingActivity.class},
                {"Hall", R.id.dev_share, ShareDeviceActivity.class},
                {"Hall", R.id.dev_shakemashine, GotoUnionActivity.class},
                {"Base station", R.id.vSetting, DeviceBaseStationSettingActivity.class},
                {"Base station", R.id.vAdd, BindManualActivity.class}};
        for (Object[] a : actions) {
            home.row((String) a[0]).findViewById((Integer) a[1]).performClick();
            // Only waits for each start without opening the screen, so the home screen stays in
            // front for the next tap.
            HomeWorld.waitStarted((Class<?>) a[2]);
        }
        // value-added services (voice assistant): the camera's default password is replaced, the
        // account name to link is shown, then their page
        home.row("Hall").findViewById(R.id.fl_dev_valueadd).performClick();
        // The two dialogs come in this order; the second is confirmed with btn_ok, not dialog_ok.
        HomeWorld.waitDialog(R.string.content_manual_echo_show_default_psw).findViewById(R.id.dialog_ok).performClick();
        HomeWorld.waitDialog(R.string.if_you_are_binding_skills).findViewById(R.id.btn_ok).performClick();
        HomeWorld.waitStarted(ActivityCloudStoragePurchase.class);
    }
}
