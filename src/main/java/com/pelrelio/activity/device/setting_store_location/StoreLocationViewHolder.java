/*
 * Holds the views of one storage location row, looked up once at construction: the clickable row
 * layout, the label text, and the check icon that the activity's delegate shows only for the
 * selected mode.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class StoreLocationViewHolder extends BaseViewHolder {

    public LinearLayout itemLayout;
    public TextView labelText;
    public ImageView checkIcon;

    public StoreLocationViewHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.vAll);
        labelText = view.findViewById(R.id.vText);
        checkIcon = view.findViewById(R.id.vImg);
    }
}
