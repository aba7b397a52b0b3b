package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Java side of the native FFmpeg (software) video decoder that StreamDecoderManager switches to
 * when hardware decoding is not possible; the native side decodes the frames it accepts and draws
 * them into the render target given here.
 */
public class XmFFmpegDecoder implements TypedDecoder {
    static {
        // Runs once when the class is first used, so the native methods below are bound before any
        // instance exists. If the library cannot be found, that first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("pwnativenetsdk");
    }

    /**
     * Read by the native side, which draws the decoded frames into it.
     */
    private final RenderSurface renderTarget;

    public XmFFmpegDecoder(RenderSurface renderTarget) {
        // Kept as given; the native side reads this field and draws into it.
        this.renderTarget = renderTarget;
    }

    @Override
    public native boolean accept(XmSysDataDef.XmPlayStreamInfo streamInfo);

    /**
     * The render target is switched to FFmpeg output unless this returns 1.
     */
    @Override
    public native int getType();

    @Override
    public native boolean init();

    @Override
    public native boolean start();

    @Override
    public native boolean pause(boolean pause);

    @Override
    public native boolean stop();

    @Override
    public native boolean uninit();

    /**
     * Frees the native decoder; StreamDecoderManager calls it after stop.
     */
    public native boolean release();
}
