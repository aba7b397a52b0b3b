package com.nordaren.utils.refresh;

import com.nordaren.utils.timer.RepeatTimer;

/**
 * A RepeatTimer whose runs also call refresh.
 */
public class RefreshTask extends RepeatTimer {

    public RefreshTask(boolean daemon) {
        super(daemon);
    }

    /**
     * A subclass that overrides onTick must call super, or refresh stops being called.
     */
    @Override
    public void onTick() {
        refresh();
    }

    /**
     * This runs on the timer thread, not the main thread.
     */
    public void refresh() {
    }
}
