package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.XmSysDataDef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the vendor's native audio decoder and player behind XmAudioDecoder: available once
 * initialised, running while started and enabled; it takes the audio frames it is given (the
 * stand-in cameras send none) without playing them.
 */
@Implements(XmAudioDecoder.class)
public class ShadowXmAudioDecoder {
    private boolean inited;
    private boolean started;
    private boolean paused;
    private boolean enabled;

    @Implementation
    protected boolean isAvailable() {
        return inited;
    }

    @Implementation
    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Implementation
    protected boolean isRunning() {
        return started && enabled && !paused;
    }

    @Implementation
    protected boolean accept(XmSysDataDef.XmPlayStreamInfo info) {
        return started && info.buff != null;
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
}
