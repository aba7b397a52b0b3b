package com.pelrelio.activity.main.devicelist;

import android.view.View;

import com.pelrelio.model.DeviceItem;

/**
 * Callbacks from the device list UI to its host. Most callbacks carry the DeviceItem the user
 * acted on.
 */
public interface DeviceListListener
{

    /**
     * The argument is the camera id of the row whose value-added button was tapped.
     */
    void onItemClick(int cameraId);

    /**
     * The panorama (360) button.
     */
    void onDeviceClick(DeviceItem deviceItem);

    /**
     * The delete button; the argument is the camera id.
     */
    void onDeleteDevice(int cameraId);

    void onShareDevice(int cameraId, String uuid);

    void onToDevSetting(DeviceItem deviceItem);

    void onClickToPlay(DeviceItem deviceItem);

    void onAlarmSwitch(DeviceItem deviceItem);

    void onServerTipClick(View view);

    void onResetDevice(DeviceItem deviceItem);

    /**
     * This one receives the list wrapper rather than the bare DeviceItem.
     */
    void onCloudClick(DeviceListItem deviceListItem);

    void onGoToLedCtrlSetting(DeviceItem deviceItem, boolean isSupport);

    void onSetLampModeZero(DeviceItem deviceItem);

    void onSetLampModeOne(DeviceItem deviceItem);

    void onSetLampModeTwo(DeviceItem deviceItem);

    void onSetLampModeThree(DeviceItem deviceItem);

    /**
     * The base station's add button.
     */
    void onAddSubDevice(DeviceItem deviceItem);

    void onManualBind();

    void on4gCloudClick(DeviceItem deviceItem);

    void onCloudInfoClick(DeviceItem deviceItem);

    void onValueAddedClick(DeviceItem deviceItem);

    void onServerChange(DeviceItem deviceItem);
}
