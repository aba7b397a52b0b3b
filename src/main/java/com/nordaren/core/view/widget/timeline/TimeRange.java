/*
 * Holds a begin and an end time as two public, mutable fields, with no ordering check.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

public class TimeRange {
    public Time beginTime;
    public Time endTime;

    public TimeRange (Time start, Time end) {
        this.beginTime = start;
        this.endTime = end;
    }
}
