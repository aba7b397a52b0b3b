/*
 * Runs an access-point bind. start first hands the bind info to the system singleton, then asks
 * the SysController to find the device's UUID from the user id, SSID and gateway IP. A found UUID,
 * or an IPC status report of 1 with a MAC, is passed to the SysListener's startBind, so the sink
 * can be told to bind by either route. enable and disable only toggle the controller's search, and
 * stop cancels the controller and then resets it.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.utils.LogUtil;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetworkInfo2;

public class ApBindWorker implements SysWorker {
    /**
     * Bind parameters read by start; the fields used are userId, ssid and gateWayIp.
     */
    XmBindInfo bindInfo;
    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    ApBindWorker(Context context, XmBindInfo info, SysListener sink, SysController controller, IXmSystem system, SdkLogger logger) {
        this.sink = sink;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        bindInfo = info;
    }

    @Override
    public boolean start() {
        // The AP bind info goes through the XmSystemImpl singleton, not the injected system. A
        // false result ends start before any lookup or status callback is set up.
        boolean ret = XmSystemImpl.getInstance().sendIpcApBindInfo(bindInfo);
        LogUtil.debug("beginWork sendIpcApBindInfo res:"+ret);
        if (!ret) {
            return ret;
        }
        LogUtil.debug("beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);
        // gateWayIp is passed through NetworkInfo2.formatIp before the lookup. A lookup error is
        // only logged with its error code.
        controller.getUuidByAp(bindInfo.userId, bindInfo.ssid, NetworkInfo2.formatIp(bindInfo.gateWayIp), new OnXmListener<String>() {
            @Override
            public void onSuc(String suc) {
                onUuidFound(suc);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                LogUtil.debug("beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
            }

            public void onUuidFound(String devuuid) {
                sink.startBind(devuuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));
            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {

                if (status.status ==1) {
                    sink.startBind(status.mac);
                }
            }
        });
        return true;
    }

    @Override
    public boolean enable() {
        controller.setSearchEnabled(true);
        return true;
    }

    @Override
    public boolean disable() {
        controller.setSearchEnabled(false);
        return true;
    }

    @Override
    public boolean stop() {
        controller.cancel();
        controller.reset();
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
