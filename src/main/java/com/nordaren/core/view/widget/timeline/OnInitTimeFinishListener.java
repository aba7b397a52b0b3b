package com.nordaren.core.view.widget.timeline;

/**
 * The timeline has its size and its center is set to now.
 */
public interface OnInitTimeFinishListener {
    /**
     * Called once, after the first frame and before the records of the last day are asked for.
     */
    void onInitTimeFinish();
}
