package com.nordaren.core.view.decoderView;

/**
 * The panorama zoom changed.
 */
public interface OnGlZoomChangeListener {
    /**
     * Matches OnGLCtrlListener.onZoomChange in name and argument.
     */
    void onZoomChange(float zoom);
}
