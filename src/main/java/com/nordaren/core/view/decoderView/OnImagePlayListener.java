package com.nordaren.core.view.decoderView;

/**
 * A PTZ picture was shown.
 */
public interface OnImagePlayListener {
    /**
     * Matches OnGLCtrlListener.onImagePlayed in name and argument.
     */
    void onImagePlayed(boolean played);
}
