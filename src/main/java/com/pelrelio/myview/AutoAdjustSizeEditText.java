/*
 * EditText subclass that can be inflated from XML and holds text-size bounds of 8 and 16 as
 * private fields.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoAdjustSizeEditText extends EditText{
    public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float minTextSize = 8f;
    private float maxTextSize = 16f;

}
