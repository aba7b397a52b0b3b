/*
 * Wraps one base-station bind record for navigation by storing it as a Serializable under "info"
 * and casting it back in fromBundle, so the record type must stay serializable for the round trip.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;
import com.nordaren.core.model.XmBaseStationBindInfo;

public class BaseStationInfoParams implements ParamsProvider {
    public XmBaseStationBindInfo bindInfo;

    public BaseStationInfoParams() {}

    public BaseStationInfoParams(XmBaseStationBindInfo info) {
        this.bindInfo = info;
    }
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", bindInfo);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        // If the key is absent, bindInfo becomes null.
        bindInfo = (XmBaseStationBindInfo) bundle.getSerializable("info");
    }
}
