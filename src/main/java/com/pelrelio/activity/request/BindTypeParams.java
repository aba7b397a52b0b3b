/*
 * Passes a camera id and a bind type between screens as two ints in a Bundle, and fromBundle reads
 * them back by the same keys; absent keys yield 0.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class BindTypeParams implements ParamsProvider {

	public int cameraId;
	public int bindType;
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putInt("bindType", bindType);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
        bindType = bundle.getInt("bindType");
	}

}
