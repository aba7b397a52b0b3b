/*
 * Registers itself between register and unregister for broadcasts about Wi-Fi being switched on or
 * off and about connectivity, and turns each one into at most one listener call. The registered
 * flag makes repeated register or unregister calls do nothing. The listener may be set or replaced
 * at any time, since onReceive reads it afresh on each broadcast.
 */
package com.pelrelio.activity.addDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

/**
 * Watches the phone's Wi-Fi while a device is being added: tells its listener when Wi-Fi is
 * switched on or off, and when the Wi-Fi connection comes or goes.
 */
public class WifiStateBroadcastReciever extends BroadcastReceiver {

    public interface WifiStateListener {
        /** Wi-Fi switched on (true) or off (false). */
        void onWifiEnableChanged(boolean enabled);

        /** The phone is connected over Wi-Fi (true) or no longer (false). */
        void onWifiConnectivityChanged(boolean connected);
    }

    private final Context context;
    private WifiStateListener listener;
    private boolean registered;

    public WifiStateBroadcastReciever(Context context) {
        this.context = context;
    }

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Not exported, so only broadcasts from the system or this app reach it. onReceive runs on
        // the main thread, as no handler is given.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Read once, so the null check and the calls below use the same listener even if
        // setListener runs in the meantime.
        WifiStateListener l = listener;
        if (l == null || intent == null || intent.getAction() == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // In-between states such as enabling, disabling and unknown produce no call.
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                l.onWifiEnableChanged(true);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                l.onWifiEnableChanged(false);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // True only when an active network exists, is connected and is Wi-Fi. A connection
            // over mobile data alone reports false.
            l.onWifiConnectivityChanged(info != null && info.isConnected()
                    && info.getType() == ConnectivityManager.TYPE_WIFI);
        }
    }
}
