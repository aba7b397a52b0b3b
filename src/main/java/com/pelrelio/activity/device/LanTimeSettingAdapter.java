/*
 * Builds list rows, one per label in items, each with a check icon shown only where checkedStates
 * holds true at the same index. Rows are recycled through an ItemHolder stored as the view's tag.
 * The caller supplies both collections, and checkedStates needs at least as many entries as items.
 */
package com.pelrelio.activity.device;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;

public class LanTimeSettingAdapter extends BaseAdapter {

    private String[] items;
    private Activity activity;
    private ItemHolder viewHolder;
    /**
     * Parallel to items by index; an entry is read for every row drawn.
     */
    private ArrayList<Boolean> checkedStates;

    public LanTimeSettingAdapter( String[] homeItems2 , ArrayList<Boolean> checkedStates2,Activity activity2 ){
        this.items = homeItems2;
        this.activity = activity2;
        this.checkedStates = checkedStates2;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh rows are inflated and tagged; recycled rows get their holder back from the
        // tag.
        if( convertView == null ){
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_device_lan_time_setting, null);
            viewHolder = new ItemHolder();
            viewHolder.label = (TextView)convertView.findViewById(R.id.tv_item);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ItemHolder)convertView.getTag();
        }

        if( items == null ){
            return convertView;
        }

        viewHolder.label.setText(items[position]);
        // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or not
        // a row is checked.
        if(checkedStates.get(position ) == true){
            viewHolder.icon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ItemHolder {
        private TextView label;
        private ImageView icon;
    }
}
