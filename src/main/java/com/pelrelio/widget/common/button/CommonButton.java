/*
 * A text view used as a button. Each of its three constructors forwards its arguments to
 * AppCompatTextView and then calls setup, whose body is empty.
 */
package com.pelrelio.widget.common.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CommonButton extends AppCompatTextView {
    public CommonButton(Context context) {
        super(context);
        setup(context);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
    }
}
