/*
 * Provides an inert view that satisfies RenderHolder, PanoramaController and RenderSurface without
 * any rendering. Every method is empty or returns false, null, 0 or empty text, except
 * getRenderHoler, which returns the view itself.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.core.sysInterface.OnPtzPositionListener;
import com.nordaren.core.view.decoderView.base.DecodeCallback;

public class XmNullGlView extends View implements  RenderHolder, PanoramaController, RenderSurface {
    public XmNullGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lifecycle, reset and release calls do nothing, so they may be called in any order and any
     * number of times.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void prepare() {

    }

    /**
     * Reports mode 0, whereas XmGlView asks native code for its current mode.
     */
    public int getCurSwitchMode() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    public void refresh2() {

    }

    @Override
    public void setOnGlRegionChangeListener(OnGlRegionChangeListener l) {

    }

    @Override
    public void setDeviceType(int deviceType) {

    }

    @Override
    public void setOnGLModelEnableListener(OnGlModelEnableListener l) {

    }

    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener l) {

    }

    public void setOnPtzPlayListener(OnImagePlayListener l) {

    }

    @Override
    public void setOnPtzPositionListener(OnPtzPositionListener ptzPositionListener) {

    }

    @Override
    public void setOnGlZoomChangeListener(OnGlZoomChangeListener l) {

    }

    @Override
    public void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener l) {

    }

    /**
     * The boolean commands here all report false, so callers can tell nothing was done.
     */
    @Override
    public boolean setPath(String path) {
        return false;
    }


    @Override
    public RenderSurface getRender() {
        // Returns null, so code that calls getRender on this view must check before using the
        // surface.
        return null;
    }

    @Override
    public void setRendering(boolean isShow) {

    }

    @Override
    public boolean setFlip(boolean on) {
        return false;
    }

    @Override
    public boolean setMirror(boolean on) {
        return false;
    }

    @Override
    public void setCameraId(int cameraId) {

    }

    @Override
    public boolean drawBitmap(Bitmap bmp) {
        return false;
    }

    @Override
    public boolean loadFile(String path) {
        return false;
    }

    @Override
    public boolean isPlayable(String guardString, int iCheck, int requiredType) {
        return false;
    }

    @Override
    public boolean isEnabled(boolean enabled) {
        return false;
    }


    @Override
    public void setPTZPanoEnable(boolean enable) {

    }

    @Override
    public boolean setSnapshotPath(String path) {
        return false;
    }

    @Override
    public boolean isInRange(long vuid, long taskId) {
        return false;
    }

    /**
     * No mode is accepted, whereas XmGlView always returns true.
     */
    @Override
    public boolean supports(int mode) {
        return false;
    }


    @Override
    public void onYUVFrameAvailable() {
    }

    @Override
    public void setPaused(boolean paused) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void releaseAll() {

    }

    /**
     * Frame data passed in is discarded and false is returned.
     */
    @Override
    public boolean feed(byte[] yuv) {
        return false;
    }

    @Override
    public void setEncryption(boolean enabled) {

    }

    @Override
    public boolean isSizeSupported(int w, int h) {
        return false;
    }

    @Override
    public boolean isPanoMode() {
        return false;
    }

    @Override
    public String getPanoPosiPan() {
        // Pan and tilt come back as empty text rather than null.
        return "";
    }

    @Override
    public String getPanoPosiTilt() {
        return "";
    }

    @Override
    public void setDecodeWithFFmpeg(boolean enable) {

    }

    @Override
    public SurfaceWrapper getFrame(int timeout) {
        // No frame is ever produced; callers get null at once whatever the timeout.
        return null;
    }

    @Override
    public void setRenderEnable(boolean enable) {

    }

    public void setPTZCtrlEnable(boolean enable) {

    }

    @Override
    public boolean isReady() {
        // Never reports an active touch.
        return false;
    }

    @Override
    public RenderHolder getRenderHoler() {
        // Returns itself, so getRenderHoler is non-null even though getRender is null.
        return this;
    }

    @Override
    public void bind(DecoderEventListener listener, Object object) {

    }

    @Override
    public void setDecoder(DecodeCallback decoder) {

    }


}
