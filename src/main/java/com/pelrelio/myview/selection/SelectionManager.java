package com.pelrelio.myview.selection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a set of list items: the rows on screen fade out, then the listener gets the items to
 * take out of the data.
 */
public class SelectionManager {
    private static final long FADE_DURATION = 200L;
    private final ListSelectionHelper helper;
    private final SelectionListener listener;

    public SelectionManager(ListSelectionHelper helper, SelectionListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    public void removeItems(List<SelectionItem> items) {
        // Copied to an array so later changes to the caller's list do not change what the listener
        // gets.
        final SelectionItem[] removed = items.toArray(new SelectionItem[0]);
        final List<View> views = new ArrayList<>();
        for (SelectionItem item : removed) {
            View view = helper.getViewAt(item.position);
            // Duplicate positions give the same row. A second listener on that row would replace
            // the first, and the count would never reach zero.
            if (view != null && !views.contains(view)) {
                views.add(view);
            }
        }
        // An empty list or no rows on screen means there is nothing to fade, so the listener is
        // called at once.
        if (views.isEmpty()) {
            listener.onItemsRemoved(helper.getViewGroup(), removed);
            return;
        }
        // An array, so the anonymous listeners share one countdown and the listener runs only
        // after the last fade ends.
        final int[] remaining = {views.size()};
        for (final View view : views) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Detached so later animations of this reused row do not count down again.
                    view.animate().setListener(null);
                    if (--remaining[0] == 0) {
                        // The rows are reused by the list, so they are made visible again.
                        for (View v : views) {
                            v.setAlpha(1f);
                        }
                        listener.onItemsRemoved(helper.getViewGroup(), removed);
                    }
                }
            });
        }
    }

    /** An item to remove and its adapter position. */
    public static class SelectionItem {
        public final int position;
        public final Object item;

        public SelectionItem(int position, Object item) {
            this.position = position;
            this.item = item;
        }
    }
}
