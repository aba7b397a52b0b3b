/*
 * Draws a pill-shaped on/off switch as a custom View: a rounded track, a round knob at the right
 * end when on and at the left when off, and a label on the side opposite the knob. Touch events
 * move the knob by storing dragOffset, and on release the switch either toggles or snaps back.
 * onDraw reads state and dragOffset to place the knob, blend its color and fade the label. Toggles
 * from touch go through changeState, which calls the listener only on a real change, while
 * setState redraws without notifying.
 */
package com.pelrelio.widget.switchbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.R;

public class PwSwitch extends View {
    /**
     * Knob color when on; initAttrs first replaces it with the app's primary color, then with the
     * styled attribute if one is set.
     */
    private int colorActive = Color.argb(255, 238, 121, 22);//android "#EE7916"
    private int colorInactive = Color.argb(255, 188, 188, 188);//if this switch is OFF,this color will be drawn
    private int colorTrack = Color.argb(255, 240, 240, 240);
    /**
     * Label color at alpha 155 of 255; onDraw fades it further toward alpha 0 as the knob moves.
     */
    private int colorText = Color.argb(155, 50, 50, 50);
    private String textOn = "ON";
    private String textOff = "OFF";
    /**
     * May stay null, in which case state changes are simply not reported.
     */
    private OnStateChangeListener listener;
    private boolean state = false;
    private boolean drawText = true;
    private boolean touchEnabled = true;

    public interface OnStateChangeListener {
        void onStateChanged(boolean newState);
    }

    /**
     * Horizontal knob shift in pixels, kept within plus or minus (width - height) while moving and
     * reset to 0 on cancel and on release.
     */
    private float dragOffset = 0.0f;
    /**
     * downX and downTime are set on ACTION_DOWN and read on ACTION_UP to tell a drag from a tap.
     */
    private float downX = 0;
    private long downTime = 0;

    public PwSwitch(Context context) {
        this(context, null);
    }

    public PwSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Attributes are read by raw index into R.styleable.PwSwitch; a color that is not set keeps
     * the value given just before it, and a null string keeps the default ON or OFF label.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        int colorPrimary = context.getResources().getColor(R.color.color_primary_deep);
        colorActive = colorPrimary;

