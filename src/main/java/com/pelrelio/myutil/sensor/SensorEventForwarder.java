/*
 * Adapts SensorEventListener by handing each sensor reading to a SensorAverager and ignoring
 * accuracy changes.
 */
package com.pelrelio.myutil.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorEventForwarder implements SensorEventListener {

	SensorAverager sampler;

	/**
	 * The averager is stored as given; a null one fails on the first event.
	 */
	public SensorEventForwarder(SensorAverager sampler) {
		this.sampler = sampler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		sampler.onSensorEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
