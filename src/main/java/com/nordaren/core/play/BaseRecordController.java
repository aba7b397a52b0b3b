/*
 * Records the playback stream for the capture controller it extends, and leaves three steps to
 * subclasses: the native start, the duration query and attaching the record listener. xmRecord
 * checks the target directory, adds the .mp4 suffix if missing and starts native recording into a
 * temporary file. xmStopRecord later runs on a pooled worker thread. It reads the recorded
 * duration and either copies the temporary file onto the target or discards it. The recording
 * flag, both paths and the pending stop task are shared between these calls, so a stop only
 * succeeds after a record call that succeeded.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;

import java.io.File;

public abstract class BaseRecordController extends XmCaptureController implements INordaRenRecordCtrl {
    /**
     * Set only after startNativeRecord succeeds and cleared by the stop worker when it finishes,
     * so isRecording still reads true while a stop is in progress.
     */
    private boolean recording = false;
    private OnXmRecordEventListener recordEventListener;
    private String filePath;
    private String tempFilePath;
    /**
     * Future of the stop worker; while it is not done a second xmStopRecord is rejected, and the
     * worker sets it back to null as its last step.
     */
    private ThreadPoolHolder.TaskFuture stopTask = null;

    @Override
    public boolean xmRecord(String filePath, String fileName, boolean hd) {
        // Either failed check returns before any native recording starts; the error goes to the
        // native error cache as 600010 and no field is changed.
        if (!FileExistUtils.hasEnoughSpace(filePath, 30) || !FileExistUtils.ensureDirectory(filePath, false)) {
            sysApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }
        if (!fileName.endsWith(".mp4")) {
            fileName += ".mp4";
        }
        // For example fileName "clip" becomes "clip.mp4", giving target dir/clip.mp4 and temporary
        // file dir/aaclip.mp4.
        this.filePath = filePath + File.separator + fileName;
        String tempRecordChachePath = SdkIdentifierConfig.appContext.getCacheDir().getPath() + File.separator + "cacherecord.mp4";
        this.tempFilePath = tempRecordChachePath;
        // the recording goes to a temporary file beside the target and is copied over on stop
        this.tempFilePath = filePath + File.separator + "aa" + fileName;
        // The flag stays false when the native start fails, so a following xmStopRecord reports
        // illegal state.
        if (startNativeRecord(tempFilePath, hd)) {
            recording = true;
            return true;
        }
        return false;
    }
    @Override
    public void xmStopRecord(final OnXmListener<String> callback) {
        // Reads the field once so the null check and isDone see the same task even if the worker
        // clears the field in between.
        ThreadPoolHolder.TaskFuture runningTask = stopTask;
        if (runningTask != null && !runningTask.isDone()) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(112L, 500001L, "task already running"));
            }
            return;
        }
        // Unlike the busy case, this rejection is also written to the native error cache.
        if (!recording) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(0l, 500000L, "illegal state!!"));
            }
            sysApi.native_cacheErrData(0, 500000, "illegal state!!");
            return;
        }
        // Duration query, file copy and cleanup run off the calling thread; the callback may be
        // null, in which case the result is not reported.
        stopTask = ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmStopRecord thread");
                long res = getRecordedDuration();
                LogUtil.debug("RecordStop","------------stopRecord "+res);
                sdkLogger.info("@xmStopRecord  res:{}", res);
                File tempFile = new File(tempFilePath);
                // Duration picks the outcome: 0 or less, or 1 to 39, deletes the temporary file
                // and reports 600012; 40 or more copies it. For example 25 is discarded and 120 is
                // kept.
                if (res > 0) {
                    if (res < 40) {
                        tempFile.delete();
                        if (callback != null) {
                            callback.onErr(new XmErrInfo(0l, 600012L, ""));
                        }
                    } else {
                        // The temporary file is deleted whether or not the copy succeeded, so a
                        // failed copy loses the recording and reports 600010.
                        boolean shouldCallBack = FileExistUtils.copyFile(tempFilePath, filePath);
                        tempFile.delete();
                        if (callback != null) {
                            if (!shouldCallBack) {
                                callback.onErr(new XmErrInfo(0l, 600010L, "have no enough memory in your phone or error path!!"));
                            } else {
                                callback.onSuc(filePath);
                            }
                        }
                    }

                } else {
                    tempFile.delete();
                    if (callback != null) {
                        callback.onErr(new XmErrInfo(0l, 600012L, ""));
                    }
                }
                // Reached on every branch, so record and stop can be called again once the worker
                // is done.
                recording = false;
                stopTask = null;
            }
        });

    }
    /**
     * Stores the listener first, then returns whatever the subclass hook reports.
     */
    @Override
    public boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener l) {
        this.recordEventListener = l;
        return applyRecordEventListener(l);
    }
    @Override
    public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener l) {
        // Compares by reference: only the stored listener is removed, and any other argument
        // returns false without calling the hook.
        if (this.recordEventListener == l) {
            this.recordEventListener = null;
            return applyRecordEventListener(null);
        }
        return false;
    }

    @Override
    public boolean isRecording(){
        return recording;
    }

    /**
     * Receives null when the stored listener is unregistered.
     */
    abstract protected boolean applyRecordEventListener(OnXmRecordEventListener listener);
    /**
     * Receives the temporary path, never the caller's target path.
     */
    abstract protected boolean startNativeRecord(String path, boolean hd);
    /**
     * Called on the worker thread; its value is compared against 40 to decide whether the file is
     * kept.
     */
    abstract protected long getRecordedDuration();

}
