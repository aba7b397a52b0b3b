/*
 * Keeps captured files grouped by a day string and tells observers when that grouping changes. The
 * map comes from the constructor and is changed in place, so it is shared with whoever passed it
 * in. A broadcast receiver is registered for two actions when the monitor is built and
 * unregistered by stop. A new-capture broadcast adds one file through addCapture, and a delete
 * broadcast replaces or drops a whole day through saveDay; both end in an observer notification.
 * deleteCapture removes a single file directly and notifies on its own.
 */
package com.pelrelio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelrelio.model.CloudFile;
import com.pelrelio.myutil.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CaptureMonitor extends ObservableMonitor {
	private Context context;
	private HashMap<String, ArrayList<CloudFile>> captures;
	private CaptureReceiver receiver = new CaptureReceiver();
	public CaptureMonitor(	HashMap<String, ArrayList<CloudFile>> captures,Context context) {
		this.context = context.getApplicationContext();
		this.captures = captures;
		registerReceiver();
	}

	@Override
	void stop() {
		if (context == null || receiver == null)
			return;
		context.unregisterReceiver(receiver);
	}

	public ArrayList<CloudFile> getCapturesByDay(String day) {
		if (captures == null) {
			return null;
		}
		ArrayList<CloudFile> ret = captures.get(day);
		if (ret == null) {
			return null;
		}
		return ret;
	}

	public HashMap<String, ArrayList<CloudFile>> getCaptures() {
		if (captures == null) {
			return null;
		}
		return captures;
	}

	/**
	 * Matches against getName, which addCapture fills with the full path. Only the first match
	 * across all days is removed; its day is then saved back, or dropped if it is now empty, and
	 * observers are notified.
	 */
	public void deleteCapture(String cloudFilePath) {
		if (captures == null) {
			return;
		}
		for (Map.Entry<String, ArrayList<CloudFile>> entry : captures.entrySet()) {
			for (int i = 0; i < entry.getValue().size(); i++) {
				if (cloudFilePath.equals(entry.getValue().get(i).getName())) {
					entry.getValue().remove(i);
					saveDay(entry.getValue(), entry.getKey());
					notifyChanged();
					return;
				}
			}
		}
	}

	/**
	 * Keys the file by CommonUtils.formatDate of its last-modified time, which is stored in the
	 * device-name field; a missing file reports 0, so formatDate gets 0. New files go to the front
	 * of an existing day, keeping that day newest first. No notification is sent here; the
	 * receiver sends it after the call.
	 */
	public void addCapture(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		CloudFile newRoot = new CloudFile();
		newRoot.setName(path);
		newRoot.setThumbnail(file.getName());
		newRoot.setTimestamp(file.lastModified());
		newRoot.setDeviceName(CommonUtils
				.formatDate(file.lastModified()));

		ArrayList<CloudFile> arrs = captures
				.get(newRoot.getDeviceName());
		if (arrs == null) {
			arrs = new ArrayList<CloudFile>();
			arrs.add(newRoot);
			captures.put(newRoot.getDeviceName(),
					arrs);
		} else {
			arrs.add(0, newRoot);
		}
	}

	/**
	 * An empty list removes the day, so this path never stores an empty day; datas must not be
	 * null, since size() is called on it.
	 */
	public void saveDay(ArrayList<CloudFile> datas, String key) {
		if (datas.size() > 0) {
			captures.put(key, datas);
		} else {
			captures.remove(key);
		}
	}

	private void registerReceiver() {
		if(context == null) return;
		IntentFilter localIntentFilter = new IntentFilter("com.HDIPC360.new_capture");
		IntentFilter mIntentFilter = new IntentFilter("delete_media");
		registerAppReceiver(localIntentFilter);
		registerAppReceiver(mIntentFilter);
	}

	private void registerAppReceiver(IntentFilter filter) {
		// Not exported on every API level, so only broadcasts from this app reach the receiver.
		ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}

	private class CaptureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.HDIPC360.new_capture")) {
				addCapture(intent.getStringExtra("camera_capture_path"));
			}
			if (intent.getAction().equals("delete_media")) {
				String day = intent.getStringExtra("delete_media_day");
				ArrayList<CloudFile> clouds = (ArrayList<CloudFile>) intent
						.getSerializableExtra("delete_media_array");
				saveDay(clouds, day);
			}
			notifyChanged();
		}
	}

}
