/*
 * Checks the rules behind the lamp's schedule screens against a running editor and a running list.
 * newSchedule builds an editor straight from an intent whose params name the lamp and the free
 * ids, so the first two tests need no login. The third test logs in, binds a lamp and writes four
 * schedules through the SDK with set before it builds the list screen from the lamp's id. close
 * runs after each test and closes the screens that test opened.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.model.XmIotTimerSchedule;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.request.IotScheduleParams;
import com.pelrelio.activity.request.IotTypeParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the schedule screens rest on: the repeat-day mask, what a save needs, the list's order. */
@RunWith(RobolectricTestRunner.class)
public class IotScheduleRulesTest {
    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    /** A new schedule's editor as the schedule list opens it (lamp 1001, free ids 3 and 5). */
    IotOneSchedulerActivity newSchedule() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(AppWorld.app(), IotOneSchedulerActivity.class);
        // The last argument holds the ids the editor may give a new schedule, and the first test
        // expects the first of them, 3, as its scheduleId.
        intent.putExtras(new IotScheduleParams(1001, 3, true, null, new int[]{3, 5}).toBundle());
        IotOneSchedulerActivity one = Screens.build(IotOneSchedulerActivity.class, intent).get();
        AppWorld.idle();
        return one;
    }

    /**
     * Reads the repeat summary, the text the editor prints for its current weekday mask.
     */
    String repeat(IotOneSchedulerActivity one) {
        return ((TextView) one.findViewById(R.id.vRepeatType)).getText().toString();
    }

    @Test
    public void weekdayRowsSetTheirBitsOfTheMask() {
        IotOneSchedulerActivity one = newSchedule();
        assertEquals(3, one.args.schedule.scheduleId);
        assertEquals("Once", repeat(one));

        // Row 4 of the repeat dialog opens the custom-day dialog, where each row toggles one
        // weekday.
        one.findViewById(R.id.vRepeat).performClick();
        IotWorld.tapRow(IotWorld.dialog(one, "repeat"), 4);
        View days = IotWorld.dialog(one, "custom");
        // Rows 0, 3 and 6 are tapped, then row 6 again, which clears its bit again, so only rows 0
        // and 3 stay set.
        IotWorld.tapRow(days, 0);
        IotWorld.tapRow(days, 3);
        IotWorld.tapRow(days, 6);
        IotWorld.tapRow(days, 6);
        days.findViewById(R.id.vOk).performClick();
        AppWorld.idle();
        // Each weekday owns one bit: Sunday is 0x40 and Wednesday is 0x04, so the mask is 0x44 and
        // prints as Sun Wed.
        assertEquals(0x40 | 0x04, one.args.schedule.weekDayOpts);
        assertEquals("Sun Wed", repeat(one));

        one.findViewById(R.id.vRepeat).performClick();
        // Row 3 replaces the custom mask outright with Saturday 0x20 and Sunday 0x40; the
        // Wednesday bit from before is gone.
        IotWorld.tapRow(IotWorld.dialog(one, "repeat"), 3);
        assertEquals(0x20 | 0x40, one.args.schedule.weekDayOpts);
        assertEquals("Weekend", repeat(one));
    }

    @Test
    public void saveNeedsATimeAndDifferentOnAndOffTimes() {
        // With neither an on time nor an off time set, the save is refused with a toast.
        IotOneSchedulerActivity one = newSchedule();
        one.findViewById(R.id.vMore).performClick();
        AppWorld.idle();
        assertEquals("Set an on time or an off time first", Screens.toast());

        // Both times are 08:00, which passes the first check but fails the next, and that failure
        // is shown in a dialog rather than a toast while the editor stays open.
        one.findViewById(R.id.vOn).performClick();
        IotWorld.pickTime(one, "on", 8, 0);
        one.findViewById(R.id.vOff).performClick();
        IotWorld.pickTime(one, "off", 8, 0);
        one.findViewById(R.id.vMore).performClick();
        AppWorld.idle();
        assertEquals(AppWorld.app().getString(R.string.iot_schedule_open_close_same),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_id)).getText().toString());
        assertFalse(one.isFinishing());
    }

    @Test
    public void listShowsOnTimesFirstThenOffTimesAndAddTakesTheLowestFreeId() throws Exception {
        AppWorld.start();
        AppWorld.login(AppWorld.register("secret12"), "secret12");
        // The list loads from the SDK, so this test needs a logged-in account and a bound lamp,
        // whose id set uses as cameraId. Ids 0, 1, 2 and 4 are taken, which leaves 3 as the lowest
        // free id. Times are seconds after midnight, so 20 * 3600 is 20:00.
        int lamp = AppWorld.bindIot(IotWorld.LAMP);
        set(lamp, 0, false, 0, true, 20 * 3600);
        set(lamp, 1, true, 18 * 3600, false, 0);
        set(lamp, 2, true, 6 * 3600, true, 7 * 3600);
        set(lamp, 4, false, 0, true, 8 * 3600);

        Intent intent = new Intent(AppWorld.app(), IotSchedulersActivity.class);
        // Type 3 matches the iotType that set stores.
        intent.putExtras(new IotTypeParams(lamp, 3).toBundle());
        final IotSchedulersActivity list = Screens.build(IotSchedulersActivity.class, intent).get();
        // The schedules arrive asynchronously; the idle that follows lets the recycler bind its
        // rows before they are read.
        AppWorld.waitFor("the schedules", () -> list.schedules.size() == 4);
        AppWorld.idle();
        String[] shown = new String[4];
        java.util.List<View> rows = IotWorld.rows(list.findViewById(R.id.vRecyclerView));
        for (int i = 0; i < 4; i++) {
            shown[i] = ((TextView) rows.get(i).findViewById(R.id.vTime)).getText().toString();
        }
        // Schedules with an on time come first, ordered by it (06:00 before 18:00). Off-only ones
        // follow, ordered by off time (08:00 before 20:00). A schedule with both times prints as
        // on-off.
        assertArrayEquals(new String[]{"06:00-07:00", "18:00", "08:00", "20:00"}, shown);

        list.findViewById(R.id.tvAdd).performClick();
        // Add starts the editor without saving anything, and the first free id in its params is 3,
        // the gap between ids 2 and 4.
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(3, new IotScheduleParams(next.getExtras()).useNum[0]);
    }

    /**
     * Writes one enabled schedule for every day (mask 127) through the SDK, and the test fails if
     * the SDK refuses it.
     */
    static void set(int lamp, int id, boolean open, int openAt, boolean close, int closeAt) {
        XmIotTimerSchedule s = new XmIotTimerSchedule();
        s.cameraId = lamp;
        s.iotType = 3;
        s.scheduleId = id;
        s.scheduleEnable = 1;
        s.weekDayOpts = 127;
        s.openEnable = open;
        s.openTimeInterval = openAt;
        s.closeEnable = close;
        s.closeTimeInterval = closeAt;
        org.junit.Assert.assertTrue(AppWorld.sdk().xmIotSetTimeSchedule(s));
    }
}
