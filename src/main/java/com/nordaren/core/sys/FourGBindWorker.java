/*
 * Looks up a 4G device by SSID and starts binding it once it is identified. start writes the SSID
 * to both the 4G debug log and LogUtil, asks the controller for the UUID by SSID alone, and
 * registers an IPC status callback. A found UUID, or a MAC reported with status 1, is forwarded to
 * sink.startBind. enable, disable, stop and isReady behave as in ApBindWorker: they toggle search,
 * cancel and then reset the controller, and report ready.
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
import com.nordaren.utils.DebugLog;

public class FourGBindWorker implements SysWorker {

    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    /**
     * start reads only its ssid.
     */
    XmBindInfo bindInfo;
    FourGBindWorker(Context context, XmBindInfo info, SysListener sink, SysController controller, IXmSystem system, SdkLogger logger){
        this.sink = sink;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        bindInfo = info;
    }

    @Override
    public boolean start() {
        DebugLog.write("4G", "beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);
        LogUtil.debug("4g beginWork xmStartGetUuidBySsid ssid:" + bindInfo.ssid);
        // Unlike the AP flow, no user id or gateway IP is sent. Failures are logged with their
        // error code to both LogUtil and the 4G debug log.
        controller.getUuidBySsid(bindInfo.ssid, new OnXmListener<String>() {
            @Override
            public void onSuc(String suc) {
                onUuidFound(suc);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                LogUtil.debug("4G beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
                DebugLog.write("4G", "4G beginWork xmStartGetUuidBySsid fail!" + errInfo.errCode);
            }

            public void onUuidFound(String devuuid) {
                DebugLog.write("4G", "4G beginWork xmStartGetUuidBySsid onSuc! " + devuuid);
                sink.startBind(devuuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));

            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                // Status 1 starts binding by MAC; every other status value is ignored.
                if (status.status == 1) {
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
