/*
 * Tests the alarm tab and real-time alarms against a HomeWorld account with bound cameras. The
 * screen tests open the home screen, wait until the first camera's alarm is stored in the
 * database, then move through the tab by finding shown views by id and text. They compare what is
 * shown with the stored records. Other tests wait for the dialog an alarm raises, or for playback
 * or deletion. One test runs two SDK TF index searches at the same moment. The last checks
 * AlarmFragment's two-hour grouping directly with built alarms, without any screen.
 */
package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmShmTime;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myutil.path.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The alarm tab and the real-time alarms: events the cameras report, stored, grouped, viewed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {
    /**
     * Set by each screen test; the grouping test does not use it.
     */
    private HomeWorld home;

    @After
    public void close() throws Exception {
        Screens.closeAll();
    }

    private static View root(HomeWorld home) {
        // Searching from the decor view covers the whole window, not only the content area.
        return home.main.getWindow().getDecorView();
    }

    /** Opens the alarm tab once the camera has stored an alarm, and expands its row and its latest two-hour slot. */
    private static List<DbXmAlarm> openAlarms(HomeWorld home, String name) throws Exception {
        // Only the first bound camera is considered; waiting on the database first means the tab
        // has something to list when it is opened.
        final int cameraId = home.cameraIds.get(0);
        AppWorld.waitFor("a stored alarm", () -> !HomeWorld.storedAlarms(cameraId).isEmpty());
        // Index 2 is the alarm tab in openTab's numbering.
        home.openTab(2);
        // Both the camera's header row with its name and the total-alarm view must be shown before
        // the row can be expanded.
        AppWorld.waitFor(name + "'s alarms", () -> HomeWorld.find(root(home), R.id.vLayoutAbove, name) != null
                && HomeWorld.find(root(home), R.id.vTotalAlarm, null) != null);
        // Read after the tab shows the alarms, so the list covers what it can display; callers
        // match shown values against any of these records.
        List<DbXmAlarm> stored = HomeWorld.storedAlarms(cameraId);
        // The header tap expands the camera's slots; tapping the first start-time view's parent
        // expands the first slot, which is the latest because slots are listed latest first.
        HomeWorld.find(root(home), R.id.vLayoutAbove, name).performClick();
        AppWorld.waitFor("a time slot", () -> HomeWorld.find(root(home), R.id.vStartTime, null) != null);
        ((View) HomeWorld.find(root(home), R.id.vStartTime, null).getParent()).performClick();
        AppWorld.waitFor("an alarm", () -> HomeWorld.find(root(home), R.id.vItem, null) != null);
        return stored;
    }

    @Test
    public void alarmEventIsStoredAndShownUnderItsCameraAndDay() throws Exception {
        home = new HomeWorld(HomeWorld.HALL);
        home.open(1);
        List<DbXmAlarm> stored = openAlarms(home, "Hall");
        Set<String> times = new HashSet<>();
        for (DbXmAlarm a : stored) {
            // Each stored begin time is converted and formatted as the row formats it, and a set
            // is used because several alarms may be stored by then.
            times.add(TimeFormatter.formatTime(TimeConverter.toLocalMillis(a.getBeginTime())));
        }
        String shown = ((TextView) HomeWorld.find(root(home), R.id.vTime, null)).getText().toString();
        assertTrue(shown + " in " + times, times.contains(shown));
        // The date header must be today's date in yyyy/MM/dd on the device clock.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                ((TextView) HomeWorld.find(root(home), R.id.tvDate, null)).getText().toString());
        // under the two-hour slot of its time
        int slot = Integer.parseInt(shown.substring(0, 2)) / 2 * 2;
        // A slot starts at the hour rounded down to even: a shown "09:10" gives 9 / 2 * 2 = 8, so
        // the title must read "08:00".
        assertEquals(String.format(Locale.US, "%02d:00", slot), ((TextView) HomeWorld.find(root(home), R.id.vStartTime, null)).getText().toString());
    }

    @Test
    public void callAlarmRaisesTheCallDialog() throws Exception {
        home = new HomeWorld(HomeWorld.DOOR);
        home.open(1);
        // With the DOOR camera bound, a call-request dialog is expected; its OK opens live view.
        HomeWorld.waitDialog(R.string.call_request).findViewById(R.id.dialog_ok).performClick();
        Intent live = HomeWorld.waitStarted(V2DevicePlayActivity.class);
        // The cast unboxes the id so it compares as an int with getIntExtra, whose default is 0.
        assertEquals((int) home.cameraIds.get(0), live.getIntExtra("ID", 0));
    }

    @Test
    public void lowBatteryAlarmRaisesItsDialog() throws Exception {
        home = new HomeWorld(HomeWorld.POND);
        home.open(1);
        // With the POND camera bound, a low-battery dialog is expected.
        assertNotNull(HomeWorld.waitDialog(R.string.battery_vol_low));
    }

    @Test
    public void viewOpensPlaybackAtTheAlarmTime() throws Exception {
        home = new HomeWorld(HomeWorld.DOOR);
        home.open(1);
        List<DbXmAlarm> stored = openAlarms(home, "Door");
        // Tapping an alarm item opens playback rather than live view, with the alarm's begin time
        // in local millis.
        HomeWorld.find(root(home), R.id.vItem, null).performClick();
        Intent play = HomeWorld.waitStarted(V2DevicePlayActivity.class);
        assertTrue(play.getBooleanExtra("NeedPlayBack", false));
        Set<Long> begins = new HashSet<>();
        for (DbXmAlarm a : stored) {
            // Converted in the same way as the extra, so the value can match one of the stored
            // alarms.
            begins.add(TimeConverter.toLocalMillis(a.getBeginTime()));
        }
        long begin = play.getLongExtra("RemoteBeginTime", 0);
        assertTrue(begin + " in " + begins, begins.contains(begin));
    }

    @Test
    public void deleteRemovesTheDaysEvents() throws Exception {
        home = new HomeWorld(HomeWorld.DOOR);
        home.open(1);
        List<DbXmAlarm> stored = openAlarms(home, "Door");
        // Delete mode, select all, delete the selection, then confirm in the dialog.
        HomeWorld.find(root(home), R.id.vDelete, null).performClick();
        AppWorld.idle();
        home.main.findViewById(R.id.vDeleteSelectAll).performClick();
        AppWorld.idle();
        home.main.findViewById(R.id.vDeleteSelect).performClick();
        HomeWorld.waitDialog(R.string.are_you_sure_you_want_to_delete_these_items).findViewById(R.id.dialog_ok).performClick();
        AppWorld.idle();
        Set<Integer> left = new HashSet<>();
        for (DbXmAlarm a : HomeWorld.storedAlarms(home.cameraIds.get(0))) {
            left.add(a.getRecordId());
        }
        // Every record stored before the deletion must be gone; alarms stored afterwards are not
        // checked.
        for (DbXmAlarm a : stored) {
            assertTrue("record " + a.getRecordId() + " still stored", !left.contains(a.getRecordId()));
        }
    }

    /** Two cameras with TF cards: the alarm tab's TF index searches, started together from two threads, both answer. */
    @Test
    public void tfIndexSearchesStartedTogetherBothAnswer() throws Exception {
        // Two cameras and no home screen: the searches go straight to the SDK.
        home = new HomeWorld(HomeWorld.HALL, HomeWorld.DOOR);
        Calendar day = Calendar.getInstance();
        XmShmTime today = new XmShmTime();
        today.setnYear(day.get(Calendar.YEAR));
        // Calendar months are zero-based, so one is added for the SDK's month.
        today.setnMonth(day.get(Calendar.MONTH) + 1);
        today.setnDay(day.get(Calendar.DAY_OF_MONTH));
        // The barrier releases both threads only when both have arrived, so the two searches
        // overlap.
        CyclicBarrier together = new CyclicBarrier(2);
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<Object>> answers = new ArrayList<>();
        for (int cameraId : home.cameraIds) {
            // The index path is built on the test thread for each camera from the account's user
            // id, the camera id and today.
            String path = PathUtil.getTfIndexPath(AppWorld.sdk().xmGetCurAccount().getmUserId(), cameraId, day.getTimeInMillis());
            answers.add(threads.submit(() -> {
                // Answer collects the asynchronous callback; await blocks the worker thread until
                // it arrives.
                AppWorld.Answer<Void> answer = new AppWorld.Answer<>();
                together.await();
                AppWorld.sdk().xmSearchTfIndexFile(cameraId, today, path, answer);
                return answer.await();
            }));
        }
        for (Future<Object> answer : answers) {
            // Future.get rethrows anything a worker threw, and each answer must be Boolean.TRUE.
            assertEquals(Boolean.TRUE, answer.get());
        }
        threads.shutdown();
    }

    /** Today's alarms fall into two-hour slots, latest slot first, latest alarm first in each. */
    @Test
    public void alarmsAreGroupedInTwoHourSlotsLatestFirst() {
        Calendar today = Calendar.getInstance();
        AlarmFragment.TimeSlots.initSlots(today);
        XmDevice camera = new XmDevice();
        camera.setmCameraId(7);
        // Camera id 7 matches the id set on every alarm below.
        AlarmFragment.DeviceGroup group = new AlarmFragment.DeviceGroup(new DeviceItem(camera, true, "", "", 0, true));
        List<XmIndexAlarmFile> files = new ArrayList<>();
        // Three alarms today, at 01:30, 09:10 and 01:45.
        for (int[] hm : new int[][]{{1, 30}, {9, 10}, {1, 45}}) {
            Calendar at = (Calendar) today.clone();
            at.set(Calendar.HOUR_OF_DAY, hm[0]);
            at.set(Calendar.MINUTE, hm[1]);
            at.set(Calendar.SECOND, 0);
            DbXmAlarm alarm = new DbXmAlarm();
            alarm.setCameraId(7);
            // stored as the library gives it: local time in seconds
            alarm.setBeginTime((int) ((at.getTimeInMillis() + at.get(Calendar.ZONE_OFFSET) + at.get(Calendar.DST_OFFSET)) / 1000));
            alarm.setEndTime(alarm.getBeginTime());
            XmIndexAlarmFile file = new XmIndexAlarmFile();
            file.setAlarm(alarm);
            files.add(file);
        }
        group.filterAlarms(files, null);
        assertEquals(3, group.getAlarmCount());
        List<AlarmFragment.AlarmDayGroup> slots = group.getSubItems();
        // 01:30 and 01:45 fall in the 00:00 slot and 09:10 in the 08:00 slot, so there are two
        // slots, with the later one first.
        assertEquals(2, slots.size());
        assertEquals("08:00", slots.get(0).getTitle());
        // The subtitle is the slot's end, two hours after its start.
        assertEquals("10:00", slots.get(0).getSubtitle());
        assertEquals(1, slots.get(0).getSubItems().size());
        assertEquals("00:00", slots.get(1).getTitle());
        assertEquals(2, slots.get(1).getSubItems().size());
        // Within the 00:00 slot, 01:45 comes before 01:30.
        assertEquals("01:45", TimeFormatter.formatTime(slots.get(1).getSubItems().get(0).getAlarmFile().getBeginTimeMillis()));
    }
}
