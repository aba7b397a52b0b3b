/*
 * Draws a stroked grey circle inside the largest centred square of the view, a round-capped arc
 * over it for progress/max clamped to 0..max, and the raw progress number in the middle. Setters
 * post a redraw, so they may be called from any thread.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

/**
 * Ring progress: a grey track, an arc for progress/max starting at the top, and the progress value
 * in the middle (the bind screens count seconds down with it). The arc runs clockwise, or
 * anticlockwise once setReverse(true).
 */
public class PwRoundProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private boolean reverse = false;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public PwRoundProgressBar(Context context) {
        this(context, null);
    }

    public PwRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(getResources().getColor(R.color.color_gray2));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.color_primary));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
        textPaint.setColor(getResources().getColor(R.color.color_primary));
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset on each side so the stroke stays inside the view: at density 2
        // the stroke is 8 px, so a 200 by 300 view gives a rect of 4..196 across and 54..246 down.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(arcRect, trackPaint);
        // The sweep is the clamped share of a full turn: progress 30 of max 60 gives 180 degrees,
        // and a max of 0 or less gives no arc.
        float sweep = max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0;
        // Angle -90 is twelve o'clock, and a negative sweep draws the arc anticlockwise from
        // there.
        canvas.drawArc(arcRect, -90, reverse ? -sweep : sweep, false, arcPaint);
        float baseline = arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // The text is the progress value itself, neither clamped nor a percentage.
        canvas.drawText(String.valueOf(progress), arcRect.centerX(), baseline, textPaint);
    }
}
