/*
 * Draws a copy of the current section's header row over the top of a ListView while its rows
 * scroll. The scroll listener that the constructors install forwards each callback to the listener
 * the app sets. It then recomputes which section header to pin and how far the next header has
 * pushed it up. The header view comes from the adapter, is measured by hand and cached with its
 * position, and is dropped when the data or size change; dispatchDraw paints it after the list's
 * children so it sits on top.
 */
package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section at the top drawn over the list while its
 * rows scroll by; the next header pushes it up. The adapter says which view types are headers.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Header view drawn on top, built by the adapter apart from the list's children; null means
     * nothing is pinned.
     */
    private View pinnedView;
    /**
     * Adapter position pinnedView was built for, or -1.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the next header has pushed the pinned one up.
     */
    private int pinnedOffset = 0;
    /**
     * Listener set by the app; it gets every callback because the list's own slot holds
     * scrollListener.
     */
    private OnScrollListener delegateScrollListener;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Leaves the internal listener installed and only records the app's one.
        delegateScrollListener = l;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // The header is rebuilt from the new data at the next scroll callback.
        pinnedView = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width may have changed, so the cached header must be measured again.
        pinnedView = null;
    }

    private boolean isPinnedType(ListAdapter adapter, int position) {
        // Adapters without the interface never pin anything.
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // The header of the section the first visible row belongs to; none while that header is
        // itself at the very top.
        int section = -1;
        // Walks back from the first visible row to the nearest header; if there is none above it,
        // nothing is pinned.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinnedType(adapter, i)) {
                section = i;
                break;
            }
        }
        View first = getChildAt(0);
        // Once that header's top moves above the top padding, even by a pixel, the drawn copy
        // takes over.
        if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // A null convertView gives a fresh view that is not a child of the list; it is
            // measured to the list's inner width and its own height, then laid out at the origin.
            pinnedView = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next header pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        // Example: with pinned height 50, top padding 0 and the next header's top at 30, the
        // offset is 30 − 50 = −20, so the copy ends exactly where that header starts.
        for (int i = 1; i < visibleItemCount && firstVisibleItem + i < adapter.getCount(); i++) {
            if (isPinnedType(adapter, firstVisibleItem + i)) {
                // Child i is the row at firstVisibleItem + i, since child 0 is the first visible
                // row.
                View next = getChildAt(i);
                if (next != null) {
                    int bottom = getPaddingTop() + pinnedView.getHeight();
                    if (next.getTop() < bottom) {
                        pinnedOffset = next.getTop() - bottom;
                    }
                }
                // Only the first following header matters.
                break;
            }
        }
        // Redraws so dispatchDraw shows the new header or offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so the pinned header covers them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // Clips to the header's own bounds so nothing it draws spills onto the rows.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
