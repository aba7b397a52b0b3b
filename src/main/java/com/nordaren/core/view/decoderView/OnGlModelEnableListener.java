package com.nordaren.core.view.decoderView;

/**
 * The panorama model was switched on or off.
 */
public interface OnGlModelEnableListener {
    /**
     * Matches OnGLCtrlListener.onGlModelEnable in name and argument.
     */
    void onGlModelEnable(boolean enabled);
}
