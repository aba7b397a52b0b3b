/*
 * Drives the lamp's schedules end to end. world binds a socket and a lamp, then opens the lamp's
 * screen, its settings and its schedule list, and waits for the list's empty view, so each test
 * starts with no schedules. add and save move between the list and the editor: save waits for the
 * editor to finish and hands its result back to the list. kept reads the schedules straight from
 * the SDK, so each step is checked both on screen and in what the lamp stores.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lamp's on/off schedules, from its control screen through its settings. */
@RunWith(RobolectricTestRunner.class)
public class IotScheduleTest {
    V2MainActivity main;
    IotSchedulersActivity list;

    @Before
    public void world() throws Exception {
        IotWorld.socketAndLamp();
        main = IotWorld.main();
        IotControlActivity lamp = IotWorld.lampScreen(main);
        lamp.findViewById(R.id.vMore).performClick();
        IotSettingActivity settings = IotWorld.started(lamp, IotSettingActivity.class);
        settings.findViewById(R.id.vSchedulers).performClick();
        list = IotWorld.started(settings, IotSchedulersActivity.class);
        AppWorld.waitFor("the empty list", () -> list.findViewById(R.id.vEmptyView).isShown());
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** The schedules the lamp keeps. */
    XmIotTimerSchedule[] kept() {
        // Only the camera id is filled in, and it selects the lamp whose schedules come back.
        XmIotTimerSchedule arg = new XmIotTimerSchedule();
        arg.cameraId = list.args.cameraId;
        XmIotTimerScheduleList l = AppWorld.sdk().xmIotGetTimeSchedule(arg);
        return l.schedules;
    }

    IotOneSchedulerActivity add() {
        list.findViewById(R.id.tvAdd).performClick();
        return IotWorld.started(list, IotOneSchedulerActivity.class);
    }

    void save(IotOneSchedulerActivity one) throws Exception {
        one.findViewById(R.id.vMore).performClick();
        // A finished editor is the sign that the save went through; the last test shows that a
        // refused save leaves the editor open.
        AppWorld.waitFor("saved", one::isFinishing);
        IotWorld.returnTo(list, one);
    }

    @Test
    public void addedScheduleIsListedEditedAndDeleted() throws Exception {
        IotOneSchedulerActivity one = add();
        one.findViewById(R.id.vRepeat).performClick();
        // Row 2 is working days, which is stored as mask 31.
        IotWorld.tapRow(IotWorld.dialog(one, "repeat"), 2);
        one.findViewById(R.id.vOn).performClick();
        IotWorld.pickTime(one, "on", 7, 30);
        save(one);
        AppWorld.waitFor("listed", () -> IotWorld.find(list.getWindow().getDecorView(), "07:30") != null);
        assertNotNull(IotWorld.find(list.getWindow().getDecorView(), "Working days"));
        assertNotNull(IotWorld.find(list.getWindow().getDecorView(), "On at"));
        assertEquals(1, kept().length);
        assertEquals(31, kept()[0].weekDayOpts);
        // Times are kept as seconds after midnight: 7 * 3600 + 30 * 60 = 27000 for 07:30.
        assertEquals(7 * 3600 + 30 * 60, kept()[0].openTimeInterval);

        // Tapping the row reopens the editor on the saved schedule, with its on time already
        // filled in.
        list.findViewById(R.id.vItemAll).performClick();
        IotOneSchedulerActivity edit = IotWorld.started(list, IotOneSchedulerActivity.class);
        assertEquals("07:30", ((TextView) edit.findViewById(R.id.vOnTime)).getText().toString());
        edit.findViewById(R.id.vOff).performClick();
        IotWorld.pickTime(edit, "off", 22, 0);
        save(edit);
        AppWorld.waitFor("edited", () -> IotWorld.find(list.getWindow().getDecorView(), "07:30-22:00") != null);
        // There is still one schedule, so an edit rewrites the same schedule instead of adding
        // one. 22:00 is kept as 79200 seconds.
        assertEquals(1, kept().length);
        assertEquals(22 * 3600, kept()[0].closeTimeInterval);

        // Delete asks first, and only the dialog's OK removes the schedule.
        list.findViewById(R.id.vDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppWorld.waitFor("deleted", () -> list.findViewById(R.id.vEmptyView).isShown());
        assertEquals(0, kept().length);
    }

    @Test
    public void scheduleWithNoDayIsNotSaved() throws Exception {
        IotOneSchedulerActivity one = add();
        one.findViewById(R.id.vRepeat).performClick();
        // Custom with no day ticked leaves the mask empty and the repeat summary blank.
        IotWorld.tapRow(IotWorld.dialog(one, "repeat"), 4);
        IotWorld.dialog(one, "custom").findViewById(R.id.vOk).performClick();
        AppWorld.idle();
        assertEquals("", ((TextView) one.findViewById(R.id.vRepeatType)).getText().toString());
        one.findViewById(R.id.vOn).performClick();
        IotWorld.pickTime(one, "on", 7, 30);
        // With an on time but no day, save neither closes the editor nor writes to the SDK, even
        // after half a second.
        one.findViewById(R.id.vMore).performClick();
        AppWorld.idleFor(500);
        assertFalse(one.isFinishing());
        assertEquals(0, kept().length);
    }
}
