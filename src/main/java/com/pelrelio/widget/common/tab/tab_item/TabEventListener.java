/*
 * Receives taps from tab items, which pass their current state as the argument.
 */
package com.pelrelio.widget.common.tab.tab_item;

public interface TabEventListener {
    void onTabClick(int tabIndex);
}
