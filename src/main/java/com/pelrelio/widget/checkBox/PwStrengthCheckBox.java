/*
 * Draws a three-bar strength meter as a custom View, with a glyph at each end and three equal bars
 * between them. One, two or all three bars are filled in rising shades depending on the current
 * Level. The paints are built once in the constructor. onDraw works out the layout from the
 * measured size on every pass. setLevle stores a new Level and invalidates the view so the next
 * draw shows it.
 */
package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;
import com.nordaren.utils.ByteUtils;

public class PwStrengthCheckBox extends View {

    private Paint paint;
    private TextPaint textPaint;

    public enum Level {
        LOW, MIDDLE, HIGH
    }

    /**
     * Starts at LOW, so the first bar is already filled before setLevle is ever called.
     */
    Level level = Level.LOW;

    /**
     * Fill for bars above the current level. The other three colors fill bars one, two and three
     * as the level rises.
     */
    private int emptyBarColor = Color.parseColor("#65FFA03A");
    private int firstBarColor = Color.parseColor("#B5FFA03A");
    private int secondBarColor = Color.parseColor("#D5FFA03A");
    private int thirdBarColor = Color.parseColor("#FFFFA03A");
    /**
     * Both barGap and sidePadding are used as raw pixels with no density scaling.
     */
    private int barGap = 10;//进度条间距
    private Context context;
    private int sidePadding = 20;//左右距离

    public PwStrengthCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaints(context);
    }

    public PwStrengthCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(emptyBarColor);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ByteUtils.dpToPx(context, 12f));
        textPaint.setColor(getResources().getColor(R.color.color_primary_black));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Rect textBound = new Rect();
        Rect textBound2 = new Rect();
        textPaint.getTextBounds("低", 0, 1, textBound);
        textPaint.getTextBounds("高", 0, 1, textBound2);
        // Only the left glyph's width shifts the bars to the right; the right glyph's width
        // affects only singleRecWidth.
        int len = textBound.width();
        // The glyph text is drawn at x 0, to the left of the first bar, which starts at len +
        // sidePadding.
        canvas.drawText("低", 0, (height / 2 - textBound.height() / 2), textPaint);
        canvas.drawText("高", width - textBound2.width(), (height / 2 - textBound2.height() / 2), textPaint);

        // Each bar gets a third of the width left after both glyph widths, two side paddings and
        // two gaps. With width 400 and 24px glyphs, (400 - 48 - 40 - 20) / 3 = 97. That gives bars
        // at x 44–141, 151–248 and 258–355, and the right glyph starts at 376.
        int singleRecWidth = (width - textBound.width() - textBound2.width() - sidePadding * 2 - barGap * 2) / 3;

        switch (level) {
        case LOW:
            paint.setColor(firstBarColor);
            // Every bar spans only the top half of the view, from y 0 to height / 2.
            canvas.drawRect(len + sidePadding, 0, singleRecWidth + len + sidePadding, height / 2, paint);
            paint.setColor(emptyBarColor);
            // At LOW the second and third bars keep the empty color.
            canvas.drawRect(singleRecWidth + len + barGap + sidePadding, 0, singleRecWidth + len
                    + singleRecWidth + barGap + sidePadding, height / 2, paint);

            canvas.drawRect(singleRecWidth * 2 + len + barGap * 2 + sidePadding, 0, singleRecWidth
                    + singleRecWidth * 2 + len + barGap * 2 + sidePadding, height / 2, paint);
            break;
        case MIDDLE:

            paint.setColor(firstBarColor);
            canvas.drawRect(len + sidePadding, 0, singleRecWidth + len + sidePadding, height / 2, paint);

            paint.setColor(secondBarColor);
            canvas.drawRect(singleRecWidth + len + barGap + sidePadding, 0, singleRecWidth + len
                    + singleRecWidth + barGap + sidePadding, height / 2, paint);

            // At MIDDLE only the third bar is drawn empty.
            paint.setColor(emptyBarColor);
            canvas.drawRect(singleRecWidth * 2 + len + barGap * 2 + sidePadding, 0, singleRecWidth
                    + singleRecWidth * 2 + len + barGap * 2 + sidePadding, height / 2, paint);
            break;
        case HIGH:

            paint.setColor(firstBarColor);
            canvas.drawRect(len + sidePadding, 0, singleRecWidth + len + sidePadding, height / 2, paint);

            paint.setColor(secondBarColor);
            canvas.drawRect(singleRecWidth + len + barGap + sidePadding, 0, singleRecWidth + len
                    + singleRecWidth + barGap + sidePadding, height / 2, paint);

            // At HIGH all three bars are filled, each in its own shade.
            paint.setColor(thirdBarColor);
            canvas.drawRect(singleRecWidth * 2 + len + barGap * 2 + sidePadding, 0, singleRecWidth
                    + singleRecWidth * 2 + len + barGap * 2 + sidePadding, height / 2, paint);
            break;
        }
    }

    /**
     * 设置安全等级
     */
    public void setLevle(Level level) {
        this.level = level;
        // Without invalidate the new level would not appear until something else triggered a
        // redraw.
        invalidate();
    }
}
