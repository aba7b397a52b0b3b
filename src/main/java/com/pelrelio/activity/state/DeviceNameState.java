/*
 * Holds a device name and moves it into and out of a Bundle under the key "deviceName".
 */
package com.pelrelio.activity.state;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class DeviceNameState implements ParamsProvider {
    public String deviceName;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        // A null bundle leaves the name unchanged, while a bundle without the key sets it to null.
        if (bundle == null) return;
        deviceName = bundle.getString("deviceName");
    }


}
