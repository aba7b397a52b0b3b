/*
 * Receives one device's LED parameter query result for FragmentDeviceListV3. On success it stores
 * the returned value for key 1 in the row's lastPageIndex. On error it schedules LedCommandRetry
 * one second later, which reissues the query with this same listener, so the retry count is
 * shared. Both paths send message 113 to refreshHandler.
 */
package com.pelrelio.activity.main.devicelist;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.LogUtil;

class LedCommandListener implements OnXmListener {
    final FragmentDeviceListV3 outer;
    final XmDevice device;
    final DeviceListItem deviceItem;
    int retryCount ;
    OnXmListener listener;

    LedCommandListener(FragmentDeviceListV3 fragmentdevicelist, XmDevice deviceItem1, DeviceListItem deviceItem2) {
        this.outer = fragmentdevicelist;
        this.device = deviceItem1;
        this.deviceItem = deviceItem2;
        retryCount = 3;
        listener = this;
    }

    @Override
    public void onSuc(Object obj) {
        onLedControlReceived((XmLampControl) obj);
    }

    @Override
    public void onErr(XmErrInfo xmerrinfo) {
        LogUtil.d("FragmentDeviceListV3", "xmGetIPCledCommomparas onErr:" + xmerrinfo.errCode);
        outer.refreshHandler.sendEmptyMessage(113);
        // retryCount starts at 3 and is read before the decrement, so errors one to three schedule
        // a retry and the fourth does not.
        if (retryCount-- > 0) {
            outer.delayHandler.postDelayed(new LedCommandRetry(this), 1000L);
        }
    }

    public void onLedControlReceived(XmLampControl xmlampcontrol) {
        LogUtil.d("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + xmlampcontrol.getValue(1));
        deviceItem.lastPageIndex = xmlampcontrol.getValue(1);
        outer.refreshHandler.sendEmptyMessage(113);
    }

}
