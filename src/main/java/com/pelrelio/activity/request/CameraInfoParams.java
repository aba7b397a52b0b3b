/*
 * Sends a camera's id, name and MAC address between screens through a Bundle and restores them in
 * fromBundle using the same keys; a missing name or mac comes back as null and a missing id as 0.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class CameraInfoParams implements ParamsProvider {
    public int cameraId;
    public String cameraName;
    public String mac;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraId);
        bundle.putString("cameraName", cameraName);
        bundle.putString("mac", mac);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        cameraId = bundle.getInt("cameraId");
        cameraName = bundle.getString("cameraName");
        mac = bundle.getString("mac");
    }
}
