package com.nordaren.utils.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs its hook on a timer thread after each period until stopped, or once when started without
 * repeat. Each start schedules one more run on the same timer, so callers that want a single
 * pending run stop first; stop cancels every pending run and ends the thread.
 *
 * Subclasses override the one hook they use (onTick, onTimeout, doInTask, tick or onTriggered);
 * every run calls them all, and the others do nothing.
 */
public class RepeatTimer {
    private final boolean daemon;
    private Timer timer;
    /**
     * Scheduled runs not yet over: repeating ones until stop, single ones until they have run.
     */
    private int pending;

    /**
     * @param daemon whether the timer thread is a daemon thread
     */
    public RepeatTimer(boolean daemon) {
        this.daemon = daemon;
    }

    /**
     * @param period milliseconds before the first run and between runs
     * @param repeat false for a single run
     */
    public void start(long period, boolean repeat) {
        schedule(period, repeat);
    }

    /**
     * One run after delay milliseconds.
     */
    public void start(long delay) {
        schedule(delay, false);
    }

    protected synchronized void schedule(long period, final boolean repeat) {
        if (timer == null) {
            // After stop the timer is null, so the next start makes a new thread.
            timer = new Timer(getClass().getSimpleName(), daemon);
        }
        // Captured so that a run from a stopped timer can tell it is stale and leave the count
        // alone.
        final Timer owner = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                fire();
                // Repeating runs never lower the count; only stop ends them.
                if (!repeat) {
                    synchronized (RepeatTimer.this) {
                        // A stop (and maybe a new start) in between has already reset the count.
                        if (timer == owner && --pending == 0) {
                            // Cancelling from inside a task is allowed, and it ends the timer
                            // thread after the last single run.
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }
        };
        // The lock is held here, so a run cannot lower the count before it is raised.
        pending++;
        if (repeat) {
            // Fixed delay: a late run pushes the later ones back. The period must be above 0 and a
            // single delay 0 or more, or schedule throws.
            timer.schedule(task, period, period);
        } else {
            timer.schedule(task, period);
        }
    }

    /**
     * Every hook runs on each tick, in this order.
     */
    private void fire() {
        onTick();
        onTimeout();
        doInTask();
        tick();
        onTriggered();
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs already executing still finish; this only prevents new ones.
        pending = 0;
    }

    public void cancel() {
        stop();
    }

    public synchronized void stopIfStarted() {
        // This does nothing when no run is pending.
        if (isRunning()) {
            stop();
        }
    }

    public synchronized boolean isRunning() {
        // A single run counts until its hooks have returned, so this is still true while they run.
        return pending > 0;
    }

    public void onTick() {
    }

    public void onTimeout() {
    }

    public void doInTask() {
    }

    public void tick() {
    }

    public void onTriggered() {
    }
}
