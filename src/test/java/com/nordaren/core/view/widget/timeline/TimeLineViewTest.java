package com.nordaren.core.view.widget.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Time;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeLineViewTest {
    private static final long BASE = 1767261600000L; // 10:00 on a fixed day
    private static final long MIN = 60000L;

    private static Time at(long minutes) {
        Time t = new Time();
        t.set(BASE + minutes * MIN);
        return t;
    }

    private static TimeRange range(long from, long to) {
        return new TimeRange(at(from), at(to));
    }

    /**
     * bounds are (begin, end) pairs of minute offsets from BASE, in the order the view keeps them.
     */
    private static void assertRanges(TimeLineView view, long... bounds) {
        List<TimeLineView.SignRect> rects = view.getSignRects();
        assertEquals(bounds.length / 2, rects.size());
        for (int i = 0; i < rects.size(); i++) {
            assertEquals(BASE + bounds[2 * i] * MIN, rects.get(i).timeRange.beginTime.toMillis(false));
            assertEquals(BASE + bounds[2 * i + 1] * MIN, rects.get(i).timeRange.endTime.toMillis(false));
        }
    }

    @Test
    public void addedRecordRangesNeverOverlap() {
        Context context = RuntimeEnvironment.getApplication();
        // Needs a context and a View besides; a bare View is enough here.
        TimeLineView view = new TimeLineView(context, new View(context));

        // Among the new ranges: the earlier of two overlapping ones is cut where the later
        // starts, and one lying inside another is dropped.
        view.addSignRects(new ArrayList<>(Arrays.asList(range(0, 60), range(30, 120), range(40, 50))));
        // 0–60 is cut to 0–30 where 30–120 starts, and 40–50 lies inside 30–120, so it is dropped.
        assertRanges(view, 0, 30, 30, 120);

        // Against the ranges shown: an overlapping new range starts where the shown one ends,
        // and a covered one is not added.
        view.addSignRects(new ArrayList<>(Arrays.asList(range(60, 180))));
        // 60–180 was cut to 120–180 against the shown 30–120. 35–115 lies inside 30–120 and adds
        // nothing.
        view.addSignRects(new ArrayList<>(Arrays.asList(range(35, 115))));
        assertRanges(view, 0, 30, 30, 120, 120, 180);
    }
}
