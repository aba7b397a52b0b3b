package com.pelrelio.activity.main.devicelist;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

/**
 * Holder for an owned-device row. All views are looked up once here, so binding does not call
 * findViewById again.
 */
public class DeviceViewHolder extends BaseViewHolder
{

    public DeviceViewHolder(View v)
    {
        super(v);
        playLayout = (RelativeLayout)v.findViewById(R.id.vPlay);
        // Any of these stays null if the inflated layout lacks the id, and binding code must then
        // skip it.
        shakeGuideThumb = (ImageView)v.findViewById(R.id.iv_shake_guide_thumbnail);
        thumbLayout = (RelativeLayout)v.findViewById(R.id.thumb_rly);
        thumbFrame = (FrameLayout)v.findViewById(R.id.dev_thumbnail_fram);
        displayDetail = (LinearLayout)v.findViewById(R.id.dev_display_detail);
        deviceName = (TextView)v.findViewById(R.id.dev_name);
        onlineText = (TextView)v.findViewById(R.id.dev_online_text);
        onlineImg = (ImageView)v.findViewById(R.id.dev_online_img);
        displayInfo = (RelativeLayout)v.findViewById(R.id.dev_display_info);
        anotherServerImg = (ImageView)v.findViewById(R.id.iv_another_server);
        deleteImg = (ImageView)v.findViewById(R.id.vDelete);
        addImg = (ImageView)v.findViewById(R.id.vAdd);
        settingImg=(ImageView)v.findViewById(R.id.vSetting);
        arrowImg=(ImageView)v.findViewById(R.id.vArrow);
    }

    public RelativeLayout playLayout;
    public ImageView shakeGuideThumb;
    public RelativeLayout thumbLayout;
    public FrameLayout thumbFrame;
    public LinearLayout displayDetail;
    public TextView deviceName;
    public TextView onlineText;
    public ImageView onlineImg;
    public RelativeLayout displayInfo;
    public ImageView anotherServerImg;
    public ImageView deleteImg;
    public ImageView settingImg;
    public ImageView arrowImg;

    public ImageView addImg;
}
