/*
 * Checks RepeatTimer's two modes as used by subclasses. A repeating start calls onTick until stop.
 * A single start calls onTimeout once and leaves the timer stopped, ready to start again.
 */
package com.nordaren.utils.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RepeatTimerTest {

    @Test
    public void repeatsUntilStoppedAndThenRunsNoMore() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        final CountDownLatch three = new CountDownLatch(3);
        RepeatTimer timer = new RepeatTimer(true) {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
                three.countDown();
            }
        };
        timer.start(10L, true);
        assertTrue(three.await(2, TimeUnit.SECONDS));
        assertTrue(timer.isRunning());

        timer.stop();
        assertFalse(timer.isRunning());
        // The tick count taken at stop must not grow over the next 50 ms, five periods of 10 ms.
        int atStop = ticks.get();
        Thread.sleep(50);
        assertEquals(atStop, ticks.get());
    }

    @Test
    public void singleRunEndsByItselfAndCanStartAgain() throws Exception {
        final CountDownLatch ran = new CountDownLatch(2);
        RepeatTimer timer = new RepeatTimer(true) {
            @Override
            public void onTimeout() {
                ran.countDown();
            }
        };
        timer.start(5L, false);
        Thread.sleep(50);
        // One count is left of 2, so exactly one timeout happened in 50 ms, ten periods of 5 ms.
        assertEquals(1, ran.getCount());
        assertFalse(timer.isRunning());

        // The one-argument start runs it again and brings the latch to zero.
        timer.start(5L);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }
}
