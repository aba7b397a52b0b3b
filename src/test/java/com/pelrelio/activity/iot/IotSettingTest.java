/*
 * Exercises the lamp's settings screen, reached from its control screen. world binds a socket and
 * a lamp and opens the lamp's screen. settings opens the settings screen from it and waits until
 * either the wake-up schedule has loaded or the event switch row is hidden. The tests save a
 * wake-up schedule and reopen it, rename the lamp and follow the name back through each screen to
 * the home list, and delete the lamp. Each test pairs what the screens show with what the SDK
 * keeps.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.nordaren.core.model.XmIotWakeupSchedule;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lamp's settings, from its control screen: wake-up schedule, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class IotSettingTest {
    V2MainActivity main;
    IotControlActivity lamp;

    @Before
    public void world() throws Exception {
        IotWorld.socketAndLamp();
        main = IotWorld.main();
        lamp = IotWorld.lampScreen(main);
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    IotSettingActivity settings() throws Exception {
        lamp.findViewById(R.id.vMore).performClick();
        IotSettingActivity settings = IotWorld.started(lamp, IotSettingActivity.class);
        // When vEventSwitch is not shown, the wait returns without a loaded schedule.
        AppWorld.waitFor("the wake-up schedule", () -> !settings.findViewById(R.id.vEventSwitch).isShown() || settings.wakeupSchedule != null);
        return settings;
    }

    String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void wakeupScheduleIsKept() throws Exception {
        IotSettingActivity settings = settings();
        // A newly bound lamp starts with the wake-up switch off.
        assertTrue(!((PwSwitch) settings.findViewById(R.id.vSwitch)).getState());
        settings.findViewById(R.id.vWakeup).performClick();
        IotWakeupActivity wakeup = IotWorld.started(settings, IotWakeupActivity.class);
        wakeup.findViewById(R.id.vRepeat).performClick();
        // Row 1 is every day, which is kept as mask 127.
        IotWorld.tapRow(IotWorld.dialog(wakeup, "repeat"), 1);
        wakeup.findViewById(R.id.vOn).performClick();
        IotWorld.pickTime(wakeup, "on", 6, 45);
        wakeup.findViewById(R.id.vDuration).performClick();
        // The duration dialog is found under the tag off. Its picker counts minutes, so 15 is kept
        // below as 900 seconds.
        android.view.View minutes = IotWorld.dialog(wakeup, "off");
        ((NumberPicker) minutes.findViewById(R.id.vNumPicker)).setValue(15);
        minutes.findViewById(R.id.vOk).performClick();
        wakeup.findViewById(R.id.vMore).performClick();
        AppWorld.waitFor("saved", wakeup::isFinishing);
        IotWorld.returnTo(settings, wakeup);
        // Back on settings, the switch is on once the wake-up schedule is saved.
        assertTrue(((PwSwitch) settings.findViewById(R.id.vSwitch)).getState());

        XmIotWakeupSchedule arg = new XmIotWakeupSchedule();
        arg.cameraId = lamp.args.cameraId;
        XmIotWakeupSchedule kept = AppWorld.sdk().xmIotGetWakeupSchedule(arg);
        assertEquals(127, kept.weekDayOpts);
        // The start time is seconds after midnight: 6 * 3600 + 45 * 60 = 24300.
        assertEquals(6 * 3600 + 45 * 60, kept.timeAction);
        assertEquals(15 * 60, kept.wakeDuration);

        // A fresh settings screen loads the schedule again, so the switch and the fields below
        // reflect what was kept and not the first screen's state.
        settings.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(lamp, settings);
        IotSettingActivity again = settings();
        assertTrue(((PwSwitch) again.findViewById(R.id.vSwitch)).getState());
        again.findViewById(R.id.vWakeup).performClick();
        IotWakeupActivity shown = IotWorld.started(again, IotWakeupActivity.class);
        assertEquals("Every day", text(shown, R.id.vRepeatType));
        assertEquals("06:45", text(shown, R.id.vOnTime));
        assertEquals("15", text(shown, R.id.vDurationTime));
    }

    @Test
    public void renameShowsInTheList() throws Exception {
        IotSettingActivity settings = settings();
        // The new name reaches each screen on the way back: the settings field, then the lamp
        // screen's title, then the home list, where the old name is gone.
        IotWorld.rename(settings, "Desk lamp");
        assertEquals("Desk lamp", text(settings, R.id.vDeviceName));
        settings.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(lamp, settings);
        assertEquals("Desk lamp", text(lamp, R.id.tv_bar_title));
        lamp.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(main, lamp);
        AppWorld.waitFor("the new name in the list", () -> IotWorld.find(main.getWindow().getDecorView(), "Desk lamp") != null);
        assertNull(IotWorld.find(main.getWindow().getDecorView(), "Lamp"));
    }

    @Test
    public void deleteRemovesTheDeviceFromTheList() throws Exception {
        IotSettingActivity settings = settings();
        // Delete closes both the settings screen and the lamp screen. The confirmation is answered
        // only once the test is back on the home screen.
        settings.findViewById(R.id.vDeleteDevice).performClick();
        IotWorld.returnTo(lamp, settings);
        IotWorld.returnTo(main, lamp);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("the lamp gone from the list", () -> IotWorld.find(main.getWindow().getDecorView(), "Lamp") == null);
        assertNotNull(IotWorld.find(main.getWindow().getDecorView(), "Socket"));
        // After deletion the SDK gives 0 as the lamp's camera id, while the socket stays listed.
        assertEquals(0, AppWorld.sdk().xmGetIotDeviceCameraId(IotWorld.LAMP));
    }
}
