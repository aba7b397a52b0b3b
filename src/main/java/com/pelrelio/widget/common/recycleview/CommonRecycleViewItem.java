/*
 * A horizontal scroll row that uncovers a second panel when scrolled and snaps fully open or fully
 * closed on release. onLayout expects a single LinearLayout child that holds two LinearLayouts. It
 * sizes the first inner layout to this row's width and places the second to its right. The closed
 * flag records the last snapped position and chooses which threshold applies on release, and
 * close() resets it from outside.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CommonRecycleViewItem extends HorizontalScrollView {
    private boolean closed = true;
    /**
     * Open scroll position in pixels, fixed at 200dp and not taken from the second panel's width;
     * at density 2.0 it is 400 px.
     */
    private int maxScrollDistance;
    private DisplayMetrics displayMetrics;

    public CommonRecycleViewItem(Context context) {
        super(context);
        init();
    }

    public CommonRecycleViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonRecycleViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        maxScrollDistance = dpToPx(200);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // These casts throw ClassCastException if the child tree is not LinearLayout inside
        // LinearLayout.
        LinearLayout container = (LinearLayout) getChildAt(0);
        LinearLayout containerChild0 = (LinearLayout) container.getChildAt(0);
        LinearLayout containerChild1 = (LinearLayout) container.getChildAt(1);
        // The container's width becomes the row width plus the second panel's width, so the scroll
        // range covers the panel.
        container.layout(container.getLeft(),
                container.getTop(),
                container.getLeft() + getMeasuredWidth() + containerChild1.getMeasuredWidth(),
                container.getBottom());
        containerChild0.layout(containerChild0.getLeft(), containerChild0.getTop(),
                containerChild0.getLeft() + getMeasuredWidth(), containerChild0.getBottom());
        // The second panel starts exactly at the row's right edge, so it is off-screen at scroll
        // 0.
        containerChild1.layout(containerChild0.getLeft() + getMeasuredWidth(), containerChild0.getTop(),
                containerChild0.getLeft() + getMeasuredWidth() + containerChild1.getMeasuredWidth(),
                containerChild0.getBottom());
    }

    public void close() {
        closed = true;
        smoothScrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Consuming DOWN keeps the rest of the gesture coming to this view; the DOWN is not passed
        // on to the scroll view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        // On release, snap fully open or fully closed
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            // The threshold of 70 is in raw pixels, not dp. At density 2.0 a closed row released
            // at scrollX 100 opens to 400. An open row released at 350 stays open because 350 is
            // not below 330, and one released at 300 closes.
            if (closed) {
                if (getScrollX() > 70) {
                    closed = false;
                    smoothScrollTo(maxScrollDistance, 0);
                } else {
                    smoothScrollTo(0, 0);
                }
            } else {
                if (getScrollX() < maxScrollDistance - 70) {
                    closed = true;
                    smoothScrollTo(0, 0);
                } else {
                    smoothScrollTo(maxScrollDistance, 0);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
