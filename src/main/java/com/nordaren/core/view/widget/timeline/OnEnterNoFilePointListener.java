package com.nordaren.core.view.widget.timeline;

/**
 * The center of the timeline was released where no record file is: onNoFile(time) from
 * NoFileListener.
 */
public interface OnEnterNoFilePointListener extends NoFileListener {
}
