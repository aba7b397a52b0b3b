/*
 * Declares what an add-device screen supplies: bind info, bind parameters, and flags for 5 GHz,
 * IoT and Wi-Fi mode.
 */
package com.pelrelio.activity.addDevice;

import com.pelrelio.activity.request.BindParams;
import com.nordaren.core.model.XmBindInfo;

public interface AddDeviceInfoSource {

    XmBindInfo getBindInfo();

    BindParams getConfig();

    boolean is5gRequired();

    boolean isIotDevice();

    boolean isWifiMode();
}
