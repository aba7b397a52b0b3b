/*
 * Callback that receives the width and height at which DecodeFailureMonitor judged decoding to
 * have failed.
 */
package com.nordaren.core.view.decoderView;

public interface DecodeFailureListener {
    void onDecodeFailure(int width, int height);
}
