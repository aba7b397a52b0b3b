/*
 * Base station low-power item. reset stamps id 0x7F with a 32-slot values array, and isValid
 * checks that id and non-null values.
 */
package com.nordaren.core.model;

public class XmBaseStationLowPowerState extends XmCommonControl{
	
	public static final int ITEMID_LOWPOWER = 0x7F;
	
	public static final int LOWPOWER_BATTERY_VOL = 0; // 电池电量
	
	@Override
	public void reset() {

		itemId = ITEMID_LOWPOWER;
		reserve = 0;
		opts = 0;
		values = new int[32];
	}
	
	@Override
	public boolean isValid(){

		if (itemId == ITEMID_LOWPOWER && values != null){
			return true;
		}
		return false;
	}
}
