/*
 * Robolectric tests of the play screen, driven through the app's SDK. The first opens the live
 * view, picks yesterday in the calendar, checks the timeline's clips and the reported TF playback
 * position, then drags the timeline to a new time. The second walks the alarm tab to an alarm and
 * checks that the play screen it starts plays back from that alarm's time. setUp installs a
 * position listener that writes every reported camera time into the shared AtomicLong, and both
 * tests poll it through AppWorld.waitFor. Each test gets a fresh PlayWorld, which tearDown closes.
 */
package com.pelrelio.activity.play;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.content.Intent;
import android.widget.TabHost;

import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.view.widget.timeline.XmTimeLineView;
import com.pelrelio.AppWorld;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

/** The live view's timeline: the TF card's recordings of a day, and playing one from a chosen time. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Set in setUp; tearDown's null check covers a setUp that threw before the assignment.
     */
    private PlayWorld world;
    /** The camera time (s) the TF playback reports last. */
    private final AtomicLong shown = new AtomicLong();

    @Before
    public void setUp() throws Exception {
        world = new PlayWorld();
        // Registered before any screen opens, so shown stays 0 until playback first reports a
        // position; the tests read shown > 0 as "playback has reported".
        playback().xmSetPlaybackCachePosListener(position -> shown.set(position));
    }

    @After
    public void tearDown() throws Exception {
        if (world != null) {
            world.close();
        }
    }

    private static IXmPlaybackCameraCtrl playback() {
        return AppWorld.sdk().xmGetPlaybackController();
    }

    /** Drags the timeline with a finger until that time is under the pointer, and lets go. */
    private static void dragTo(V2DevicePlayActivity play, long ms) throws Exception {
        XmTimeLineView view = play.findViewById(R.id.play_timeline);
        // The drag starts only once the view's private touchable field reads true, which is read
        // by reflection.
        AppWorld.waitFor("a touchable timeline", () -> ReflectionHelpers.<Boolean>getField(view, "touchable"));
        // The finger starts at the centre and ends dx to the left of it; with dx = 120 and a width
        // of 1080 it moves from x 540 to x 420.
        float dx = PlayWorld.timeline(play).timeToX(ms);
        // y sits 5 px above the bottom edge, inside the view.
        float x = view.getWidth() / 2f, y = view.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty ACTION_MOVE events 10 ms apart spread the drag evenly: step i is at x - dx*i/20,
        // so the last move already reaches x - dx, and the UP event 10 ms later lands on the same
        // spot.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    @Test
    public void findsADaysRecordingsAndPlaysOneFromTheChosenTime() throws Exception {
        V2DevicePlayActivity play = world.openLiveView();
        // The day picked in the calendar below; its millisecond value is the base for every
        // expected time in this test.
        Calendar day = PlayWorld.yesterdayAt(0);
        long midnight = day.getTimeInMillis();

        // the last day's recordings are shown first; then the day is picked in the calendar
        AppWorld.waitFor("the last day's recordings", () -> !PlayWorld.ranges(play).isEmpty());
        // Waiting until some ranges exist first means the timeline has loaded before the day is
        // changed.
        PlayWorld.pickDay(play, day);

        // its recordings appear on the timeline (a clip of 5 minutes every quarter hour), and
        // the one at the start of the day plays
        AppWorld.waitFor("the day's recordings", () -> PlayWorld.shows(play, midnight + 12 * 3600000L + 60000L));
        assertFalse(PlayWorld.shows(play, midnight + 12 * 3600000L + 400000L));
        // shown > 0 tells a reported position apart from the initial zero.
        AppWorld.waitFor("TF playback", () -> playback().isPlaying() && shown.get() > 0);
        // Live streaming must not be running while TF playback runs.
        assertFalse(AppWorld.sdk().xmGetRealplayController().isPlaying());
        // shown is in seconds, so midnight is divided by 1000; the reported position must fall
        // within the first 10 s of the day.
        assertTrue("shown " + shown.get(), shown.get() >= midnight / 1000 && shown.get() < midnight / 1000 + 10);

        // dragged to 12:02:30 of that day, the recording plays from there
        long chosen = midnight + 12 * 3600000L + 150000L;
        dragTo(play, chosen);
        // chosen (12 h + 150 000 ms) lies inside the 12:00 to 12:05 clip; the check compares in
        // seconds and allows 5 s either way.
        AppWorld.waitFor("playback at the chosen time", () -> playback().isPlaying()
                && Math.abs(shown.get() - chosen / 1000) <= 5);
    }

    @Test
    public void alarmsViewOpensPlaybackAtTheAlarmsTime() throws Exception {
        world.openDeviceList(R.string.online);
        // the camera raises alarms: the alarm tab's mark shows
        AppWorld.waitFor("the new-alarm mark", () -> PlayWorld.find(world.main.getWindow().getDecorView(), R.id.vAlarmPoint) != null);
        TabHost tabs = world.main.findViewById(android.R.id.tabhost);
        // Index 2 is taken to be the alarm tab that the mark belongs to, so a change in tab order
        // breaks this step.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        View root = world.main.getWindow().getDecorView();
        AppWorld.waitFor("the camera's alarms", () -> PlayWorld.find(root, R.id.vLayoutAbove) != null);
        PlayWorld.find(root, R.id.vLayoutAbove).performClick();
        // The click goes to the parent of vStartTime on the next line, the row that holds it.
        AppWorld.waitFor("the hours of the alarms", () -> PlayWorld.find(root, R.id.vStartTime) != null);
        ((View) PlayWorld.find(root, R.id.vStartTime).getParent()).performClick();
        AppWorld.waitFor("an alarm", () -> PlayWorld.find(root, R.id.vItem) != null);
        AppWorld.idleFor(1500); // its recording ends
        PlayWorld.find(root, R.id.vItem).performClick();
        // A one-element array lets the lambda store the intent it finds, because lambdas can
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so it is kept in next rather than
        // queried again.
        AppWorld.waitFor("the play screen started", () -> (next[0] = shadowOf(world.main).getNextStartedActivity()) != null);
        assertTrue(next[0].getBooleanExtra("NeedPlayBack", false));
        // RemoteBeginTime is in ms; it must lie within a minute of now, because the alarm was
        // raised during this test.
        long alarm = next[0].getLongExtra("RemoteBeginTime", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - alarm) < 60000);

        V2DevicePlayActivity play = world.open(V2DevicePlayActivity.class, next[0]);
        AppWorld.waitFor("playback at the alarm's time", () -> playback().isPlaying() && shown.get() > 0);
        // Compared in seconds with a 2 s tolerance: an alarm of 5 000 999 ms gives 5 000 s, so any
        // shown value from 4 998 to 5 002 passes.
        assertTrue("shown " + shown.get() + " alarm " + alarm / 1000, Math.abs(shown.get() - alarm / 1000) <= 2);
        assertFalse(AppWorld.sdk().xmGetRealplayController().isPlaying());
        // A visible timeline confirms that the screen opened in playback mode.
        assertTrue(play.findViewById(R.id.play_timeline).isShown());
    }
}
