/*
 * A tab item that switches between states 0 and 1 and reports each confirmed single tap to its
 * TabEventListener with the current state. Every touch event is fed to a GestureDetector, and
 * onTouchEvent always consumes it so the whole gesture arrives here. Tapping does not change the
 * state; callers switch it with toggleState.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TwoStateSwitchItemLayout extends StateControlTabItemLayout {

    GestureDetector gestureDetector;
    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // Requires setOnTabEvent before the first tap, because the listener is called
                    // without a null check.
                    tabListener.onTabClick(state);
                    return super.onSingleTapConfirmed(event);
                }
            };

    public TwoStateSwitchItemLayout(Context context) {
        super(context);
        initGesture();
    }

    public TwoStateSwitchItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    public TwoStateSwitchItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    private void initGesture() {
        // Starts at state 0. No updater can be attached yet during construction, so only the value
        // is stored.
        setState(0);
        gestureDetector = new GestureDetector(getContext(),gestureListener);
    }

    public void toggleState() {
        // Any state other than 0 becomes 0, so 1 goes to 0 and 0 goes to 1.
        if(state==0)setState(1);
        else setState(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector!=null)gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the gesture flowing to the detector even on
        // children without their own touch handling.
        return true;
    }
}
