package com.pelrelio.widget.HighLight;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Finds where a view lies inside one of its ancestors.
 */
public class ViewLocator {
    private final Activity activity;

    public ViewLocator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The child's bounds in the parent's coordinates, measured from their positions on screen.
     */
    public Rect getLocationInParent(View parent, View child) {
        int[] parentPos = new int[2];
        int[] childPos = new int[2];
        parent.getLocationOnScreen(parentPos);
        child.getLocationOnScreen(childPos);
        // Subtracting screen positions works however deeply the child is nested and includes
        // scrolling in between.
        int left = childPos[0] - parentPos[0];
        int top = childPos[1] - parentPos[1];
        // The size is the measured size, which matches the laid-out size after a normal layout
        // pass.
        return new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
