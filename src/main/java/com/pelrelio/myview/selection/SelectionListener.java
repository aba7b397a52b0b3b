package com.pelrelio.myview.selection;

import android.view.ViewGroup;

/**
 * Told by SelectionManager once the rows of the removed items have faded out; it removes the
 * items from the data and refreshes the list.
 */
public interface SelectionListener {
    /**
     * Called once for each removeItems call, with every item, including those whose rows were off
     * screen.
     */
    void onItemsRemoved(ViewGroup viewGroup, SelectionManager.SelectionItem[] selectionItems);
}
