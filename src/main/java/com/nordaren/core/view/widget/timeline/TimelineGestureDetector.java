/*
 * Extends the platform GestureDetector with two-finger pinch callbacks and an up callback. A pinch
 * starts only when a second finger goes down while the first finger's x is still within 10 pixels
 * of where it touched down, and ends when one of exactly two fingers lifts. TouchPoints holds the
 * down, last accepted and current positions of both fingers and is passed to onScale on each move.
 * Move events during a pinch go only to onScale; every other event also reaches the base detector
 * for taps, scrolls and flings.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The gesture detector of timeline.
 */
public class TimelineGestureDetector extends GestureDetector {
    /**
     * x of the first finger at ACTION_DOWN, compared at ACTION_POINTER_DOWN to tell a deliberate
     * pinch from a drag that picked up a second finger.
     */
    private float downX = 0;

    /**
     * Adds pinch begin, scale and end plus a finger-up callback to the standard gesture listener.
     */
    public interface TimelineGestureListener extends OnGestureListener {
        public boolean onPinchBegin();
        public boolean onScale(TouchPoints touchpoints);
        public boolean onPinchEnd();
        public boolean onUp(MotionEvent e);
    }

    /**
     * Every callback returns false or does nothing, so subclasses override only the events they
     * need.
     */
    public abstract static class TimelineGestureAdapter implements TimelineGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onPinchBegin() {
            return false;
        }

        @Override
        public boolean onScale(TouchPoints touchpoints) {
            return false;
        }

        @Override
        public boolean onPinchEnd() {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Coordinates of -1 mean a slot has not been filled yet; the same instance is reused and
     * mutated for every pinch.
     */
    public static class TouchPoints {
        public TouchPoint downPoint0 = new TouchPoint(-1, -1);
        public TouchPoint downPoint1 = new TouchPoint(-1, -1);

        public TouchPoint lastPoint0 = new TouchPoint(-1, -1);
        public TouchPoint lastPoint1 = new TouchPoint(-1, -1);

        public TouchPoint currentPoint0 = new TouchPoint(-1, -1);
        public TouchPoint currentPoint1 = new TouchPoint(-1, -1);
    }

    public static class TouchPoint {
        public float x;
        public float y;

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private TouchPoints touchPoints;
    private final TimelineGestureListener listener;
    /**
     * Set on a qualifying second finger down and cleared when one of two fingers lifts; onScale is
     * called only while it is true.
     */
    private boolean isPinching = false;

    public TimelineGestureDetector(Context context, TimelineGestureListener listener) {
        super(context, listener);

        this.listener = listener;
        touchPoints = new TouchPoints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int pointerCount = ev.getPointerCount();
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the move from one finger to two qualifies; a third finger or a first finger
                // that has drifted 10 pixels or more in x starts no pinch.
                if (pointerCount == 2 && Math.abs(downX - ev.getX(0)) < 10) {
                    touchPoints.downPoint0.x = ev.getX(0);
                    touchPoints.downPoint0.y = ev.getY(0);
                    touchPoints.downPoint1.x = ev.getX(1);
                    touchPoints.downPoint1.y = ev.getY(1);
                    // lastPoint starts at the down position so the first onScale sees the full
                    // movement since the pinch began.
                    touchPoints.lastPoint0.x = ev.getX(0);
                    touchPoints.lastPoint0.y = ev.getY(0);
                    touchPoints.lastPoint1.x = ev.getX(1);
                    touchPoints.lastPoint1.y = ev.getY(1);
                    if (this.listener != null) {
                        listener.onPinchBegin();
                    }
                    isPinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount < 2) {
                    break;
                }
                if (this.listener != null && isPinching) {
                    touchPoints.currentPoint0.x = ev.getX(0);
                    touchPoints.currentPoint0.y = ev.getY(0);
                    touchPoints.currentPoint1.x = ev.getX(1);
                    touchPoints.currentPoint1.y = ev.getY(1);
                    // lastPoint is advanced only when the listener consumes the event, so
                    // unconsumed moves add up and the next onScale sees the total change since the
                    // last accepted one.
                    boolean isConsumed = listener.onScale(touchPoints);
                    if (isConsumed) {
                        touchPoints.lastPoint0.x = ev.getX(0);
                        touchPoints.lastPoint0.y = ev.getY(0);
                        touchPoints.lastPoint1.x = ev.getX(1);
                        touchPoints.lastPoint1.y = ev.getY(1);
                    }
                    // Returning here keeps pinch moves from the base detector, so they do not also
                    // produce scroll callbacks.
                    return isConsumed;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // pointerCount still includes the lifting finger, so 2 means going from two
                // fingers to one; lifting one of three fingers keeps the pinch going.
                if (pointerCount == 2) {
                    if (this.listener != null && isPinching) {
                        listener.onPinchEnd();
                    }
                    isPinching = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            // No break: after onUp the event falls through and still reaches the base detector.
            case MotionEvent.ACTION_UP:
                if (this.listener != null) {
                    listener.onUp(ev);
                }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
