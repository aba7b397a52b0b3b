/*
 * Runs an APK download on a background thread, driven by intents whose "flag" extra is start,
 * pause, resume or stop, along with a "url" extra. Every intent is routed to one lazily built
 * Downloader. Its listener callbacks update the shared state and progress fields and send
 * broadcasts for progress, failure and success. The state codes used are 0 idle, 1 running, 2
 * paused and 3 reached 100 percent.
 */
package com.pelrelio.myutil.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrelio.myutil.path.PathUtil;

import java.io.File;

public class DownloadService extends Service {

	String url;// 下载链接地址

	private int progress = 0;// 下载进度

	DownloadThread downloadThread;// 下载线程

	Downloader downloader;

	private static DownloadService instance;


	/**
	 * Written both from onStartCommand on the main thread and from listener callbacks on the
	 * download thread.
	 */
	private int state;

	@Override
	public void onCreate() {
		instance = this;
		state = 0;
		super.onCreate();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		// Do nothing.
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String flag = intent.getExtras().getString("flag");
		url = intent.getExtras().getString("url");
		String appName = intent.getExtras().getString("appname");
		if (downloadThread == null) {
			downloadThread = new DownloadThread();
		}
		if (downloader == null) {
			// The Downloader is built only once, so the url of the first intent is the one
			// downloaded; later url extras only change this.url. The file is saved as
			// newVersion.apk under PathUtil.getSaveDir().
			downloader = new Downloader(this, url, PathUtil.getSaveDir(), "newVersion.apk");
		}
		// The listener is set before dispatch so callbacks triggered by any command reach the
		// state fields.
		downloader.setListener(listener);
		if (flag.equals("start")) {// APP开始下载

			startDownload();
		} else if (flag.equals("pause")) {// APP暂停下载
			downloader.pause();
		} else if (flag.equals("resume")) {// APP继续下载\恢复下载
			downloader.resume();
		} else if (flag.equals("stop")) {
			downloader.stop();
			// stop only sets a flag; the download thread notices it on its next loop pass.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// Starts only when idle (0) or paused (2); a start while running (1) or finished (3) is
		// ignored.
		if (state == 0 || state == 2) {// 任务未在运行中
			// A Thread object can run only once, so a finished thread is replaced before starting.
			if (downloadThread != null && !downloadThread.isAlive()) {// 准备进行下载
				// 使用downLoadThread构造方法重建对象
				downloadThread = new DownloadThread();
			}
			// 开始下载
			if (!downloadThread.isAlive()) {
				downloadThread.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			state = 0;
			// Waits for the download thread's run to return before the service is torn down.
			downloadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		downloadThread = null;
		super.onDestroy();
	}

	/*
	 * 自定义下载线程
	 */
	class DownloadThread extends Thread {

		@Override
		public void run() {
			// Leaving state 2 happens through Downloader.resume and onResume, so only 0 and 3 are
			// moved to running here.
			if (state == 0 || state == 3) {
				state = 1;
			}
			downloader.startDownload();
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private DownloadListener listener = new DownloadListener() {

		// One Intent is reused for every broadcast, so extras set earlier, such as progress, stay
		// on later broadcasts.
		Intent intent = new Intent();

		int totalLength;
		
		@Override
		public void onResume() {
			state = 1;
		}
		
		@Override
		public void onPause() {
			state = 2;
		}
		
		@Override
		public void onFail() {
			intent.setAction("my_download_fail");
			sendBroadcast(intent);
			state = 0;
		}
		
		@Override
		public void onProgress(int curLength) {
			if (state == 1) {
				// Example: 5120 of 10240 bytes gives 0.5 * 100 = 50. Progress is broadcast only
				// while the state is running.
				progress = (int) (((float) curLength / totalLength) * 100);
				intent.setAction("my_download_progress");
				intent.putExtra("progress", progress);
				sendBroadcast(intent);
				if (progress == 100) {
					state = 3;
				}
			}
		}
		
		@Override
		public void onLength(int length) {
			totalLength = length;
			// onLength is called before the response code is checked, so the state becomes 1 even
			// when the response later fails.
			state = 1;
		}
		
		@Override
		public void onComplete(File file) {
			intent.setAction("my_download_success");
			intent.putExtra("progress", 100);
			intent.putExtra("file", file);
			sendBroadcast(intent);
		}
		
		@Override
		public void onStop() {
			progress = 0;
			state = 0;
		}
	};

}
