/*
 * Result callback for network config: onSuc receives the device network config, and onErr receives
 * an XmErrInfo.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;

public interface OnXmNetConfigListener {
    void onSuc(XmDeviceNetworkConfig netcfg);

    void onErr(XmErrInfo xmErrInfo);
}
