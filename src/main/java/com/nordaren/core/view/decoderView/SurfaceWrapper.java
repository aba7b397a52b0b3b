/*
 * Pairs a Surface that is handed to a decoder with a frame-ready flag and an optional release
 * listener. VideoRenderer calls notifyReleased and sets frameReady to true whenever it releases or
 * replaces the SurfaceTexture behind this Surface, so the holder learns the Surface is gone.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

public class SurfaceWrapper {
    private Surface surface;

    private boolean frameReady;

    private ReleaseListener listener;

    public SurfaceWrapper(Surface surface) {
        super();
        this.surface = surface;
        this.frameReady = false;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    public void setFrameReady(boolean frameReady) {
        this.frameReady = frameReady;
    }

    public void setListener(ReleaseListener listener) {
        this.listener = listener;
    }

    public void notifyReleased() {
        // Read once into a local so a concurrent setListener(null) cannot null it between the
        // check and the call.
        ReleaseListener current = listener;
        if (current != null) {
            current.onSurfaceRelease();
        }
    }

    public static interface ReleaseListener {
        public void onSurfaceRelease();
    }
}
