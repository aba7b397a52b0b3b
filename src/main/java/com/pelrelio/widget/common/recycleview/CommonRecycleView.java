/*
 * A RecyclerView that shows an optional empty view in its own place while its adapter has no
 * items. It registers a single observer on whichever adapter is set. That observer, setAdapter and
 * setEmptyView all call updateEmptyState, which switches visibility between this list and the
 * empty view.
 */
package com.pelrelio.widget.common.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CommonRecycleView extends RecyclerView {

    public CommonRecycleView(Context context) {
        super(context);
    }

    public CommonRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View emptyView;
    /**
     * Only whole-data changes, inserts and removes are handled, because those are the events here
     * that can change the item count.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Does nothing until both an empty view and an adapter are present.
     */
    private void updateEmptyState() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean emptyViewVisibility = getAdapter().getItemCount() == 0;

        emptyView.setVisibility(emptyViewVisibility ? View.VISIBLE : View.GONE);
        // The list hides itself while empty, so the empty view takes its place.
        setVisibility(emptyViewVisibility ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        // Detaches from the previous adapter first, so that adapter's later changes no longer
        // toggle visibility here.
        if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        // Applies the state right away for the new adapter, which may already hold items or be
        // empty.
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
