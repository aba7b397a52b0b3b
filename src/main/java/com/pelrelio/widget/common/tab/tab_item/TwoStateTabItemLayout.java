/*
 * A tab item that starts in state 0 and moves to state 1 on its first confirmed single tap; this
 * class never sets it back. Each tap first reports the state from before the tap and then sets 1
 * if the state was 0, so the listener sees 0 on the first tap and 1 on later taps. All touch
 * events are consumed and fed to a GestureDetector.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TwoStateTabItemLayout extends StateControlTabItemLayout {


    GestureDetector gestureDetector;
    GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // The listener is called before the state changes, so it receives the old
                    // value. It must be set before the first tap, since it is called without a
                    // null check.
                    tabListener.onTabClick(state);
                    if(state==0)setState(1);
                    return super.onSingleTapConfirmed(event);
                }
            };

    public TwoStateTabItemLayout(Context context) {
        super(context);
        initGesture();
    }

    public TwoStateTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    public TwoStateTabItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    private void initGesture() {
        setState(0);
        gestureDetector = new GestureDetector(getContext(),gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector!=null)gestureDetector.onTouchEvent(event);
        // Always consuming touches keeps the full gesture going to the detector.
        return true;
    }
}
