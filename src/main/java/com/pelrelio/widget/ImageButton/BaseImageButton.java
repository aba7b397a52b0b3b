/*
 * ImageButton subclass; the one-argument constructor passes null attributes to the two-argument
 * one, and each constructor calls the matching platform constructor.
 */
package com.pelrelio.widget.ImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class BaseImageButton extends ImageButton {

    public BaseImageButton(Context context) {
        this(context, null);
    }

    public BaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
