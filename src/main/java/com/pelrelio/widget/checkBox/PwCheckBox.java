/*
 * Builds a horizontal check box row from a CheckView and a TextView label, both created in the
 * constructor from the same layout attributes. Clicks, setChecked and updateChecked all go through
 * updateChecked, which sets the CheckView state and then reports it to the single registered
 * listener. animateChecked goes straight to the CheckView and does not notify the listener.
 */
package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;

public class PwCheckBox extends LinearLayout {

    protected final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * Ten density-independent pixels converted to pixels. It is the default label margin and,
     * doubled, the default box width and height.
     */
    public int defaultPadding;

    private CheckView checkView;

    private TextView label;

    private OnCheckedChangeListener checkedChangeListener;

    public PwCheckBox(Context context) {
        this(context, null);
    }

    public PwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(16);
        setBackgroundResource(R.drawable.checkbtn);
        // Must be set before initAttributes runs, because that method uses it as the fallback for
        // the margin and box size.
        defaultPadding = dipToPx(context, 10.0f);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Clickable unless the layout says otherwise
        boolean clickable = attrs == null || attrs.getAttributeBooleanValue(androidNamespace, "clickable", true);
        // Passes the current padding back through the overridden setPadding, so any side still at
        // zero becomes 10dp.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setClickable(clickable);

        // Styled attributes are read by index position. Once recycle is called the TypedArray must
        // not be read again, so every value is copied out first.
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.PwCheckBox);
        String text = typeArray.getString(9);
        int textColor = typeArray.getColor(10, Color.BLACK);
        float textSize = typeArray.getDimension(11, this.dipToPx(context, 15.0f));
        int margin = typeArray.getDimensionPixelOffset(7, defaultPadding);

        // Width and height each default to 2 * defaultPadding, for example 40px at density 2.0.
        int boxSize = typeArray.getDimensionPixelOffset(1, 2 * defaultPadding);
        int boxHeight = typeArray.getDimensionPixelOffset(0, 2 * defaultPadding);

        typeArray.recycle();
        LayoutParams checkViewParams = new LayoutParams(boxSize, boxHeight);
        checkView = new CheckView(context, attrs);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label = new TextView(context);
        labelParams.leftMargin = margin;
        label.setLayoutParams(labelParams);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        addView(checkView, checkViewParams);
        addView(label, labelParams);
        // A non-clickable box gets no click listener, so taps never toggle it, but setChecked can
        // still change it.
        if (!isClickable()) {
            return;
        }

        setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
                // A tap flips the current state with animation and then notifies the listener.
                PwCheckBox.this.updateChecked(!PwCheckBox.this.checkView.isChecked(), true);
            }
        });
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Any side passed as zero is replaced by 10dp, so zero padding cannot be set through this
        // method.
        int noPadding = dipToPx(getContext(), 10.0f);
        left = left == 0 ? noPadding : left;
        top = top == 0 ? noPadding : top;
        right = right == 0 ? noPadding : right;
        bottom = bottom == 0 ? noPadding : bottom;
        super.setPadding(left, top, right, bottom);
    }

    public int dipToPx(Context c, float dipValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15dp at density 1.5 gives 22.5 + 0.5 = 23px.
        return (int) (dipValue * scale + 0.5f);
    }

    public void animateChecked(boolean animate) {
        this.checkView.toggle(animate);
    }

    public boolean isChecked() {
        return this.checkView.isChecked();
    }

    public void setChecked(boolean checked) {
        this.updateChecked(checked, false);
    }

    /**
     * The listener fires on every call, even when the state is unchanged. It receives the state
     * read back from the CheckView, not the requested value.
     */
    public void updateChecked(boolean checked, boolean animate) {
        this.checkView.setChecked(checked, animate);
        OnCheckedChangeListener listener = this.checkedChangeListener;
        if (listener != null) {
            listener.onCheckedChanged(this, this.checkView.isChecked());
        }
    }

    public void setCheckedColor(int color) {
        this.checkView.setCheckedColor(color);
    }

    public void setShape(int shape) {
        this.checkView.setShape(shape);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Only one listener is held; registering a new one replaces the old one.
     */
    public static abstract interface OnCheckedChangeListener {
        public abstract void onCheckedChanged(PwCheckBox checkBox, boolean isChecked);
    }
}
