/*
 * Wraps a state code and a count; code 0 reads as idle, 1 as active, any other as neither.
 */
package com.pelrelio.monitor;

public class DeviceState {
	private int state = -1;
	private int count;

	public DeviceState(int _state, int _count) {
		state = _state;
		count = _count;
	}

	public boolean isIdle() {
		return state == 0;
	}

	public boolean isActive() {
		return state == 1;
	}

	public int getCount() {
		return count;
	}
}
