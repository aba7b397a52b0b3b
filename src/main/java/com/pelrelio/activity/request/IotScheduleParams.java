/*
 * Carries one IoT timer schedule edit between screens: camera id, IoT type, whether the schedule
 * is new, the schedule object and an int array. toBundle leaves out the schedule and the array
 * when they are null, and fromBundle restores them by the same keys.
 */
package com.pelrelio.activity.request;

import android.os.Bundle;

import com.pelrelio.activity.navigation.ParamsProvider;
import com.nordaren.core.model.XmIotTimerSchedule;

public class IotScheduleParams implements ParamsProvider {

	public int cameraId;
	public int iotType;
	public boolean isNew;
	public XmIotTimerSchedule schedule;
	public int[] useNum;
	
	public IotScheduleParams(Bundle bundle) {
		fromBundle(bundle);
	}
	
	public IotScheduleParams(int cameraId, int iotType, boolean isNew, XmIotTimerSchedule schedule, int[] useNum) {
		this.cameraId = cameraId;
        this.iotType = iotType;
        this.isNew = isNew;
        this.schedule = schedule;
        this.useNum = useNum;
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("cameraId", cameraId);
		bundle.putInt("iotType", iotType);
		bundle.putBoolean("isNew", isNew);
		// When these keys are skipped, the reader gets null back for them, which matches what was
		// sent.
		if (null != schedule) {
			bundle.putSerializable("schedule", schedule);
		}
		if (null != useNum) {
			bundle.putIntArray("useNum", useNum);
		}
		return bundle;
	}

	public void fromBundle(Bundle bundle) {
		cameraId = bundle.getInt("cameraId");
		iotType = bundle.getInt("iotType");
		isNew = bundle.getBoolean("isNew");
		// A read or cast that throws here is ignored, so schedule keeps its prior value, which is
		// null when this is called from the Bundle constructor.
		try {
			schedule = (XmIotTimerSchedule) bundle.getSerializable("schedule");
		} catch (Exception e) {
		}
		try {
			useNum = bundle.getIntArray("useNum");
		} catch (Exception e) {
		}
	}

}
