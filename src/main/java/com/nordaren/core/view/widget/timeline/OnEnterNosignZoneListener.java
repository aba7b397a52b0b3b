package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The visible part of the timeline has no record range drawn yet, so the records from begin to end
 * are to be searched. It is the TimeRangeListener of the timeline under the name its users give it.
 */
public interface OnEnterNosignZoneListener extends TimeRangeListener {
    void onEnterNoSignZone(Time begin, Time end);

    @Override
    default void onTimeRangeChanged(Time start, Time end) {
        // The timeline reports through TimeRangeListener. This passes that report on under the
        // users' name, with the same begin and end.
        onEnterNoSignZone(start, end);
    }
}
