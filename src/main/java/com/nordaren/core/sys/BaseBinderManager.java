/*
 * Drives device-binding and Wi-Fi configuration flows, with one SysWorker active at a time. Each
 * begin method sets an integer workMode and, when the mode changes, calls exitAllWork to stop the
 * current worker before creating and starting a new one. Every worker receives this manager as its
 * listener, together with the shared bindChecker, system and sdkLogger. startBind asks bindChecker
 * for a device's bind state and routes the answer to the abstract hooks bindBySelf, bindByOther or
 * onUnBind, which subclasses implement.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Log;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.utils.LogUtil;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

public abstract class BaseBinderManager extends SdkComponentBase implements SysListener, IXmBinderManager {
    /**
     * Holds the last worker started; it stays null until the first begin call and is never reset
     * here.
     */
    private SysWorker workState;
    /**
     * 0 means no flow has started yet. The begin methods set values 1 to 7, and value 6 is shared
     * by two flows.
     */
    private int workMode = 0;
    /**
     * Status source that is handed to every worker and also queried by startBind.
     */
    SysController bindChecker;

    public BaseBinderManager(SysController bindChecker) {
        this.bindChecker = bindChecker;
    }

    /**
     * In the hooks below, startBind passes the same uuid as both did and code.
     */
    protected abstract boolean bindBySelf(String did, String code);

    protected abstract boolean bindByOther(String did, String code);

    protected abstract boolean onUnBind(String did, String code);

    @Override
    public void beginApWork(Context context, String wifiSSID, String wifipsw) {
        // exitAllWork runs only on a mode change; calling the same begin method again simply
        // replaces workState.
        if (workMode != 1) {
            exitAllWork();
        }
        workMode = 1;
        this.workState = new ApWorker();
        workState.start();
    }

    @Override
    public void beginJustConfigWifi(Context context, String wifiSSID, String wifipsw) {
        if (workMode != 5) {
            exitAllWork();
        }
        workMode = 5;
        // setMixed(true) sets this configuration-only flow apart from beginWork with MixLink,
        // which uses mode 2.
        WifiBindWorker bindWorker = new WifiBindWorker(wifiSSID, wifipsw, XmLinkType.MixLink, this, context, this.bindChecker, system, sdkLogger);
        bindWorker.setMixed(true);
        this.workState = bindWorker;
        this.workState.start();
    }

    /**
     * 配置wifi
     */
    @Override
    public void beginWork(Context context, String wifiSSID, String wifipsw, XmLinkType type) {
        if (workMode != 2) {
            exitAllWork();
        }
        workMode = 2;
        this.workState = new WifiBindWorker(wifiSSID, wifipsw, type, this, context, this.bindChecker, system, sdkLogger);
        this.workState.start();
    }

    @Override
    public void beginWork(Context context, String wifiSSID, String wifipsw) {
        // Defaults the link type to MixLink.
        beginWork(context, wifiSSID, wifipsw, XmLinkType.MixLink);
    }

    @Override
    public void beginLanWork(Context context, String wifiSSID, String wifipsw) {
        if (workMode != 3) {
            exitAllWork();
        }
        workMode = 3;
        this.workState = new LanBindWorker(wifiSSID, wifipsw, this, context, this.bindChecker, system, sdkLogger);
        this.workState.start();
    }

    @Override
    public void beginBoYunWork(Context context, String wifiSSID, String wifipsw) {
        if (workMode != 4) {
            exitAllWork();
        }
        workMode = 4;
        this.workState = new KeySearchWorker(wifiSSID, wifipsw, this, context, this.bindChecker, system, sdkLogger);
        this.workState.start();
    }

    @Override
    public void pauseWork() {
        if (workState != null) {
            workState.enable();
        }
    }

    @Override
    public void continueWork() {
        if (workState != null) {
            workState.disable();
        }
    }

    @Override
    public void exitSendWork() {
        if (workState != null) {
            workState.isReady();
        }
    }

    @Override
    public void exitSearchWork() {
        if (workState != null) {
            workState.stop();
        }
    }

    @Override
    public void exitAllWork() {
        if (workState != null) {
            // Calls isReady then stop, the same steps as exitSendWork followed by exitSearchWork.
            workState.isReady();
            workState.stop();
        }
    }

    @Override
    public void startBind(final String uuid) {
        LogUtil.debug("===startBind=== uuid:" + uuid);
        // onStart leads to bindBySelf, onSuccess to bindByOther with an "otherbind" log entry, and
        // onStop to onUnBind with a "canbind" log entry. onError only logs the error code.
        bindChecker.getBindState(uuid, new SysController.StatusCallback() {
            @Override
            public void onStart() {
                sdkLogger.log("@startBind　onBindBySelf  uuid：{}-----", uuid);
                bindBySelf(uuid, uuid);
            }

            @Override
            public void onStop() {
                sdkLogger.log("@onUnBind  uuid：{}-----", uuid);
                Log.d("XmBaseBinderM", "Bind:startBind:xmGetBindSate:onUnBind: ");
                onUnBind(uuid, uuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("canbind", uuid));
            }

            @Override
            public void onError(XmErrInfo errInfo) {
                sdkLogger.log("@startBind　xmGetBindState errcode:{} uuid：{}-----", errInfo.errCode, uuid);
            }

            @Override
            public void onSuccess() {
                Log.d("XmBaseBinderM", "Bind:startBind:xmGetBindSate:onBindByOther: ");
                bindByOther(uuid, uuid);
                sdkLogger.log("@startBind　onBindByOther  uuid：{}-----", uuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("otherbind", uuid));
            }
        });
    }

    @Override
    public boolean beginIpcApWork(Context context, XmBindInfo info) {
        // Mode 6 alone is not enough here, because beginBaseStationSubWork also sets 6 with a
        // different worker class.
        if (workMode != 6 || !(workState instanceof ApBindWorker)) {
            exitAllWork();
        }
        workMode = 6;
        this.workState = new ApBindWorker(context, info, this, this.bindChecker, system, sdkLogger);
        // Returns the worker's start result, while the earlier begin methods return nothing.
        return this.workState.start();
    }

    @Override
    public boolean begin4gCameraWork(Context context, XmBindInfo info) {
        if (workMode != 7) {
            exitAllWork();
        }
        workMode = 7;
        this.workState = new FourGBindWorker(context, info, this, this.bindChecker, system, sdkLogger);
        return this.workState.start();
    }

    @Override
    public boolean beginBaseStationSubWork(Context context, String uuid, int add) {
        // The base-station sub-device flow shares mode 6 with the IPC AP flow, so the current
        // worker type is also checked before skipping the exit.
        if (workMode != 6 || !(workState instanceof DeviceSearchWorker)) {
            exitAllWork();
        }
        workMode = 6;
        this.workState = new DeviceSearchWorker(context, uuid, add, this, this.bindChecker, system, sdkLogger);
        return this.workState.start();
    }
}
