/*
 * Callbacks through which a download reports its total length, progress, finished file, failure,
 * pause, stop and resume.
 */
package com.pelrelio.myutil.net;

import java.io.File;

public interface DownloadListener {
	
	void onLength(int length);

	void onProgress(int curLength);
	
	void onComplete(File file);
	
	/**
	 * 错误.
	 */
	void onFail();
	
	void onPause();
	
	void onStop();
	
	void onResume();

}
