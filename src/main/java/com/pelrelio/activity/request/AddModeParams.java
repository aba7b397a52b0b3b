/*
 * Carries a device type, camera id and add mode to another screen by writing each as an int under
 * a key matching its field name; the class has no method that reads them back.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class AddModeParams implements ParamsProvider {
	
	public int cameraId;
	public int deviceType;
	private int addMode;
    
    public AddModeParams(int deviceType) {
    	this.deviceType = deviceType;
    }

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("deviceType", deviceType);
		bundle.putInt("addMode", addMode);
		bundle.putInt("cameraId", cameraId);
		return bundle;
	}

}
