/*
 * Shows the options of a CheckGroup2 as a GridView with one column per option, so they sit in a
 * single row, and turns taps into changes of the options' checked flags. The inner adapter reads
 * every row straight from the wrapper's item list. The click handler changes those same CheckItem
 * objects in place, refreshes the adapter and only then calls the change listener. Until
 * setOptionWrapper is called, the grid is empty and taps are ignored.
 */
package com.pelrelio.widget.checkBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.pelrelio.R;
import com.pelrelio.widget.checkBox.option.CheckGroup2;
import com.pelrelio.widget.checkBox.option.CheckItem;

import java.util.List;

/**
 * One row of ticked options shown from a CheckGroup2. A tap updates the wrapper's selection (in
 * single-choice mode only the tapped option stays checked) and then tells the listener which
 * option was picked. Set the wrapper again after changing it to redraw the row.
 */
public class CheckGroup extends GridView {

    /**
     * Called after the tapped option's checked state has been updated and the rows refreshed, so
     * the listener can read the new selection from the wrapper.
     */
    public interface OnChangeListener {
        void onChanged(AdapterView<?> parent, View view, int position);
    }

    private CheckGroup2 optionWrapper;
    private OnChangeListener changeListener;
    private final OptionAdapter adapter = new OptionAdapter();

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (optionWrapper == null) {
                    return;
                }
                List<CheckItem> items = optionWrapper.getItems();
                CheckItem item = items.get(position);
                // Single choice rewrites every item, so tapping position 1 of three gives false,
                // true, false, and tapping the already checked item keeps it checked.
                if (optionWrapper.isSingleChoice()) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(i == position);
                    }
                } else if (!item.isChecked() || optionWrapper.isAllowDeselect()) {
                    item.toggle();
                }
                adapter.notifyDataSetChanged();
                if (changeListener != null) {
                    changeListener.onChanged(parent, view, position);
                }
            }
        });
    }

    public void setOptionWrapper(CheckGroup2 optionWrapper) {
        this.optionWrapper = optionWrapper;
        // One column per option gives a single row, e.g. four options make four columns; the floor
        // of 1 keeps the column count valid for an empty list.
        setNumColumns(Math.max(1, optionWrapper.getItems().size()));
        adapter.notifyDataSetChanged();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
     * MeasureSpec, and AT_MOST lets the grid take the height of all its rows instead of scrolling
     * inside itself.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full height, so the row shows inside a scrolling page.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return optionWrapper == null ? 0 : optionWrapper.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return optionWrapper.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) convertView;
            if (view == null) {
                view = new CheckedTextView(parent.getContext());
                view.setGravity(Gravity.CENTER_VERTICAL);
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setTextColor(getResources().getColor(R.color.color_primary_black));
            }
            // The check mark is looked up on every bind because the wrapper, and with it the
            // choice mode, can change: the radio mark for single choice, the check box mark
            // otherwise.
            TypedArray ta = getContext().obtainStyledAttributes(new int[]{optionWrapper.isSingleChoice()
                    ? android.R.attr.listChoiceIndicatorSingle : android.R.attr.listChoiceIndicatorMultiple});
            Drawable mark = ta.getDrawable(0);
            ta.recycle();
            view.setCheckMarkDrawable(mark);
            CheckItem item = optionWrapper.getItem(position);
            view.setText(item.getText());
            // Checked state comes from the item on every bind, so a recycled view never keeps
            // another row's mark.
            view.setChecked(item.isChecked());
            return view;
        }
    }
}
