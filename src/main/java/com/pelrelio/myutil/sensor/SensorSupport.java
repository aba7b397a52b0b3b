/*
 * Checks whether the system sensor service lists any gyroscope and returns an int status code.
 */
package com.pelrelio.myutil.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorSupport {

	public static int checkGyroscope(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List l = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		if (l == null || l.isEmpty()) {
			// 1 means no gyroscope was listed (null or empty list); 0 below means at least one
			// exists.
			return 1;
		}
		return 0;
	}
}
