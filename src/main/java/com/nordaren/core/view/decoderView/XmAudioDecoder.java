package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Java side of the native audio decoder and player that StreamDecoderManager feeds the audio
 * frames (stream types 2 and 3) of a stream.
 */
public class XmAudioDecoder implements Decoder {
    static {
        // Loaded when the class is first used, so every native method below has its library. A
        // missing library fails here with UnsatisfiedLinkError.
        System.loadLibrary("pwnativenetsdk");
    }

    /**
     * Whether the decoder can take audio frames yet.
     */
    @Override
    public native boolean isAvailable();

    /**
     * Turns sound output on or off; frames are still accepted while off.
     */
    @Override
    public native void setEnabled(boolean enabled);

    @Override
    public native boolean isRunning();

    @Override
    public native boolean accept(XmSysDataDef.XmPlayStreamInfo streamInfo);

    @Override
    public native boolean init();

    @Override
    public native boolean start();

    /**
     * One method both pauses and resumes; the argument picks which.
     */
    @Override
    public native boolean pause(boolean pause);

    @Override
    public native boolean stop();

    @Override
    public native boolean uninit();
}
