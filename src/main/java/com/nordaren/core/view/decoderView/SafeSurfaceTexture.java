/*
 * SurfaceTexture whose release skips the platform call once its flag is set, and whose
 * updateTexImage and finalize print exceptions instead of throwing them. The other overrides
 * forward straight to SurfaceTexture, so their behaviour is unchanged.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.SurfaceTexture;
import android.os.Handler;

public class SafeSurfaceTexture extends SurfaceTexture {

    private boolean released = false;

    public SafeSurfaceTexture(int texName) {
        super(texName);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Throwables from SurfaceTexture's finalizer are printed, not propagated.
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachToGLContext(int texName) {
        super.attachToGLContext(texName);
    }

    @Override
    public void detachFromGLContext() {
        super.detachFromGLContext();
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {
        super.setDefaultBufferSize(width, height);
    }

    @Override
    public void releaseTexImage() {
        super.releaseTexImage();
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        super.setOnFrameAvailableListener(listener);
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        super.setOnFrameAvailableListener(listener, handler);
    }

    @Override
    public void getTransformMatrix(float[] mtx) {
        super.getTransformMatrix(mtx);
    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public void release() {
        // Once the flag is set, later calls return before SurfaceTexture.release.
        if (released)
            return;
        released = true;
        super.release();
    }

    @Override
    public void updateTexImage() {
        try {
            // Any Exception is printed and dropped, so a caller updating the texture every frame
            // is not stopped by one failure.
            super.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
