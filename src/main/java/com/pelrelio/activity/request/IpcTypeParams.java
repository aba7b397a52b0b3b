/*
 * Carries a single IPC type as an int under the snake_case key "ipc_type", unlike the camel-case
 * keys used elsewhere, and reads it back with fromBundle; a missing key gives 0.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class IpcTypeParams implements ParamsProvider {
    public int ipcType;

    public IpcTypeParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public IpcTypeParams(int ipcType) {
        this.ipcType = ipcType;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ipc_type", ipcType);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        ipcType = bundle.getInt("ipc_type");
    }
}
