/*
 * Shrinks a TextView's font after every draw until the text's measured width fits the view width
 * minus horizontal padding. It steps down 3 px at a time and stops once the size falls below 20
 * px. The new size is written back through setTextSize, so later draws start from the smaller size
 * and the text never grows back.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordaren.utils.Logger2;

public class AutoFitTextView extends TextView{
    private Paint paint = new Paint();

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float textSize;
    /**
     * textViewWidth only gates the early return; the width the text must fit is recomputed from
     * getWidth() and the padding.
     */
    private void refitText(String text, int textViewWidth) {
        if (text == null || textViewWidth <= 0) return;

        paint.set(getPaint());
        int availableWidth = getWidth() - this.getPaddingLeft()
                - this.getPaddingRight();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();

        textSize = getTextSize();
        Logger2.debug("refitText","textWidth:"+textWidth+", availableTextViewWidth:"+availableWidth+", mTextSize:"+textSize);
        // Example: text 130 px wide in 100 px of space at size 24 goes to 21, then 18; at 18 the
        // loop breaks, so the text can still overflow.
        while (textWidth > availableWidth){
            if(textSize >= 20){
                textSize -= 3;
            }else{
                break;
            }
            paint.setTextSize(textSize);
            textWidth = (int) paint.measureText(text);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText(getText().toString(), getWidth());
    }
}
