/*
 * ListView that keeps its first visible item position in a public field. The field is updated when
 * scrolling settles to idle and again when the screen state changes.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyListView extends ListView{

    public int firstVisiblePosition;
    public MyListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MyListView(Context context){
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new scroll listener is installed on each measure pass, replacing any listener set
        // earlier, including one set by callers.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE)
                    firstVisiblePosition = getFirstVisiblePosition();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onScreenStateChanged(int screenState){
        super.onScreenStateChanged(screenState);
        // Refreshes the saved position whenever the screen turns on or off.
        firstVisiblePosition = getFirstVisiblePosition();
    }
}
