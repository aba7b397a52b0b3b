/*
 * BaseQuickAdapter calls convert once per item bind and onCreateDefViewHolder for each new holder,
 * and both are routed to the delegate given at construction.
 */
package com.pw.brvah.adapter.delegate;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** Adapter that hands binding and view holder creation to a delegate. */
public class DelegatingAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
	private AdapterDelegate<T, K> delegate;

	public DelegatingAdapter(List<T> data, AdapterDelegate<T,K> delegate) {
		super(data);
		this.delegate = delegate;
	}

	@Override
	protected void convert(K helper, T item) {
		if(delegate != null) {
			delegate.bindViewHolder(helper, item);
		}
	}

	@Override
	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		// With a null delegate, convert binds nothing and holder creation falls back to the
		// library's default.
		if(delegate != null) {
			return delegate.createViewHolder(parent, viewType);
		}
		return super.onCreateDefViewHolder(parent, viewType);
	}

}
