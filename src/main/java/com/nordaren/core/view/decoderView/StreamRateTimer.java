/*
 * Adds up video and audio byte totals and packet counts between timer ticks. On each tick it hands
 * the totals to the listeners and zeroes them, so each report covers one interval. resetAndStart
 * zeroes everything and starts the timer with delay 1000 and repeat enabled. Every start path
 * clears the counters first, so bytes added before a start are never reported.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sysInterface.OnStreamCountListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

public class StreamRateTimer extends RepeatTimer {
    private OnStreamRateListener rateListener;
    private OnStreamCountListener countListener;
    private volatile long videoBytes;
    private volatile long audioBytes;

    private volatile int videoCount;
    private volatile  int audioCount;

    public StreamRateTimer() {
        super(true);
    }

    /**
     * Called once per video packet; the count feeds onStreamCount and the bytes feed onStreamRate.
     */
    public void addVideoBytes(long bytes) {
        videoBytes += bytes;
        videoCount++;
    }

    public void addAudioBytes(long bytes) {
        audioBytes += bytes;
        audioCount++;
    }

    @Override
    public void onTick() {
        // Listeners are read into locals so that a setter clearing one between the null check and
        // the call cannot cause a null dereference.
        OnStreamRateListener rate = rateListener;
        // With no rate listener nothing is reported or reset, so totals keep growing across ticks
        // and the count listener is skipped too.
        if (rate != null) {
            // Integer division by 1024: for example, 3000 video bytes in one tick are reported as
            // 2.
            rate.onStreamRate(videoBytes / 1024, audioBytes / 1024);
            OnStreamCountListener count = countListener;
            if(count!=null) {
                count.onStreamCount(videoCount,audioCount);
            }
            Logger2.debug("XmStreamRateTimerTAG","mVedioStreamCount:"+videoCount +", mAudioStreamCount:"+audioCount);
            videoBytes = 0;
            audioBytes = 0;

            videoCount = 0;
            audioCount = 0;
        }
    }

    public void setRateListener(OnStreamRateListener listener) {
        rateListener = listener;
    }
    public void setCountListener(OnStreamCountListener listener){
        countListener = listener;
    }

    public void resetAndStart() {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        start(1000, true);
    }

    @Deprecated
    @Override
    public synchronized void start(long delay) {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        super.start(delay);
    }

    @Deprecated
    @Override
    public synchronized void start(long delay, boolean repeat) {
        videoBytes = 0;
        audioBytes = 0;
        videoCount = 0;
        audioCount = 0;
        super.start(delay, repeat);
    }

}
