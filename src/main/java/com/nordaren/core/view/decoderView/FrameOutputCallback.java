package com.nordaren.core.view.decoderView;

/**
 * Output state of the frame dispatcher.
 */
public interface FrameOutputCallback {
    void resetRetry();

    void onOutputError();
}
