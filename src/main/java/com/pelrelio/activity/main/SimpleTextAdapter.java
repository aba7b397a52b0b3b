/*
 * ListView adapter that shows a fixed "All Activities" row, then one row per string in the list.
 * Rows are recycled through a view holder kept in each view's tag, and only the last row hides its
 * separator.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple text list
 *
 */
public class SimpleTextAdapter extends BaseAdapter {

    List<String> items;
    Context context;

    public SimpleTextAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;

        // A null list becomes an empty one, so the adapter still shows the fixed first row.
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }

    }

    @Override
    public int getCount() {
        // One extra slot holds the fixed first row, so three strings give four rows.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleTextViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.lutec_item_simpletext, null);
            viewHolder = new SimpleTextViewHolder();
            viewHolder.bindViews(rowView);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (SimpleTextViewHolder) rowView.getTag();
        }

        // Position 0 is the fixed row, so list entries are read at position minus one; row 2 shows
        // items.get(1).
        if (position == 0) {
            viewHolder.text.setText(R.string.All_Activities);
        } else {
            String text = items.get(position - 1);
            viewHolder.text.setText(text);
        }
        // With an empty list, the last row is the fixed row itself, so it hides its separator.
        if (position == (getCount() - 1)) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    private class SimpleTextViewHolder {
        private TextView text;
        private View separator;

        private void bindViews(View parent) {
            text = (TextView) parent.findViewById(R.id.vText);
            separator = (View) parent.findViewById(R.id.vSep);
        }
    }
}
