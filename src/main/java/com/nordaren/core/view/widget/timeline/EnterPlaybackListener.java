package com.nordaren.core.view.widget.timeline;

/**
 * The center of the timeline entered a record range.
 */
public interface EnterPlaybackListener {
    /**
     * range is the record range under the pointer, and centerTime is the pointer's time.
     */
    void onEnterPlayback(TimeRange range, long centerTime);
}
