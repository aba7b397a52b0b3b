/*
 * Records whether a screen was opened from a push notification by writing the flag under
 * "isFromPush".
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class PushParams implements ParamsProvider {
    public boolean isFromPush = false;

    public PushParams() {
    }

    public PushParams(Bundle bundle) {
        fromBundle(bundle);
    }

    public PushParams(boolean isFromPush) {
        this.isFromPush = isFromPush;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromPush", isFromPush);
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        // A null bundle is accepted here and leaves the flag at its default of false, so the
        // Bundle constructor also tolerates null.
        if (bundle == null) return;
        isFromPush = bundle.getBoolean("isFromPush",false);
    }
}
