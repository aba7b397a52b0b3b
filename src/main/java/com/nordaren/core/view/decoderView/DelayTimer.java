/*
 * Start/stop timer contract with a nested timeout listener; SingleShotTimer implements it.
 */
package com.nordaren.core.view.decoderView;

public interface DelayTimer {
    void start();
    void stop();

    interface TimeoutListener {
        void onTimeout();
    }

}
