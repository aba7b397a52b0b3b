/*
 * Extends DeviceList with adding, renaming, removing and search pausing, plus a search begin/end
 * listener.
 */
package com.pelrelio.monitor;

import com.nordaren.core.model.XmDevice;

public interface LanDeviceMonitor extends DeviceList {
	public interface SearchListener {
		void onSearchBegin();

		void onSearchEnd();
	}

	void addDevice(XmDevice device);

	void renameDevice(int cameraId, String name);

	void removeDevice(int cameraId);

	void pauseSearch();
}
