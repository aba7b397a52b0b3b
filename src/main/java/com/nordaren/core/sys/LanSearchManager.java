/*
 * Starts and stops native LAN device searches and passes each device found to the registered
 * listeners. Each begin call queues work through NetTask, fills an XmLanSearchInfo with a mode and
 * target addresses, and hands it to sysApi. The native side reports devices through
 * internalSearchListener, which filters them, tags their type and forwards them under the
 * manager's lock. The lanSearching flag is shared by the begin, end and query methods: it is set
 * when a native begin returns 0 and cleared only by a successful native end.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.utils.LogUtil;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.netconfig.NetConfigManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

import java.util.ArrayList;
import java.util.List;

public class LanSearchManager extends SdkComponentBase implements IXmExtraBinderManager {
    /**
     * Guarded by the manager's own monitor, the same lock that add, remove and dispatch take, so
     * the list is never changed while a dispatch is iterating it.
     */
    private List<IXmOnLanSearchDevListener> lanSearchListeners = new ArrayList<IXmOnLanSearchDevListener>();//局域网搜索设备
    /**
     * This one callback is attached to every native search start, so all discovered devices pass
     * through it before any registered listener sees them.
     */
    private IXmOnLanSearchDevListener internalSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice dev) {
            // A uuid ending in "ff00", in any letter case because of toLowerCase, is dropped
            // before type lookup and before any listener is called.
            if (dev.getmUuid().toLowerCase().endsWith("ff00")) {
                return;
            }
            // The type id is derived from the configured camera types and the device's DevPara,
            // and is set before listeners receive the device.
            dev.setmDevType(NetConfigManager.getDevTypeId(NetConfigManager.getInstance().getCameraTypes(), dev.getmDevPara()));
            Logger2.print("Searched", "=====onSearchedLanDev Name:" + dev.getmName() + " DevPara:" + dev.getmDevPara() + " IpcGateWay:" + dev.getmIpcGateWay() + " IpcSubMask:" + dev.getmIpcSubMask() + " IpcTcpPort:" + dev.getmIpcTcpPort());
            synchronized (LanSearchManager.this) {
                for (IXmOnLanSearchDevListener listener : lanSearchListeners) {
                    listener.onSearchedLanDev(dev);
                }
            }
        }
    };
    /**
     * This guards against overlapping calls to xmBeginSearchDevInLan_withIP; it is never reset to
     * null, so the guard relies only on isDone.
     */
    private NetTask.TaskFuture searchTask = null;
    /**
     * This is true after a native begin returned 0, and false again only after
     * native_xmEndSearchDevInLan succeeds.
     */
    private boolean lanSearching = false;
    /**
     * This guards against overlapping calls to xmBeginSearchDevInLan; the queued task sets it back
     * to null when it finishes.
     */
    private NetTask.TaskFuture searchTaskWithAp = null;
    private NetTask.TaskFuture endSearchTask = null;


    @Override
    public boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            lanSearchListeners.add(listener);
            return true;
        }
    }

    @Override
    public boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener) {
        synchronized (this) {
            lanSearchListeners.remove(listener);
            return true;
        }
    }

    @Override
    public boolean xmBeginSearchDevInLan_withIP(Context c, final String[] toAddrs, final OnXmSimpleListener listener) {
        // The rejection is reported synchronously on the caller's thread through listener.onErr,
        // and false is returned; otherwise true means only that the task was queued.
        if (searchTask != null && !searchTask.isDone()) {//已经有任务了，不可执行
            listener.onErr(new XmErrInfo(0L,
                    500001L, "already running"));
            return false;
        }

        searchTask = NetTask.enqueue(new Runnable() {
            @Override
            public void run() {
                // If a search is already running, success is reported without starting a second
                // native search.
                if (lanSearching) {
                    listener.onSuc();
                    return;
                }
                XmLanSearchInfo lanSearchInfo = new XmLanSearchInfo();
                lanSearchInfo.setMode(4);
                lanSearchInfo.setToAddr_ex(toAddrs);
                // The address count is taken from the array length, so toAddrs must not be null by
                // the time the task runs.
                lanSearchInfo.setToAddr_exSize(toAddrs.length);
                lanSearchInfo.setLanSearchCb(internalSearchListener);
                int ret = sysApi.native_xmBeginSearchDevInLan(lanSearchInfo);
                // The native begin signals success with 0; any other value leaves lanSearching
                // unchanged and reports error code 1.
                if (ret == 0) {
                    lanSearching = true;
                    listener.onSuc();
                } else {
                    listener.onErr(new XmErrInfo(0L, 1L, "begin search error!!"));
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmBeginSearchDevInLan(final Context c, final OnXmSimpleListener listener) {
        if (searchTaskWithAp != null && !searchTaskWithAp.isDone()) {//已经有任务了，不可执行
            listener.onErr(new XmErrInfo(0L,
                    500001L, "already running"));
            return false;
        }
        searchTaskWithAp = NetTask.enqueue(new Runnable() {
            @Override
            public void run() {
                NetworkInfo2 networkInfo = new NetworkInfo2(c);
                String gateway = networkInfo.getGateway();
                String submask = networkInfo.getSubmask();
                int ip = networkInfo.getIpInt();
                int mask = networkInfo.getMaskInt();
                int broadcast = ip & mask;
                broadcast = broadcast | (~mask);
                String broadcastAddr = NetworkInfo2.intToIp(broadcast);
                int searchMode = 2;
                boolean isSupportForeachGroup = false;
                // When per-group search is supported, mode 3 is used with a fixed /24 mask;
                // otherwise mode 2 is used with the interface's own submask.
                if (NetworkInfo2.isForeachSupported(ip)) {
                    //支持逐个搜索时，子网掩码固定为"255.255.255.0"
                    submask = "255.255.255.0";
                    searchMode = 3;
                    isSupportForeachGroup = true;
                }
                sdkLogger.log("@xmBeginSearchDevInLan ==== " + "gateway:" + gateway + " submask:" + submask + " " + broadcastAddr + " isSupportForeach:" + isSupportForeachGroup);
                int ret = -1;
                String ssidcur = networkInfo.getSsid();
                if (!TextUtils.isEmpty(ssidcur) && ssidcur.startsWith("IPC365_AP-")) {
                    LogUtil.debug("xmBeginSearchDevInLan ssidcur:" + ssidcur);
                    XmLanSearchInfo lanSearchInfo = new XmLanSearchInfo();
                    lanSearchInfo.setMode(8);
                    lanSearchInfo.setToAddr("192.168.0.1");
                    lanSearchInfo.setLanSearchCb(internalSearchListener);
                    ret = sysApi.native_xmBeginSearchDevInApTCP(lanSearchInfo);
                    sdkLogger.log("@xmBeginSearchDevInLan ap tcp:" + ret);
                    // Fallback: the same info object is reused, switched to mode 4 with a
                    // one-entry address list holding the same address.
                    if (ret != 0) {
                        String[] arrayStr = {"192.168.0.1"};
                        lanSearchInfo.setMode(4);
                        lanSearchInfo.setToAddr_ex(arrayStr);
                        lanSearchInfo.setToAddr_exSize(1);
                        ret = sysApi.native_xmBeginSearchDevInLan(lanSearchInfo);
                        sdkLogger.log("@xmBeginSearchDevInLan BeginSearch:" + ret);
                    }
                } else {
                    LogUtil.debug("xmBeginSearchDevInLan ssidcur:null ");
                    XmLanSearchInfo lanSearchInfo = new XmLanSearchInfo();
                    lanSearchInfo.setMode(searchMode);
                    lanSearchInfo.setLanSearchCb(internalSearchListener);
                    lanSearchInfo.setBroadcastAddr(broadcastAddr);
                    lanSearchInfo.setToAddr(gateway);
                    // The submask string is placed in the ToAddrMac field, and the gateway goes in
                    // ToAddr.
                    lanSearchInfo.setToAddrMac(submask);
                    ret = sysApi.native_xmBeginSearchDevInLan(lanSearchInfo);
                }
                if (ret == 0) {
                    lanSearching = true;
                    listener.onSuc();
                } else {
                    listener.onErr(new XmErrInfo(0L, 1L, "begin search error!!"));
                }
                // This clears the guard so the next call is accepted once this run has finished,
                // whichever path it took.
                searchTaskWithAp = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmIsLanSearching() {
        // This reads the flag directly, so it does not reflect begin or end tasks that are still
        // queued.
        return lanSearching;
    }

    @Override
    public boolean xmEndSearchDev(final OnXmSimpleListener listener) {
        // Each call queues a new task whether or not an earlier end is still pending; the result
        // arrives only through the listener.
        endSearchTask = NetTask.enqueue(new Runnable() {
            @Override
            public void run() {
                // When no search is running, success is reported without a native call, so calling
                // end repeatedly is harmless.
                if (!lanSearching) {
                    listener.onSuc();
                } else {
                    sdkLogger.log("@xmEndSearchDev ==== " + System.currentTimeMillis());
                    // Unlike the begin calls, the native end returns a boolean, with true meaning
                    // the search stopped.
                    if (sysApi.native_xmEndSearchDevInLan()) {
                        lanSearching = false;
                        listener.onSuc();
                    } else {
                        listener.onErr(new XmErrInfo(0L, -1L, "native_xmEndSearchDevInLan error!"));
                    }
                }
            }
        });

        return true;
    }


}
