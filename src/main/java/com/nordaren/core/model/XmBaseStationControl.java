/*
 * Control item for a base station. reset stamps item id 0x97 with zero reserve and opts and a
 * fresh 32-slot values array. isValid accepts only that item id with non-null values.
 */
package com.nordaren.core.model;

public class XmBaseStationControl extends XmCommonControl{
	
	public static final int ITEMID_BASESTATION = 0x97;
	
	public static final int XM_BASESTATION_WORK_WIFI_CHANNAL = 0; // 工作路由器信道
	public static final int XM_BASESTATION_CONNECT_DEVICE_STATE = 1; // 设备连接状态
	
	public static final int BS_CONNECT_STATE_INVAILAD = 0;
	public static final int BS_CONNECT_STATE_VAILAD = 1;

	@Override
	public void reset() {

		itemId = ITEMID_BASESTATION;
		reserve = 0;
		opts = 0;
		values = new int[32];
	}
	
	@Override
	public boolean isValid(){

		if (itemId == ITEMID_BASESTATION && values != null){
			return true;
		}
		return false;
	}
}
