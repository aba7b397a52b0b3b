/*
 * Keeps the account's manager connection alive: a connection-state listener retries sign-in after
 * a drop, and a broadcast receiver disconnects the manager when Wi-Fi or all connectivity goes
 * away. start registers the listener and the receiver, and stop removes them, with the started
 * flag guarding the removal. The listener, connectMgr and the posted retries share two timestamps.
 * These allow one attempt per second and, after 60 seconds without a connection, replace retrying
 * with a timeout broadcast. The receiver's per-network state codes make it act only on
 * transitions.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordaren.core.log.Logs;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.handler.WeakHandler;

public class XmMgrMonitor {

    private Context context;
    private NetworkInfo2 netHelper;
    /**
     * A drop stamps the disconnect time and reconnects only for a current account that is not
     * local; with no account, or a local one, the connection stays down. A reconnect clears the
     * stamp.
     */
    private OnXmMgrConnectStateChangeListener connectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean ok) {
            Logs.CoreLog.debug("XmMgrMonitor->OnXmMgrConnectStateChangeListener-> "+ok);
            if (!ok) {
                lastDisconnectTime = System.currentTimeMillis();
                if (sdkManager.xmGetCurAccount() != null && !sdkManager.xmGetCurAccount().isLocal())
                    connectMgr();
            } else {
                lastDisconnectTime = 0;
            }
        }
    };

    /**
     * Retries are posted to the main looper, so connectMgr runs again on the main thread one
     * second after a failure.
     */
    private WeakHandler<XmMgrMonitor> mainHandler;
    private XmSystemImpl sdkManager;
    private boolean started = false;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    public XmMgrMonitor(Context context) {
        this.context = context;
        netHelper = new NetworkInfo2(context);
        sdkManager = (XmSystemImpl) XmSystemImpl.getInstance();
        mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    public void start() {
        sdkManager.registerOnMgrConnectChangeListener(connectListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, filter);
        started = true;
    }

    /**
     * The flag check matters because Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that was never registered; repeated stop calls are therefore harmless.
     */
    public void stop() {
        if (started) {
            sdkManager.unregisterOnMgrConnectChangeListener(connectListener);
            context.unregisterReceiver(networkReceiver);
        }
        started = false;
    }

    private long lastDisconnectTime = 0;
    private long lastConnectAttempt = 0;

    /**
     * Example: with the link down since t=0, a call at t=60000 ms meets 60000 >= 60000, so the
     * timeout intent is sent and no sign-in follows, while a call at t=59000 ms still signs in. A
     * call within 1000 ms of the previous attempt returns silently.
     */
    private void connectMgr() {
        if (System.currentTimeMillis() - lastConnectAttempt < 1000L)
            return;
        lastConnectAttempt = System.currentTimeMillis();
        // After 60 seconds without a connection, announce the timeout instead of retrying
        if (lastDisconnectTime != 0 && !sdkManager.isXmMgrConnected()) {
            if (System.currentTimeMillis() - lastDisconnectTime >= 60000L) {
                Logs.CoreLog.debug("XmMgrMonitor->connectMgr:timeOut");
                context.sendBroadcast(new Intent("com.pelrelio.mgr.connect.outtime"));
                return;
            }
        }

        sdkManager.signInMgr(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                Logs.CoreLog.debug("AAAAA XmMgrMonitor->connectMgr->xmMgrSigninOld->onSuc");
                // Resetting both stamps lets the next drop retry at once and restarts its
                // 60-second window.
                lastDisconnectTime = 0;
                lastConnectAttempt = 0;
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Every error, whatever its code, schedules another attempt. The chain stops only
                // on success, or when the throttle or the timeout makes connectMgr return before
                // signing in.
                Logs.CoreLog.debug("XmMgrMonitor->connectMgr->xmMgrSigninOld->onErr errCode:"+xmErrInfo.errCode);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectMgr();
                    }
                }, 1000L);
            }
        });
    }

    // 0 = not seen yet, 1 = up, 2 = down
    private int primaryNetState = 0;
    private int secondaryNetState = 0;
    private int wifiNetState = 0;

    /**
     * Registered without a handler, so broadcasts arrive on the main thread. Each branch
     * disconnects only when a reading goes from up to down against the stored code, and the
     * initial 0 turns the first broadcast into a baseline.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isWifiDisconnected;
            boolean isMobileDisconnected;
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                LogUtil.Logger2.verbose("NetWorkChange", "==CHANGED_ACTION=== " + netHelper.isWifiConnected() + " " + netHelper.isNetworkAvailable());
                // Wi-Fi reconnecting disconnects only when it was down while other connectivity
                // was up. secondaryNetState still holds the previous broadcast's value here,
                // because it is refreshed below. Example: primary 2 and secondary 1 with Wi-Fi now
                // connected gives a disconnect, and primary becomes 1.
                if (netHelper.isWifiConnected()) {
                    if (primaryNetState == 2 && secondaryNetState == 1)
                        sdkManager.disconnectMgr();
                    primaryNetState = 1;
                } else {
                    if (primaryNetState == 1)
                        sdkManager.disconnectMgr();
                    primaryNetState = 2;
                }
                if (netHelper.isNetworkAvailable()) {
                    secondaryNetState = 1;
                } else {
                    if (secondaryNetState == 1)
                        sdkManager.disconnectMgr();
                    secondaryNetState = 2;
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogUtil.Logger2.verbose("NetWorkChange", "==WIFI_STATE_CHANGED_ACTION=== " + netHelper.isWifiEnabled() + " " + netHelper.getWifiState());
                // Switching Wi-Fi off after it was seen on disconnects, while switching it on only
                // records the state.
                if (netHelper.isWifiEnabled()) {
                    wifiNetState = 1;
                } else {
                    if (wifiNetState == 1)
                        sdkManager.disconnectMgr();
                    wifiNetState = 2;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo wifiNet = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                android.net.NetworkInfo mobileNet = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A null NetworkInfo, or a DISCONNECTED or UNKNOWN state, counts as down, and
                // intermediate states such as CONNECTING count as up; disconnecting needs both
                // Wi-Fi and mobile to be down.
                if (wifiNet == null
                        || (wifiNet != null && (wifiNet.getState() == android.net.NetworkInfo.State.DISCONNECTED || wifiNet
                        .getState() == android.net.NetworkInfo.State.UNKNOWN))) {
                    isWifiDisconnected = true;
                } else {
                    isWifiDisconnected = false;
                }

                if (mobileNet == null
                        || (mobileNet != null && (mobileNet.getState() == android.net.NetworkInfo.State.DISCONNECTED || mobileNet
                        .getState() == android.net.NetworkInfo.State.UNKNOWN))) {
                    isMobileDisconnected = true;
                } else {
                    isMobileDisconnected = false;
                }
                LogUtil.Logger2.verbose("NetWorkChange", "===xmMgrDisconnectOld "
                        + "isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                if (isWifiDisconnected && isMobileDisconnected) {
                    sdkManager.disconnectMgr();
                }
            }
        }
    }
}
