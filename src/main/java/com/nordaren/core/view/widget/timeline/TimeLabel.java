/*
 * Draws a speech-bubble label: a rounded rectangle with a triangular pointer under it and white
 * text centred inside. Callers set the text, call layout with an anchor point and size to compute
 * the bubble rectangle, pointer path and text baseline, then call draw, which only renders what
 * layout stored. xShift is the fraction of the bubble's width placed left of x, and yShift the
 * fraction of its height placed below y.
 */
package com.nordaren.core.view.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

class TimeLabel {
    private Context context;
    private String text;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint bubblePaint;

    /**
     * Geometry written by layout and read by draw; it stays unset until layout has run once with
     * non-empty text.
     */
    private Path bubblePath;
    private RectF bounds;
    private int textY;
    private int textX;
    private int color;

    /**
     * The rounded rectangle and the pointer share bubblePaint, so one call recolours the whole
     * bubble while the text stays white.
     */
    public void setColor(int color) {
        this.color = color;
        bubblePaint.setColor(this.color);
    }

    public TimeLabel(Context context, int color) {
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        this.context = context;
        // 13sp converted to pixels with the display metrics, so the text size follows screen
        // density and the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, context.getResources().getDisplayMetrics()));
        // Centre alignment makes textX the horizontal midpoint of the text rather than its left
        // edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.color = color;
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(this.color);
        bubblePaint.setStyle(Paint.Style.FILL);
    }

    public void layout(int x, int y, float xShift, float yShift, int width,
                       int height) {

        // Empty or null text returns early and keeps any earlier geometry; draw relies on at least
        // one layout call with text, since bounds and bubblePath are only set below.
        if (TextUtils.isEmpty(text)) return;

        int textWidth = (int) textPaint.measureText(text);
        FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) (metrics.bottom - metrics.top);

        // The bubble is at least width wide, and text within 10 pixels of it gets 10 pixels of
        // padding: width 100 and text 60 gives 100, text 95 gives 105.
        if (textWidth > width - 10) textWidth += 10;
        else textWidth = width;


        // triH is the pointer's size; the 0.866 factor below takes the pointer's share of the
        // height off the rectangle.
        int triH = (int) (height / 4f);
        int triW = (int) (xShift * textWidth);
        int left = x - triW;
        int space = (int) (height * yShift);
        int top = y - (height - space);
        // Example: height 40, yShift 0.5, y 100 gives triH 10, space 20, top 80, bottom 100 + 20 -
        // 8 = 112, and the pointer tip at top + height = 120.
        int bottom = y + space - (int) (triH * .866f);
        int bubbleHeight = bottom - top;
        bounds = new RectF(left, top, x + (textWidth - triW), bottom);
        // pointer triangle below the bubble, centred horizontally
        bubblePath = new Path();
        // The pointer's base is triH * 1.2 wide, centred on the bubble's middle, and its tip
        // reaches top + height, which is y + space.
        bubblePath.moveTo((int) ((textWidth - triH * 1.2) / 2) + left, bottom);
        bubblePath.lineTo(left + textWidth / 2f, top + height);
        bubblePath.lineTo((int) ((textWidth + triH * 1.2) / 2) + left, bottom);
        bubblePath.close();

        textX = left + (int) (textWidth / 2f);
        // Starting from the bubble's vertical centre, adding half the font height gives the bottom
        // of the text box; subtracting metrics.bottom turns that into the baseline drawText
        // expects.
        textY = bottom - (int) (bubbleHeight / 2f) + (int) (textHeight / 2f) - (int) (metrics.bottom);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void draw(Canvas canvas) {
        // Corners use an 8-pixel radius on both axes; the pointer path is filled with the same
        // paint so it joins the rectangle.
        canvas.drawRoundRect(bounds, 8, 8, bubblePaint);
        canvas.drawPath(bubblePath, bubblePaint);
        canvas.drawText(text, textX, textY, textPaint);
    }
}
