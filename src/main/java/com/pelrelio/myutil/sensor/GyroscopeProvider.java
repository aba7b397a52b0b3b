/*
 * Looks up the system sensor service and its default gyroscope when init is called; both fields
 * stay null until then.
 */
package com.pelrelio.myutil.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class GyroscopeProvider {
	
	SensorManager sensorManager;
	
	Sensor gyroscope;
	
	
	public void init(Context context){
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no gyroscope.
		gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE );
	}
}
