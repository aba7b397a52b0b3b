/*
 * Drives the camera settings hub through each alarm screen under Robolectric, against the stubbed
 * device library. Each test checks that an alarm change survives a fresh read of the camera's
 * settings. A test builds a new account bound to one camera, opens the hub, and moves to the alarm
 * screen the camera's kind gets. It changes that screen, closes it, and hands its result back. It
 * then calls readAgain and opens the screen anew. The stub keeps each write per camera id and
 * parameter kind, so the second open shows what the camera holds.
 */
package com.pelrelio.activity.device;

import static com.pelrelio.activity.device.SettingsWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nordaren.core.sys.ShadowXmSysApi;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceCombineAlarmSettingActivity;
import com.pelrelio.activity.device.setting_alarm.DeviceLowpowerAlarmSettingActivity;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub's alarm row: which alarm screen the camera's model and firmware get (type screen,
 * combined PIR alarm, low-power alarm), and that a change made there is what the camera holds when
 * the screen is opened again after the hub has read the settings anew.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
    /**
     * Closes every screen the test opened and clears the map of result requests that handOver
     * reads.
     */
    @After
    public void tearDown() throws Exception {
        end();
    }

    /** The hub drops what the SDK has cached and reads the camera again ("Read the settings again"). */
    private static void readAgain(DeviceSettingActivity hub) throws Exception {
        // The settle after the click gives the SDK's tasks and the hub's handlers 600 ms to finish
        // the reread before the next screen opens.
        hub.findViewById(R.id.lay_update_dev_info).performClick();
        settle();
    }

    @Test
    public void alarmSwitchOfACloudCameraIsTurnedOffOnTheTypeScreen() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceAlarmTypeSettingActivity2 type = click(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        PwSwitch motion = type.findViewById(R.id.normal_alarm_switch);
        AppWorld.waitFor("motion alarm shown on", motion::getState);
        tap(motion);
        // Result code 3 is what the type screen sets once its write went through; back then hands
        // that code to the hub.
        AppWorld.waitFor("saved", () -> shadowOf(type).getResultCode() == 3);
        back(type, hub);
        AppWorld.waitFor("hub shows the alarm off", () -> shown(hub).contains(hub.getString(R.string.alarm_close)));

        readAgain(hub);
        DeviceAlarmTypeSettingActivity2 again = click(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        assertFalse(((PwSwitch) again.findViewById(R.id.normal_alarm_switch)).getState());
        // With the motion alarm off, the row leading to area, time and sensitivity is hidden
        // entirely (GONE, not just INVISIBLE).
        assertEquals(View.GONE, again.findViewById(R.id.ll_alarm_more).getVisibility());
    }

    @Test
    public void motionAreaTimeAndSensitivityStayOnTheCamera() throws Exception {
        DeviceSettingActivity hub = hub(screens(PORCH));
        DeviceAlarmTypeSettingActivity2 type = click(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        AlarmAreaSetDetailActivity area = click(type, R.id.ll_alarm_more, AlarmAreaSetDetailActivity.class);
        LevelScrollView level = area.findViewById(R.id.mLevel_pick);
        // The level view counts from 0; tapLevel(level, 1) below taps at x = padding + (stepWidth
        // + dotSize) * 1, 70% down the view.
        assertEquals(3, level.getCurrentLevel());
        area.findViewById(R.id.btn_day).performClick();
        tapLevel(level, 1);
        area.findViewById(R.id.btn_common_title_next).performClick();
        // The area screen's result is never handed to the type screen; only the write it made on
        // Done has to reach the camera.
        AppWorld.waitFor("saved and closed", area::isFinishing);
        back(type, hub);

        readAgain(hub);
        type = click(hub, R.id.lay_alarm_switch, DeviceAlarmTypeSettingActivity2.class);
        area = click(type, R.id.ll_alarm_more, AlarmAreaSetDetailActivity.class);
        assertEquals(1, ((LevelScrollView) area.findViewById(R.id.mLevel_pick)).getCurrentLevel());
        int chosen = area.getResources().getColor(R.color.color_btn_normal);
        // The chosen day button's background is a plain ColorDrawable, so its colour is compared
        // with color_btn_normal directly.
        assertEquals(chosen, ((ColorDrawable) area.findViewById(R.id.btn_day).getBackground()).getColor());
        assertEquals(View.INVISIBLE, area.findViewById(R.id.tv_default).getVisibility());
    }

    @Test
    public void pirCameraGetsTheCombinedAlarmAndItsPushSwitch() throws Exception {
        DeviceSettingActivity hub = hub(screens(YARD));
        AppWorld.waitFor("combined alarm on", () -> shown(hub).contains(hub.getString(R.string.alarm_combine)));
        DeviceCombineAlarmSettingActivity alarm = click(hub, R.id.lay_alarm_switch, DeviceCombineAlarmSettingActivity.class);
        PwSwitch push = alarm.findViewById(R.id.vSwitchAlarmPush);
        assertTrue(push.getState());
        tap(push);
        settle();
        // vLeft is the title's left button; it finishes the screen without onBackPressed, so
        // handOver is called separately after it.
        alarm.findViewById(R.id.vLeft).performClick();
        handOver(alarm, hub);
        assertTrue(shown(hub).contains(hub.getString(R.string.alarm_close)));

        readAgain(hub);
        alarm = click(hub, R.id.lay_alarm_switch, DeviceCombineAlarmSettingActivity.class);
        assertFalse(((PwSwitch) alarm.findViewById(R.id.vSwitchAlarmPush)).getState());
        // the level the camera had (2) is kept
        LevelScrollView level = alarm.findViewById(R.id.vAlarmLevel);
        assertEquals(1, level.getCurrentLevel());

        // a level the camera does not take goes back, indicator and all
        ShadowXmSysApi.setPlugged(YARD, false);
        tapLevel(level, 0);
        AppWorld.waitFor("the level back", () -> level.getCurrentLevel() == 1);
        // The indicator's centre is (indicatorLeft + indicatorRight) / 2; after settle it must sit
        // exactly on the dot of level 1, with no tolerance.
        settle();
        assertEquals(dotX(level, 1), indicatorX(level), 0f);
    }

    @Test
    public void lowPowerCameraGetsItsOwnAlarmScreenAndSensitivity() throws Exception {
        DeviceSettingActivity hub = hub(screens(SHED));
        DeviceLowpowerAlarmSettingActivity alarm = click(hub, R.id.lay_alarm_switch, DeviceLowpowerAlarmSettingActivity.class);
        LevelScrollView level = alarm.findViewById(R.id.vAlarmLevel);
        assertEquals(1, level.getCurrentLevel());
        // No Done button exists here: both the level tapped and the push switch left on are read
        // back after the hub rereads.
        tapLevel(level, 0);
        settle();
        alarm.findViewById(R.id.vLeft).performClick();
        handOver(alarm, hub);
        assertTrue(shown(hub).contains(hub.getString(R.string.alarm_type_pir)));

        readAgain(hub);
        alarm = click(hub, R.id.lay_alarm_switch, DeviceLowpowerAlarmSettingActivity.class);
        assertEquals(0, ((LevelScrollView) alarm.findViewById(R.id.vAlarmLevel)).getCurrentLevel());
        assertTrue(((PwSwitch) alarm.findViewById(R.id.vSwitchAlarmPush)).getState());
    }
}
