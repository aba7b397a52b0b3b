package com.nordaren.core.view.widget.timeline;

import android.graphics.RectF;

/**
 * A record range was drawn on screen. rect is its place in the view. Returning true means it was
 * handled, and the listener is not called again.
 */
public interface OnFirstTimeRectDrawedListener {
    /**
     * Called on every draw with the first range on screen, until it returns true.
     */
    boolean onFirstTimeRectDrawed(RectF rect, TimeRange timeRange);
}
