/*
 * Adapter base for multi-type list items: it passes the item list straight to BaseQuickAdapter and
 * leaves each subclass to build its own view holder per view type and to bind each item to it.
 */
package com.pelrelio.widget.quick_recycle_adapter;

import android.view.ViewGroup;

import java.util.List;

public abstract class QuickRecycleAdapter<T extends com.chad.library.adapter.base.entity.MultiItemEntity, K extends com.chad.library.adapter.base.BaseViewHolder> extends com.chad.library.adapter.base.BaseQuickAdapter<T, K> {

    public QuickRecycleAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected abstract K onCreateDefViewHolder(ViewGroup parent, int viewType);

    @Override
    protected abstract void convert(K helper, T item);
}
