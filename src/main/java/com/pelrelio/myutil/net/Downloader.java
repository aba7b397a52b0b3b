/*
 * Downloads one URL with an HTTP GET into saveDir/fileName on the calling thread. It reports
 * length, progress, pause, stop, completion and failure through a DownloadListener. pause, resume
 * and stop only flip the paused and stopped flags, which the read loop in startDownload polls
 * between reads, so they are called from another thread while startDownload runs. setListener must
 * be called before startDownload or resume.
 */
package com.pelrelio.myutil.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	
	String url;
	
	String saveDir;
	
	String fileName;

	DownloadListener listener;
	
	 private boolean stopped; //停止变量  
     private boolean paused; //暂停变量 
	
	public void setListener(DownloadListener l) {
		this.listener = l;
	}
	
	/**
	 * The context argument is not stored.
	 */
	public Downloader(Context context, String url, String saveDir, String fileName) {
		this.url = url;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}


	public void startDownload() {
		try {
			URL url2 = new URL(url);
			// URL对象
			HttpURLConnection con = (HttpURLConnection) url2.openConnection();
			// URL连接
			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// 参数类型
			con.connect();
			// 连接url
			int length = con.getContentLength();
			// Reported before the response code is checked; getContentLength gives -1 when the
			// size is unknown.
			listener.onLength(length);
			// 获取文件大小
			if (con.getResponseCode() == 200) {
				// 请求返回码为200；连接成功
				File fileDir = new File(saveDir);
				if (!fileDir.exists()) {
					// mkdir creates only the last directory level.
					fileDir.mkdir();
				}
				File file = new File(fileDir, fileName);
				// 定义下载文件名称
				if (file.exists()) {
					// 删除已有文件
					file.delete();
				}
				InputStream in = con.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(in);
				// 输入流
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// 输出流
				int curLength = 0; // 当前下载长度
				int value = 0;
				byte[] buffer = new byte[1024 * 10];
				// 缓冲数组
				outer:
				while (true) {
					// While paused, each 50 ms pass calls onPause again, and the inner loop jumps
					// straight back here.
					if (paused) {
						listener.onPause();
					}
					if (stopped) {
						listener.onStop();
						// A stop seen here ends the loop after onStop and keeps the partial file.
						break;
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 未暂停时连续读取，直到暂停、无数据、下载完成或停止
					do {
						if (paused) {
							continue outer;
						}
						if ((value = bis.read(buffer)) <= 0) {
							// At end of stream, an unknown length counts as success; otherwise
							// fewer bytes than announced arrived, which is reported as failure.
							if (length <= 0) {
								listener.onComplete(file);
							} else {
								listener.onFail();
							}
							break outer;
						}
						// 如果读取容量大于0；输出流开始写入；并记录进度；更新UI
						bos.write(buffer, 0, value);
						curLength += value;
						listener.onProgress(curLength);
						// Example: a length of 25000 is reached after reads of 10240, 10240 and
						// 4520 bytes.
						if (curLength == length) {
							listener.onComplete(file);
							break outer;
						}
					} while (!stopped);
					// Reached only when stopped ended the inner loop; the partial file is then
					// removed.
					listener.onStop();
					file.delete();
					break;
				}
				bis.close();
				bos.close();
			} else {
				listener.onFail();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			listener.onFail();
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFail();
		}
	}
	
	public void pause() {
		paused = true;
	}
	
    /**
     * Clears stop as well as pause, but a startDownload that already returned after a stop is not
     * restarted by this.
     */
    public void resume() {
    	paused = false;
    	stopped = false;
       listener.onResume();
    }
	
	
    public void stop() {
    	stopped = true;
    }
}
