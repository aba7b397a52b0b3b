/*
 * Draws the static backdrop of the scan: four concentric circles at 40, 30, 20 and 10 percent of
 * the width, then dashed strokes repeated at 45-degree steps by rotating the canvas between draws.
 * Color comes from index 0 of the PwScanViewBG styleable, defaulting to color_primary;
 * onSizeChanged computes the geometry that onDraw reads.
 */
package com.pelrelio.widget.addprog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

public class PwScanViewBG extends View {

    private Paint outerPaint;
    private Paint middlePaint;
    private Paint innerPaint;
    private Paint dashPaint;
    private Paint basePaint;
    private Path path;

    private float width;
    private float height;
    private float radiusLarge;
    private float radiusMedium;
    private float radiusSmall;
    private int color;
    private float radiusMinimal;
    private RectF bounds;

    public PwScanViewBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PwScanViewBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public PwScanViewBG(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Reads the color once; all four drawing paints are stroke-only in that color, differing in
     * width.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwScanViewBG);
            color = ta.getColor(0, getResources().getColor(R.color.color_primary));
        } else {
            color = context.getResources().getColor(R.color.color_primary);
        }

        innerPaint = new Paint();
        innerPaint.setStrokeWidth(1);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(color);

        outerPaint = new Paint();
        outerPaint.setStrokeWidth(3);
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setColor(color);

        middlePaint = new Paint();
        middlePaint.setStrokeWidth(2);
        middlePaint.setAntiAlias(true);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setColor(color);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStrokeWidth(1);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(color);

        basePaint = new Paint();
        path = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        // Only width is used, so width 200 gives bounds 20 to 180 on both axes and radii 80, 60,
        // 40 and 20.
        bounds = new RectF((float) (width * 0.1), (float) (width * 0.1), (float) (width * 0.9), (float) (width * 0.9));
        radiusLarge = (float) (width * 0.4);
        radiusMedium = (float) (width * 0.3);
        radiusSmall = (float) (width * 0.2);
        radiusMinimal = (float) (width * 0.1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circles are drawn before drawDashes starts rotating the canvas.
        drawCircles(canvas);
        drawDashes(canvas);
    }

    private void drawDashes(Canvas canvas) {
        // Eight 45-degree rotations total 360, so the canvas ends the loop in its original
        // orientation.
        for (int i = 0; i < 8; i++) {
            path.moveTo(width / 2.0f, height / 2.0f);
            // The stroke runs from the center toward (0.4w, 0.1w), e.g. (80, 20) for a 200 by 200
            // view centered at (100, 100).
            path.lineTo(radiusLarge, radiusMinimal);
            // The dash pattern scales with width: 0.5 percent on and 2 percent off, e.g. 1 px dash
            // and 4 px gap at width 200.
            DashPathEffect pe = new DashPathEffect(new float[]{(float) (width * 0.005), (float) (width * 0.02),
                    (float) (width * 0.005), (float) (width * 0.02)}, 0);
            dashPaint.setPathEffect(pe);
            canvas.drawPath(path, dashPaint);
            canvas.rotate(45.0f, width / 2.0f, height / 2.0f);
        }
    }

    private void drawCircles(Canvas canvas) {
        // Stroke widths: the outer circle 3 px, the two middle ones 1 px, the innermost 2 px.
        canvas.drawCircle(width / 2.0f, height / 2.0f, radiusLarge, outerPaint);
        canvas.drawCircle(width / 2.0f, height / 2.0f, radiusMedium, innerPaint);
        canvas.drawCircle(width / 2.0f, height / 2.0f, radiusSmall, innerPaint);
        canvas.drawCircle(width / 2.0f, height / 2.0f, radiusMinimal, middlePaint);
    }
}
