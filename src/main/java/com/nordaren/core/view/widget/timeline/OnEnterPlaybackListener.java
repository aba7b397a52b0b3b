package com.nordaren.core.view.widget.timeline;

/**
 * The center of the timeline was released inside a record range: onEnterPlayback(range,
 * centerTime) from EnterPlaybackListener.
 */
public interface OnEnterPlaybackListener extends EnterPlaybackListener {
}
