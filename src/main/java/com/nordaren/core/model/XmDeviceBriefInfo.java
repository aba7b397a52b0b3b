/*
 * Holds just a camera id and an owner type; both default to 0.
 */
package com.nordaren.core.model;

public class XmDeviceBriefInfo {

	private int mCameraId;

	private int mOwnerType;


	public int getmCameraId() {
		return mCameraId;
	}

	public void setmCameraId(int mCameraId) {
		this.mCameraId = mCameraId;
	}

	public int getOwnerType() {
		return mOwnerType;
	}

	public void setOwnerType(int mOwnerType) {
		this.mOwnerType = mOwnerType;
	}
                      


}
