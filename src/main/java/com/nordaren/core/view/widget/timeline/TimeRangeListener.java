package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The visible record range changed.
 */
public interface TimeRangeListener {
    /**
     * XmTimeLineView clears this listener during the first setBounds, so the report from that call
     * is dropped.
     */
    void onTimeRangeChanged(Time start, Time end);
}
