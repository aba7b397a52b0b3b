/*
 * Callbacks a tab item uses to render a given state and to reload its content.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.view.View;
import android.view.ViewGroup;

public interface StateUpdater {
    void updateStateUi(View container, int curState);
    void onRefresh(ViewGroup container);
}
