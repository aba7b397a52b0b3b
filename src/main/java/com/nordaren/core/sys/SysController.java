/*
 * Defines the device discovery and binding operations that the bind and search workers drive.
 * Lookups by broadcast, LAN key, key, access point, SSID or address report a string, which the
 * workers treat as the device UUID, through an OnXmListener. IPC status reports and completion
 * arrive through separately registered callbacks. Every worker except KeySearchWorker stops by
 * calling cancel and then reset.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

public interface SysController {

    boolean startSmartLink(XmSysDataDef.XmBroadcastInfo broadinfo);
    boolean setSmartLinkEnabled(boolean enable);
    boolean startVoiceLink(XmSysDataDef.XmBroadcastInfo broadinfo);
    void setVoiceLinkEnabled(boolean enable);
    boolean getUuidByBroadcast(XmSysDataDef.XmBroadcastInfo broadinfo,OnXmListener<String> listener);
    boolean getUuidByLanKey(String key, XmSysDataDef.XmBroadcastInfo broadinfo, OnXmListener<String> listener);

    boolean startBindLan(String cmd, String secret, String key, XmSysDataDef.XmBroadcastInfo broadinfo, OnXmListener<XmLanBindInfo> listener);

    boolean bindDevice(String sns, String pwd,  final OnXmDetailListener<XmDevice, String> callback);
    boolean getUuidByKey(String key, String secret, OnXmListener<String> listener);
    boolean getBindState(String key, StatusCallback callback);

    boolean getUuidByAp(int userId, String ssid, String gatewayIp, OnXmListener<String> listener);

    boolean getUuidBySsid(String ssid, OnXmListener<String> listener);
    boolean getUuidByAddress(String address, int port, OnXmListener<String> listener);

    boolean isConnected();
    void setSearchEnabled(boolean enable);
    void cancel();
    void reset();
    boolean startAll();

    void setCompletionCallback(CompletionCallback callback);

    boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback callback);

    /**
     * A no-argument callback that the LAN and Wi-Fi workers install in isReady.
     */
    interface CompletionCallback{
        void run();
    }

    /**
     * Callbacks for getBindState: start, error with its XmErrInfo, success and stop.
     */
    interface StatusCallback{
        void onStart();
        void onError(XmErrInfo err);
        void onSuccess();
        void onStop();
    }
}
