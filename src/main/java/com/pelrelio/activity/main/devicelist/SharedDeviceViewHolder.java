/*
 * Looks up, once per inflated row, the views of a device row layout with fewer controls than
 * DeviceViewHolder. These are a root and play area, an icon, the name and source-user texts, the
 * online status text and icon, a server tip, a control strip and the vDelete button.
 */
package com.pelrelio.activity.main.devicelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class SharedDeviceViewHolder extends BaseViewHolder
{

    public SharedDeviceViewHolder(View view)
    {
        super(view);
        displayRoot = (LinearLayout)view.findViewById(R.id.dev_display_root);
        // The play area here uses the id dev_play, while DeviceViewHolder uses vPlay, so each
        // holder fits its own layout.
        contentView = (RelativeLayout)view.findViewById(R.id.dev_play);
        iconImage = (ImageView)view.findViewById(R.id.vImg);
        displayDetail = (LinearLayout)view.findViewById(R.id.dev_display_detail);
        nameText = (TextView)view.findViewById(R.id.dev_name);
        shareFromText = (TextView)view.findViewById(R.id.dev_from_user);
        statusText = (TextView)view.findViewById(R.id.dev_online_text);
        statusIcon = (ImageView)view.findViewById(R.id.dev_online_img);
        displayInfo = (RelativeLayout)view.findViewById(R.id.dev_display_info);
        serverTip = (ImageView)view.findViewById(R.id.iv_another_server);
        ctrlLayout = (LinearLayout)view.findViewById(R.id.dev_display_ctrl);
        deviceButton = (ImageView)view.findViewById(R.id.vDelete);
    }

    public LinearLayout displayRoot;
    public RelativeLayout contentView;
    public ImageView iconImage;
    public LinearLayout displayDetail;
    public TextView nameText;
    public TextView shareFromText;
    public TextView statusText;
    public ImageView statusIcon;
    public RelativeLayout displayInfo;
    public ImageView serverTip;
    public LinearLayout ctrlLayout;
    public ImageView deviceButton;
}
