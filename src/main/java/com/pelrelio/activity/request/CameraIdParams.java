/*
 * Carries only a camera id between screens as an int under "cameraId". The Bundle constructor
 * calls fromBundle, which needs a non-null bundle and reads 0 when the key is missing.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class CameraIdParams implements ParamsProvider {

	public int cameraId;
	
	public CameraIdParams() {
		
	}
	
	public CameraIdParams(int cameraId) {
		this.cameraId = cameraId;
	}

	public CameraIdParams(Bundle bundle) {
		fromBundle(bundle);
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
	}

}
