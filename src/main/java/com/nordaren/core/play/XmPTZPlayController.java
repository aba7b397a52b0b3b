/*
 * Runs a pan-tilt panorama capture for one camera. startPTZ checks the camera, stores the session
 * settings and posts the first step to a dedicated looper handler. That handler's callback,
 * PtzCaptureTask, runs a message-driven state machine: start live video, start the native
 * stitching session, calibrate, then repeatedly turn the camera to the next horizontal angle and
 * capture a frame there. Each frame is decoded to ARGB pixels and passed to the native stitcher,
 * while native callbacks report progress and completion to the registered OnPTZProcessListener. A
 * failed step is retried with its count kept in Message.arg1, and once that count reaches five the
 * step is parked so contineAtLastErrorStep can resume it. stopPTZ tears the session down on a pool
 * thread after joining the looper thread.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.util.XmSecurityKeyGen;
import com.nordaren.core.sys.PanoProvider;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.RenderHolder;
import com.nordaren.core.view.decoderView.RenderSurface;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;


/**
 * Acts as the native union-state listener (registered in startPTZ, cleared in stopPTZ), so the
 * native stitcher calls onPTZPicInputOver and onPTZPicUnionOver on this object.
 */
public class XmPTZPlayController extends XmBasePlayController implements XmSysDataDef.OnXmPTZUnionStateListener, IXmPTZPlayCtrl {
    /**
     * Supplies the extra panorama parameters passed to the native union start; when it is null an
     * empty array is passed instead.
     */
    private PanoProvider panoSource;
    private LooperHandlerFactory<XmPTZPlayController> ptzHandler;
    /**
     * Created fresh by each startPTZ and set to null by releaseTaskThread; it owns the per-session
     * counters, fetch lock and timer.
     */
    private PtzCaptureTask ptzTask;
    private boolean ptzReady;
    private int cameraId;
    private String ptzPath;
    private XmPtzMode ptzMode;
    private boolean autoUnion;
    private OnPTZProcessListener ptzListener;
    private boolean ptzPlaying;
    /**
     * Copy of the step that hit the retry cap, stored with arg1 reset to 0 so
     * contineAtLastErrorStep can post it again with a fresh retry count.
     */
    private Message pendingMessage;
    /**
     * Obtained lazily on the first TASK_STARTREALPLAY; it provides the live stream, frame captures
     * and the JPEG tail, and stopPTZ stops it and clears it.
     */
    IXmRealplayCameraCtrl realplayCtrl;
    ReentrantLock lock = new ReentrantLock();
    Condition lockCondition = lock.newCondition();
    int taskCounter = 0;
    boolean busyFlag = false;
    /**
     * Filled on the capture callback thread by handleCaptureSuc and read later by the
     * TASK_HandleCaptureSuc worker thread. jpgLength holds the byte count returned by the single
     * read.
     */
    byte[] jpgBuffer;
    int jpgLength;
    byte[] jpgTail;
    /**
     * False from the start of realCapture until its success or error callback finishes; stopPTZ
     * uses it to decide whether a late capture error should be ignored.
     */
    boolean captureDone;
    int sessionId = 119442;
    /**
     * Future of the background teardown submitted by stopPTZ; while it is unfinished, another
     * stopPTZ call is refused.
     */
    private ThreadPoolHolder.TaskFuture captureFuture;
    /**
     * Handle returned by the live-play start callback, needed by stopPTZ to stop that same stream.
     */
    private int realplayHandle = 0;
    /**
     * Written by securityListener: false after an event of type 0, true after any other type.
     * startPTZ resets it to true, and TASK_STARTPTZ keeps polling until it turns false.
     */
    boolean securityOk = true;
    /**
     * Set by stopPTZ while a capture is outstanding. The next capture error callback consumes it
     * (resets it to false) instead of scheduling a retry.
     */
    boolean ignoreCaptureError = false;
    /**
     * Incremented when a capture is requested and decremented in both its success and error
     * callbacks, so it counts captures still awaiting a callback.
     */
    int captureTaskNum = 0;

    private XmPTZPlayController() {
    }

    public void setPanoProvider(PanoProvider panoProvider) {
        this.panoSource = panoProvider;
    }

