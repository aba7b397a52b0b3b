/*
 * DelayTimer kept as a lock-guarded flag: start only sets the flag, and stop calls onTimeout and
 * clears the flag when it was set.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.ReentrantLock;

public class SingleShotTimer implements DelayTimer {

    private ReentrantLock lock;
    private boolean started;
    private TimeoutListener callback;

    public SingleShotTimer(TimeoutListener callback) {
        this.callback = callback;
        this.lock = new ReentrantLock();
        started = false;
    }

    @Override
    public void start() {
        if (started)
            return;
        lock.lock();
        started = true;
        lock.unlock();
    }

    @Override
    public void stop() {
        if (!started)
            return;
        lock.lock();
        // Rechecked under the lock so two concurrent stops call onTimeout only once.
        if(started) {
            if(callback != null)
                callback.onTimeout();
            started = false;
        }
        lock.unlock();
    }
}
