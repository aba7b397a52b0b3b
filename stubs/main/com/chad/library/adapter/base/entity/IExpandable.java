// Stand-in for com.chad.library.adapter.base.entity.IExpandable of the BRVAH 2.x list-adapter
// library (not served by any registry): an item whose sub items the adapter shows or hides.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Nesting level: 0 for a top item; items of a lower level are the parents of higher ones. */
    int getLevel();
}
