/*
 * Keeps the IoT manager connection alive in two ways: a connection-state listener retries sign-in
 * when the link drops, and a broadcast receiver watches Wi-Fi and connectivity changes and signs
 * out when a network goes away. start registers both and stop removes them, so the object reacts
 * only between those calls. The listener, connectIot and the posted retries share two timestamps.
 * Together they limit attempts to one per second and give up once the link has been down for 90
 * seconds. The receiver keeps small per-network state codes so that it acts only on transitions.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.handler.WeakHandler;

public class XmIotMgrMonitor {

    private Context context;
    private NetworkInfo2 netHelper;
    /**
     * Runs when the manager reports a state change. A drop stamps the time that opens the
     * 90-second window and reconnects only while an account is set; a reconnect clears the stamp,
     * so the next drop starts a fresh window.
     */
    private OnXmMgrConnectStateChangeListener iotConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean ok) {
            LogUtil.Logger2.debug("123456", "iot mgr onChange:" + ok);
            if (!ok) {
                lastDisconnectTime = System.currentTimeMillis();
                if (sdkManager.xmIotGetAccount() != null)
                    connectIot();
            } else {
                lastDisconnectTime = 0;
            }
        }
    };

    /**
     * Failed sign-ins post their retry to the main looper, so connectIot then runs again on the
     * main thread.
     */
    private WeakHandler<XmIotMgrMonitor> mainHandler;
    private XmSystemImpl sdkManager;
    private boolean connected = false;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    public XmIotMgrMonitor(Context context) {
        this.context = context;
        netHelper = new NetworkInfo2(context);
        // The cast requires getInstance to return an XmSystemImpl; any other implementation makes
        // this constructor throw ClassCastException.
        sdkManager = (XmSystemImpl) XmSystemImpl.getInstance();
        mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    public void start() {
        sdkManager.registerOnIotMgrConnectChangeListener(iotConnectListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, filter);
        connected = true;
    }

    /**
     * Unregistering is skipped unless start ran, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered; a second stop call therefore
     * does nothing.
     */
    public void stop() {
        if (connected) {
            sdkManager.unregisterOnIotMgrConnectChangeListener(iotConnectListener);
            context.unregisterReceiver(networkReceiver);
        }
        connected = false;
    }

    private long lastDisconnectTime = 0;
    private long lastConnectAttempt = 0;

    /**
     * Example: a call 400 ms after the last attempt returns at once. If the link dropped at
     * t=100000 ms and is still down at t=190000 ms, the 90000 ms limit is reached and no sign-in
     * is tried. The attempt is stamped before signing in, so a retry posted 1000 ms after a
     * failure normally passes the throttle.
     */
    private void connectIot() {
        LogUtil.Logger2.debug("123456", "iot connectMgr");
        if (System.currentTimeMillis() - lastConnectAttempt < 1000L) {
            LogUtil.Logger2.debug("123456", "iot connectMgr < 1000");
            return;
        }
        lastConnectAttempt = System.currentTimeMillis();
        // Stop retrying once the connection has been down for 90 seconds
        if (lastDisconnectTime != 0 && !sdkManager.isXmIotMgrConnected()) {
            if (System.currentTimeMillis() - lastDisconnectTime >= 90000L)
                return;
        }

        sdkManager.xmIotMgrSignIn(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                // Clearing both stamps lets the next drop retry immediately and restarts its
                // give-up window.
                lastDisconnectTime = 0;
                lastConnectAttempt = 0;
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Error code 1206 ends the retry chain here. Any other error schedules another
                // attempt one second later, and that attempt goes through the same throttle and
                // 90-second checks.
                if(xmErrInfo.errCode==1206){
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectIot();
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
     * Registered without a handler, so onReceive runs on the main thread. Each branch compares the
     * new reading with the stored code and signs out only on an up-to-down change; the initial 0
     * means the first broadcast just records a baseline.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isWifiDisconnected;
            boolean isMobileDisconnected;

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                LogUtil.Logger2.info("XmIotMgrMonitor", "OnNetWorkChangeReciever:" + netHelper.isWifiConnected() + " " + netHelper.isNetworkAvailable());

                if (netHelper.isWifiConnected()) {
                    // Wi-Fi coming up signs out only if it was down while the network as a whole
                    // was up, as when switching to Wi-Fi from another network. secondaryNetState
                    // still holds the previous broadcast's value here because it is updated below.
                    if (primaryNetState == 2 && secondaryNetState == 1)
                        sdkManager.xmIotMgrSignOut();
                    primaryNetState = 1;
                } else {
                    if (primaryNetState == 1)
                        sdkManager.xmIotMgrSignOut();
                    primaryNetState = 2;
                }
                if (netHelper.isNetworkAvailable()) {
                    secondaryNetState = 1;
                } else {
                    if (secondaryNetState == 1)
                        sdkManager.xmIotMgrSignOut();
                    secondaryNetState = 2;
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogUtil.Logger2.info("XmIotMgrMonitor", "==WIFI_STATE_CHANGED_ACTION=== " + netHelper.isWifiEnabled() + " " + netHelper.getWifiState());
                if (netHelper.isWifiEnabled()) {
                    wifiNetState = 1;
                } else {
                    if (wifiNetState == 1)
                        sdkManager.xmIotMgrSignOut();
                    wifiNetState = 2;
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo wifiNet = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                android.net.NetworkInfo mobileNet = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A missing NetworkInfo, or a DISCONNECTED or UNKNOWN state, counts as down, while
                // states such as CONNECTING count as up. Sign-out happens only when Wi-Fi and
                // mobile are both down.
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
                LogUtil.Logger2.info("XmIotMgrMonitor", "===xmMgrDisconnectOld "
                        + "isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:" + isMobileDisconnected);
                if (isWifiDisconnected && isMobileDisconnected) {
                    sdkManager.xmIotMgrSignOut();
                }
            }
        }
    }
}
