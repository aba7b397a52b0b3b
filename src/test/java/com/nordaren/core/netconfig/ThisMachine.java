package com.nordaren.core.netconfig;

import android.content.Context;

/**
 * The setting that points the SDK's config server at this machine: the server addresses it keeps
 * in its preferences, so that no run or test reaches the fixed addresses the code names.
 */
public class ThisMachine {
    public static void pointServersHere(Context context) {
        NetConfigManagerImpl.getPrefs(context).edit()
                .putString("__XM_SDK_IP_SP", "{\"webcn\":\"127.0.0.1:9\",\"weben\":\"127.0.0.1:9\"}").commit();
    }
}
