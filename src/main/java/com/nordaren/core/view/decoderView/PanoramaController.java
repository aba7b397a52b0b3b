/*
 * Contract for a controller that loads a file for a camera id and device type and exposes a
 * RenderHolder. Before loadFile, callers can query element support, a time range and playability
 * for a size. They can toggle flip, mirror, setPTZPanoEnable and rendering, read pan and tilt as
 * strings, register GL and PTZ listeners, and drive resume, pause, reset and destroy.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sysInterface.OnPtzPositionListener;

public interface PanoramaController {

    boolean supports(int elementBit);
    boolean isInRange(long beginTime, long endTime);

    void setCameraId(int cameraId);
    boolean isPlayable(String fileName, int width, int height);
    boolean loadFile(String fileName);
    boolean isReady();
    void releaseAll();
    void setPTZPanoEnable(boolean enable);

    boolean isPanoMode();
    RenderHolder getRenderHoler();
    void setDeviceType(int deviceType);

    boolean setFlip(boolean flipped);
    boolean setMirror(boolean mirrored);
    void setOnGLModelEnableListener(OnGlModelEnableListener l);

    void setOnGlRegionChangeListener(OnGlRegionChangeListener l);

    void setOnGlZoomChangeListener(OnGlZoomChangeListener l);

    void setOnGlLensRotateChangeListener(OnGlLensRotateChangeListener l);

    void setOnPtzCtrlListener(OnPtzCtrlListener l);

    void setOnPtzPositionListener(OnPtzPositionListener l);

    void onResume();
    void onPause();

    void setRendering(boolean bRendering);
    String getPanoPosiTilt();
    String getPanoPosiPan();

    void reset();

    void destroy();
}
