/*
 * Wraps one scrolling child together with a spinner that the layout adds itself as its first
 * child. onInterceptTouchEvent decides when a downward drag belongs to the layout instead of the
 * child. onTouchEvent then moves the child with setTranslationY and reports the distance to the
 * listener, and moveTarget is the single place that sets the pull distance and the spinner's
 * visibility. The refreshing flag, set by a release past refreshDistance or by setRefreshing,
 * blocks all touch handling until it is cleared.
 */
package com.pelrelio.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container for one scrolling child (the list). Pulling down while the list is at
 * its top moves the list down by half the finger's travel and shows a spinner above it; letting go
 * past the refresh distance keeps the spinner turning and calls onRefresh, until
 * setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        /** How far the list is pulled down, in pixels. */
        void onPullDistance(int distance);

        /** Whether letting go now would refresh. */
        void onPullEnable(boolean enable);
    }

    /**
     * Fraction of the finger's travel that the list moves by.
     */
    private static final float DRAG_RATE = 0.5f;
    private final ProgressBar headerView;
    private final int refreshDistance;
    private final int touchSlop;
    private OnPullRefreshListener listener;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private float downY;
    private float pullDistance;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 64 dp in pixels, e.g. 128 at density 2.
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new ProgressBar(context);
        headerView.setIndeterminate(true);
        headerView.setVisibility(View.GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Centres the 40 dp spinner in the band the list uncovers when held at refreshDistance; at
        // density 2 that is (128 − 80) / 2 = 24 px.
        lp.topMargin = (refreshDistance - size) / 2;
        addView(headerView, lp);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Holds the list down at the refresh distance while refreshing and puts it back at 0
        // otherwise; it does not call onRefresh.
        moveTarget(refreshing ? refreshDistance : 0);
    }

    private View getTarget() {
        // The target is the last child that is not the spinner.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveTarget(float distance) {
        pullDistance = distance;
        View target = getTarget();
        if (target != null) {
            // Only translation changes, so the child keeps its layout size and uncovers the
            // spinner behind it.
            target.setTranslationY(distance);
        }
        headerView.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the list can still scroll up, or during a refresh, touches stay with the child;
        // downY is still recorded so a later pull is measured from here.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            downY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the touch slop starts a pull; upward moves are left
                // to the child.
                if (ev.getY() - downY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN arrives here directly only when no child took it; otherwise downY comes
                // from onInterceptTouchEvent.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Half the finger's travel and never negative: 200 px down gives 100, so with
                // refreshDistance 128 it takes 256 px to reach a refresh.
                float distance = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                moveTarget(distance);
                if (listener != null) {
                    listener.onPullDistance((int) distance);
                    listener.onPullEnable(distance >= refreshDistance);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // Only a real release past the distance refreshes; a cancel or a shorter pull
                // springs back to 0.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshDistance) {
                    // setRefreshing snaps the list to exactly refreshDistance even if it was
                    // pulled further.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTarget(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
