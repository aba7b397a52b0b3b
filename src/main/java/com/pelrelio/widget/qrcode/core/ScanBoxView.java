package com.pelrelio.widget.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square scan box drawn over the camera preview; only the part of a frame under the box is
 * decoded.
 */
public class ScanBoxView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private Rect boxRect;
    /** Width of the last preview frame; set by QRCodeView before each decode. */
    int previewWidth;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB color with alpha 0x66, about 40% opaque black.
        maskPaint.setColor(Color.parseColor("#66000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A centered square two thirds of the shorter side. A 1080x1920 view gives side 720, left
        // 180, top 600.
        int side = Math.min(w, h) * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        // A zero-size view gets no box, and onDraw then draws nothing.
        boxRect = side > 0 ? new Rect(left, top, left + side, top + side) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (boxRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // These four bands cover the view everywhere except the box.
        canvas.drawRect(0, 0, w, boxRect.top, maskPaint);
        canvas.drawRect(0, boxRect.top, boxRect.left, boxRect.bottom, maskPaint);
        canvas.drawRect(boxRect.right, boxRect.top, w, boxRect.bottom, maskPaint);
        canvas.drawRect(0, boxRect.bottom, w, h, maskPaint);
        canvas.drawRect(boxRect, borderPaint);
    }

    /**
     * The scan box in the coordinates of a preview frame of the given height (the frame is the
     * screen turned by 90 degrees and stretched over the view), or null when the box is not laid
     * out yet or does not fit the frame.
     */
    public Rect getScanRect(int previewHeight) {
        int w = getWidth();
        int h = getHeight();
        if (boxRect == null || w == 0 || h == 0 || previewWidth <= 0 || previewHeight <= 0) {
            return null;
        }
        // The frame's x runs along the view's height and its y along the view's width, reversed. A
        // 1920x1080 frame over a 1080x1920 view with box (180,600,900,1320) gives ratios 1 and 1
        // and rect (600,180,1320,900).
        float xRatio = 1f * previewWidth / h;
        float yRatio = 1f * previewHeight / w;
        Rect rect = new Rect((int) (boxRect.top * xRatio), (int) ((w - boxRect.right) * yRatio),
                (int) (boxRect.bottom * xRatio), (int) ((w - boxRect.left) * yRatio));
        // A box that falls partly outside the frame, or shrinks to nothing, gives null.
        if (rect.left < 0 || rect.top < 0 || rect.right > previewWidth || rect.bottom > previewHeight
                || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        return rect;
    }
}
