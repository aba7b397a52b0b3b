/*
 * Finds a device by network address and port and hands its UUID to the SysListener for binding.
 * start launches the controller's address lookup and registers an IPC status callback, and either
 * path can lead to sink.startBind. enable and disable switch the controller's search on and off.
 * stop cancels the controller and then resets it, and isReady returns true without any check.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

public class DeviceSearchWorker implements SysWorker {

    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    /**
     * Target host and port for the lookup, stored as given to the constructor.
     */
    String address;
    int port;
    DeviceSearchWorker(Context context, String address, int port, SysListener sink, SysController controller, IXmSystem system, SdkLogger logger){
        this.sink = sink;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        this.address = address;
        this.port = port;
    }

    @Override
    public boolean start() {
        controller.getUuidByAddress(address, port, new OnXmListener<String>() {

            @Override
            public void onSuc(String device) {
                onUuidFound(device);
            }

            // Each found UUID is also recorded under the AddDev log type as searchedUUID.
            public void onUuidFound(String devuuid) {
                sink.startBind(devuuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                // Status 1 carries the device MAC, which is sent to startBind in place of a UUID;
                // any other status is ignored.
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
