/*
 * A FrameLayout with no behaviour of its own; its three constructors only forward to
 * FrameLayout's.
 */
package com.pelrelio.widget.common.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixTabLayout extends FrameLayout {
    public FixTabLayout(Context context) {
        super(context);
    }

    public FixTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
