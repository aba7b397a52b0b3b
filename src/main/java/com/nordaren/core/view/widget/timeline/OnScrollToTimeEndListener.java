package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * A scroll of the timeline to a given time ended; the time is the center it reached.
 */
public interface OnScrollToTimeEndListener {
    /**
     * Called right after scrollToCenterTime with the center the timeline reached, which may stop
     * short of the time asked for.
     */
    void onScrollToTimeEnd(Time centerTime);
}
