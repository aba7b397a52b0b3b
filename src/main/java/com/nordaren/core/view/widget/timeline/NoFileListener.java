package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * The center of the timeline has no record file.
 */
public interface NoFileListener {
    /**
     * time is the time under the pointer, where no record lies.
     */
    void onNoFile(Time time);
}
