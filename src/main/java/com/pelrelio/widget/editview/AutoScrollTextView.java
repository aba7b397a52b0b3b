/*
 * Draws the view's text by hand as a marquee that moves left two pixels per frame while scrolling
 * is on, and a click toggles that state. measureAndPosition must be called first, because it
 * caches the paint, text, widths and the start and end positions that onDraw reads and updates.
 * While scrolling, onDraw keeps invalidating itself until stopScroll is called. The scroll offset
 * and the on/off flag survive instance-state saving through SavedState.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoScrollTextView extends AppCompatTextView implements
        android.view.View.OnClickListener {
    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private float textWidth = 0f;
    private float viewWidth = 0f;
    private float scrollX = 0f;
    private float baselineY = 0f;
    private float startX = 0f;
    private float endX = 0f;
    /**
     * onDraw and onClick read this public flag, but setting it directly does not invalidate the
     * view, unlike startScroll and stopScroll.
     */
    public boolean scrolling = false;

    private Paint paint = null;
    private String text = "";

    public AutoScrollTextView(Context context) {
        super(context);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    public void measureAndPosition(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());

        text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth();

        // Fall back to the display width when the view has not been laid out yet
        if (viewWidth == 0f && windowManager != null) {
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        // The text is drawn at startX minus scrollX, so scrollX starts at textWidth and a pass
        // ends once scrollX exceeds endX. When the text is at least as wide as the view, as with
        // textWidth 300 and viewWidth 100, startX 300 and endX 600 place the text at x 0 and move
        // it until x reaches -300, just past the left edge.
        scrollX = textWidth;
        if (viewWidth <= textWidth) {
            startX = scrollX;
            endX = scrollX * 2.0f;
        } else {
            // Narrower text starts centred: viewWidth 400 and textWidth 100 give startX 250, so x
            // = 250 - 100 = 150, and endX 350 ends the pass at x = -100.
            startX = viewWidth / 2.0f + textWidth / 2.0f;
            endX = viewWidth / 2.0f - textWidth / 2.0f + textWidth * 2.0f;
        }
        // The baseline is placed one text size below the top padding.
        baselineY = getTextSize() + getPaddingTop();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.scrollX = scrollX;
        ss.scrolling = scrolling;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        scrollX = ss.scrollX;
        scrolling = ss.scrolling;
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int count) {
                return new SavedState[count];
            }
        };
        public boolean scrolling = false;
        public float scrollX = 0f;

        /**
         * Fields are read in the same order writeToParcel writes them: a one-element boolean
         * array, then the float.
         */
        private SavedState(final Parcel in) {
            super(in);
            final boolean[] booleans = new boolean[]{false};
            in.readBooleanArray(booleans);
            scrolling = booleans[0];
            scrollX = in.readFloat();
        }

        SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{scrolling});
            out.writeFloat(scrollX);
        }
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawText(text, startX - scrollX, baselineY, paint);
        if (!scrolling) {
            return;
        }
        scrollX += 2.0f;
        if (scrollX > endX) {
            // Every later pass starts at the right edge, because scrollX is reset to textWidth and
            // startX of viewWidth + textWidth puts the text at x = viewWidth. endX again lets it
            // run textWidth past the left edge.
            startX = viewWidth + textWidth;
            endX = viewWidth + 2.0f * textWidth;
            scrollX = textWidth;
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (scrolling) {
            stopScroll();
        } else {
            startScroll();
        }
    }
}