        //read params
        //所有的AttributeSet的属性都在这里可以看到 <declare-styleable></declare-styleable>
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PwSwitch);
        colorActive = ta.getColor(3, colorActive);
        colorInactive = ta.getColor(1, colorInactive);
        colorTrack = ta.getColor(0, colorTrack);
        String textTrueTmp = ta.getString(4);
        if (textTrueTmp != null) {
            textOn = textTrueTmp;
        }
        String textFalseTmp = ta.getString(2);
        if (textFalseTmp != null) {
            textOff = textFalseTmp;
        }
        // Returns the TypedArray to the system pool; it must not be read after this line.
        ta.recycle();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Sets the state and redraws without calling the listener, for example when the switch is
     * loaded with a saved value.
     */
    public void setState(boolean state) {
        this.state = state;
        postInvalidate();
    }

    /**
     * Does nothing when newState equals the current state, so the listener never hears of a
     * repeated value.
     */
    public void changeState(boolean newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(state);
            }
            postInvalidate();
        }
    }

    public void setIsDrawText(boolean isDraw) {
        drawText = isDraw;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touch is disabled means this view receives no further events of
        // that gesture.
        super.onTouchEvent(event);
        if (!touchEnabled) {
            return false;
        }
        int actionCode = event.getAction();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getX() - downX;
                // Keeps the knob on the track. For example, with width 210 and height 90 the
                // travel is 120, so a drag of 150 becomes 120 and a drag of -150 becomes -120.
                if (Math.abs(dragOffset) - (getWidth() - getHeight()) > 1e-6) {
                    dragOffset = (dragOffset >= 0.0f) ? (getWidth() - getHeight()) : (getHeight() - getWidth());
                    invalidate();
                    break;
                }
                // A drag away from the opposite end still updates dragOffset but triggers no
                // redraw.
                if (dragOffset < 0 && state) {
                    //slide
                    invalidate();
                }
                if (dragOffset > 0 && !state) {
                    //slide
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // This counts as a drag only if the finger ends more than 5 px from the down
                // point after over 500 ms. Anything else toggles like a tap.
                if (Math.abs(event.getX() - downX) > 5 && (SystemClock.elapsedRealtime() - downTime) > 500) {
                    // A drag toggles only toward the opposite end and past half the travel, for
                    // example 40 of 80 px. Otherwise the knob snaps back.
                    if ((dragOffset < 0) == state && Math.abs(dragOffset) >= (getWidth() - getHeight()) / 2.0f) {
                        dragOffset = 0.0f;
                        toggle();
                    } else {
                        dragOffset = 0;
                        invalidate();
                    }
                } else {
                    // A tap or a quick flick toggles whatever dragOffset holds.
                    dragOffset = 0;
                    toggle();
                }
                break;
        }
        //per click will go into this function,return true to swallow all the events
        return true;
    }

    /**
     * Goes through changeState, so a toggle from touch reaches the listener.
     */
    private void toggle() {
        changeState(!state);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSize(1, widthMeasureSpec);
        int height = measureSize(2, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * type 1 sizes the width and type 2 the height. For wrap_content (AT_MOST) the switch is 70 by
     * 30 dp, which is 140 by 60 px at density 2.0; EXACTLY and UNSPECIFIED use the size given in
     * the spec.
     */
    private int measureSize(int type, int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (type == 1) {
                    //width
                    result = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            70,
                            getResources().getDisplayMetrics());
                } else if (type == 2) {
                    //height
                    result = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            30,
                            getResources().getDisplayMetrics());
                } else {
                    result = size;
                }
        }
        return result;
    }

    /**
     * Blends each channel linearly, so ratio 0 gives colorA and ratio 1 gives colorB. For example,
     * alphas 155 and 0 at ratio 0.5 give 155 - 77.5 = 77.5, which is truncated to 77.
     */
    private int blendColor(int colorA, int colorB, float ratio) {
        float caa = Color.alpha(colorA);
        float cab = Color.alpha(colorB);
        int a = (int) (caa - (caa - cab) * ratio);
        float car = Color.red(colorA);
        float cbr = Color.red(colorB);
        int r = (int) (car - (car - cbr) * ratio);
        float cag = Color.green(colorA);
        float cbg = Color.green(colorB);
        int g = (int) (cag - (cag - cbg) * ratio);
        float cab_ = Color.blue(colorA);
        float cbb = Color.blue(colorB);
        int b = (int) (cab_ - (cab_ - cbb) * ratio);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // width - height is the knob's full travel; the ratios below divide |dragOffset| by it to
        // get a 0 to 1 blend.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //draw background/track
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(colorTrack);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1);
        RectF backRect = new RectF(0, 0, width, height);
        // Half the height is used as the track's corner radius, the knob's radius and the vertical
        // center line.
        double p2 = (height * 1.0) / 2;
        canvas.drawRoundRect(backRect, (int) p2, (int) p2, p);

        //draw trackBtn
        if (state) {
            //the switch is on
            TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tp.setTextSize(20);

            //set text color
            int colorT = colorText;
            // Same RGB with alpha 0, so the label fades out as the knob is dragged toward it.
            int colorTalpha = Color.argb(0, Color.red(colorText), Color.green(colorText), Color.blue(colorText));
            tp.setColor(blendColor(colorT, colorTalpha, Math.abs(dragOffset) / (width - height)));

            tp.setTextAlign(Paint.Align.CENTER);
            // The width of "Y" stands in for the text height and is used to offset the baseline so
            // the label sits near the vertical center.
            float textSize = tp.measureText("Y");
            // When on, the label is centered near a quarter of the width, in the half the knob
            // does not cover.
            double ratio_on = (width * 1.0) / 4;
            if (drawText == true) {
                canvas.drawText(textOn, (int) ratio_on + textSize / 2, (int) p2 + textSize / 2, tp);
            }

            Paint p_trackBtn = new Paint(Paint.ANTI_ALIAS_FLAG);
            p_trackBtn.setColor(blendColor(colorActive, colorInactive, Math.abs(dragOffset) / (width - height)));
            p_trackBtn.setStyle(Paint.Style.FILL);
            // The knob's center rests at width - p2, with its right edge at the track's end, and
            // moves left as dragOffset goes negative. With width 210 and height 90 that is 165,
            // and a drag of -120 brings it to 45, the off position.
            canvas.drawCircle((int) (width - p2 + dragOffset), (int) p2, (int) p2, p_trackBtn);

        } else {
            TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tp.setTextSize(20);

            //set text color
            int colorT = colorText;
            int colorTalpha = Color.argb(0, Color.red(colorText), Color.green(colorText), Color.blue(colorText));
            tp.setColor(blendColor(colorT, colorTalpha, (Math.abs(dragOffset)) / (width - height)));

            tp.setTextAlign(Paint.Align.CENTER);
            float textSize = tp.measureText("Y");
            // When off, the label sits near three quarters of the width, opposite the knob at the
            // left.
            double ratio_off = (width * 3.0) / 4;
            if (drawText == true) {
                canvas.drawText(textOff, (int) ratio_off - textSize / 2, (int) p2 + textSize / 2, tp);
            }

            Paint p_trackBtn = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The blend runs from the inactive to the active color, so the knob takes on the
            // active color as it reaches the right end.
            p_trackBtn.setColor(blendColor(colorInactive, colorActive, Math.abs(dragOffset) / (width - height)));
            p_trackBtn.setStyle(Paint.Style.FILL);
            // The knob's center rests at p2, with its left edge at the track's start, and moves
            // right by dragOffset.
            canvas.drawCircle((int) (p2 + dragOffset), (int) p2, (int) p2, p_trackBtn);
        }
    }
}
