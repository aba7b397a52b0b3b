package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * Holds the start and end times as given. Their order is not checked.
 */
public class TimeRange {
    public Time start;
    public Time end;

    public TimeRange (Time start, Time end) {
        this.start = start;
        this.end = end;
    }
}
