/*
 * Draws a red pill-shaped badge with centred text, sizing itself to the text when the parent
 * allows it. onMeasure widens the view to the text width plus 10px and sets the height to the
 * font's full height. Width never falls below height, so short text gives a circle. onDraw fills a
 * rounded rectangle whose corner radius is half the height, then places the text baseline using
 * the same font metrics. setText triggers both a new layout and a redraw, because the size depends
 * on the text.
 */
package com.pelrelio.widget.count;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nordaren.utils.DensityUtil;

/**
 * Rounded red badge with text centred inside it. Attributes are read only by the two-argument
 * constructor; the other constructors use a 12dp white text paint and leave text null.
 */
public class AlarmCountIv extends View {
    /**
     * Namespace used by the two-argument constructor to read the standard text, textSize and
     * textColor attributes from the layout XML.
     */
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private String text;
    private float textSize;
    private int textColor;
    private TextPaint textPaint;
    private Paint paint = new Paint();

    public AlarmCountIv(Context context) {
        // Passes null attrs to the three-argument constructor, which never reads them.
        this(context, null, 0);
    }

    public AlarmCountIv(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = attrs.getAttributeValue(androidNamespace, "text");
        // Falls back to 12dp converted to pixels, and to white for the colour, when the attribute
        // is absent.
        textSize = attrs.getAttributeIntValue(androidNamespace, "textSize", DensityUtil.dipToPx(context, 12.0F));
        textColor = attrs.getAttributeIntValue(androidNamespace, "textColor", Color.WHITE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);


    }

    public AlarmCountIv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = DensityUtil.dipToPx(context, 12.0F);
        textColor = Color.WHITE;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;
        int tempWidth;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Only AT_MOST (wrap_content) is resized to the text. EXACTLY and UNSPECIFIED keep the
        // size from the spec.
        if (widthMode == MeasureSpec.AT_MOST) {
            tempWidth = (int) textPaint.measureText(text == null ? "" : text) + 10;//弄一个padding，不要trim的太紧
            width = tempWidth;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            height = (int) (fm.bottom - fm.top);
        }

        // Keeps the badge at least round. For example, text measuring 14px gives a width of 24;
        // with a font height of 30, the width is raised to 30 and the badge is a circle.
        if (width < height)
            width = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.save();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        //绘制圆角矩形(填充)
        RectF oval = new RectF(0, 0, width, height);
        //第二个参数是x半径，第三个参数是y半径
        canvas.drawRoundRect(oval, height / 2.0F, height / 2.0F, paint);
        canvas.restore();
        canvas.save();
        float x = width / 2.0F;
        // The baseline sits fm.bottom above the view's bottom. With fm.top -30 and fm.bottom 8, a
        // wrap_content height is 38 and the baseline is 30, so the glyph box spans exactly 0 to
        // 38.
        float y = height - fm.bottom;
        // With null text, only the red badge is drawn.
        if (text != null)
            canvas.drawText(text, x, y, textPaint);
        canvas.restore();

    }

    public void setText(String s) {
        this.text = s;
        // A new layout is needed because the measured width depends on the text length;
        // postInvalidate then schedules the redraw.
        requestLayout();
        postInvalidate();
    }
}
