/*
 * Binds devices found during network setup to the logged-in account and reports each outcome to
 * the registered OnXmBindListener. Each begin*Work entry point reports an error and stops when no
 * account is logged in. Otherwise it clears performedList and delegates to the base class. The
 * bindBySelf, bindByOther and onUnBind hooks check performedList, so each uuid is acted on once
 * until the list is cleared. Unbound devices pass an optional filter and then
 * bindChecker.bindDevice, and most bind failures remove the uuid again so a later report can retry
 * it. createQRCodeStr builds a QR payload independently of this state.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmDetailListener;

import java.util.ArrayList;

public class XmBinderManager extends BaseBinderManager {
    private OnXmBindListener bindListener = null;
    private IDeviceBindFilter deviceFilter = null;
    /**
     * This holds the uuids already handled in the current search. Lookups ignore case, and the
     * list is cleared by every begin*Work and by exitSearchWork.
     */
    ArrayList<String> performedList = new ArrayList<>();

    XmBinderManager(SysController sysController) {
        super(sysController);
    }

    @Override
    public void exitSearchWork() {
        super.exitSearchWork();
        // The list is cleared after the base class stops searching, so the next session starts
        // with no remembered uuids.
        performedList.clear();
    }

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        this.bindListener = listener;
    }

    @Override
    public void setDeviceFilter(IDeviceBindFilter deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    @Override
    protected synchronized boolean bindBySelf(String uuid, String account) {
        // A uuid already handled returns true with no second notification.
        if (isInPerformedList(uuid)) {
            sdkLogger.logFormat("@performBindBySelfDev　isInPerformedList　uuid:{}",  uuid);
            return true;
        }
        if (bindListener != null) {
            // The account argument is not passed on; the listener receives null in its place.
            bindListener.addedBySelf(uuid, null);
        }
        // The uuid is recorded after notifying, so later reports of the same uuid in this session
        // are ignored.
        addToPerformedList(uuid);
        return true;
    }

    @Override
    protected synchronized boolean bindByOther(String uuid, String account) {
        if (isInPerformedList(uuid)) {
            sdkLogger.logFormat("@performBindByOtherDev　isInPerformedList　uuid:{}", uuid);
            return true;
        }
        if (bindListener != null) {
            bindListener.addedByOther(uuid, null);
        }
        addToPerformedList(uuid);
        return true;
    }

    // uuid 比较不区分大小写
    private boolean isInPerformedList(String uuid) {
        synchronized (performedList) {
            for (String s : performedList) {
                // The comparison ignores case, so "abc1" and "ABC1" count as the same uuid.
                if (s.toUpperCase().equals(uuid.toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    private void addToPerformedList(String uuid) {
        synchronized (performedList) {
            performedList.add(uuid);
        }
    }

    private void removeFromPerformedList(String uuid) {
        synchronized (performedList){
            // Removal uses String.equals, so it drops only the first entry whose case matches
            // exactly.
            performedList.remove(uuid);
        }
    }


    @Override
    public void exitAllWork() {
        super.exitAllWork();
    }

    private void reportNotLoggedIn() {
        if (bindListener != null) {
            XmErrInfo errInfo = new XmErrInfo(
                    147L,
                    5000010L,
                    "you must login first!!");
            // The uuid is empty because the error concerns the session rather than any one device.
            bindListener.addErr("", errInfo);
        }
    }


    @Override
    public void beginWork(Context context, String ssid, String password, XmLinkType linkType) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }

        // This clears the list before delegating, so devices reported in an earlier session can be
        // handled again.
        performedList.clear();
        super.beginWork(context, ssid, password, linkType);
    }

    @Override
    public void beginApWork(Context context, String ssid, String password) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }

        performedList.clear();
        super.beginApWork(context, ssid, password);
    }

    @Override
    public boolean beginIpcApWork(Context context, XmBindInfo xmBindInfo) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }

        performedList.clear();
        return super.beginIpcApWork(context,xmBindInfo);
    }

    @Override
    public String createQRCodeStr(String ssid, String pwd, XmQRCodeBindInfo xmQRCodeBindInfo) {
        // The result is "V=1&S=<ssid>&P=<pwd>&PW=<bind info>", with each value Base64-encoded from
        // its bytes; for example, ssid "ab" gives "S=YWI=&".
        String $V = "V=" + 1 + "&";

        byte[] bytes = ssid.getBytes();
        // trim() removes the trailing newline that Base64.DEFAULT appends to its output.
        String $S_en = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
        String $S = "S=" + $S_en + "&";

        byte[] password = pwd.getBytes();
        String $P_en = Base64.encodeToString(password, Base64.DEFAULT).trim();
        String $P = "P=" + $P_en + "&";

        byte[] tmp = xmQRCodeBindInfo.transSlef2Bytes();
        String $PW_en = Base64.encodeToString(tmp, Base64.DEFAULT).trim();
        String $PW = "PW=" + $PW_en;

        String $QRData = $V + $S + $P + $PW;
        return $QRData;
    }

    @Override
    public boolean begin4gCameraWork(Context context, XmBindInfo info) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }

        performedList.clear();
        return super.begin4gCameraWork(context,info);
    }

    @Override
    public boolean beginBaseStationSubWork(Context context, String uuid, int devIndex) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return false;
        }

        performedList.clear();
        return super.beginBaseStationSubWork(context,uuid, devIndex);
    }

    @Override
    public void beginBoYunWork(Context context, String ssid, String password) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }

        performedList.clear();
        super.beginBoYunWork(context, ssid, password);
    }

    @Override
    public void beginLanWork(Context context, String ssid, String password) {
        if (system.xmGetCurAccount() == null) {
            reportNotLoggedIn();
            return;
        }

        performedList.clear();
        super.beginLanWork(context, ssid, password);
    }

    @Override
    protected synchronized boolean onUnBind(String uuid, String name) {//绑定
        // A repeated uuid is ignored before any filter or bind request is made.
        if (isInPerformedList(uuid)) {
            Log.d("XmBinderManager", "Bind:performBindByNoBodyDev:isInPerformedList ");
            sdkLogger.logFormat("@performBindByNoBodyDev　isInPerformedList　uuid:{}", uuid);
            return true;
        }

        sdkLogger.logFormat("@performBindByNoBodyDev　uuid:{} name:{}", uuid, name);
        // The uuid is recorded before filtering, so a uuid the filter rejects is also not
        // considered again in this session.
        addToPerformedList(uuid);
        // When the filter returns true, no bind is attempted, but the hook still reports true.
        if (deviceFilter != null && deviceFilter.filter(uuid)) {
            Log.d("XmBinderManager", "Bind:performBindByNoBodyDev:filter(uuid)true ");
            return true;
        }

        // The bind runs through bindChecker. On error the callback's id is the uuid string, and on
        // success it is the bound XmDevice, hence the two different casts.
        bindChecker.bindDevice(uuid, name, new OnXmDetailListener() {
            @Override
            public void onErr(Object id, XmErrInfo xmErrInfo) {
                handleBindErr((String) id, xmErrInfo);
            }

            @Override
            public void onSuc(Object id) {
                handleBindSuccess((XmDevice) id);
            }

            public void handleBindErr(String id, XmErrInfo xmErrInfo) {
                LogManager.updateLog(LogType.AddDev,
                        new LogParam("binderr", id));
                if (bindListener != null) {
                    bindListener.addErr(id, xmErrInfo);
                }

                // For any error code other than 500010 the uuid leaves the list so a later
                // discovery retries the bind; with 500010 it stays and is skipped for the rest of
                // the session.
                if (xmErrInfo.errCode != 500010L) {
                    removeFromPerformedList(id);
                }
                sdkLogger.logFormat("@xmBindDevice mAddListener:{} errcode:{}", new Object[]{bindListener, xmErrInfo});
            }

            public void handleBindSuccess(XmDevice id) {
                Log.d("XmBinderManager", "Bind:xmBindDevice:onSuc: ");
                // The success log is keyed by the device's own uuid rather than by the id that was
                // passed in.
                LogManager.updateLog(LogType.AddDev, new LogParam("bindsuc", id.getmUuid()));

                if (bindListener != null) {
                    Log.d("XmBinderManager", "Bind:xmBindDevice:onSuc:mAddListener.addedSuccess(dev) ");
                    bindListener.addedSuccess(id);
                }
                sdkLogger.logFormat("@addedSuccess mAddListener:{}", bindListener);
            }

        });
        return true;
    }

    @Override
    public void onBindErr(String uuid, XmErrInfo errInfo) {
        if (bindListener != null) {
            bindListener.addErr(uuid, errInfo);
        }
    }

}
