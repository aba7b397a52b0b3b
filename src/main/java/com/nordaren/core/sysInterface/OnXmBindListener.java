/*
 * Success passes the bound XmDevice; every other outcome names the device by uuid, with a name for
 * addedBySelf and addedByOther.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Outcome of binding a found device.
 */
public interface OnXmBindListener {
    void addedSuccess(XmDevice device);

    void addedBySelf(String uuid, String name);

    void addedByOther(String uuid, String name);

    void onDevConnectMgrErr(String uuid);

    void addErr(String uuid, XmErrInfo errInfo);
}
