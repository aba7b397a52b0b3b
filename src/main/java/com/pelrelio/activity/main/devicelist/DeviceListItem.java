/*
 * Wraps one DeviceItem as a row of the expandable device list, giving the adapter its level and
 * view type. It also carries per-row state set by other code: a page index or share counter, an
 * LED mode value, a cloud result and two fallback 4G parameter sets. is4GEnabled compares the 4G
 * parameters stored locally for the camera with the card parameters stored for the device's uuid.
 * When a local set is missing, it falls back to the remote or default field.
 */
package com.pelrelio.activity.main.devicelist;

import android.content.Context;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.model.Counter;
import com.pelrelio.model.DeviceItem;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.LogUtil;

public class DeviceListItem extends AbstractExpandableItem<DeviceListItem> implements MultiItemEntity
{

    public DeviceListItem(DeviceItem deviceItem)
    {
        pageIndex = 0;
        lastPageIndex = -1;
        shareInfo = null;
        dataMode = 0;
        lastDataMode = -1;
        device = deviceItem;
    }

    @Override
    public int getLevel()
    {
        return device.getDevice().isLowpowerDevice() ? 1 : 0;
    }
    public void setPageIndex(int i){
        dataMode = 0;
        pageIndex = i;
    }
    /**
     * Switches to data mode 1 and copies the counter's count into lastDataMode, so counter must be
     * non-null. setPageIndex switches back to mode 0.
     */
    public void setShareInfo(Counter counter){
        dataMode = 1;
        shareInfo = counter;
        lastDataMode = counter.getCount();
    }


    @Override
    public int getItemType()
    {
        // Returns -1 for a null device. IoT types 1, 2 and 3 map to 11, 12 and 10, and any other
        // IoT type falls through to 0. Non-IoT devices of type 10 give 100. For example, an IoT
        // device of type 3 returns 10.
        if(device == null)
            return -1;
        XmDevice xmdevice = device.getDevice();
        if(xmdevice.isIotDevice())
            switch(xmdevice.getmIotType())
            {
            case 1:
                return 11;

            case 2:
                return 12;

            case 3:
                return 10;
            }
        else
        if(xmdevice.getmDevType() == 10)
            return 100;
        return 0;
    }

    public void clearListener(){
        if(mSubItems != null) {
            mSubItems.clear();
        }
    }
    public void setCloudResult(XmCloudResult result){
        cloudResult = result;
    }
    public void setDefaultParam4g(Xm4GDeviceParam param){
        defaultParam4g = param;
    }

    public void setRemoteParam4g(Xm4GDeviceParam param){
        remoteParam4g = param;
    }
    /**
     * Needs a current account for its user id. Returns false only when both parameter sets exist
     * and their IMSI or CGSN differ, so a set still missing after the fallbacks gives true.
     */
    public boolean is4GEnabled(Context context) {
        Xm4GDeviceParam deviceParam = XmSystemImpl.getInstance().xmGetInfoManager(device.getDevice().getmCameraId()).
                XmGet4gDeviceParamsLocal(XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
        if (deviceParam == null) {
            deviceParam = remoteParam4g;
        }
        Xm4GDeviceParam cardParam = CloudStoreUtil.getLocal4GCardParam(context,device.getDevice().getmUuid());
        if (cardParam == null) {
            cardParam = defaultParam4g;
        }
        if (cardParam != null && deviceParam != null) {
            if (!cardParam.getImsi().equals(deviceParam.getImsi())||(!cardParam.getCgsn().equals(deviceParam.getCgsn()))) {
                LogUtil.d("TAG","is4GEnable 3");
                return false;
            }
        }
        LogUtil.d("TAG","is4GEnable 4");
        return true;
    }
    public int pageIndex;
    public int dataMode;
    public int lastDataMode;
    public int lastPageIndex;
    public Counter shareInfo;
    public DeviceItem device;
    public XmCloudResult cloudResult;
    public Xm4GDeviceParam defaultParam4g;
    public Xm4GDeviceParam remoteParam4g;

}
