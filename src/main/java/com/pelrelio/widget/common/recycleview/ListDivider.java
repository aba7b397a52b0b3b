/*
 * Draws the theme's listDivider drawable after each child of a RecyclerView: below it in vertical
 * mode or to its right in horizontal mode. getItemOffsets reserves the divider's intrinsic size
 * after every item, and the draw methods paint into that reserved strip. View tags group the
 * children: a divider is drawn after a child only when that child has no tag or its tag equals the
 * next child's tag. No divider is drawn after the last attached child.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDivider extends RecyclerView.ItemDecoration {
    /**
     * A single attribute is requested, so the drawable is read at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    private final Rect bounds = new Rect();

    public ListDivider(Context context, int orientation) {
        final TypedArray androidAttrs = context.obtainStyledAttributes(ATTRS);
        divider = androidAttrs.getDrawable(0);
        androidAttrs.recycle();
        setOrientation(orientation);
    }

    /**
     * Only the LinearLayoutManager HORIZONTAL and VERTICAL constants are accepted; any other value
     * throws.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding on, dividers span the padded width and are clipped to the padded
        // area. Otherwise they run the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // The loop runs to childCount - 2 because each divider depends on the next child. With 4
        // children, dividers are considered after indices 0, 1 and 2.
        for (int i = 0; i < childCount - 1; i++) {
            Object o1 = parent.getChildAt(i).getTag();
            Object o2 = parent.getChildAt(i + 1) != null ? parent.getChildAt(i + 1).getTag() : null;
            // Skip the divider between neighbours whose tags differ
            if (o1 == null || o1.equals(o2)) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding the translation keeps the divider attached to a child that is being
                // animated.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The divider fills the last intrinsic-height pixels of the decorated bounds,
                // which is the bottom offset that getItemOffsets reserved.
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        // Same clipping rule as the vertical case, applied to height instead of width.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            Object o1 = parent.getChildAt(i).getTag();
            Object o2 = parent.getChildAt(i + 1) != null ? parent.getChildAt(i + 1).getTag() : null;
            // Skip the divider between neighbours whose tags differ
            if (o1 == null || o1.equals(o2)) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                // The divider fills the rightmost intrinsic-width pixels of the decorated bounds,
                // shifted by the child's horizontal translation.
                final int right = bounds.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
