package com.nordaren.core.view.decoderView;

/**
 * The panorama lens rotated.
 */
public interface OnGlLensRotateChangeListener {
    /**
     * Matches OnGLCtrlListener.OnLensRotate, including its capital O.
     */
    void OnLensRotate(float angle);
}
