package com.nordaren.core.view.widget.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The live view's timeline: the time under its pointer and what a release there reports (a record
 * range with the time chosen in it; else the span on screen, whose records are to be searched; or,
 * past now, a return to the live image).
 */
@RunWith(RobolectricTestRunner.class)
public class XmTimeLineViewTest {
    private static final long MIN = 60000L;
    private XmTimeLineView view;
    private long now;
    private TimeRange entered;
    private long enteredAt;
    private Time searchFrom, searchTo;
    private boolean backToNow;

    private static Time at(long ms) {
        Time t = new Time();
        t.set(ms);
        return t;
    }

    @Before
    public void setUp() {
        // Sets Robolectric's clock to the wall clock before now is read, so the test's now and the
        // view's agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        now = System.currentTimeMillis();
        view = new XmTimeLineView(RuntimeEnvironment.getApplication());
        // A width of 1080 puts the pointer at x 540, where the centre time is read.
        view.layout(0, 0, 1080, 300);
        view.setOnEnterPlaybackListener((range, centerTime) -> {
            entered = range;
            enteredAt = centerTime;
        });
        view.setOnEnterNosignZoneListener((begin, end) -> {
            searchFrom = begin;
            searchTo = end;
        });
        view.setOnEnterRealTimeListener(() -> backToNow = true);
        // a recording of 5 minutes, two hours ago
        view.addTimeRects(Collections.singletonList(new TimeRange(at(now - 120 * MIN), at(now - 115 * MIN))), null, null);
    }

    /** Drags the timeline by that much time (a finger moving left goes later) and lets go. */
    private void drag(long ms) {
        TimeLineView timeline = ReflectionHelpers.getField(view, "timeline");
        // Converts a duration into pixels at the timeline's current scale.
        float dx = timeline.durationToX(ms);
        float x = 540, y = 250;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each one a tenth of dx further left. The up event comes at
            // the last x, so the total travel is dx.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    @Test
    public void theTimeUnderThePointerIsTheTimeChosen() {
        // 2 min 30 s into the recording, which runs from now−120 min to now−115 min.
        long chosen = now - 118 * MIN + 30000L;
        // Starting 30 minutes early means a 30-minute drag lands on chosen; times are compared to
        // within 1 s.
        view.scrollToCenterTime(at(chosen - 30 * MIN));
        assertEquals(chosen - 30 * MIN, view.getCenterTime().toMillis(false), 1000);

        // dragged half an hour on, the pointer is in the recording, at the time chosen
        drag(30 * MIN);
        assertEquals(chosen, view.getCenterTime().toMillis(false), 1000);
        assertNotNull(entered);
        assertEquals(now - 120 * MIN, entered.beginTime.toMillis(false), 1000);
        // The range reported is the whole recording and the time reported is the pointer's, not
        // the range start.
        assertEquals(chosen, enteredAt, 1000);
    }

    @Test
    public void aReleaseOutsideTheRecordingsAsksForTheRecordsOnScreenAndPastNowReturnsToNow() {
        view.scrollToCenterTime(at(now - 100 * MIN));
        // Cleared after the scroll, so only the drag's release can set it.
        searchFrom = null;
        drag(-30 * MIN);
        assertNull(entered);
        // now−100 min dragged back 30 min gives now−130 min, 10 minutes before the recording
        // starts.
        long center = now - 130 * MIN;
        assertEquals(center, view.getCenterTime().toMillis(false), 1000);
        assertNotNull(searchFrom);
        assertTrue(searchFrom.toMillis(false) < center && center < searchTo.toMillis(false));

        // past now the pointer stops a little beyond it, and the view goes back to the live image
        drag(300 * MIN);
        assertTrue(view.getCenterTime().toMillis(false) <= System.currentTimeMillis() + 10 * MIN);
        assertTrue(backToNow);
    }
}
