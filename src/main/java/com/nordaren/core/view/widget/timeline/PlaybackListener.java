package com.nordaren.core.view.widget.timeline;

/**
 * The timeline was scrolled past now.
 */
public interface PlaybackListener {
    /**
     * OnEnterRealTimeListener implements this and passes it on to onEnterRealplay.
     */
    void onScrollBeyondNow();
}
