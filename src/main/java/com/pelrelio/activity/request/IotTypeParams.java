package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

/**
 * Pairs a camera id with an IoT type for navigation, stored as two ints. The private no-argument
 * constructor leaves callers only the bundle constructor, which calls fromBundle, or the two-value
 * one.
 */
public class IotTypeParams implements ParamsProvider {

	public int cameraId;
	public int iotType;
	
	private IotTypeParams() {
		
	}
	
	public IotTypeParams(Bundle bundle) {
		fromBundle(bundle);
	}
	
	public IotTypeParams(int cameraId, int iotType) {
		this.cameraId = cameraId;
        this.iotType = iotType;
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putInt("iotType", iotType);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
		iotType = bundle.getInt("iotType");
	}

}
