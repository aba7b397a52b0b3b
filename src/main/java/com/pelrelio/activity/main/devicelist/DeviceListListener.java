package com.pelrelio.activity.main.devicelist;

import android.view.View;

import com.pelrelio.model.DeviceItem;

/**
 * Callbacks from the device list UI to its host. Most callbacks carry the DeviceItem the user
 * acted on.
 */
public interface DeviceListListener
{

    void onViewClick(View view);

    /**
     * The argument is the new page index.
     */
    void onPageChanged(int i);

    void onDeviceDeleteClick(DeviceItem deviceItem);

    void onDeviceDetailClick(DeviceItem deviceItem);

    void onDeviceThumbClick(DeviceItem deviceItem);

    /**
     * The argument is the position of the clicked item.
     */
    void onItemClick(int i);

    /**
     * The arguments are the position and the new text of that item.
     */
    void onItemTextChanged(int i, String s);

    void onDataChanged();

    void onDeviceArrowClick(DeviceItem deviceItem);

    void onDeviceShareClick(DeviceItem deviceItem);

	void onDeviceOnlineClick(DeviceItem deviceItem);
	
	void onDevicePlayClick(DeviceItem deviceItem);

    void onDeviceInfoClick(DeviceItem deviceItem);

    void onDeviceCtrlClick(DeviceItem deviceItem);
    
    void onDeviceUpdateClick(DeviceItem deviceItem);

    void onDeviceCheckChanged(DeviceItem deviceItem, boolean flag);

    void onDeviceSettingClick(DeviceItem deviceItem);
    void onDeviceAddClick(DeviceItem item);
    void onDeviceLongClick(DeviceItem deviceItem);

    void onDeviceClick(DeviceItem deviceItem);

    /**
     * This one receives the list wrapper rather than the bare DeviceItem.
     */
    void onDeviceItemSelected(DeviceListItem deviceListItem);
}
