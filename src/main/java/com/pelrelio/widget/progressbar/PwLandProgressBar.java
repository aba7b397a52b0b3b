/*
 * Draws a grey track over the full view and a primary-coloured bar whose width is progress/max of
 * it, with progress clamped to 0..max; when enabled, the whole percentage is centred on the bar.
 * Each setter calls postInvalidate, so values can be set from any thread.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

/**
 * Horizontal progress bar for progress/max (max 100 unless set), with the percentage written on
 * it once setShowText(true).
 */
public class PwLandProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private boolean showText = false;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PwLandProgressBar(Context context) {
        this(context, null);
    }

    public PwLandProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.color_gray2));
        barPaint.setColor(getResources().getColor(R.color.color_primary));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        textPaint.setColor(getResources().getColor(R.color.color_primary_black));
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

    public void setShowText(boolean showText) {
        this.showText = showText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamping keeps the bar inside the track: with max 100, progress 150 gives 1.0 and -5
        // gives 0; a max of 0 or less draws an empty bar instead of dividing by zero.
        float fraction = max > 0 ? (float) Math.max(0, Math.min(progress, max)) / max : 0;
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), barPaint);
        if (showText) {
            // ascent is negative, so this baseline puts the middle of the glyphs on the view's
            // vertical centre.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            // The percentage is truncated: progress 2 of max 3 gives a fraction of 0.667 and the
            // text 66%.
            canvas.drawText((int) (fraction * 100) + "%", getWidth() / 2f, baseline, textPaint);
        }
    }
}
