/*
 * Shadows XmFFmpegDecoder: start succeeds only after init; accept draws a frame only while started
 * and unpaused, and only if it decodes to its stated width and height; release just uninitialises.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmSysDataDef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the vendor's native FFmpeg decoder behind XmFFmpegDecoder: while started it decodes
 * the stand-in cameras' frames (plain JPEG pictures, see ShadowXmSysApi.image) to a bitmap of the
 * frame's size and draws it into the render target.
 */
@Implements(XmFFmpegDecoder.class)
public class ShadowXmFFmpegDecoder {
    @RealObject
    private XmFFmpegDecoder real;
    private boolean inited;
    private boolean started;
    private boolean paused;

    @Implementation
    protected boolean accept(XmSysDataDef.XmPlayStreamInfo info) {
        if (!started || paused || info.buff == null) {
            return false;
        }
        Bitmap frame = BitmapFactory.decodeByteArray(info.buff, 0, info.buffersize);
        if (frame == null || frame.getWidth() != info.width || frame.getHeight() != info.height) {
            return false;
        }
        RenderSurface target = ReflectionHelpers.getField(real, "renderTarget");
        return target == null || target.drawBitmap(frame);
    }

    @Implementation
    protected int getType() {
        return 0;
    }

    @Implementation
    protected boolean init() {
        inited = true;
        return true;
    }

    @Implementation
    protected boolean start() {
        started = inited;
        return started;
    }

    @Implementation
    protected boolean pause(boolean pause) {
        paused = pause;
        return started;
    }

    @Implementation
    protected boolean stop() {
        started = false;
        return true;
    }

    @Implementation
    protected boolean uninit() {
        inited = started = false;
        return true;
    }

    @Implementation
    protected boolean release() {
        return uninit();
    }
}
