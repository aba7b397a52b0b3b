/*
 * Holds the state passed between steps of the device binding flow: device type, camera id, bind
 * way, whether another step follows, the last failed way and two spare values. It round-trips that
 * state through a Bundle with toBundle, and with fromBundle or the Bundle constructor.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;

/**
 * <p>添加设备参数类</p>
 */
public class BindParams implements ParamsProvider {
	
	public int cameraId;
	public int deviceType;
	/**
	 * 绑定方式
	 */
	public int bindWay;
	/**
	 * 表示绑定流程是否还需要执行下一步
	 */
	public boolean needNext = true;
	/**
	 * 发生错误的绑定方式
	 */
	public String failedWayAtLast = "";
	/**
	 * 保留整型参数
	 */
	public int reservedInt;
	/**
	 * 保留字符串类型参数
	 */
	public String reservedStr = "";

	public BindParams() {
		
	}
	
	public BindParams(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public BindParams(int deviceType, int bindWay) {
		this.deviceType = deviceType;
		this.bindWay = bindWay;
	}
	
	public BindParams(int deviceType, int bindWay, int cameraId) {
		this.deviceType = deviceType;
		this.bindWay = bindWay;
		this.cameraId = cameraId;
	}
	
	public BindParams(Bundle bundle) {
		fromBundle(bundle);
	}
	
	public void setNeedNext(boolean needNext) {
		this.needNext = needNext;
	}
	
	public void setFailedWayAtLast(String failedWayAtLast) {
		this.failedWayAtLast = failedWayAtLast;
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
		bundle.putInt("bindWay", bindWay);
		bundle.putBoolean("needNext", needNext);
		bundle.putString("failedWayAtLast", failedWayAtLast);
		// The reserved fields are stored under keys that differ from their field names,
		// commonIntReserve and commonStrReserve, so readers must use these keys.
		bundle.putInt("commonIntReserve", reservedInt);
		bundle.putString("commonStrReserve", reservedStr);
		return bundle;
	}

	/**
	 * 
	 * <p>Description: 从Bundle中恢复参数</p> 
	 */
	public void fromBundle(Bundle bundle) {
		// Every field is overwritten and the bundle must be non-null; a missing key gives 0 for
		// the ints, false for needNext and null for the strings, not the field defaults of true
		// and "".
		cameraId = bundle.getInt("cameraId");
        deviceType = bundle.getInt("deviceType");
        bindWay = bundle.getInt("bindWay");
        needNext = bundle.getBoolean("needNext");
        failedWayAtLast = bundle.getString("failedWayAtLast");
        reservedInt = bundle.getInt("commonIntReserve");
        reservedStr = bundle.getString("commonStrReserve");
	}

	public void setReservedInt(int reservedInt) {
		this.reservedInt = reservedInt;
	}
	
	public void setReservedStr(String reservedStr) {
		this.reservedStr = reservedStr;
	}
}
