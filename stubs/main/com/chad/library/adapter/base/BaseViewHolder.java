// Stand-in for com.chad.library.adapter.base.BaseViewHolder of the BRVAH 2.x list-adapter library
// (not served by any registry): the row holder of BaseQuickAdapter.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
