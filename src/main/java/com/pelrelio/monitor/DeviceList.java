/*
 * Contract for an observable source of DeviceItem entries. It offers lookups by uuid or camera id,
 * offline marking, refresh and rescan triggers, and callbacks that push last-seen times, changes,
 * events and status for a camera id.
 */
package com.pelrelio.monitor;

import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.model.DeviceItem;

import java.util.List;
import java.util.Observer;

public interface DeviceList {
	void addObserver(Observer obj);

	void deleteObserver(Observer obj);

	List<DeviceItem> getDevices();

	DeviceItem getDeviceByUuid(String uuid);
	/**
	 * Returns null if no device has the given camera id.
	 */
	DeviceItem getDeviceByCameraId(int cameraId);

	void markAllOffline();

	void refresh();

	void rescan();

	void refreshBrief();

	void updateLastSeen(int cameraId, long lastseen);

	void onCameraChanged(int cameraId);

	void onCameraEvent(int cameraId, ErrHandler errHandler, boolean hasWarning, boolean hasAlarm);

	void onCameraStatus(int cameraId, boolean isOnline, ErrHandler errHandler);

}
