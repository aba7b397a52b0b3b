/*
 * Holds the empty-list row's message text (vEmptyMsg) and help link text (vHelp), looked up once
 * per holder.
 */
package com.pelrelio.activity.main.devicelist;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class EmptyViewHolder extends BaseViewHolder
{

    public EmptyViewHolder(View v)
    {
        super(v);
        emptyMsg = (TextView)v.findViewById(R.id.vEmptyMsg);
        linkText = (TextView)v.findViewById(R.id.vHelp);
    }

    public TextView emptyMsg;
    public TextView linkText;
}
