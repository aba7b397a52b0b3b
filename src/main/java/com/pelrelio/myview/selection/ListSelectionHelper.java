package com.pelrelio.myview.selection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Gives SelectionManager the rows of a ListView by adapter position.
 */
public class ListSelectionHelper {
    private final ListView listView;

    public ListSelectionHelper(ListView listView) {
        this.listView = listView;
    }

    public ViewGroup getViewGroup() {
        return listView;
    }

    /** The row shown for the position, or null when it is off screen. */
    public View getViewAt(int position) {
        // The list's children are only the visible rows, with child 0 at the first visible
        // position. Position 12 with first visible 10 is child 2.
        int index = position - listView.getFirstVisiblePosition();
        if (index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index);
    }
}
