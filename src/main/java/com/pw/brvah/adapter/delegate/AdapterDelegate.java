/*
 * Strategy that creates view holders of type K and binds items of type T.
 */
package com.pw.brvah.adapter.delegate;

import android.view.ViewGroup;

public interface AdapterDelegate<T, K> {
	void bindViewHolder(K holder, T item);
	K createViewHolder(ViewGroup parent, int viewType);
}
