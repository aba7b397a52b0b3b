/*
 * Sets up a RecyclerView as a vertical list in one call: it installs a layout manager that
 * survives index errors during layout, attaches the given adapter and then adds a default item
 * animator.
 */
package com.pelrelio.widget.quick_recycle_adapter;

import android.content.Context;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class QuickRecycleBinder {

        public static void setup(Context context, RecyclerView recyclerView, BaseQuickAdapter adapter) {

            SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(context);
            layoutManager.setOrientation(SafeLinearLayoutManager.VERTICAL);
            layoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(layoutManager);

            // bindToRecyclerView also sets this adapter on the view, so no separate setAdapter
            // call is made here.
            adapter.bindToRecyclerView(recyclerView);

            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
        }

}
