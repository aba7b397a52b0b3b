package com.nordaren.core.view.widget.timeline;

/**
 * The user began dragging or pinching the timeline, and let it go.
 */
public interface OnCtrlLifeListener {
    /**
     * Called at most once per gesture: a pinch that follows a drag calls it again only after
     * onCtrlEnd.
     */
    void onCtrlBegin();

    void onCtrlEnd();
}
