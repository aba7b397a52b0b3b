package com.pelrelio.widget.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming less than MIN_INTERVAL ms after the last one it
 * passed on, so a fast double tap runs onSafeClick only once.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500L;
    private long lastClickTime = 0L;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Uses the boot clock, which wall-clock changes do not affect. A dropped click does not
        // reset the timer, so only clicks that pass start a new window.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
