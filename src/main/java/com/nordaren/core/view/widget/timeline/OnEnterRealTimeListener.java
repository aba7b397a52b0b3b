package com.nordaren.core.view.widget.timeline;

/**
 * The timeline was scrolled past now and springs back to it: the view returns to the live image.
 * It is the PlaybackListener of the timeline under the name its users give it.
 */
public interface OnEnterRealTimeListener extends PlaybackListener {
    void onEnterRealplay();

    @Override
    default void onScrollBeyondNow() {
        // Passes the timeline's own report on, so implementers only write onEnterRealplay.
        onEnterRealplay();
    }
}
