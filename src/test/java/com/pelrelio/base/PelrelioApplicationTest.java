/*
 * A single Robolectric test feeds three alarms straight into the Application's handleAlarm and
 * checks what it stores, which camera it marks, and what it broadcasts. deliver first registers a
 * receiver for the new-alarm broadcast that collects each DbXmAlarm into the broadcast list. It
 * then waits until one broadcast has arrived per delivered alarm, so the assertions run only after
 * every alarm has been handled.
 */
package com.pelrelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordaren.core.model.XmAlarm;
import com.pelrelio.AppWorld;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.model.DbXmAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application's alarm rules, which the alarm tab, the badge and the call dialog rest on (an
 * alarm stored and shown: AlarmTabTest): a call alarm (40) is kept once in the new-alarm table and
 * names the camera to call; a low-battery alarm (44) is only broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PelrelioApplicationTest {
    /**
     * Filled by deliver's receiver in the order the broadcasts arrive; the test reads index 2 as
     * the third alarm delivered.
     */
    private final List<DbXmAlarm> broadcast = new ArrayList<>();

    private XmAlarm alarm(int recordId, int type, int cameraId, int time) {
        XmAlarm a = new XmAlarm();
        a.setmRecordId(recordId);
        a.setmAlarmType(type);
        a.setmCameraId(cameraId);
        a.setmClientId(7);
        a.setmBeginTime(time);
        // Each alarm spans 10 s from its begin time.
        a.setmEndTime(time + 10);
        return a;
    }

    private void deliver(XmAlarm... alarms) throws Exception {
        PelrelioApplication app = PelrelioApplication.getInstance();
        // Registered before any alarm is handled, so the first broadcast is not missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((DbXmAlarm) intent.getSerializableExtra("ActionData"));
            }
        }, new IntentFilter("com.xm.NewAlarmAction"), Context.RECEIVER_NOT_EXPORTED);
        for (XmAlarm a : alarms) {
            app.handleAlarm(a);
        }
        // Copied into a final local for the lambda; the wait expects one broadcast per call,
        // duplicates included: three here, though only one call alarm is stored.
        final int expected = alarms.length;
        AppWorld.waitFor("the alarms' broadcasts", () -> broadcast.size() == expected);
    }

    @Test
    public void callAlarmIsKeptOnceAndLowBatteryOnlyBroadcast() throws Exception {
        int time = 1700000000;
        // Two identical call alarms with record 601 test the kept-once rule; record 602 is the
        // low-battery alarm.
        deliver(alarm(601, 40, 5, time), alarm(601, 40, 5, time), alarm(602, 44, 5, time));
        assertEquals(1, DbAccessor.getNewAlarmDao(AppWorld.app()).queryByRecord(601).size());
        // 5 is the cameraId given to the call alarm, so the Application now names that camera.
        assertEquals(5, PelrelioApplication.getInstance().getCurrentType());
        // The low-battery alarm is absent from the alarm table, yet the next line finds it as the
        // third broadcast.
        assertTrue(DbAccessor.getAlarmDao(AppWorld.app()).queryByRecordId(602) == null);
        assertEquals(44, broadcast.get(2).getAlarmType());
    }
}
