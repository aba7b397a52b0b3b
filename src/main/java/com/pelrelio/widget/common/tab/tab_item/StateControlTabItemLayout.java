/*
 * A FrameLayout that holds an integer state and hands its UI work to a pluggable StateUpdater.
 * setState stores the value and then asks the updater to redraw for it, and refresh asks the
 * updater to reload. Subclasses read state and tabListener directly to report taps.
 */
package com.pelrelio.widget.common.tab.tab_item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StateControlTabItemLayout extends FrameLayout {

    /**
     * Stays -1 until the first setState; both subclasses shown set it to 0 during construction.
     */
    protected int state = -1;
    protected TabEventListener tabListener;
    private StateUpdater stateUpdater;


    public StateControlTabItemLayout(Context context) {
        super(context);
    }

    public StateControlTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateControlTabItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        this.state = state;
        // The value is stored even with no updater attached. Attaching an updater later does not
        // apply it; only the next setState does.
        if(stateUpdater!=null) stateUpdater.updateStateUi(this,state);
    }

    public int getState() {
        return state;
    }

    public void setFuncUpdateStateUI(StateUpdater stateUpdater) {
        this.stateUpdater = stateUpdater;
    }

    public void setOnTabEvent(TabEventListener tabListener) {
        this.tabListener = tabListener;
    }

    public void refresh() {
        // Calls onRefresh only; it does not reapply the current state.
        if(stateUpdater!=null) stateUpdater.onRefresh(this);
    }
}
