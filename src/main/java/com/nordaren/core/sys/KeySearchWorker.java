/*
 * Searches for a device using a key and secret pair and passes the found UUID to the SysListener
 * to begin binding. No IPC status callback is set here, so binding starts only from the UUID
 * lookup. stop cancels the controller without resetting it, while enable and disable toggle its
 * search.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

public class KeySearchWorker implements SysWorker {

    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    /**
     * Passed to getUuidByKey in this order: key first, then secret.
     */
    private String key;
    private String secret;

    KeySearchWorker(String key, String secret, SysListener sink, Context context, SysController controller, IXmSystem system, SdkLogger logger){
        this.key = key;
        this.secret = secret;
        this.sink = sink;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
    }

    @Override
    public boolean start() {

        // start returns true whatever getUuidByKey returns.
        controller.getUuidByKey(key, secret, new OnXmListener<String>() {
            @Override
            public void onSuc(String suc) {
                onUuidFound(suc);
            }

            public void onUuidFound(String devuuid) {
                // The found UUID is written to the SDK logger, handed to startBind, and recorded
                // under AddDev as searchedUUID.
                logger.log("@xmStartGetUuidByKEY----searched uuid:{} -----", devuuid);
                sink.startBind(devuuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));
            }
            @Override
            public void onErr(XmErrInfo errInfo) {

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
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
