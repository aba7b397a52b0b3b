package com.nordaren.core.view.decoderView;

/**
 * Java side of the native GL renderer that VideoRenderer draws through: the native side owns the
 * textures (stream YUV, 2D picture, panorama, time board, frame border) and draws them on the GL
 * thread. One object per renderer.
 */
public class XmGLNative {
    static {
        // This is the same library XmFFmpegDecoder loads. A second loadLibrary call with the same
        // name is ignored, so the load order of the two classes does not matter.
        System.loadLibrary("pwnativenetsdk");
    }

    /**
     * The GL ES version the device reports, read by the native side.
     */
    private final float glEsVersion;

    public XmGLNative(float glEsVersion) {
        // Kept for the native side. onSurfaceCreate and onDrawFrame also take the version as an
        // argument on each call.
        this.glEsVersion = glEsVersion;
    }

    public native void onSurfaceCreate(float glVersion);

    public native void onSurfaceChange(int width, int height);

    public native void onSurfaceDestory();

    public native void nativeDestory();

    public native void onBeforeDrawFrame();

    /**
     * A negative result means the frame was not drawn.
     */
    public native int onDrawFrame(float glVersion);

    public native void rebuildYUVTextureId();

    public native int getStreamTextureId(boolean create);

    public native int getBorderTextureId();

    public native int getPanoTextureId();

    public native int getTimeTextureId();

    public native int get2DTextureId();

    /**
     * The mode last set with setDrawMode: 0 live video, 1 a picture (path, data or bitmap), 2
     * FFmpeg-decoded video.
     */
    public native int getDrawMode();

    /**
     * mode takes the values listed on getDrawMode.
     */
    public native void setDrawMode(int mode);

    public native void setTimeboardDrawable(boolean drawable);
}
