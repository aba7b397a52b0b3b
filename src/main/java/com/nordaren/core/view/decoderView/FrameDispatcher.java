/*
 * Runs a loop on its own thread that repeatedly pulls output from a MediaCodecDecoder and paces
 * each pass to a target interval. While no source is set, the loop waits on a condition;
 * setFrameSource and stop signal that condition under the same lock. A dequeue that returns a
 * non-negative value resets the callback's retry state, and a return of -4 is reported through
 * onOutputError. stop ends the loop after the current pass.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FrameDispatcher implements Runnable {
    private MediaCodecDecoder frameSource;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by setFrameSource and stop to wake run() from its wait; it is created from lock,
     * so await and signalAll must hold lock.
     */
    private Condition wakeCondition;
    private FrameOutputCallback callback;

    private boolean stopped = false;
    /**
     * Milliseconds per loop pass; stays 50 until setFrameRate changes it.
     */
    private int frameDelay = 50;

    public FrameDispatcher(FrameOutputCallback callback) {
        wakeCondition = lock.newCondition();
        this.callback = callback;
    }

    /**
     * Passing null does not wake anything; run() goes back to waiting at the top of its next pass.
     */
    public void setFrameSource(MediaCodecDecoder source) {
        frameSource = source;
        if (source != null) {
            lock.lock();
            try {
                wakeCondition.signalAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            lock.unlock();
        }
    }

    public void stop() {
        lock.lock();
        stopped = true;
        try {
            wakeCondition.signalAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lock.unlock();
    }

    /**
     * The integer division happens before the 0.95 factor: 25 fps gives 1000/25 = 40, times 0.95 =
     * 38 ms. An fps of 0 is treated as 20, giving 50 * 0.95 = 47 ms after truncation.
     */
    public synchronized void setFrameRate(int fps) {
        if (fps == 0) {
            fps = 20;
        }
        frameDelay = (int) (1000 / fps * 0.95f);
    }

    @Override
    public void run() {
        while (!stopped) {
            if (frameSource == null) {
                // wait until a frame source is set or the dispatcher is stopped
                lock.lock();
                // The flag is checked again under the lock because stop sets it and signals while
                // holding the lock, so a stop that landed before this point cannot leave await
                // waiting.
                if (!stopped) {
                    try {
                        wakeCondition.await();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                lock.unlock();
            } else {
                long start = System.currentTimeMillis();
                try {
                    int ret =  frameSource.dequeueOutput(true, null);
                    if (ret >= 0) {
                        callback.resetRetry();
                    }
                    if (ret == -4) {
                        callback.onOutputError();
                    }
                } catch (Exception e) {
                }
                // pace the loop to the configured frame delay
                long gap = System.currentTimeMillis() - start;
                // Sleeps only for what is left of the interval: with frameDelay 38 and a dequeue
                // that took 10 ms, the loop sleeps 28 ms, and a slower pass goes on at once.
                if (frameDelay - gap > 0) {
                    try {
                        Thread.sleep(frameDelay - gap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

}
