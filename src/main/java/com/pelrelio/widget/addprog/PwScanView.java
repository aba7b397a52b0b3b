/*
 * Draws a rotating radar sweep: a disc filled with a sweep gradient that fades from the view's
 * color to transparent, rotated by sweepAngle each frame. While running is true, ScanHandler
 * lowers the angle by 3 degrees, invalidates, and reposts message 2 after 50 ms, so the loop
 * drives itself. startScan begins the loop and stop ends it by clearing the flag and any queued
 * message. The color is index 0 of the PwScanView styleable, defaulting to color_primary.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelrelio.R;
import com.nordaren.utils.handler.WeakHandler;

/**
 * ring scan and moving line
 */
public class PwScanView extends View {

    private Paint outerRingPaint;
    private Paint ringPaint;
    private Paint middlePaint;
    private Paint innerRingPaint;
    private Paint sweepPaint;
    private Paint fillPaint;
    private Paint defaultPaint;
    private Path path;

    private float width;
    private float height;
    private float radiusLarge;
    private float radiusMedium;
    private float radiusSmall;
    private int color;
    private float radiusMinimal;
    private Matrix rotateMatrix;
    private RectF bounds;
    /**
     * Rotation in degrees; counts down from 270 by 3 and, once below 1, jumps back to 360.
     */
    private float sweepAngle = 270;
    private boolean running = false;
    public Handler animHandler = new ScanHandler(this);

    private static class ScanHandler extends WeakHandler<PwScanView> {

        ScanHandler(PwScanView pwScanView) {
            super(pwScanView);
        }

        @Override
        public void handle(PwScanView pwScanView, Message msg) {
            super.handle(pwScanView, msg);

            // E.g. 3 becomes 0, then 0 is below 1 so the next frame uses 360; since the angle
            // falls, the sweep turns counterclockwise on screen.
            if (pwScanView.sweepAngle < 1) {
                pwScanView.sweepAngle = 360;
            } else {
                pwScanView.sweepAngle -= 3;
            }
            pwScanView.invalidate();
            // Rescheduling only while running lets stop() end the loop even if a frame is already
            // being handled.
            if (pwScanView.running) {
                pwScanView.animHandler.sendEmptyMessageDelayed(2, 50);
            }
        }
    }

    public PwScanView(Context context) {
        super(context);
        init(context, null);
    }

    public PwScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PwScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every paint except sweepPaint and defaultPaint gets the resolved color; sweepPaint is
     * colored by its shader at draw time.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwScanView);
            color = ta.getColor(0, getResources().getColor(R.color.color_primary));
        } else {
            color = context.getResources().getColor(R.color.color_primary);
        }

        outerRingPaint = new Paint();
        outerRingPaint.setStrokeWidth(1);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setColor(color);

        sweepPaint = new Paint();
        sweepPaint.setStrokeWidth(5);

        middlePaint = new Paint();
        middlePaint.setStrokeWidth(3);
        middlePaint.setAntiAlias(true);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setColor(color);

        innerRingPaint = new Paint();
        innerRingPaint.setStrokeWidth(2);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(3);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(color);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(1);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(color);

        defaultPaint = new Paint();
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under AT_MOST, typically wrap_content, each side becomes 80 dp, e.g. 240 px at a density
        // of 3.0; other modes use the spec size as given.
        int finalWidth = wSpecMode == MeasureSpec.AT_MOST
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, getContext().getResources().getDisplayMetrics()) : wSpecSize;
        int finalHeight = hSpecMode == MeasureSpec.AT_MOST
                ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, getContext().getResources().getDisplayMetrics()) : hSpecSize;
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All geometry derives from width alone: width 200 gives bounds from 20 to 180 on both
        // axes and radii 80, 60, 40 and 20.
        width = getWidth();
        height = getHeight();
        bounds = new RectF((float) (width * 0.1), (float) (width * 0.1), (float) (width * 0.9), (float) (width * 0.9));
        radiusLarge = (float) (width * 0.4);
        radiusMedium = (float) (width * 0.3);
        radiusSmall = (float) (width * 0.2);
        radiusMinimal = (float) (width * 0.1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawSweep(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawSweep(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Integer division happens before the float conversion, so a width of 161 gives a center
        // of 80.0.
        float half_width = width / 2;
        float half_height = height / 2;
        if (width > 0 && height > 0) {
            // With no positions the four colors spread evenly, so the color fades to transparent
            // over the first 120 degrees and the rest stays transparent.
            int[] colors = new int[]{color, Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff")};
            SweepGradient mShader = new SweepGradient(half_width, half_height, colors, null);
            sweepPaint.setShader(mShader);
            rotateMatrix = new Matrix();
            rotateMatrix.postRotate(sweepAngle, half_width, half_height);
            // concat rotates everything drawn after it in this pass about the center, so the disc
            // below appears turned by sweepAngle.
            canvas.concat(rotateMatrix);
            // useCenter true with a full 360-degree sweep fills the whole disc.
            canvas.drawArc(bounds, 0, 360, true, sweepPaint);
        }
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public void start() {
        startScan();
    }

    /**
     * Removing any queued message 2 first keeps repeated calls from running two frame loops at
     * once, which would double the speed.
     */
    public void startScan() {
        setRunning(true);
        animHandler.removeMessages(2);
        animHandler.sendEmptyMessage(2);
    }

    /**
     * Clearing the flag stops rescheduling and removeMessages drops a frame already queued.
     */
    public void stop() {
        setRunning(false);
        animHandler.removeMessages(2);
    }

    public boolean isRunning() {
        return running;
    }
}
