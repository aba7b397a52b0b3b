/*
 * ScrollView that caps its height at half the display height. It replaces the parent's height spec
 * with an AT_MOST spec before the normal measure, so the parent's own height constraint is
 * discarded.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

/**
 * 最大高度设为屏幕高度的一半
 */

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            WindowManager windowManager = ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE));
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // On a display 1920px tall, the spec becomes AT_MOST 960: shorter content keeps its
            // own height, and taller content scrolls.
            int measureHeight = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.AT_MOST);   //控制ScrollView的最大高度
            heightMeasureSpec = measureHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
