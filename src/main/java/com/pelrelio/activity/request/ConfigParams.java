/*
 * Bundles the camera id, device type and configuration type for a configuration screen, plus a
 * flag, true by default, saying whether to show the next-step button.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

public class ConfigParams implements ParamsProvider{
	public int cameraId;
	public int deviceType;
    public int configType;

    /**
     * 表示绑定流程是否需要展示“下一步”按钮，如果为true表示需要，如果为false，表示不需要展示。
     */
    public boolean needShowNextButton = true;

	public ConfigParams() {
		
	}
	
	public ConfigParams(int cameraId, int deviceType, int configType) {
		this.cameraId = cameraId;
		this.deviceType = deviceType;
		this.configType = configType;
	}

	/**
	 * 
	 * <p>Description: 将参数添加到Bundle参数中</p>
	 * @see ParamsProvider#toBundle()
	 */
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putInt("deviceType", deviceType);
		bundle.putInt("configType", configType);
		// The flag's key is all lowercase, so a reader must ask for exactly "needshownextbutton"
		// rather than the field's camel-case name.
		bundle.putBoolean("needshownextbutton", needShowNextButton);
		return bundle;
	}
}
