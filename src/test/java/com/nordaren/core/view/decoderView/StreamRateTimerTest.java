/*
 * Feeds byte counts into StreamRateTimer and calls onTick by hand. The listener leaves the latest
 * video and audio rates in last for the asserts.
 */
package com.nordaren.core.view.decoderView;

import static org.junit.Assert.assertArrayEquals;

import com.nordaren.core.sysInterface.OnStreamRateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamRateTimerTest {
    private final long[] last = new long[2];
    private final StreamRateTimer timer = new StreamRateTimer();

    {
        timer.setRateListener(new OnStreamRateListener() {
            @Override
            public void onStreamRate(long video, long audio) {
                last[0] = video;
                last[1] = audio;
            }
        });
    }

    @Test
    public void eachTickReportsKibSinceThePreviousOne() {
        timer.addVideoBytes(3000);
        timer.addVideoBytes(1000);
        timer.addAudioBytes(1024);
        timer.onTick();
        // The 4000 video bytes divided by 1024 give 3, with the remainder dropped, and 1024 audio
        // bytes give 1. The second tick reports 0 because the counts restart after each tick.
        assertArrayEquals(new long[]{3, 1}, last);
        timer.onTick();
        assertArrayEquals(new long[]{0, 0}, last);
    }

    @Test
    public void startingOnceClearsWhatCameBefore() {
        timer.addVideoBytes(5000);
        // start discards the 5000 bytes added before it, so the tick after stop reports zero for
        // both.
        timer.start(60000L);
        timer.stop();
        timer.onTick();
        assertArrayEquals(new long[]{0, 0}, last);
    }
}
