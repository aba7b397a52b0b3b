/*
 * Surface contract that, on top of XmSurfaceAvailable, accepts bitmaps and raw data and returns a
 * SurfaceWrapper from getFrame. It also takes record and snapshot paths, pause, render and
 * encryption switches, and, through setDecoder, a DecodeCallback such as a RenderDecoder.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.base.DecodeCallback;

public interface RenderSurface extends XmSysDataDef.XmSurfaceAvailable {

    boolean isSizeSupported(int width, int height);

    boolean drawBitmap(Bitmap bmp);

    boolean feed(byte[] data);
    SurfaceWrapper getFrame(int time);

    boolean setPath(String path);
    boolean setSnapshotPath(String path);

    boolean isEnabled(boolean setEncode);
    void setPaused(boolean paused);

    void refresh();
    void setDecodeWithFFmpeg(boolean isFFmpegDecode);
    void setDecoder(DecodeCallback decoder);

    void setEncryption(boolean encryption);
    void setRenderEnable(boolean enabled);

}
