/*
 * Reports the stream rate and the audio rate together, both as long.
 */
package com.nordaren.core.sysInterface;

/**
 * Stream byte rates.
 */
public interface OnStreamRateListener {
    void onStreamRate(long streamRate, long audioRate);
}
