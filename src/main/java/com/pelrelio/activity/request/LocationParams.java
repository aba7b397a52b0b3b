/*
 * Passes a single flag telling the next screen whether location is needed, stored under
 * "isNeedLocation" rather than the field name; fromBundle reads false when the key is absent.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class LocationParams implements ParamsProvider {
    public boolean needLocation = false;

    public LocationParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public LocationParams(boolean needLocation) {
        this.needLocation = needLocation;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLocation", needLocation);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        needLocation = bundle.getBoolean("isNeedLocation");
    }
}
