/*
 * Frame layout that records when the user last touched it. Each event reaching
 * onInterceptTouchEvent stamps the time, including events headed for child views, and then the
 * default handling runs, so interception itself is unchanged. The stamp starts at construction
 * time.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PlayRootFrameLayout extends FrameLayout {
    public PlayRootFrameLayout(Context context) {
        this(context, null);
    }

    public PlayRootFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRootFrameLayout(Context context, AttributeSet attrs,
                                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private long lastTouchTime = System.currentTimeMillis();
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Milliseconds since the epoch; subtracting it from System.currentTimeMillis() gives the time
     * since the last touch.
     */
    public long getLastTouchTime()
    {
        return lastTouchTime;
    }
}
