/*
 * Downsamples a sensor stream. It keeps a copy of an event's values at most every 10 ms. Once more
 * than 50 ms have passed since the last batch, it averages the first three components of the kept
 * copies. Unless that average is near zero, it writes the average into the current event's values
 * and hands that event to the listener.
 */
package com.pelrelio.myutil.sensor;

import android.hardware.SensorEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SensorAverager {

	private long lastSampleTime = 0, lastBatchTime = 0;
	List<SensorEvent> events = new ArrayList<>();
	private final List<float[]> samples = new ArrayList<>();

	public void setListener(OnSampleListener listener) {
		this.listener = listener;
	}

	OnSampleListener listener;
	public void onSensorEvent(SensorEvent e) {
		long curr = e.timestamp;
		// The first event seeds both clocks, so it is neither sampled nor used to end a batch.
		if (lastSampleTime == 0) {
			lastSampleTime = curr;
		}
		if (lastBatchTime == 0){
			lastBatchTime = curr;
		}
		// timestamps are in nanoseconds: sample every 10 ms, average every 50 ms
		if (curr - lastSampleTime > 10000000f) {
			events.add(e);
			samples.add(e.values.clone());
			lastSampleTime = curr;
		}
		if (curr - lastBatchTime > 50000000f) {
			float[] sum = new float[]{0, 0, 0};
			for (float[] v : samples) {
				sum[0] += v[0];
				sum[1] += v[1];
				sum[2] += v[2];
			}
			// Dividing by events.size() matches samples.size(), because both lists are added to
			// and cleared together.
			sum[0] = sum[0] / events.size();
			sum[1] = sum[1] / events.size();
			sum[2] = sum[2] / events.size();
			if (!allNearZero(sum) && listener != null) {
				// Overwrites the event's own values array, and only when that array has exactly
				// three entries.
				copyValues(sum, e.values);
				listener.onSample(e);
			}
			events.clear();
			samples.clear();
			lastBatchTime = curr;
		}
	}

	public float getThreshold() {
		return 0.05f;
	}

	/**
	 * Floors |f| to two decimals: 0.004 gives 0.00 and counts as near zero, while 0.2 gives 0.20
	 * and does not.
	 */
	public static boolean isNearZero(float f) {
		BigDecimal b1 = new BigDecimal(Math.abs(f));
		float f2 = b1.setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
		return f2 == 0.0f;
	}

	public static boolean allNearZero(float[] values) {
		for (float v : values) {
			if (!isNearZero(v)) {
				return false;
			}
		}
		return true;
	}

	public static void copyValues(float[] from, float[] to) {
		if (from == null || to == null || from.length != to.length) {
			return;
		}
		for (int i = 0; i < from.length; i++) {
			to[i] = from[i];
		}
	}

	public interface OnSampleListener {
		void onSample(SensorEvent e);
	}
}
