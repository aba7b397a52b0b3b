/*
 * Describes one device attached to a base station: its MAC, device type, channel, link state with
 * the base station, manager link state, and padding and reserved values. The fields are public and
 * also have getters and setters, so both routes read and write the same values.
 */
package com.nordaren.core.model;

public class XmBaseStationSubDevice {
	public static final int STATE_BS_LINK_WAIT_BIND = 0; // 设备在寻找状态
	public static final int STATE_BS_LINK_BINDED = 1;    // 设备已经绑定状态
	public static final int STATE_BS_LINK_BINDING = 2;    // 设备绑定中状态
	
	public String mac;
	public int deviceType;
	public int channel;
	/**
	 * The STATE_BS_LINK_* constants name the values 0, 1 and 2 of this field: waiting to bind,
	 * bound and binding.
	 */
	public int bsLinkState;
	public int mgrLinkState;
	public int padData;
	public int reservedData;
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getBsLinkState() {
		return bsLinkState;
	}
	public void setBsLinkState(int bsLinkState) {
		this.bsLinkState = bsLinkState;
	}
	public int getMgrLinkState() {
		return mgrLinkState;
	}
	public void setMgrLinkState(int mgrLinkState) {
		this.mgrLinkState = mgrLinkState;
	}
	public int getPadData() {
		return padData;
	}
	public void setPadData(int padData) {
		this.padData = padData;
	}
	public int getReservedData() {
		return reservedData;
	}
	public void setReservedData(int reservedData) {
		this.reservedData = reservedData;
	}
	
}
