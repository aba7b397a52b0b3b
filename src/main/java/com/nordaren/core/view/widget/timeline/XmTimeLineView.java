package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playback timeline: a strip of hours under a red center pointer, with the record ranges, the
 * alarm marks and a tip bubble above the pointer. Dragging moves the time under the pointer,
 * pinching zooms; on release the timeline reports what lies under the pointer. The drawing and the
 * time arithmetic are TimeLineView's; this view sizes it, feeds it the touches and hands its
 * reports on.
 */
public class XmTimeLineView extends View {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY_MS = 24L * 3600L * 1000L;

    private final TimeLineView timeline;
    private final TimelineGestureDetector gestureDetector;
    private final TimeLabel tipLabel;
    private String tipStr = "";
    /**
     * volatile so that a change made from another thread is seen by the next touch event.
     */
    private volatile boolean touchable = true;
    /**
     * True from the first scroll or pinch of a gesture until the release. It keeps onCtrlBegin and
     * onCtrlEnd to once each per gesture.
     */
    private boolean controlling = false;
    /**
     * False until the first non-empty size. Until then, scrolls go to pendingCenter, and touches
     * and draws are ignored.
     */
    private boolean laidOut = false;
    /**
     * The last time asked for before layout. It is applied once, at the first sizing.
     */
    private Time pendingCenter;
    private int scaleTop;
    private int scaleHeight;

    private OnEnterNosignZoneListener nosignZoneListener;
    private OnCtrlLifeListener ctrlLifeListener;
    private OnScrollToTimeEndListener scrollToTimeEndListener;
    private OnInitTimeFinishListener initTimeFinishListener;
    private OnTimeLineViewDrawFinishListener drawFinishListener;
    private OnFirstTimeRectDrawedListener firstTimeRectDrawedListener;

    public XmTimeLineView(Context context) {
        this(context, null);
    }

