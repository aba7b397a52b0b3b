package com.pelrelio.myutil.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听注册, and the phone's current network type.
 */
public class ConnectivityRegistrar {

    /**
     * Registers receiver for ConnectivityManager.CONNECTIVITY_ACTION; the caller unregisters it on
     * the same context.
     */
    public static void register(Context context, BroadcastReceiver receiver) {
        // Use the same context to unregister, or the receiver leaks. Broadcasts arrive on that
        // context's main thread.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * @return 0 Wi-Fi, 1 mobile data, -1 no connected network (or another kind)
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the phone counts as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is active but still connecting counts as no network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Connected networks of any other type, such as ethernet or Bluetooth, also give -1.
        return -1;
    }
}