    /**
     * Picks the native start variant by camera feature. Lens-rotate cameras go through
     * startUnionLensRotate, which passes true as the final native flag; all others pass false.
     */
    private boolean startUnionDispatch(int camera, String outPath, XmPanoEx[] panoEx, int ptzMode, boolean autoUnion) {
        boolean result = false;
        if(XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, camera)) {
            result = startUnionLensRotate(camera, outPath, panoEx, ptzMode, autoUnion);
        } else {
            result = native_startUnion(camera, outPath, panoEx, ptzMode, autoUnion, false);
        }
        return result;
    }

    private boolean startUnionLensRotate(int camera, String outPath, XmPanoEx[] panoEx, int ptzMode, boolean autoUnion) {
        boolean result = this.native_startUnion(camera, outPath, panoEx, ptzMode, autoUnion, true);
        return result;
    }

    /**
     * Retry-cap check without a resend. When msg.arg1 is 5 or more it parks a copy with arg1 reset
     * to 0, raises error 500008 and returns true. Otherwise it returns false and leaves any resend
     * to the caller, as TASK_WAITLASTPIC does.
     */
    private boolean handleMaxQueryCount(Message msg) {
        Message message = ptzHandler.obtainMessage();
        message.copyFrom(msg);
        if (msg.arg1 >= 5) {
            Logger2.info("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            message.arg1 = 0;
            pendingMessage = message;
            notifyErrPause(500008);
            return true;
        }

        return false;
    }

    /**
     * Same cap as handleMaxQueryCount, but below the cap it posts a copy of msg after the given
     * delay, so the same step runs again with its incremented count. Callers bump msg.arg1 first:
     * counts 1 to 4 retry, and the fifth failure (arg1 == 5) pauses the run.
     */
    private boolean maxQueryCountDeal(Message msg, long delayed) {
        Message message = ptzHandler.obtainMessage();
        message.copyFrom(msg);
        if (msg.arg1 >= 5) {
            Logger2.info("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            message.arg1 = 0;
            pendingMessage = message;
            notifyErrPause(500008);
            return true;
        }

        Logger2.info("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
        ptzHandler.sendMessageDelayed(message, delayed);
        return false;
    }

    /**
     * Immediate-resend form of the retry cap. A copy of msg is posted at once while arg1 is below
     * 5; at 5 or more the copy is parked in pendingMessage with arg1 = 0 and the listener gets
     * error 500008.
     */
    private boolean maxQueryCountDeal(Message msg) {
        Message message = ptzHandler.obtainMessage();
        message.copyFrom(msg);
        if (msg.arg1 >= 5) {
            Logger2.info("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            message.arg1 = 0;
            pendingMessage = message;
            notifyErrPause(500008);
            return true;
        }

        Logger2.info("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
        ptzHandler.sendMessage(message);
        return false;
    }

    /**
     * Reports a recoverable stop to the listener. The run stays paused until the caller either
     * invokes contineAtLastErrorStep, which resends pendingMessage, or stops the session.
     */
    private void notifyErrPause(int errCode) {
        Logger2.info("AAAAAEEEEE", "===notifyErrPause=== from :" + Logger2.getCallerInfo());
        if (ptzListener != null) {
            XmErrInfo errInfo = new XmErrInfo(156L, errCode, "ptz occur error,please stop or continue!");
            ptzListener.onPTZError(errInfo);
        }

    }

    /**
     * Resumes a paused run by re-posting the parked step. It returns false when nothing is parked,
     * when no session handler exists, or when the task has been cancelled by teardown.
     */
    @Override
    public boolean contineAtLastErrorStep() {
        if (pendingMessage == null || ptzHandler == null || ptzTask == null || ptzTask.taskCancelled) {
            return false;
        }

        if(ptzTask != null) {
            ptzTask.trace.append("==>contineWork");
        }
        // The parked message already has arg1 = 0, so the resumed step gets the full five attempts
        // again.
        ptzHandler.sendMessage(pendingMessage);
        return true;
    }

    /**
     * Guards unionStarted so that TASK_STARTPTZ on the looper thread and the stopPTZ teardown on a
     * pool thread agree on whether native_stopUnion must be called.
     */
    private final Object stateLock = new Object();
    private boolean unionStarted = false;


    /**
     * Stops the session's looper thread. It drops queued steps, cancels the fetch timer and marks
     * the task cancelled so that loops and resends checking taskCancelled stop. It then quits the
     * looper and joins its thread, so no handler step is still running when the fields are set to
     * null.
     */
    private void releaseTaskThread() {
        if (ptzHandler != null) {
            ptzHandler.removeCallbacksAndMessages(null);
            ptzTask.imgFetchTimer.cancel();
            ptzTask.taskCancelled = true;
            // quit() discards further messages. Joining afterwards waits for a step already in
            // progress, for example a TASK_WAITLASTPIC wait of up to 5 s per loop.
            ptzHandler.getLooper().quit();
            try {
                Thread t = ptzHandler.getLooper().getThread();
                t.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ptzTask = null;
            ptzHandler = null;
        }

    }

    /**
     * Listens on the live-play controller; it is added in TASK_STARTREALPLAY and removed in
     * stopPTZ.
     */
    private OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(XmSecurityEvent eventInfo) {
            Log.d("xmptzplaycontroller", "isSecurity myOnSecurityPTZRealLis: " + eventInfo.getmEventType());
            // An event of type 0 clears securityOk, which releases the polling in TASK_STARTPTZ.
            // Only events of other types are forwarded to the PTZ listener.
            if(eventInfo.getmEventType() == 0) {
                securityOk = false;
            } else {
                securityOk = true;
            }
            if (ptzListener != null && securityOk == true) {
                ptzListener.onSecurityEventCb(eventInfo);
            }
        }
    };

    /**
     * Native callback signalling that the stitcher has received all its input pictures; it is only
     * forwarded to the listener and logged.
     */
    @Override
    public void onPTZPicInputOver() {
        if (ptzListener != null) {
            Logger2.info("Union", "onPictureFetchOver ");
            ptzListener.onPictureFetchOver();
        }
        sdkLogger.log("@ptz-----onPTZPicInputOver");
    }


    /**
     * Native callback when stitching has finished. The listener receives the output path only if a
     * path is set, which stopPTZ prevents by resetting ptzPath to an empty string.
     */
    @Override
    public void onPTZPicUnionOver() {
        Logger2.debug("AAAAA", "===onPTZPicUnionOver===");
        if (ptzListener != null && !TextUtils.isEmpty(ptzPath)) {
            Logger2.info("Union", "onPTZPicUnionOver " + ptzPath);
            ptzListener.onUnionOver(ptzPath);
            // When sub-picture saving is on, a copy of the stitched result is also written as
            // PTZ.jpg beside the saved sub pictures.
            if(saveSubPics) {
                FileExistUtils.copyFile(ptzPath, ptzSavePath + File.separator + "PTZ.jpg");
            }
        }
        sdkLogger.log("@ptz-----onPTZPicUnionOver");
    }

    /**
     * Marks that saving was turned on through setPtzSubPicSavePath, so stopPTZ turns it off again
     * at the end of that session.
     */
    boolean subPathSet = false;
    /**
     * When true, startPTZ empties ptzSavePath, each accepted downloaded sub picture is written
     * there, and the final stitched picture is copied there.
     */
    boolean saveSubPics = false;
    String ptzSavePath = Environment.getExternalStorageDirectory() + File.separator + "PtzSamplePics";

    /**
     * Enables sub-picture saving into the given directory. Call it before startPTZ, because
     * startPTZ deletes that directory's contents when saving is on.
     */
    @Override
    public void setPtzSubPicSavePath(String path) {
        subPathSet = true;
        saveSubPics = true;
        this.ptzSavePath = path;
    }


    /**
     * Validates, records the session and posts TASK_STARTREALPLAY, returning true before any
     * camera work has happened; results and errors arrive later through the listener. The checks
     * run in this order: feature, permission, free space plus directory, already running, camera
     * id, parent directory. Only the feature, permission, already-running and directory checks
     * report to the listener; the space failure goes to the native error cache and a non-positive
     * camera id just returns false.
     */
    @Override
    public boolean startPTZ(int camera, String outPath, XmPtzMode mode, boolean autoUnion) {
        // Starting with true makes TASK_STARTPTZ wait until the live stream reports a type-0
        // security event.
        securityOk = true;

        if (!system2.xmCheckFeature(XmFeatureAction.Feature_360union, camera)) {
            if (ptzListener != null) {
                ptzListener.onPTZError(new XmErrInfo(156L, 40003L, "device not this feature"));
            }
            return false;
        }
        if (!system2.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, camera)) {
            if (ptzListener != null) {
                ptzListener.onPTZError(new XmErrInfo(156L, 40002L, "permisson denied"));
            }
            return false;
        }
        // The value 10 is passed through to FileExistUtils as the free-space requirement for
        // outPath.
        if (!FileExistUtils.hasEnoughSpace(outPath, 10)
                || !FileExistUtils.ensureDirectory(outPath, true)) {
            sysApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }
        if (isPTZPlaying()) {
            if (ptzListener != null) {
                ptzListener.onPTZError(new XmErrInfo(156L, 500009L, "ptz already running"));
            }
            return false;
        }
        if (camera <= 0) {
            return false;
        }
        // Only a missing output file triggers creating its parent directory; an existing file at
        // outPath is kept and later overwritten by the native stitcher.
        File outFile = new File(outPath);
        if (!outFile.exists()) {
            File dir = outFile.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                sdkLogger.log("startPTZ mkdirs err:" + dir.getAbsolutePath());
                if (ptzListener != null) {
                    ptzListener.onPTZError(new XmErrInfo(156L, 500007L, "please give a useful path!!"));
                }
                return false;
            }
        }

        ownerAccount = "";
        cameraId = camera;
        ptzPath = outPath;
        // ptzMode must be set before PtzCaptureTask is created, because that task's field
        // initializer reads ptzMode.value to choose 21, 30 or 45 captures. A value outside 0 to 2
        // would throw there.
        ptzMode = mode;
        this.autoUnion = autoUnion;
        unionStarted = false;
        // Registers this controller for the native union callbacks; stopPTZ unregisters it by
        // passing null.
        native_setPTZStatusListener(this);

        // A fresh task for each run resets every counter. The handler is built on that task, so
        // all state-machine steps run on the handler's looper thread.
        ptzTask = new PtzCaptureTask(cameraId);
        ptzHandler = LooperHandlerFactory.create(this, ptzTask);
        ptzPlaying = true;

        native_setLocalConn(false);

        ptzReady = false;
        // Entry into the state machine: TASK_STARTREALPLAY leads to TASK_STARTPTZ, then
        // TASK_CALIBRATE, then the loop of TASK_GETPOINT, TASK_TOPOINT and TASK_CAPTURE, with
        // TASK_WAITLASTPIC between captures.
        ptzHandler.sendEmptyMessage(ptzTask.TASK_STARTREALPLAY);
        sdkLogger.log("@startPTZ suc cameraid:" + cameraId + " path " + ptzPath);
        // Clears pictures left from a previous saved run so the directory holds only this run's
        // files.
        if(saveSubPics) {
            FileExistUtils.deleteRecursively(ptzSavePath);
        }
        return true;
    }


    /**
     * Stops the live stream synchronously, then does the blocking teardown on a pool thread and
     * reports through cb. ptzPlaying stays true until that background work runs, so isPTZPlaying
     * can still return true right after this returns.
     */
    @Override
    public boolean stopPTZ(final OnXmSimpleListener cb) {

        native_ipc_unlock_switch_day_night(cameraId);
        // A capture still in flight would otherwise trigger a retry when stopping the stream makes
        // it fail.
        if(captureDone == false) {
            ignoreCaptureError = true;
        }
        // The stream is stopped before the duplicate-stop check, so even a refused second call
        // stops live play.
        if(realplayCtrl != null) {
            realplayCtrl.xmRemoveSecurityListener(securityListener);
            realplayCtrl.xmStop(realplayHandle);
            realplayCtrl = null;
        }

        // Refuses to start a second teardown while the previous one is still running, reporting
        // error 500001 through cb.
        if (captureFuture != null && captureFuture.isDone() == false) {
            if (cb != null) {
                cb.onErr(new XmErrInfo(156L, 500001L, "task already running"));
            }
            return false;
        }
        // Saving that was enabled through setPtzSubPicSavePath applies to one session only.
        if(subPathSet) {
        	subPathSet = false;
        	saveSubPics = false;
        }
        // Teardown order matters. The looper thread is joined first so no step can call native
        // code or send messages afterwards; native listeners are then cleared; the union is
        // stopped only if TASK_STARTPTZ started it; the session fields are reset last, so a new
        // startPTZ sees ptzPlaying false only after cleanup.
        captureFuture = ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.printThread("stopPTZ thread");
                sdkLogger.log("@stopPTZ exec");

                releaseTaskThread();

                sdkLogger.log("@stopPTZ cleanExec over");

                cleanDecoder();
                sdkLogger.log("@stopPTZ cleanDecode over");
                native_setPTZStatusListener(null);
                native_ipc_setCaptureListener(null);
                // Checked under stateLock because TASK_STARTPTZ sets unionStarted inside the same
                // lock.
                synchronized (stateLock) {
                    if (unionStarted) {
                        native_stopUnion();
                        unionStarted = false;
                    }
                }
                native_set_security("", "", false);
                ptzPlaying = false;
                sdkLogger.log("@stopPTZ suc cameraid:" + cameraId + " path " + ptzPath);
                cameraId = -1;
                ptzPath = "";
                if (cb != null) {
                    cb.onSuc();
                }
            }
        });
        return true;
    }

    @Override
    public boolean isPTZPlaying() {
        return ptzPlaying;
    }

    @Override
    public void registerOnPTZProcessListener(OnPTZProcessListener l) {
        ptzListener = l;
    }

    @Override
    public void unregisterOnPTZProcessListener(OnPTZProcessListener l) {
        if (ptzListener == l) {
            ptzListener = null;
        }
    }

    /**
     * Shows a stitched picture from disk. It returns true only when the file exists, the native
     * call succeeds, c is a RenderHolder with a render surface, and that surface accepts the path;
     * native success with any other controller still returns false.
     */
    @Override
    public boolean playUnionPicture(PanoramaController c, String ptzPath) {
        File ptzFile = new File(ptzPath);
        if (!ptzFile.exists()) {
            return false;
        }

        boolean result = native_playUnionPicture(ptzPath);
        boolean shown = false;
        if (result && (c instanceof RenderHolder)) {
            RenderHolder renderHolder = (RenderHolder) c;
            RenderSurface view = renderHolder.getRender();
            if (view != null) {
                shown = view.setSnapshotPath(ptzPath);
            }
        }
        if (shown) {
            sdkLogger.log("playUnionPicture  ptzPath:" + ptzPath);
        }

        return shown;
    }

    /**
     * Marks the pending security prompt as answered. TASK_WAITLASTPIC, which re-posts every 500 ms
     * while a prompt is unanswered, then retries decoding the last picture.
     */
    @Override
    public boolean setSecurityPsw(String psw) {
        if (ptzTask != null) {
            ptzTask.securityHandled = true;
        }
        return super.setSecurityPsw(psw);
    }

    /**
     * Has the same effect on the capture task as setSecurityPsw: supplying the owner account
     * counts as answering a pending security prompt.
     */
    @Override
    public boolean setOwnerAccount(int camera, String account) {
        if (ptzTask != null) {
            ptzTask.securityHandled = true;
        }
        return super.setOwnerAccount(camera, account);
    }

    /**
     * Applies to the live-play stream rather than the PTZ session; it returns false before
     * TASK_STARTREALPLAY has created the live-play controller.
     */
    @Override
    public boolean setRealPlayOwnerAccount(int camera, String account) {
        if(realplayCtrl != null) {
            return realplayCtrl.setOwnerAccount(camera, account);
        }
        return false;
    }

    /**
     * Forwards to the live-play controller and returns false when none exists.
     */
    @Override
    public boolean setRealPlaySecurityPsw(String psw) {
        if(realplayCtrl != null) {
            return realplayCtrl.setSecurityPsw(psw);
        }
        return false;
    }

    /**
     * Native login for the PTZ session. A non-default password is also stored per camera in
     * ErrorMessageTable, so TASK_STARTPTZ re-applies it after the default keys; a type-4 security
     * error clears that entry to an empty string.
     */
    @Override
    protected boolean login(String securitypsw, String wifisecuritypsw, boolean isdefault) {
        Logger2.info("SetSecurity", "=ptzctrl===setSecurity " + isdefault);
        // Default keys are regenerated on each use and are not stored.
        if (!isdefault) {
            ErrorMessageTable.putMessage(cameraId, securitypsw);
        }

        sdkLogger.logFormat("@setSecurity ptz isdefault:{}", isdefault);
        return native_set_security(securitypsw, wifisecuritypsw, isdefault);
    }

    /**
     * Clears both the default and the non-default credential slots on the native side.
     */
    @Override
    public void clearSecurityPsw() {
        native_set_security("", "", true);
        native_set_security("", "", false);
    }

    /**
     * Per-session state machine and native image-download listener. Handler steps run on the
     * looper thread. Native download callbacks, the timeout timer and the TASK_HandleCaptureSuc
     * worker thread change imageFetching and imageFetchSuc, mostly under fetchLock. fetchCondition
     * wakes TASK_WAITLASTPIC when a fetch ends.
     */
    private class PtzCaptureTask implements XmSysDataDef.OnXmPTZImageDownloadListener, LooperHandlerFactory.LooperHandlerCallback<XmPTZPlayController> {
        /**
         * Total frames per panorama, chosen by ptzMode.value 0, 1 or 2. It also sets the angle
         * step in buildCenterPoint.
         */
        private int maxCaptureCount = new int[]{21, 30, 45}[ptzMode.value];
        // ends a pending image fetch that got no answer in time
        RepeatTimer imgFetchTimer = new RepeatTimer(true) {
            @Override
            public void onTimeout() {
                fetchLock.lock();
                try {
                    if (imageFetching) {
                        imageFetching = false;
                        imageFetchSuc = false;
                        trace.append("==>ImgFetchOutTime");
                        Logger2.info("ProcessPTZ", "--ImgFetchOutTime");
                        fetchCondition.signalAll();
                    }
                } finally {
                    fetchLock.unlock();
                }
            }
        };
        /**
         * Each point the camera actually reached, in order; the index subCount selects the point
         * whose frame is captured and names its file.
         */
        private List<Xm3DPoint> points = new ArrayList<Xm3DPoint>();
        /**
         * Number of frames accepted so far. It also decides the next angle in buildCenterPoint and
         * whether TASK_CAPTURE captures again or turns the camera back.
         */
        private int subCount;
        private int cameraId;
        /**
         * True while a frame request is outstanding; TASK_WAITLASTPIC blocks until it turns false
         * or the task is cancelled.
         */
        private boolean imageFetching;
        private boolean imageFetchSuc;
        private ReentrantLock fetchLock;
        private Condition fetchCondition;
        private boolean taskCancelled;
        private int reconnectCount = 0;

        /**
         * Accumulates step markers such as ==>capture or ==>ImgFetchFai, and is logged when a
         * retry cap is hit or capture finishes.
         */
        public StringBuilder trace = new StringBuilder();
        private int pointCount;
        /**
         * Incremented with pointCount on each successful move, so it counts frames that should
         * eventually be accepted. TASK_WAITLASTPIC compares subCount with it.
         */
        private int pendingCapture;
        /**
         * Set when a picture failed its security check and cleared once a retried decode no longer
         * reports a problem; it makes TASK_WAITLASTPIC wait instead of counting frames.
         */
        private boolean securityPending;
        private boolean securityHandled;

        public PtzCaptureTask(int camera) {
            trace.append("@PTZBegin");
            cameraId = camera;
            imageFetching = false;
            imageFetchSuc = true;
            fetchLock = new ReentrantLock();
            fetchCondition = fetchLock.newCondition();
            subCount = 0;
            points.clear();
            taskCancelled = false;
            pointCount = 0;
            pendingCapture = 0;
            securityPending = false;
            securityHandled = false;
        }

        /**
         * Marks a request as started and not yet successful, so TASK_WAITLASTPIC will wait for its
         * result.
         */
        private void markFetching() {
            imageFetching = true;
            imageFetchSuc = false;

        }

        /**
         * Resets to the idle state after a request that could not be issued.
         */
        private void markIdle() {
            imageFetching = false;
            imageFetchSuc = true;

        }

        /**
         * A single 5000 ms shot: if no download callback cancels it first, onTimeout ends the
         * fetch as failed and wakes the waiter.
         */
        private void beginImgTimer() {
            Logger2.info("ProcessPTZ", "==>beginImgTimer");
            imgFetchTimer.start(5000, false);
        }

        /**
         * Forwards the current frame position to the listener; TASK_HandleCaptureSuc calls it with
         * the already incremented subCount.
         */
        @Override
        public void onPTZImageDownloadPos(int pos) {
            if (ptzListener != null) {
                ptzListener.onGetPTZPos(pos);
            }
        }

        /**
         * Native callback when a downloaded picture fails its security check. For types 1 and 2 it
         * logs in again with default keys, built from the owner account or else the current user,
         * and retries decoding. A retry result of 0 returns without touching the fetch state, and
         * a negative one ends the fetch without a security prompt and without a signal. Any other
         * outcome, including type 4 after clearing the stored password, marks a prompt pending,
         * notifies the listener and wakes the waiter.
         */
        @Override
        public void onPTZImageSecurityErr(XmSecurityEvent eventInfo) {
            imgFetchTimer.cancel();
            fetchLock.lock();
            Logger2.info("PTZSecurtiy", "==onPTZImageSecurityErr " + eventInfo.getmEventType());

            try {
                switch (eventInfo.getmEventType()) {
                    case 1:
                    case 2:
                        String username;
                        // An explicitly set owner account takes priority over the logged-in user
                        // when generating the device keys.
                        if(TextUtils.isEmpty(ownerAccount)) {
                            username = system2.xmGetCurAccount().getmUsername();
                        } else {
                            username = ownerAccount;
                        }
                        String securitypsw = XmSecurityKeyGen.generateKey(eventInfo.getmSecurityVersion(), username,
                                system2.xmFindDevice(XmPTZPlayController.this.cameraId));
                        String wifisecuritypsw = XmSecurityKeyGen.generateAltKey(username,
                                system2.xmFindDevice(XmPTZPlayController.this.cameraId));
                        // Logged in as default, so these generated keys are not stored in
                        // ErrorMessageTable.
                        login(securitypsw, wifisecuritypsw, true);

                        // decode the last picture again with the new credentials
                        int ret = native_trans_lastSecuritiedPic();
                        Logger2.info("PTZSecurtiy", "==native_trans_lastSecuritiedPic " + ret);
                        // Returning inside try still runs the finally block, so fetchLock is
                        // released on these early exits.
                        if (ret == 0) {
                            return;
                        } else if (ret < 0) {
                            imageFetching = false;
                            imageFetchSuc = false;
                            securityPending = false;
                            return;
                        }
                        break;
                    // Clears the stored non-default password for this camera, so the next
                    // TASK_STARTPTZ does not re-apply it.
                    case 4:
                        ErrorMessageTable.putMessage(XmPTZPlayController.this.cameraId, "");
                        break;
                    default:
                }

                // The fetch ends as unsuccessful with the prompt unanswered; TASK_WAITLASTPIC then
                // re-posts itself until setSecurityPsw or setOwnerAccount marks it handled.
                imageFetching = false;
                imageFetchSuc = false;
                securityPending = true;
                securityHandled = false;

                if (ptzListener != null) {
                    ptzListener.onSecurityEventCb(eventInfo);
                }

                fetchCondition.signalAll();

            } finally {
                fetchLock.unlock();
            }
        }

        /**
         * Native callback for a failed download. If the timeout already ended the fetch, it only
         * records that the failure came late. Otherwise it marks the fetch failed and wakes
         * TASK_WAITLASTPIC.
         */
        @Override
        public void onPTZImageDownloadFai() {
            imgFetchTimer.cancel();
            fetchLock.lock();
            // The early return unlocks manually because it happens before the try whose finally
            // would do it.
            if (!imageFetching) {
                Logger2.info("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFaiButOutTime");
                trace.append("==>ImgFetchFaiButOutTime");
                fetchLock.unlock();
                return;
            }
            try {
                imageFetching = false;
                imageFetchSuc = false;
                Logger2.info("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFai");
                trace.append("==>ImgFetchFai");
                fetchCondition.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }

        /**
         * Left-pads the decimal form with zeros to padCount characters, e.g. padNumber(20, 3)
         * gives "020"; longer numbers are returned unchanged.
         */
        private String padNumber(int number, int padCount) {
            int currentCount = ("" + number).length();
            String ret = "" + number;
            while(currentCount < padCount) {
                currentCount++;
                ret = "0" + ret;
            }

            return ret;
        }

        /**
         * Requests one frame from the live stream at the point for the current subCount and
         * returns whether the request was issued. The result arrives later on the controller's
         * callback: success reads the saved file and posts TASK_HandleCaptureSuc; failure posts
         * TASK_HANDLECAPTUREFAI unless stopPTZ asked to ignore it. Requires realplayCtrl to be set
         * and points to hold an entry at index subCount.
         */
        public boolean realCapture() {
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture:begin ");
            String filePathStr =XmPTZPlayController.this.ptzSavePath;

            File fileList = new File(filePathStr) ;
            if (!fileList.exists()){
                Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture:begin mkdirs");
                fileList.mkdirs();
            }

            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: mPoints.count" + points.size());
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: mSubCount" + subCount);
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points" + points.get(subCount));
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points.x" + points.get(subCount).getX());
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: points.y" + points.get(subCount).getY());
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture:before fileName ");
            // File name is the Y angle padded to 2 digits followed by X padded to 3, e.g. y = 0, x
            // = 20 gives "00020.jpg".
            String fileName = padNumber(points.get(subCount).getY(), 2) + padNumber(points.get(subCount).getX(), 3) + ".jpg";
            final File file = new File ( filePathStr   + File.separator + fileName);
            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: " + filePathStr   + File.separator + fileName);

            // Cleared before the request so stopPTZ can tell that a capture is still outstanding.
            captureDone = false;
            captureTaskNum++;

            Log.d("MyExecallBack", "pingjie ProcessPTZ realCapture: " );
            // The frame is written to the sub-picture directory, which is used whether or not
            // saving is enabled.
            return realplayCtrl.xmCapture(filePathStr, fileName, points.get(subCount).getX(), points.get(subCount).getY(), points.get(subCount).getZ(), new OnXmListener() {
                @Override
                public void onSuc(Object obj) {
                    handleCaptureSuc((String)obj);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    captureDone = true;
                    captureTaskNum--;
                    Log.d("MyExecallBack", "pingjie ProcessPTZ onErr: " + errInfo.discribe + "captureTaskNum" +captureTaskNum + "ignoreCaptureError"+ignoreCaptureError);
                    // A stop during this capture consumes the ignore flag here, so no retry step
                    // is posted into the session being torn down.
                    if(ignoreCaptureError == false) {
                        ptzHandler.sendEmptyMessage(TASK_HANDLECAPTUREFAI);
                    } else {
                        ignoreCaptureError = false;
                    }
                }

                // Counts the frame as accepted before it is decoded, then loads the saved file
                // into jpgBuffer on this callback thread for the handler step to decode. One read
                // fills at most 999999 bytes, and jpgLength records how many it got.
                public void handleCaptureSuc(String obj) {
                    Log.d("TASK_HandleCaptureSuc", "pingjie ProcessPTZ onSuc: " + obj);
                    captureTaskNum--;
                    subCount++;
                    imageFetchSuc = true;
                    jpgBuffer = null;
                    jpgBuffer = new byte[999999];
                    try {
                        FileInputStream f = new FileInputStream(file);
                        jpgLength = f.read(jpgBuffer);
                        Log.d("TASK_HandleCaptureSuc","pingjie ProcessPTZ:jpg len " + jpgLength);
                        f.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The message is posted before captureDone is set, so the handler step may
                    // already run while captureDone is still false.
                    ptzHandler.sendEmptyMessage(TASK_HandleCaptureSuc);
                    captureDone = true;
                }
            });

        }

        /**
         * Native callback with a fetched picture and its tail bytes. It decodes the picture to
         * ARGB, feeds it to the stitcher and wakes the waiter, and the fetch is left unsuccessful
         * unless the stitcher accepts the input. A picture the platform cannot decode is not fed,
         * but the waiter is still woken.
         */
        @Override
        public void onPTZImageDownloadSuc(byte[] imgbuff, byte[] tail) {
            imgFetchTimer.cancel();
            fetchLock.lock();
            try {
                imageFetching = false;
                imageFetchSuc = false;
                Logger2.info("ProcessPTZ", "==>onPTZImageDownloadSuc ImgFetchSuc");
                trace.append("==>ImgFetchSuc");
                Bitmap bmp = BitmapFactory.decodeByteArray(imgbuff, 0, imgbuff.length);
                Logger2.info("PTZSecurtiy", "==onPTZImageDownloadSuc " + bmp + " " + imgbuff + " " + imgbuff.length);

                if (bmp != null) {
                    int bmpWidth = bmp.getWidth();
                    int bmpHeight = bmp.getHeight();

                    int[] bmpArgb = new int[bmpWidth * bmpHeight];
                    bmp.getPixels(bmpArgb, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                    // The tail bytes accompany the pixels so the native stitcher can pair them
                    // with the picture.
                    int ret = native_inputSubPictureArgb(bmpArgb, bmpWidth, bmpHeight, tail);
                    Logger2.info("PTZSecurtiy", "native_inputSubPictureArgb " + ret);
                    // A negative result rejects the picture: imageFetchSuc stays false and
                    // subCount is unchanged.
                    if (ret >= 0) {
                        // Result 2 is accepted without counting as a new frame and without
                        // notifying the listener; any other non-negative result adds one frame.
                        if (ret != 2) {
                            if (ptzListener != null) {
                                ptzListener.onGetPTZSubPicture(bmp, imgbuff);
                            }
                            subCount++;
                        }
                        imageFetchSuc = true;

                        sdkLogger.logFormat("@ptz-----onPTZImageDownloadSuc  {}", subCount);
                        if(saveSubPics) {
                        	String outPath = ptzSavePath;
                        	File outDir = new File(outPath);
                        	if (!outDir.exists()) {
                        	    outDir.mkdirs();
                        	}
	                        // Named from the last reached point, e.g. y = 0, x = 20 gives
	                        // "00_020.jpg". An existing file is left as is, so a repeat of the
	                        // same point keeps the first copy.
	                        File outFile = new File(outPath + "/" + padNumber(points.get(subCount-1).getY(), 2) + "_" + padNumber(points.get(subCount-1).getX(), 3) +".jpg");
	                        if(!outFile.exists()) {
	                            try {
	                                outFile.createNewFile();
	                                FileOutputStream f = new FileOutputStream(outFile, true);
	                                f.write(imgbuff, 0, imgbuff.length);
	                                f.close();
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	
	                        }
                        }
                    }

                }
                fetchCondition.signalAll();
            } finally {
                fetchLock.unlock();
            }
        }


        /**
         * Message.what codes for the state machine. Steps that chain set arg2 to the step they
         * came from and reset arg1, the retry count, to 0.
         */
        static final int TASK_STARTPTZ = 1;
        final int TASK_CALIBRATE = 2;
        static final int TASK_GETPOINT = 3;
        static final int TASK_TOPOINT = 4;
        static final int TASK_CAPTURE = 5;
        static final int TASK_WAITLASTPIC = 6;
        final int TASK_STARTREALPLAY = 7;
        static final int TASK_HandleCaptureSuc = 8;
        static final int TASK_HANDLECAPTUREFAI = 9;

        /**
         * Runs each step on the looper thread and posts at most one follow-up, either directly, by
         * filling message, or through the retry helpers. Returning true marks every message as
         * handled.
         */
        @Override
        public boolean handleMessage(XmPTZPlayController controller, Message msg) {
            // Clearing the queue first means only the follow-up from this step stays pending. For
            // example, a delayed TASK_STARTPTZ re-post is dropped once any other message is
            // handled.
            ptzHandler.removeCallbacksAndMessages(null);

            Message message = ptzHandler.obtainMessage();
            switch (msg.what) {
                case TASK_STARTREALPLAY:
                	// The live-play controller and its security listener are set up only once per
                	// controller, even when this step repeats after start errors.
                	if(realplayCtrl == null) {
	                    realplayCtrl = XmSystemImpl.getInstance().xmGetRealplayController();
	                    realplayCtrl.xmAddSecurityListener(securityListener);
                	}
                    Log.d("ptzContr", "pingjie shujuliu TASK_STARTREALPLAY ");
                    Log.d("ptzContr", "pingjie safeHandleMessage:mRealplayController inited ");
                    XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
                    realplayCtrl.setPtzNeedRotate(false);
                    // The start result arrives asynchronously. Success posts TASK_STARTPTZ;
                    // failure re-posts this step up to 10 times, then raises error 500008 and
                    // resets the count.
                    realplayCtrl.xmStart(null, XmPTZPlayController.this.cameraId, 0, new OnXmStartResultListener() {
                        @Override
                        public void onStartSuc(boolean bRealPlay, int currsessionId, int handle) {
                            Log.d("ptzContr", "pingjie shujuliu TASK_STARTREALPLAY onStartSuc");
                            Log.d("ptzContr", "pingjie ProcessPTZ safeHandleMessage:mRealplayController xmStart onStartSuc ");
                            // Saved for stopPTZ, which stops the stream by this handle.
                            realplayHandle = handle;
                            // For lens-rotate cameras the info manager is given lens rotation
                            // value 2 before the union starts.
                            if (system2.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, XmPTZPlayController.this.cameraId)) {
                                system2.xmGetInfoManager(XmPTZPlayController.this.cameraId).XmSetLensRotate(2);
                            }
                            ptzHandler.sendEmptyMessage(TASK_STARTPTZ);
                        }

                        @Override
                        public void onStartErr(XmErrInfo xmErrInfo) {
                            Log.d("ptzContr", "pingjie  ProcessPTZ safeHandleMessage:mRealplayController xmStart onStartErr " + xmErrInfo.discribe);
                            if ((reconnectCount < 10)) {
                                Log.d("ptzContr", "pingjie shujuliu TASK_STARTREALPLAY onStartErr " + xmErrInfo.discribe + "count" + reconnectCount);
                                reconnectCount++;
                                ptzHandler.sendEmptyMessage(TASK_STARTREALPLAY);
                            } else {
                                reconnectCount = 0;
                                notifyErrPause(500008);
                            }
                        }
                    });
                    break;
                // Waits for the live stream's security state. While securityOk is true it re-posts
                // itself every 1000 ms; after a type-0 event it logs in with default keys, plus
                // any stored password, locks day/night switching, and starts the native union.
                case TASK_STARTPTZ:
                	if(securityOk) {
                        Log.d("pingjie ProcessPTZ", "TASK_STARTPTZ: isSecurity" + securityOk);
                        ptzHandler.sendEmptyMessageDelayed(TASK_STARTPTZ, 1000);
                        return true;
                        
                    } else {
                		Logger2.debug("pingjie ProcessPTZ", "--TASK_STARTPTZ isSecurity" + securityOk);
                	}
                    unionStarted = true;
                    String username = system2.xmGetCurAccount().getmUsername();
                    // Keys are derived from the current user and the camera's device record;
                    // unlike onPTZImageSecurityErr, the owner account is not used here.
                    String securitypsw = XmSecurityKeyGen.generateKey(username, system2.xmFindDevice(XmPTZPlayController.this.cameraId));

                    username = system2.xmGetCurAccount().getmUsername();
                    String wifisecuritypsw = XmSecurityKeyGen.generateAltKey(username, system2.xmFindDevice(XmPTZPlayController.this.cameraId));
                    login(securitypsw, wifisecuritypsw, true);

                    // A password the user entered earlier for this camera is applied after the
                    // defaults, so it ends up as the last credential set.
                    if (!TextUtils.isEmpty(ErrorMessageTable.getMessage(XmPTZPlayController.this.cameraId))) {
                        login(ErrorMessageTable.getMessage(XmPTZPlayController.this.cameraId), "", false);
                    }

                    // Day/night switching stays locked for the whole run and is unlocked at the
                    // start of stopPTZ.
                    native_ipc_lock_switch_day_night(XmPTZPlayController.this.cameraId);

                    // union and send message for next
                    synchronized (stateLock) {
                        // Without a panorama provider the union starts with no extra panorama
                        // data.
                        XmPanoEx[] ex = panoSource == null ? new XmPanoEx[0] : panoSource.getPanos();
                        Logger2.debug("AAAAA", "");

                        // On success the chain moves to calibration; on failure the step is
                        // retried at once, up to the five-attempt cap.
                        boolean result = startUnionDispatch(XmPTZPlayController.this.cameraId, ptzPath, ex, ptzMode.value, autoUnion);
                        if (result) {
                            Logger2.info("ProcessPTZ", "--native_startUnion " + result);
                            message.what = TASK_CALIBRATE;
                            message.arg1 = 0;
                            message.arg2 = TASK_STARTPTZ;
                            unionStarted = true;
                        } else {
                            unionStarted = false;
                            // Incrementing msg.arg1 before the helper makes it count attempts, so
                            // the fifth failure pauses instead of retrying.
                            msg.arg1++;
                            if (!taskCancelled && maxQueryCountDeal(msg)) {
                                trace.append("==>TASK_STARTPTZCountMax");
                                sdkLogger.log(trace.toString());
                            }
                        }
                    }
                    break;
                case TASK_CALIBRATE:
                    Logger2.debug("pingjie ProcessPTZ_test", "--native_ipc_calibrate begin ");
                    // Failed calibration is retried after 3000 ms rather than immediately, up to
                    // the same cap of five.
                    boolean calibrated = native_ipc_calibrate(XmPTZPlayController.this.cameraId, 1);
                    Logger2.info("ProcessPTZ_test", "--native_ipc_calibrate " + calibrated + " " + system2.xmGetErrInfo().errCode);

                    if (calibrated) {
                        message.what = TASK_GETPOINT;
                        message.arg1 = 0;
                        message.arg2 = TASK_CALIBRATE;
                    } else {
                        msg.arg1++;
                        if (!taskCancelled && maxQueryCountDeal(msg, 3000L)) {
                            trace.append("==>TASK_CALIBRATECountMax");
                            sdkLogger.log(trace.toString());
                        }
                    }
                    break;
                case TASK_GETPOINT:
                	Logger2.debug("pingjie ProcessPTZ", "--" +  "TASK_GETPOINT");
                    // Computes the next horizontal angle from the number of frames accepted so far
                    // and sends the camera there.
                    Xm3DPoint point = buildCenterPoint();
                    if (point == null) {
                        Logger2.info("ProcessPTZ", "--point == null");
                        trace.append("==>PointGetOver");
                        message.what = TASK_WAITLASTPIC;
                        message.arg1 = 0;
                        message.arg2 = TASK_GETPOINT;
                    } else {
                        Logger2.info("ProcessPTZ", "--point suc");
                        trace.append("==>NextPoint");
                        message.what = TASK_TOPOINT;
                        message.obj = point;
                        message.arg1 = 0;
                        message.arg2 = TASK_GETPOINT;
                    }
                    break;
                case TASK_TOPOINT:
                    trace.append("==>gotopoint");
                    Logger2.debug("pingjie ProcessPTZ", "--" +  "TASK_TOPOINT");
                    // The target point travels in msg.obj; a failed move retries the same message,
                    // and with it the same point.
                    Xm3DPoint pp = (Xm3DPoint) msg.obj;
                    Logger2.debug("pingjie ProcessPTZ", "===native_ipc_gotopoint=== begin");
                    boolean result = native_ipc_gotopoint(cameraId, pp);
                    Logger2.debug("pingjie ProcessPTZ", "===native_ipc_gotopoint=== end");

                    if (result) {
                        Logger2.info("ProcessPTZ", "--gotopoint suc x:" + pp.getX() + " y:" + pp.getY() + " pointz:" + pp.getZ());

                        // The point is recorded only after the camera confirms the move, so points
                        // and pendingCapture advance together.
                        points.add(pp);
                        pendingCapture++;
                        pointCount++;
                        message.what = TASK_CAPTURE;
                        message.arg1 = 0;
                        message.arg2 = TASK_TOPOINT;
                    } else {
                        Logger2.info("ProcessPTZ", "--gotopoint err");
                        msg.arg1++;
                        if (!taskCancelled && maxQueryCountDeal(msg)) {
                            trace.append("==>ToPointCountMax");
                            sdkLogger.log(trace.toString());
                        }
                    }
                    break;
                // Feeds the captured frame to the stitcher on a separate thread, while the looper
                // thread moves on to the next point at once. That thread holds fetchLock while
                // feeding and then wakes TASK_WAITLASTPIC.
                case TASK_HandleCaptureSuc:
                    Logger2.debug("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc begin mSubCount" + subCount);

                    // The frame is fed from jpgBuffer with the JPEG tail taken from the live-play
                    // controller at that moment.
                    new Thread() {
                        @Override
                        public void run() {
                            onPTZImageDownloadPos(subCount);

                            try {
                                imgFetchTimer.cancel();
                                fetchLock.lock();
                                imageFetching = false;
                                imageFetchSuc = false;
                                Bitmap bmp = BitmapFactory.decodeByteArray(jpgBuffer, 0, jpgBuffer.length);
                                if (bmp != null) {
                                    Logger2.debug("TASK_HandleCaptureSuc", "pingjie ProcessPTZ width:" + bmp.getWidth() + " height:" + bmp.getHeight());
                                    int bmpWidth = bmp.getWidth();
                                    int bmpHeight = bmp.getHeight();

                                    int[] bmpArgb = new int[bmpWidth * bmpHeight];
                                    bmp.getPixels(bmpArgb, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                                    // The live stream supplies the tail for the frame it just
                                    // captured; it is stored in jpgTail before being passed on.
                                    jpgTail = realplayCtrl.xmGetJpgTail();
                                    Logger2.debug("TASK_HandleCaptureSuc", "pingjie ProcessPTZ mRealplayCameraCtrl.xmGetJpgTail " + jpgTail.length + ":" + jpgTail);

                                    Logger2.debug("TASK_HandleCaptureSuc", "pingjie ProcessPTZ native_inputSubPictureArgb " + native_inputSubPictureArgb(bmpArgb, bmpWidth, bmpHeight, jpgTail));

                                }

                                if (ptzListener != null) {
                                    Logger2.debug("TASK_HandleCaptureSuc", "pingjie ProcessPTZ TASK_HandleCaptureSuc onGetPTZSubPicture");
                                    ptzListener.onGetPTZSubPicture(bmp, jpgBuffer);
                                    imageFetchSuc = true;
                                }
                                fetchCondition.signalAll();
                            } finally {
                                fetchLock.unlock();
                            }

                            Logger2.info("ProcessPTZ", "--native_ipc_capture suc");
                        }
                    }.start();

                    // Returning to TASK_GETPOINT uses the already incremented subCount, so the
                    // next point is one angle step further.
                    message.what = TASK_GETPOINT;

                    break;
                // The copy re-posted by maxQueryCountDeal is this same message, so it is handled
                // again with arg1 one higher until the cap of five pauses the run. Resuming then
                // resends it with arg1 reset to 0.
                case TASK_HANDLECAPTUREFAI:
                    msg.arg1++;
                    if (!taskCancelled && maxQueryCountDeal(msg)) {
                        trace.append("==>captureCountMax");
                        sdkLogger.log(trace.toString());
                    }
                    break;
                // From the second point on, capture first detours through TASK_WAITLASTPIC to make
                // sure the previous frame was accepted. That step returns here with arg2 set to
                // TASK_WAITLASTPIC, which skips the detour the second time.
                case TASK_CAPTURE:
                    Logger2.info("ProcessPTZ", "--TASK_CAPTURE");
                    trace.append("==>capture");
                    fetchLock.lock();
                    Logger2.info("ProcessPTZ", "-TASK_CAPTURE-TASK_WAITLASTPIC isImageFetching:" + imageFetching + " isImageFetchSuc " + imageFetchSuc);

                    // Example: at the first point pointCount is 1, so capture starts at once; at
                    // the second point pointCount is 2 and arg2 is TASK_TOPOINT, so the step waits
                    // first.
                    if (pointCount > 1 && msg.arg2 != TASK_WAITLASTPIC) {
                        Log.d("ProcessPTZ", "pingjie TASK_CAPTURE:" + "to TASK_WAITLASTPIC ");
                        message.what = TASK_WAITLASTPIC;
                        message.arg1 = 0;
                        message.arg2 = TASK_CAPTURE;
                        fetchLock.unlock();
                        break;
                    }
                    fetchLock.unlock();
                    Log.d("ProcessPTZ", "pingjie TASK_CAPTURE:" + "mSubCount " + subCount);
                    // Registers this task for native download callbacks before a frame is
                    // requested.
                    native_ipc_setCaptureListener(this);
                    markFetching();
                    // Example with mode 0 (21 frames): subCount 0 to 20 capture. At 21 the camera
                    // is turned to x = 180 and no follow-up is posted, which ends the chain.
                    if (subCount < maxCaptureCount) {
                        Log.d("ProcessPTZ", "pingjie TASK_CAPTURE:" + "before realCapute ");
                        realCapture();
                    } else {
                        Logger2.debug("ProcessPTZ", "mSubCountL" + subCount + " mCaptureCount:" + maxCaptureCount);
                        // No capture follows this move, and message.what stays 0, so nothing
                        // further is posted.
                        Xm3DPoint backPoint = new Xm3DPoint();
                        backPoint.setX(180);
                        backPoint.setY(0);
                        backPoint.setZ(0);
                        native_ipc_gotopoint(cameraId, backPoint);
                    }
                    break;
                // Waits for any outstanding fetch, deals with a pending security prompt, and then
                // checks that the expected number of frames was accepted. If not, it asks the
                // camera for its last picture and re-checks. When enough frames were accepted it
                // returns to TASK_CAPTURE, or after the final point it logs completion.
                case TASK_WAITLASTPIC:
                    trace.append("==>waitlastpic");
                    Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC ");
                    fetchLock.lock();
                    try {
                        // Each await lasts at most 5000 ms, and the loop keeps going while a fetch
                        // is outstanding, ending early only when teardown cancels the task.
                        while (imageFetching && !taskCancelled) {
                            try {
                                Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC await");
                                fetchCondition.await(5000, TimeUnit.MILLISECONDS);
                                Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC await over " + "fetching:" + imageFetching + " suc:" + imageFetchSuc);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    } finally {
                        fetchLock.unlock();
                    }

                    // With a prompt unanswered, the step re-posts itself every 500 ms and does
                    // nothing else.
                    if (securityPending) {
                        if (!securityHandled) {
                            if (!taskCancelled) {
                                Message msg2 = ptzHandler.obtainMessage();
                                msg2.copyFrom(msg);
                                ptzHandler.sendMessageDelayed(msg2, 500);
                            }
                            return true;
                        }
                        // Once answered, decoding is retried. A positive result means the picture
                        // still fails: codes 100001 to 100004 are reported as event types 1 to 4,
                        // other values pass through unchanged, and the step keeps re-posting. A
                        // result of 0 or below clears the prompt state and lets the frame count
                        // check run.
                        int ret = native_trans_lastSecuritiedPic();
                        if (ret > 0) {
                            imageFetching = false;
                            imageFetchSuc = false;
                            securityPending = true;
                            securityHandled = false;
                            if (ptzListener != null) {
                                int eventID = 0;
                                if (ret == 100004) {
                                    eventID = 4;
                                } else if (ret == 100003) {
                                    eventID = 3;
                                } else if (ret == 100002) {
                                    eventID = 2;
                                } else if (ret == 100001) {
                                    eventID = 1;
                                } else {
                                    eventID = ret;
                                }
                                XmSecurityEvent securityEvent = new XmSecurityEvent();
                                securityEvent.setmEventType(eventID);
                                ptzListener.onSecurityEventCb(securityEvent);
                                ret = eventID;
                            }

                            Logger2.info("PTZSecurtiy", "==TASK_WAITLASTPIC=native_trans_lastSecuritiedPic " + ret + " " + taskCancelled);
                            if (!taskCancelled) {
                                Message msg2 = ptzHandler.obtainMessage();
                                msg2.copyFrom(msg);
                                ptzHandler.sendMessageDelayed(msg2, 500);
                            }
                            return true;
                        }
                        securityPending = false;
                        securityHandled = false;
                    }

                    // The frame just reached is not expected yet, so one fewer is required; after
                    // the final point (arg2 == TASK_GETPOINT) all of them are. Example:
                    // pendingCapture 2 from TASK_CAPTURE requires subCount >= 1.
                    int mustSubCount = pendingCapture - 1;
                    if (msg.arg2 == TASK_GETPOINT) {
                        mustSubCount = pendingCapture;
                    }
                    Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC waitIndex:" + mustSubCount + "mNeedCapIndex:" + pendingCapture + "mSubCount:" + subCount);
                    // Too few frames: the cap is checked before asking for the last picture. Each
                    // successful request also raises arg1, so five rounds without enough frames
                    // pause the run.
                    if (subCount < mustSubCount) {
                        boolean bInMaxCount = handleMaxQueryCount(msg);
                        Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC" + " bmax:" + bInMaxCount);

                        if (bInMaxCount) {
                            return true;
                        }

                        // Marked as fetching before the request so the next pass through this step
                        // waits for its callback or the 5 s timeout.
                        markFetching();

                        Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture" + " before");
                        boolean ret = native_ipc_getLastPicture(cameraId);
                        Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture over " + ret);

                        // After a successful request the same step is re-posted at once. It then
                        // blocks in the wait loop until a download callback or the timer ends the
                        // fetch.
                        if (ret) {
                            Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC msg resend " + msg.what + " " + msg.arg1);
                            beginImgTimer();
                            msg.arg1++;
                            Message msgNew = ptzHandler.obtainMessage();
                            msgNew.copyFrom(msg);
                            ptzHandler.sendMessage(msgNew);
                        } else {
                            // The request could not be issued, so the step returns to idle and is
                            // retried immediately within the cap.
                            markIdle();
                            imageFetchSuc = false;
                            msg.arg1++;
                            if (!taskCancelled && maxQueryCountDeal(msg)) {
                                trace.append("==>getLastPictureCountMax");
                                sdkLogger.log(trace.toString());
                            }
                        }
                    } else {

                        Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");

                        // Coming from the final point, enough frames means capture is complete; no
                        // follow-up is posted.
                        if (msg.arg2 == TASK_GETPOINT) {
                            Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC CaptureOver ");
                            trace.append("==>CaptureOver");
                            sdkLogger.log(trace.toString());
                            return true;
                        } else if (msg.arg2 == TASK_CAPTURE) {
                            Logger2.info("ProcessPTZ", "--TASK_WAITLASTPIC suc");

                            // Enough frames before the next capture: return to TASK_CAPTURE, with
                            // arg2 marking that the wait already happened.
                            message.what = TASK_CAPTURE;
                            message.arg1 = 0;
                            message.arg2 = TASK_WAITLASTPIC;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Steps that neither chained nor retried leave message.what at 0, so nothing is
            // posted; nothing is posted after teardown either.
            if(message.what > 0 && !taskCancelled) {
                ptzHandler.sendMessage(message);
            }
            return true;
        }

        /**
         * Angles are spread evenly from 20 to 340 on the X axis, with Y and Z at 0.
         */
        private Xm3DPoint buildCenterPoint() {
            Xm3DPoint point = new Xm3DPoint();
            // Example with 21 frames: subCount 0 gives 20, 10 gives (int)(10 * 320 / 20) + 20 =
            // 180, and 20 gives 340.
            int nextIDD = (int) ((float) subCount * 320.0 / (maxCaptureCount - 1)) + 20;

            point.setX(nextIDD);
            point.setY(0);
            point.setZ(0);
            return point;
        }
    }


    private void cleanDecoder() {
    }

    private native boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener p0);

    private native boolean native_ipc_setCaptureListener(XmSysDataDef.OnXmPTZImageDownloadListener p0);

    private native boolean native_ipc_calibrate(int p0, int p1);

    private native void native_setLocalConn(boolean p0);

    /**
     * The last flag is true only for lens-rotate cameras (see startUnionDispatch); a false return
     * makes TASK_STARTPTZ retry.
     */
    private native boolean native_startUnion(int p0, String p3, XmPanoEx[] p4, int p5, boolean p6, boolean p7);

    private native boolean native_stopUnion();

    private native boolean native_ipc_gotopoint(int p0, Xm3DPoint p1);

    private native boolean native_ipc_getLastPicture(int p0);

    /**
     * Retries decoding the last picture that failed security. Callers treat 0 or below as resolved
     * and positive codes as still failing.
     */
    private native int native_trans_lastSecuritiedPic();

    /**
     * Callers treat a negative result as rejected, 2 as accepted but not a new frame, and other
     * non-negative values as a new frame.
     */
    private native int native_inputSubPictureArgb(int[] p0, int p1, int p2, byte[] jpgTail);

    private native boolean native_playUnionPicture(String p0);

    private native boolean native_set_security(String p0, String p1, boolean p2);

    /**
     * Paired calls: the lock is taken in TASK_STARTPTZ and released at the start of stopPTZ.
     */
    private native boolean native_ipc_lock_switch_day_night(int cameraId);
    private native boolean native_ipc_unlock_switch_day_night(int cameraId);

    @Override
    public void onPTZNoNextPoint() {

    }

    /**
     * Reports whether the most recent capture request has had its callback. It is false between
     * realCapture and that callback, and also before any capture in this controller's life.
     */
    @Override
    public boolean isCaptureTaskCompleted() {
        Log.d("xmptzplaycontroller", "pingjie zhongduantuichu isCaptureTaskCompleted: " + captureDone);
        return captureDone;
    }
}
