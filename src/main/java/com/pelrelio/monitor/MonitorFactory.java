/*
 * Static registry that maps string keys to monitors. register keeps the first monitor for a key
 * and returns false for an empty or taken key. destroy stops the monitor, drops its observers and
 * removes it, and returns true even when the key is absent.
 */
package com.pelrelio.monitor;

import android.text.TextUtils;

import com.nordaren.utils.log.AppLog;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MonitorFactory {
	private static HashMap<String/* key */, ObservableMonitor> monitors = new HashMap<>();
	private static Observer EMPTY_OBSERVER = new Observer() {

		@Override
		public void update(Observable observable, Object data) {

		}
	};

	public static boolean register(String key, ObservableMonitor monitor) {
		boolean ret = false;
		if (TextUtils.isEmpty(key)) {
			return ret;
		}
		ObservableMonitor xmMonitor = monitors.get(key);
		if (xmMonitor != null) {
			return ret;
		}
		AppLog.log("-----------XmMonitorFactory Build  monitor tag:" + key);
		monitors.put(key, monitor);
		ret = true;
		return ret;
	}

	public static boolean destroy(String key) {
		if (monitors.get(key) != null) {
			AppLog.log("-------------XmMonitorFactory DestoryMonitorStub tag:" + key);
			monitors.get(key).stop();
			monitors.get(key).deleteObservers();
			monitors.remove(key);
		}
		return true;
	}

	/**
	 * The cast is unchecked, so a wrong type argument fails with ClassCastException at the
	 * caller's assignment, not here.
	 */
	public static <T extends ObservableMonitor> T get(String key) {
		ObservableMonitor monitor = monitors.get(key);
		if (monitor == null) {
			return null;
		}
		return (T) monitor;
	}


}
