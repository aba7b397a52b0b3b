/*
 * Sends a camera id and an IoT wakeup schedule between screens, with the schedule travelling as a
 * Serializable.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;
import com.nordaren.core.model.XmIotWakeupSchedule;

public class IotWakeupParams implements ParamsProvider {
	public int cameraId;
	public XmIotWakeupSchedule schedule;

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putSerializable("schedule", schedule);
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
		// A failing read or cast is swallowed, so schedule keeps its earlier value and the call
		// does not throw.
		try {
			schedule = (XmIotWakeupSchedule) bundle.getSerializable("schedule");
		} catch (Exception e) {
		}
	}

}
