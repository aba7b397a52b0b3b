/*
 * Looks up every view a device row can show, once per inflated row, so binding code reads fields
 * instead of searching the view tree again. The fields cover the row's play area and thumbnail,
 * name and online status, and the action buttons. They also cover the cloud and value-added
 * buttons with their badges and prompts, and the LED control bar with its switch and four mode
 * buttons.
 */
package com.pelrelio.activity.main.devicelist;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class DeviceViewHolder extends BaseViewHolder
{

    public DeviceViewHolder(View v)
    {
        super(v);
        contentView = (RelativeLayout)v.findViewById(R.id.vPlay);
        // Any of these stays null if the inflated layout lacks the id, and binding code must then
        // skip it. The camera row (layout_item_device_with_led) and the base station row
        // (layout_item_device_base_station) share this holder, each with its own views.
        backgroundImage = (ImageView)v.findViewById(R.id.iv_shake_guide_thumbnail);
        thumbLayout = (RelativeLayout)v.findViewById(R.id.thumb_rly);
        thumbContainer = (FrameLayout)v.findViewById(R.id.dev_thumbnail_fram);
        displayDetail = (LinearLayout)v.findViewById(R.id.dev_display_detail);
        nameText = (TextView)v.findViewById(R.id.dev_name);
        statusText = (TextView)v.findViewById(R.id.dev_online_text);
        statusIcon = (ImageView)v.findViewById(R.id.dev_online_img);
        displayInfo = (RelativeLayout)v.findViewById(R.id.dev_display_info);
        serverTip = (ImageView)v.findViewById(R.id.iv_another_server);
        // The field names do not follow the ids: deviceButton holds vDelete and baseStationButton
        // holds vAdd.
        deviceButton = (ImageView)v.findViewById(R.id.vDelete);
        baseStationButton = (ImageView)v.findViewById(R.id.vAdd);
        settingButton=(ImageView)v.findViewById(R.id.vSetting);
        expandIcon=(ImageView)v.findViewById(R.id.vArrow);
        shareFromText = (TextView)v.findViewById(R.id.dev_from_user);
        // simButton holds v4G, panoramaButton holds dev_shakemashine and optionButton holds
        // dev_share.
        simButton = (ImageView)v.findViewById(R.id.v4G);
        panoramaButton = (ImageView)v.findViewById(R.id.dev_shakemashine);
        alarmSwitch = (ImageView)v.findViewById(R.id.dev_alarm_switch);
        optionButton = (ImageView)v.findViewById(R.id.dev_share);
        cloudButton = (FrameLayout)v.findViewById(R.id.rl_dev_cloud);
        cloudBadge = (ImageView)v.findViewById(R.id.img_cloud_point);
        cloudMsgText = (TextView)v.findViewById(R.id.vCloudPrompt);
        // updateButton, updateBadge and updateMsgText hold the value-added frame, its point image
        // and its prompt text.
        updateButton = (FrameLayout)v.findViewById(R.id.fl_dev_valueadd);
        updateBadge = (ImageView)v.findViewById(R.id.img_valueadd_point);
        updateMsgText = (TextView)v.findViewById(R.id.vValueaddPrompt);
        lampBar = (FrameLayout)v.findViewById(R.id.fl_dev_display_ctrl2);
        lampPanel = (RelativeLayout)v.findViewById(R.id.dev_display_ctrl2);
        lampSwitch = (ImageView)v.findViewById(R.id.img_led_ctrl_setting);
        // lampMode0Button through lampMode3Button hold the induction, timer, open and close
        // images, in that order.
        lampMode0Button = (ImageView)v.findViewById(R.id.img_led_ctrl_induction);
        lampMode1Button = (ImageView)v.findViewById(R.id.img_led_ctrl_timer);
        lampMode2Button = (ImageView)v.findViewById(R.id.img_led_ctrl_open);
        lampMode3Button = (ImageView)v.findViewById(R.id.img_led_ctrl_close);
    }

    /**
     * These public fields are assigned only in the constructor and never reassigned here.
     */
    public RelativeLayout contentView;
    public ImageView backgroundImage;
    public RelativeLayout thumbLayout;
    public FrameLayout thumbContainer;
    public LinearLayout displayDetail;
    public TextView nameText;
    public TextView statusText;
    public ImageView statusIcon;
    public RelativeLayout displayInfo;
    public ImageView serverTip;
    public ImageView deviceButton;
    public ImageView settingButton;
    public ImageView expandIcon;

    public ImageView baseStationButton;

    public TextView shareFromText;
    public ImageView simButton;
    public ImageView panoramaButton;
    public ImageView alarmSwitch;
    public ImageView optionButton;
    public FrameLayout cloudButton;
    public ImageView cloudBadge;
    public TextView cloudMsgText;
    public FrameLayout updateButton;
    public ImageView updateBadge;
    public TextView updateMsgText;
    public FrameLayout lampBar;
    public RelativeLayout lampPanel;
    public ImageView lampSwitch;
    public ImageView lampMode0Button;
    public ImageView lampMode1Button;
    public ImageView lampMode2Button;
    public ImageView lampMode3Button;
}