    public XmTimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmTimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timeline = new TimeLineView(context, this);
        tipLabel = new TimeLabel(context, Color.argb(200, 0, 0, 0));
        gestureDetector = new TimelineGestureDetector(context, new GestureListener());
    }

    public void setOnEnterNosignZoneListener(OnEnterNosignZoneListener listener) {
        nosignZoneListener = listener;
        // Also kept here, because onSizeChanged puts it back on the timeline and notifyNosignZone
        // calls it directly.
        timeline.setTimeRangeListener(listener);
    }

    public void setOnEnterRealTimeListener(OnEnterRealTimeListener listener) {
        timeline.setPlaybackListener(listener);
    }

    public void setOnEnterPlaybackListener(OnEnterPlaybackListener listener) {
        timeline.setEnterPlaybackListener(listener);
    }

    public void setOnEnterNoFilePointListener(OnEnterNoFilePointListener listener) {
        timeline.setNoFileListener(listener);
    }

    public void setOnCtrlLifeListener(OnCtrlLifeListener listener) {
        ctrlLifeListener = listener;
    }

    public void setOnScrollToTimeEndListener(OnScrollToTimeEndListener listener) {
        scrollToTimeEndListener = listener;
    }

    public void setOnInitTimeFinishListener(OnInitTimeFinishListener listener) {
        initTimeFinishListener = listener;
    }

    public void setOnDrawFinishListener(OnTimeLineViewDrawFinishListener listener) {
        drawFinishListener = listener;
    }

    public void setOnFirstTimeRectDrawedListener(OnFirstTimeRectDrawedListener listener) {
        firstTimeRectDrawedListener = listener;
    }

    /**
     * Colour of the part of the timeline beyond now, where the pointer cannot go.
     */
    public void setCannotGotoColor(int color) {
        timeline.setPointRectColor(color);
        postInvalidate();
    }

    /**
     * Colour of the record ranges.
     */
    public void setSignColor(int color) {
        timeline.setSignRectColor(color);
        postInvalidate();
    }

    public void setTipStr(int resId) {
        setTipStr(getResources().getString(resId));
    }

    public void setTipStr(String tip) {
        tipStr = tip == null ? "" : tip;
        postInvalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Height in pixels of the strip of hours (the view less the tip bubble above it).
     */
    public int getScaleHeight() {
        return scaleHeight;
    }

    /**
     * The time under the pointer. Before the view has its size that is the time it was asked to
     * show, or now.
     */
    public Time getCenterTime() {
        if (!laidOut) {
            Time t = new Time();
            // The caller gets a new Time, so changing it cannot move the pending center.
            if (pendingCenter != null) {
                t.set(pendingCenter);
            } else {
                t.setToNow();
            }
            return t;
        }
        return timeline.getCenterTime();
    }

    /**
     * Puts the given time under the pointer (never more than a few pixels beyond now).
     */
    public void scrollToCenterTime(Time time) {
        if (time == null) {
            return;
        }
        if (!laidOut) {
            // Copied, so later changes to the caller's Time do not move it. A second call before
            // layout replaces the first.
            pendingCenter = new Time(time);
            return;
        }
        timeline.scrollBy(timeline.timeToX(time.toMillis(false)));
        postInvalidate();
        // The listener gets the center the timeline actually reached, not the time asked for.
        if (scrollToTimeEndListener != null) {
            scrollToTimeEndListener.onScrollToTimeEnd(timeline.getCenterTime());
        }
    }

    public void centerScrollToCurTime() {
        Time now = new Time();
        now.setToNow();
        scrollToCenterTime(now);
    }

    /**
     * Moves the pointer on by deltaMs (the live image keeps the pointer at now) and asks for the
     * records of the visible part again, so new recordings appear.
     */
    public void updateCenterTime(long deltaMs) {
        if (!laidOut) {
            return;
        }
        timeline.scrollBy(timeline.durationToX(deltaMs));
        postInvalidate();
        long center = timeline.getCenterTime().toMillis(false);
        // Pixels per millisecond at the current zoom, taken from the width of one hour. For
        // example, 360 px per hour gives 0.0001.
        float pixelsPerMs = timeline.durationToX(3600000L) / 3600000f;
        // begin is the left edge of the view: half the width, converted to ms, before the center.
        // For example, width 720 at 0.0001 px/ms gives 3,600,000 ms, one hour. A zero scale falls
        // back to one day.
        long begin = pixelsPerMs > 0 ? center - (long) (getWidth() / 2f / pixelsPerMs) : center - DAY_MS;
        // At most one day before the center is searched.
        notifyNosignZone(Math.max(begin, center - DAY_MS), center);
    }

    /**
     * Record ranges found on the TF card. begin and end are the searched span.
     */
    public void addTimeRects(List<TimeRange> ranges, Time begin, Time end) {
        // begin and end are not used here. The list is copied so later changes by the caller do
        // not reach the timeline, and a null list adds nothing.
        timeline.addSignRects(copy(ranges));
        postInvalidate();
    }

    /**
     * Record ranges found in the cloud. begin and end are the searched span.
     */
    public void addCloudTimeRects(List<TimeRange> ranges, Time begin, Time end) {
        timeline.addSignRects(copy(ranges));
        postInvalidate();
    }

    /**
     * The cloud record ranges of today, read again: they replace today's ranges from midnight on.
     */
    public void addCloudTimeRectsToday(List<TimeRange> ranges, Time begin, Time end) {
        // Only begin is passed; it selects the day whose ranges are replaced.
        timeline.replaceSignRectsForDay(begin, copy(ranges));
        postInvalidate();
    }

    /**
     * Alarm marks of the searched span; they replace the marks shown.
     */
    public void addAlarmTimeRects(List<TimeRange> ranges, Time begin, Time end) {
        timeline.setPointRects(copy(ranges));
        postInvalidate();
    }

    /**
     * Clears the record ranges and alarm marks; everything up to now may hold records again.
     */
    public void clearTimeRects() {
        timeline.clearAll();
        Time now = new Time();
        now.setToNow();
        // A range with no begin time, ending now, marks everything up to now.
        timeline.setFileRects(Collections.singletonList(new TimeRange(null, now)));
        postInvalidate();
    }

    private static List<TimeRange> copy(List<TimeRange> ranges) {
        // A null list becomes an empty one, so the timeline never receives null.
        return ranges == null ? new ArrayList<TimeRange>() : new ArrayList<TimeRange>(ranges);
    }

    private void notifyNosignZone(long beginMs, long endMs) {
        OnEnterNosignZoneListener listener = nosignZoneListener;
        // the same limits as the timeline's own reports: a span under a minute is not searched
        if (listener == null || endMs - beginMs < 60000L) {
            return;
        }
        Time begin = new Time();
        begin.set(beginMs);
        Time end = new Time();
        end.set(endMs);
        listener.onEnterNoSignZone(begin, end);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is ignored, so the view stays not laid out until it has a real one.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The lower two thirds hold the strip of hours, and the top third holds the tip bubble.
        // For example, h 90 gives scaleHeight 60 and scaleTop 30.
        scaleHeight = h * 2 / 3;
        scaleTop = h - scaleHeight;
        boolean first = !laidOut;
        // The first sizing puts now under the pointer; its own request for the records of the
        // last day is held back (see below).
        timeline.setTimeRangeListener(null);
        timeline.setBounds(0, w, scaleTop, h - 1);
        // Restored after setBounds, so later reports reach the listener again.
        timeline.setTimeRangeListener(nosignZoneListener);
        // Must be set before the pending scroll below, or scrollToCenterTime would store the time
        // again instead of scrolling.
        laidOut = true;
        if (first) {
            if (pendingCenter != null) {
                Time center = pendingCenter;
                pendingCenter = null;
                scrollToCenterTime(center);
            }
            // Runs after the first frame (a message posted during layout runs after the draw of
            // the same frame): the time is shown, the first draw reported, and then the records of
            // the last day are asked for, so the users of the view know the kind of storage
            // before they search.
            post(new Runnable() {
                @Override
                public void run() {
                    if (initTimeFinishListener != null) {
                        initTimeFinishListener.onInitTimeFinish();
                    }
                    notifyDrawFinish();
                    // The second post places the search after anything the init listener posted
                    // from its own callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses now, not the center: the first search always covers the day
                            // before the present.
                            long now = System.currentTimeMillis();
                            notifyNosignZone(now - DAY_MS, now);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The timeline has no bounds before the first sizing, so nothing is drawn.
        if (!laidOut) {
            return;
        }
        timeline.onDraw(canvas);
        if (tipStr.length() > 0) {
            float density = getResources().getDisplayMetrics().density;
            tipLabel.setText(tipStr);
            // The bubble is 80 dp wide and as tall as the space above the strip less 2 dp, but at
            // least 1 px. For example, density 2 and scaleTop 30 give 160 by 26.
            tipLabel.layout(getWidth() / 2, scaleTop, 0.5f, 0f, (int) (80 * density),
                    Math.max(scaleTop - (int) (2 * density), 1));
            tipLabel.draw(canvas);
        }
        reportFirstRange();
        notifyDrawFinish();
    }

    private void notifyDrawFinish() {
        OnTimeLineViewDrawFinishListener drawListener = drawFinishListener;
        if (drawListener != null) {
            drawListener.onDrawFinish();
        }
    }

    /**
     * Hands the first record range on screen to its listener until the listener takes it.
     */
    private void reportFirstRange() {
        OnFirstTimeRectDrawedListener listener = firstTimeRectDrawedListener;
        if (listener == null) {
            return;
        }
        RectF rect = null;
        TimeRange range = null;
        // The lock is only held for the search. The listener is called after it is released, so
        // the listener runs without holding the lock.
        TimeLineView.signRectsLock.lock();
        try {
            for (TimeLineView.SignRect signRect : timeline.getSignRects()) {
                // The range must reach into the view and have a begin time; ranges without one are
                // skipped.
                if (signRect.endX > 0 && signRect.beginX < getWidth() && signRect.timeRange.beginTime != null) {
                    rect = new RectF(signRect.beginX, scaleTop, signRect.endX, getHeight());
                    range = signRect.timeRange;
                    break;
                }
            }
        } finally {
            TimeLineView.signRectsLock.unlock();
        }
        if (rect != null && listener.onFirstTimeRectDrawed(rect, range)) {
            // Once the listener takes a range it is dropped, so later draws skip the search.
            firstTimeRectDrawedListener = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !laidOut) {
            // Touches are consumed even while ignored, so they never reach the views below.
            return true;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void beginControl() {
        if (!controlling) {
            controlling = true;
            if (ctrlLifeListener != null) {
                ctrlLifeListener.onCtrlBegin();
            }
        }
    }

    private class GestureListener extends TimelineGestureDetector.TimelineGestureAdapter {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            beginControl();
            timeline.scrollBy(distanceX);
            invalidate();
            return true;
        }

        @Override
        public boolean onPinchBegin() {
            beginControl();
            return true;
        }

        @Override
        public boolean onScale(TimelineGestureDetector.TouchPoints points) {
            float last = Math.abs(points.lastPoint1.x - points.lastPoint0.x);
            float current = Math.abs(points.currentPoint1.x - points.currentPoint0.x);
            // Below 1 dp between the fingers the ratio would grow without bound or divide by zero,
            // so the step is skipped.
            if (last < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())) {
                return false;
            }
            // The zoom factor is the change in finger distance; for example, 200 px to 220 px
            // gives 1.1.
            timeline.setZoom(current / last);
            invalidate();
            return true;
        }

        /**
         * A release after a drag or pinch ends the control, then the timeline reports what is under
         * the pointer: a record range, no record, records to search, or a return to now.
         */
        @Override
        public boolean onUp(MotionEvent e) {
            if (!controlling) {
                // A tap with no drag or pinch ends nothing and reports nothing.
                return false;
            }
            controlling = false;
            if (ctrlLifeListener != null) {
                ctrlLifeListener.onCtrlEnd();
            }
            timeline.checkPlayback();
            invalidate();
            return true;
        }
    }
}
