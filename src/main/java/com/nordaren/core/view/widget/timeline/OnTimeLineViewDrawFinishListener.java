package com.nordaren.core.view.widget.timeline;

/**
 * The timeline finished drawing.
 */
public interface OnTimeLineViewDrawFinishListener {
    /**
     * Called after every draw, and once more from the first sizing.
     */
    void onDrawFinish();
}
