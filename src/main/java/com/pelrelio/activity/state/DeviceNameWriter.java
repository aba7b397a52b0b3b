/*
 * Packs a device name into a new Bundle under the key "deviceName", with no method to read it
 * back.
 */
package com.pelrelio.activity.state;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class DeviceNameWriter implements ParamsProvider {
    public String deviceName;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        return bundle;
    }
}
