package com.pelrelio.widget.quick_recycle_adapter;

import android.view.ViewGroup;

import java.util.List;

/**
 * Subclasses must implement both abstract hooks below. Only the data list is passed to the base
 * class.
 */
public abstract class QuickRecycleAdapter<T extends com.chad.library.adapter.base.b.c_2, K extends com.chad.library.adapter.base.b_2> extends com.chad.library.adapter.base.a_2<T, K> {

    public QuickRecycleAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected abstract K c(ViewGroup parent, int viewType);

    @Override
    protected abstract void a(K helper, T item);
}
