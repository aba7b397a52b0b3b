/*
 * Describes one IoT device for passing between screens: camera id, IoT type, firmware version,
 * name and MAC. toBundle writes these and fromBundle reads them back with the same five keys.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class IotDeviceParams implements ParamsProvider {
	public int cameraId;
	public int iotType;
	public String firmwareVersion;
	public String deviceName;
	public String mac;
	
	/**
	 * Being private, this leaves callers only the bundle constructor or the one taking all five
	 * values.
	 */
	private IotDeviceParams() {
		
	}
	
	/**
	 * Fills every field from the bundle; absent strings come back null and absent ints 0.
	 */
	public IotDeviceParams(Bundle bundle) {
		fromBundle(bundle);
	}

	public IotDeviceParams(int cameraId, int iotType, String firmwareVersion, String deviceName, String mac) {
		this.cameraId = cameraId;
		this.iotType = iotType;
		this.firmwareVersion = firmwareVersion;
		this.deviceName = deviceName;
		this.mac = mac;
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putInt("iotType", iotType);
		bundle.putString("firmwareVersion", firmwareVersion);
		bundle.putString("deviceName", deviceName);
		bundle.putString("mac", mac);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
		iotType = bundle.getInt("iotType");
		firmwareVersion = bundle.getString("firmwareVersion");
		deviceName = bundle.getString("deviceName");
		mac = bundle.getString("mac");
	}

}
