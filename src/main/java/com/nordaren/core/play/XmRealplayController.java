/*
 * Runs live play of one camera at a time, plus adaptive stream switching, captures, thumbnails and
 * PTZ moves. Starting checks the login and the device, takes the single-permit semaphore and
 * submits a pool task. That task locks the camera, starts the native stream and logs in with
 * generated keys, then with any stored custom password. Stopping needs the play id handed to the
 * start listener; it stops the stream, unlocks the camera and clears security. The playing and
 * processing flags are checked while the permit is held, so a start and a stop never run their
 * native steps together. Stream-rate callbacks can drop the stream from HD to fluency, and capture
 * and PTZ requests run as pool tasks against the native layer.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.util.XmSecurityKeyGen;
import com.nordaren.utils.LogUtil;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.NetTypeHelper;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.OnPtzCtrlListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.StreamDecoderManager;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides the realplay control interface, it receives stream-rate samples from the native side and
 * PTZ gestures from the attached decoder view.
 */
public class XmRealplayController extends BaseRecordController implements IXmRealplayCameraCtrl, OnStreamRateListener, OnPtzCtrlListener {
    /**
     * True only from a successful native start until a stop whose native stop and unlock both
     * succeed.
     */
    private boolean playing;
    /**
     * True while a start is underway, from just before the start task is submitted until that task
     * or its timeout callback finishes.
     */
    private boolean processing;
    /**
     * The view attached for the current start; cleared when a start fails and at the beginning of
     * a stop.
     */
    private PanoramaController decoderView;
    /**
     * Assigned only after the native start succeeds and reset to 0 by a successful stop; PTZ moves
     * and the security version check skip their work unless it is above 0.
     */
    private int cameraId;
    /**
     * A single permit, held by a start from its checks until its task ends, and by a stop for its
     * whole native sequence.
     */
    private Semaphore playSemaphore;


    /**
     * Static, so every instance draws ids from the same sequence; it starts at -1 so that the
     * first id issued is 0.
     */
    private static int playIdCounter = -1;

    /**
     * xmStop acts only when the caller passes this value, so a stale id from an earlier session
     * cannot stop a newer one.
     */
    private int curPlayId;
    /**
     * Non-null while a start task is pending; a second start in that time is rejected with "task
     * already running".
     */
    private NetTask.TaskFuture startTask;
    /**
     * Handles of pending thumbnail and area-capture tasks, checked so that overlapping requests of
     * the same kind are refused.
     */
    NetTask.TaskFuture thumbnailTask, captureTask2;


    private XmRealplayController() {
        playing = false;
        processing = false;
        playSemaphore = new Semaphore(1);
        curPlayId = -1;
        startTask = null;
        thumbnailTask = null;
        captureTask2 = null;
    }


    @Override
    public boolean isPlayProcessing() {
        return this.processing;
    }

    @Override
    public boolean xmStart(PanoramaController display, int camera_id, int netmode, OnXmStartResultListener resultListener) {
        // The netmode argument is ignored; the network type is always worked out by the
        // three-argument overload.
        return xmStart(display, camera_id, resultListener);
    }

    @Override
    public boolean xmStart(PanoramaController display, int camera_id, OnXmStartResultListener resultListener) {
        // A camera without the 4G feature, a login country of "CN" and a cleared
        // isNeedPlayBySanWangTong flag start at once with net type 0; every other case asks
        // NetTypeHelper first and starts with the type it returns.
        if (!XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, camera_id)
                && "CN".equals(XmSystemImpl.getInstance().xmGetUserLoginCountry())
                && !XmSystemImpl.getInstance().isNeedPlayBySanWangTong()) {
            startPlay(display, camera_id, 0, resultListener);
        } else {
            NetTypeHelper.getNetTypeAsync(camera_id, new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    Integer netmode = (Integer) o;
                    onNetType(netmode);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // A failed net-type lookup is counted as netmode 1, so it adds to failCount.
                    recordStartFailure(1);
                    resultListener.onStartErr(xmErrInfo);
                }

                public void onNetType(Integer netmode) {
                    startPlay(display, camera_id, netmode, resultListener);

                }

            });
        }
        // Always true; success or failure reaches the caller only through resultListener.
        return true;
    }

    /**
     * Counts failed starts whose net type was above 0, across all sessions of this instance.
     */
    private int failCount = 0;

    private void recordStartFailure(int netmode) {
        // Starts with net type 0 add nothing. On the sixth counted failure (count 6 > 5), a camera
        // without the 4G feature clears isNeedPlayBySanWangTong, so later starts that meet the
        // other two conditions of xmStart use net type 0.
        if(netmode > 0) {
            this.failCount++;
            if(this.failCount > 5) {
                if(!XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, this.cameraId)) {
                    XmSystemImpl.getInstance().setIsNeedPlayBySanWangTong(false);
                }
            }
        }

    }

    private void startPlay(final PanoramaController display, final int camera_id, final int netType, final OnXmStartResultListener resultListener) {
        LogUtil.debug("XmRealPlayController swtNetType:" + netType);
        this.sdkLogger.info("zhangsan ==@xmStart　in===");

        // Checked before the semaphore, so a start whose task is still queued is rejected
        // immediately instead of waiting up to 3 seconds.
        if (this.startTask != null && !this.startTask.isDone()) {
            sdkLogger.info("zhangsan ==@xmStart　ERR_NO_TASK_ALREADY_RUNNING===");
            if (resultListener != null) {
                recordStartFailure(netType);
                resultListener.onStartErr(new XmErrInfo(112L, 500001L, "task already running"));
            }
            return;
        }
        if (system2.xmGetCurAccount() == null) {
            sdkLogger.info("zhangsan ==@xmStart　have not login===");
            recordStartFailure(netType);
            resultListener.onStartErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return;
        }
        // Local accounts skip the device lookup here; the start task looks the device up again for
        // every account type.
        if(!system2.xmGetCurAccount().isLocal()){
            if (system2.xmFindDevice(camera_id) == null) {
                sdkLogger.info("zhangsan ==@xmStart　ERR_NO_DEVICE_NOT_EXIST===");
                recordStartFailure(netType);
                resultListener.onStartErr(new XmErrInfo(109L, 50001L, ""));
                return;
            }
        }


        boolean bsemacquire = false;

        try {
            // Waits up to 3 seconds for a running stop or start to release the permit. An
            // interrupt leaves bsemacquire false, so the start is rejected.
            bsemacquire = this.playSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!bsemacquire) {
            sdkLogger.info("zhangsan ==@xmStart　ERR_NO_ILLEGAL_STATE===");
            if (resultListener != null) {
                recordStartFailure(netType);
                resultListener.onStartErr(new XmErrInfo(112L, 500000L, "camera already playing"));
            }
            return;
        }

        // The permit was taken just above, so it must be handed back before returning, or every
        // later start and stop would time out.
        if (this.playing || this.processing) {
            sdkLogger.info("=zhangsan =@xmStart　camera already playing===");
            if (resultListener != null) {
                recordStartFailure(netType);
                resultListener.onStartErr(new XmErrInfo(112L, 500001L, "camera already playing"));
            }
            this.playSemaphore.release();
            return;
        }

        // the play id wraps around before overflowing
        ++playIdCounter;
        this.curPlayId = playIdCounter;
        // When the counter reaches Integer.MAX_VALUE, that value becomes this session's id and the
        // counter is reset to 0. The next start then gets id 1, so 0 is issued only once.
        if (playIdCounter == Integer.MAX_VALUE) {
            playIdCounter = 0;
        }

        // Set before the task is submitted, so isPlayProcessing reports true even while the task
        // is still queued.
        this.processing = true;
        this.decoderView = display;
        sdkLogger.debug("zhangsan ==@xmStart===　mCurPlayId:{} cameraId:{}", this.curPlayId, camera_id);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetTask.THREAD_POOL_EXECUTOR;
        sdkLogger.info("zhangsan ==@xmStart===" + "   pool.execute --- pool isShutdown:" + pool.isShutdown() + " pool poolsize:" + pool.getCorePoolSize() + " pool activeCount:" + pool.getActiveCount() + " pool maxPoolsize:" + pool.getMaximumPoolSize() + " pool largestPoolsize:" + pool.getLargestPoolSize() + " cpu count:" + Runtime.getRuntime().availableProcessors());
        // Without a view the native real-stream callback is switched off. With a view it is
        // switched on and the display is attached with the combined video and audio decoder.
        if (this.decoderView == null) {
            this.native_xmResetRealStreamCallBack(false);
        } else {
            this.native_xmResetRealStreamCallBack(true);
            this.attachDisplayView(display, StreamDecoderManager.DecoderType.VedioAndAudioDecoder, camera_id);
        }


        // The permit taken above is released by exactly one of two paths: this task, or the
        // timeout callback when the task has not started within 15 seconds.
        this.startTask = NetTask.submitWithCallback( new Runnable() {
            @Override
            public void run() {
                sdkLogger.debug("==@xmStart=task exec== mCurPlayId:{} cameraId:{}", curPlayId, camera_id);
                XmRealplayController.this.releaseSystem();
                // The device is looked up again on the pool thread because it may have been
                // removed after the checks in startPlay.
                XmDevice device = system2.xmFindDevice(camera_id);
                // The failure path resets the flags, detaches the view and releases the permit
                // before it notifies the listener. A listener that retries at once can therefore
                // get the permit.
                if(device == null){
                    playing = false;
                    detachDisplayView();
                    processing = false;
                    playSemaphore.release();

                    recordStartFailure(netType);
                    resultListener.onStartErr(new XmErrInfo(112L, 50001L, "device not exist"));

                    decoderView = null;
                    startTask = null;
                    return;
                }
                // lock the camera on a separate thread and wait for it
                final  AtomicBoolean lockok = new AtomicBoolean(false);
                Thread tmp = new Thread()
                {
                    @Override
                    public void run() {
                        super.run();
                       boolean ok = native_xmLockCamera(camera_id);
                       lockok.set(ok);
                    }
                };
                tmp.start();
                try
                {
                    // If the join is interrupted, lockok is read at once and may still be false;
                    // that case is handled the same as a failed lock.
                    tmp.join();
                }catch (Exception e)
                {

                }


                sdkLogger.info("==@xmStart=native_xmLockCamera exec==");

                // The camera was never locked on this path, so there is nothing to unlock. The
                // error comes from the native layer's last error info.
                if (!lockok.get()){
                    playing = false;
                    detachDisplayView();
                    processing = false;
                    playSemaphore.release();

                    recordStartFailure(netType);
                    resultListener.onStartErr(XmSystemImpl.getInstance().xmGetErrInfo());

                    decoderView = null;
                    startTask = null;
                    return;
                }

                LogManager.updateLog(LogType.Realplay, new LogParam("log", "#lockCamera suc"));

                XmSysDataDef.XmDeviceStartedInfo startedInfo = null;


                // The device parameter string and the resolved net type go to the native layer; a
                // null result means the start failed.
                startedInfo = native_xmStart(device.getmDevPara(),netType);


                if (startedInfo != null) {

                    // Assigned before the logins because login stores a custom password under
                    // cameraId, and the key generation looks up the device by cameraId.
                    XmRealplayController.this.cameraId = camera_id;


                    // The first login always uses the keys generated from the username and the
                    // device, marked as default credentials.
                    String mSecurityPsw = XmSecurityKeyGen.generateKey(system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(cameraId));
                    //黑匣子密码
                    String mBlackboxPsw = XmSecurityKeyGen.generateAltKey(system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(cameraId));
                    login(mSecurityPsw, mBlackboxPsw, true);

                    // A non-default login stores its password in ErrorMessageTable under the
                    // camera id. When one is found, a second login with it follows the default
                    // one.
                    String mCustomPsw = ErrorMessageTable.getMessage(cameraId);
                    //真实密码登陆到某一台摄像机上
                    sdkLogger.info("@xmStart ==DefaultSecurityPsw set mCustomPsw:" + (TextUtils.isEmpty(mCustomPsw) ? "none" : "***"));
                    if (!TextUtils.isEmpty(mCustomPsw)) {
                        login(mCustomPsw,"",false);
                    }

                    LogManager.updateLog(LogType.Realplay, new LogParam("log", "#native_xmStart suc"));

                    // Set before the stream switch so that checkStreamRate starts sampling as soon
                    // as rates arrive.
                    playing = true;

                    // Every session starts in HD whatever streamMode holds, and the rate window is
                    // reset so that the first adaptive check averages ten fresh samples.
                    native_xmSwitchStream(XmStreamMode.ModeHd.value);
                    currentStreamMode = XmStreamMode.ModeHd;
                    notifyStreamModeChange();
                    frameCount = 0;
                    rateSum = 0;

                    sdkLogger.debug("---XmRealplayController 　native_xmStart---mCameraId:{} cameraId:{},net:{} playid:{}", XmRealplayController.this.cameraId, camera_id, startedInfo.playNetType, curPlayId);
                    if (XmRealplayController.this.decoderView != null) {
                        XmRealplayController.this.decoderView.setOnPtzCtrlListener(XmRealplayController.this);
                    }


                    // The flag is cleared and the permit released before onStartSuc, so a listener
                    // that calls xmStop from the callback does not block on the semaphore.
                    processing = false;
                    playSemaphore.release();
                    // The first argument is true whenever the native layer reports a non-zero play
                    // net type.
                    resultListener.onStartSuc(startedInfo.playNetType != 0, startedInfo.playCameraId, curPlayId);
                } else {
                    XmErrInfo xmErrInfo = XmSystemImpl.getInstance().xmGetErrInfo();
                    sdkLogger.info("@xmStart native_xmStart fai== " + xmErrInfo.toString());
                    playing = false;
                    // The native start failed after the lock succeeded, so the camera is unlocked
                    // before the failure is reported.
                    XmRealplayController.this.native_xmUnlockCamera();

                    detachDisplayView();

                    processing = false;
                    playSemaphore.release();

                    recordStartFailure(netType);
                    resultListener.onStartErr(xmErrInfo);
                    decoderView = null;
                }


                // Reached after both the success and the native-failure branches; the early-return
                // paths above clear it themselves.
                startTask = null;
            }

        }, new NetTask.TaskCallback() {

            @Override
            public void onReady(NetTask.TaskFuture task) {
                // Invoked when the task has not started within 15 seconds; the task is then
                // cancelled, so the view is detached and the semaphore released here.
                detachDisplayView();
                processing = false;
                playSemaphore.release();
                sdkLogger.info("######your pool put in too many task,realplay task timeout,limit:15 second!!");
                if (resultListener != null) {
                    recordStartFailure(netType);
                    resultListener.onStartErr(new XmErrInfo(112L, 15000L, ""));
                }
            }
        }, 15);


    }

    @Override
    public boolean xmStop(int playid) {
        LogManager.updateLog(LogType.Realplay, new LogParam("playstop", ""));

        sdkLogger.debug("@xmStop begin playid:{}　mCurPlayId:{}", playid, this.curPlayId);
        if (this.curPlayId != playid) {
            return false;
        }
        // The PTZ listener and the view are dropped before waiting for the permit, so gestures
        // stop reaching the camera even if the stop later fails.
        if (this.decoderView != null) {
            this.decoderView.setOnPtzCtrlListener(null);
            this.decoderView = null;
        }
        boolean bsemacquire = false;
        try {
            // Waits up to 10 seconds, longer than the 3 seconds a start waits, so that a start
            // still in progress can finish and release the permit.
            bsemacquire = this.playSemaphore.tryAcquire(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdkLogger.debug("@xmStop mPlaySem.tryAcquire　over bsemacquire:{} mIsPlaying:{}", bsemacquire, this.playing);
        if (!bsemacquire) {
            return false;
        }
        // Nothing is playing, for example after a failed start, so the stop reports success with
        // no native calls.
        if (!this.playing) {
            this.playSemaphore.release();
            return true;
        }

        boolean bretcode = true;
        // The paused state is cleared before the native stop and set back to true if either native
        // step fails.
        this.setPaused(false);

        bretcode = native_xmStop();
        // The unlock and the security reset run only after a successful native stop; bretcode then
        // becomes the unlock result.
        if (bretcode) {
            // ownerAccount is what the key regeneration for security event 2 prefers over the
            // current username, so it is cleared with the session.
            this.ownerAccount = "";
            LogManager.updateLog(LogType.Realplay, new LogParam("log", "#native_xmStop suc"));
            sdkLogger.debug("---XmRealplayController native_xmStop::native_xmUnlockCamera---{} playid:{}", this.cameraId, playid);
            bretcode = this.native_xmUnlockCamera();
            this.native_xmSetSecurity("", "", false);

        }
        if (bretcode) {

            LogManager.updateLog(LogType.Realplay, new LogParam("log", "#native_xmUnlockCamera suc"));

            LogManager.updateLog(LogType.Realplay, new LogParam("stopsuc", ""));
            this.detachDisplayView();
            sdkLogger.debug("---XmRealplayController native_xmStop---{} playid:{}", this.cameraId, playid);
            this.playing = false;
            this.cameraId = 0;


        } else {
            // On failure, playing stays true and cameraId is kept, so a later xmStop with the same
            // play id can try again.
            this.setPaused(true);
            sdkLogger.info("---XmRealplayController native_xmStop error----");
        }
        this.playSemaphore.release();
        return bretcode;
    }

    /**
     * frameCount and rateSum form the sampling window of checkStreamRate; startPlay resets both
     * when it starts in HD.
     */
    private int frameCount = 0;
    private long rateSum = 0l;
    /**
     * streamMode is the mode the user chose (adapter by default); currentStreamMode is the mode
     * last set on the native stream.
     */
    private XmStreamMode streamMode = XmStreamMode.ModeAdapter, currentStreamMode;
    private List<OnStreamModeChangeListener> streamModeListeners = new ArrayList<>();

    // in adapter mode, drop from HD to fluency when the average of 10 samples is below 40
    private void checkStreamRate(long rate) {
        // Only downgrades, and only while the mode is adapter. For example, ten samples summing to
        // 399 give 399 / 10 = 39 under long division, which is below 40 and switches to fluency; a
        // sum of 400 gives 40 and stays in HD. The window is cleared in both cases.
        if (streamMode == XmStreamMode.ModeAdapter && playing) {
            frameCount++;
            rateSum += rate;
            if (frameCount == 10) {
                if (currentStreamMode == XmStreamMode.ModeHd && rateSum / 10l < 40) {
                    native_xmSwitchStream(XmStreamMode.ModeFluency.value);
                    currentStreamMode = XmStreamMode.ModeFluency;
                }
                frameCount = 0;
                rateSum = 0;
            }
        }
    }


    @Override
    public void onStreamRate(long upload, long video) {
        super.onStreamRate(upload, video);
        // Upload and video rates are summed into one sample for the adaptive check.
        checkStreamRate(upload + video);
    }

    @Override
    public XmStreamMode getStreamMode() {
        return streamMode;
    }

    @Override
    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener modeChangeListener) {
        if (modeChangeListener != null) {
            streamModeListeners.add(modeChangeListener);
        }
    }

    @Override
    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener modeChangeListener) {
        if (modeChangeListener != null) {
            streamModeListeners.remove(modeChangeListener);
        }
    }

    /**
     * Listeners receive streamMode, the user's choice; an adaptive drop to fluency changes only
     * currentStreamMode and is not announced.
     */
    public void notifyStreamModeChange() {
        for (OnStreamModeChangeListener listener : streamModeListeners) {
            listener.onStreamModeChange(streamMode);
        }
    }


    @Override
    public boolean xmSwitchStream(final XmStreamMode mode, final OnXmSimpleListener listener) {

        // Permission is checked against the camera of the current session; a failed check reports
        // error 40002 through the listener.
        if (!system2.xmCheckPermisson(XmPermissonAction.Ctrl_SwitchStream, cameraId)) {
            listener.onErr(new XmErrInfo(114L, 40002L, ""));
            return false;
        }
        // Asking for the mode already chosen reports success without touching the native stream.
        if (streamMode == mode){
            listener.onSuc();
            return true;
        }

        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("xmSwitchStream thread");
                XmStreamMode submode = mode;
                // Adapter mode runs the native stream in HD; checkStreamRate can later drop it to
                // fluency.
                if(mode == XmStreamMode.ModeAdapter) {
                    submode =  XmStreamMode.ModeHd;
                }
                if (native_xmSwitchStream(submode.value)) {
                    // Both fields and the listeners are updated only after the native switch
                    // succeeds.
                    streamMode = mode;
                    currentStreamMode = submode;
                    notifyStreamModeChange();
                    listener.onSuc();
                } else {
                    listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                }
            }
        });
        return true;
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public boolean xmThumbnail(final String destDirName, final String filenameResult, final String filenameSrc, final boolean isPicMode, final OnXmListener<String> resultListener) {
        // Rejects a new thumbnail while the previous one is still pending.
        if (this.thumbnailTask != null && !this.thumbnailTask.isDone()) {
            resultListener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        } else {
            // The source image path is built from filenameSrc; a null path reports error 12 and
            // still returns true.
            final String pathname = this.buildCapturePath(destDirName, filenameSrc);
            if (pathname == null) {
                resultListener.onErr(new XmErrInfo(0L, 12L, ""));
                return true;
            } else {
                this.thumbnailTask = NetTask.submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("xmThumbnail thread");
                        sdkLogger.debug("---XmRealplayController xmThumbnail---pathname:{}", pathname);
                        boolean success = native_capture(pathname, 0, isPicMode);
                        Logger2.debug("xmThumbnail", "bres:" + success);
                        if (success) {
                            // The thumbnail path comes from filenameResult, and an existing file
                            // there is deleted before the new one is written.
                            String thumbnail_pathstr = buildCapturePath(destDirName, filenameResult);

                            File filethumbnail = new File(thumbnail_pathstr);
                            if (filethumbnail.exists()) {
                                filethumbnail.delete();
                            }

                            // The capture is decoded at a sample size near 128x128, and the
                            // thumbnail is 128 wide and 128 times the aspect ratio high. For
                            // example, a ratio of 0.75 gives a height of 96. A ratio of -1 or 0 is
                            // treated as 1, giving 128x128.
                            int h = 128;
                            int w = 128;
                            Bitmap bb = BitmapUtils.decodeSampledBitmap(pathname, w, h);
                            float aspectRatio = BitmapUtils.getImageAspectRatio(pathname);
                            if (aspectRatio == -1.0F || aspectRatio == 0.0F) {
                                aspectRatio = 1.0F;
                            }
                            // A capture that cannot be decoded is deleted and reported as error
                            // 13.
                            if (bb == null) {
                                (new File(pathname)).delete();
                                resultListener.onErr(new XmErrInfo(0L, 13L, ""));
                            } else {
                                bb = ThumbnailUtils.extractThumbnail(bb, w, (int) ((float) h * aspectRatio));
                                BitmapUtils.saveAsBmp(bb, thumbnail_pathstr);
                                resultListener.onSuc(thumbnail_pathstr);
                            }
                        } else {
                            resultListener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                        }
                        // Cleared only after the task has reported its result, which lets the next
                        // thumbnail request through.
                        thumbnailTask = null;
                    }
                });
                return true;
            }
        }
    }

    @Override
    protected boolean startNativeRecord(String filename, boolean withTs) {
        return native_startMP4Record(filename, withTs);
    }

    /**
     * The duration is obtained by stopping the native MP4 recording, so calling this ends the
     * recording.
     */
    @Override
    protected long getRecordedDuration() {
        return native_stopMP4Record();
    }

    @Override
    protected boolean captureToFile(String filename, boolean withTs) {
        sdkLogger.debug("---XmRealplayController xmCapture---pathname:{}", filename);
        return native_capture(filename, withTs);
    }


    /**
     * The region from x and y with the given width is passed to the native capture as its size
     * argument.
     */
    public boolean captureArea(String filename, int x, int y, int width) {
        sdkLogger.debug("---XmRealplayController xmCapture---pathname:{}", filename);
        return native_capture(filename, x, y, width);
    }

    @Override
    public byte[] xmGetJpgTail() {
        return native_getJpgTail();
    }

    @Override
    protected boolean applyRecordEventListener(final OnXmRecordEventListener listener) {
        return native_setRecordListener(listener);
    }

    @Override
    public void onPTZMoveTo(Xm3DPoint xm3DPoint) {
        Logger2.debug("AAAAAEEEEE", "realPlay===onPTZMoveTo=== " + Logger2.getCaller());
        final Xm3DPoint point = xm3DPoint;
        NetTask.enqueue(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("onPTZMoveTo thread");
                if (XmRealplayController.this.cameraId > 0) {
                    XmRealplayController.this.native_ipc_moveToPoint(XmRealplayController.this.cameraId, point);
                }

            }
        });
    }

    @Override
    public void setPtzNeedRotate(boolean needrotate) {
        native_setPztNeedRotate(needrotate);
    }

    @Override
    public void onPTZVideo(Xm3DPoint xm3DPoint) {

    }

    @Override
    public void onPTZMoveBy(Xm3DPoint xm3DPoint) {
        Logger2.debug("AAAAAEEEEE", "realPlay===onPTZMoveBy=== " + Logger2.getCaller());
        final Xm3DPoint point = xm3DPoint;
        NetTask.enqueue(new Runnable() {
            @Override
            public void run() {
                DebugLog.log("onPTZMoveBy thread");
                if (XmRealplayController.this.cameraId > 0) {

                    Logger2.info("PtzCtrl", "onPTZMoveBy " + point.getX() + " " + point.getY());

                    XmRealplayController.this.native_ipc_moveByPoint(XmRealplayController.this.cameraId, point);
                }

            }
        });
    }

    @Override
    protected boolean login(String professionPsw, String blackboxPsw, boolean isDefaultPsw) {
        Logger2.info("SetSecurity", "======setSecurity isdefault " + isDefaultPsw);

        if (!isDefaultPsw) {//保存
            ErrorMessageTable.putMessage(cameraId, professionPsw);
        }
        sdkLogger.debug("@setSecurity realplay isdefault:{}", isDefaultPsw);
        return native_xmSetSecurity(professionPsw, blackboxPsw, isDefaultPsw);
    }

    /**
     * For non-local accounts, it applies encryption level 1, type 0, an empty user key and a key
     * generated from the username and the device. The result of the request is ignored. Nothing
     * happens if the device is gone.
     */
    private void changeToDefaultSecurity(IXmInfoManager manager) {
        sdkLogger.debug("@changeTargetDevToDefaultSecurity mCameraId:{}", cameraId);
        XmDevice device = system2.xmFindDevice(cameraId);
        XmAccount account = system2.xmGetCurAccount();
        if (device == null){
            return;
        }

        if(!account.isLocal())
        {
            XmEncryption encryption = new XmEncryption();
            encryption.setLevel(1);
            encryption.setType(0);
            String userDefineKey = "";
            String defaultKey = XmSecurityKeyGen.generateKey(account.getmUsername(), device);

            manager.xmSetEncryptionInfo(encryption, userDefineKey, defaultKey, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }

                @Override
                public void onSuc() {

                }
            });
        }
    }

    private void checkSecurityVersion() {
        // Needs a started session; cameraId is 0 before a successful start and after a stop.
        if (this.cameraId <= 0 ) {
            return;
        }
        final IXmInfoManager manager = system2.xmGetInfoManager(this.cameraId);
        manager.xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                String cameraVersion = (String) o;
                checkVersion(cameraVersion);
            }

            public void checkVersion(String cameraVersion) {
                // The camera is moved to default security only when its firmware version does not
                // support the encryption feature.
                if (!CameraVersionHelper.isFeatureSupported(CameraVersionHelper.encryptionVersion, cameraVersion)) {
                    changeToDefaultSecurity(manager);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {

            }
        });
    }

    @Override
    public void onGetDetailStream(int index, int auth, int secure) {

        // Only the all-zero combination triggers the security version check; the base class
        // handles every call either way.
        if (0 == index && 0 == auth && 0 == secure) {
            this.checkSecurityVersion();
        }


        super.onGetDetailStream(index, auth, secure);
    }

    /**
     * Holds one application listener; each add replaces the previous one.
     */
    private OnSecurityListener securityListener = null;

    @Override
    public boolean xmAddSecurityListener(OnSecurityListener listener) {
        securityListener = listener;

        native_setSecurityListener(new OnSecurityListener() {
            @Override
            public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {

                // Event 1 logs in again with the generated keys and returns without forwarding.
                // Event 4 clears the stored custom password. Event 2 regenerates the key using the
                // reported security version. Events other than 1 are forwarded.
                if (xmSecurityEvent.getmEventType() == 1) {

                    String mCItyName = system2.xmGetCurAccount().getmUsername();
                    String mSecurityPsw = XmSecurityKeyGen.generateKey(mCItyName, system2.xmFindDevice(cameraId));
                    String mBlackboxPsw = XmSecurityKeyGen.generateAltKey(mCItyName, system2.xmFindDevice(cameraId));

                    login(mSecurityPsw,mBlackboxPsw,true);
                    return;

                }else if(xmSecurityEvent.getmEventType() == 4)
                {
                    ErrorMessageTable.putMessage(cameraId, "");
                }else if (xmSecurityEvent.getmEventType() == 2)
                {

                    sdkLogger.info("=onSecurityNotify==DefaultPswError==");


                    int securityVersion = xmSecurityEvent.getmSecurityVersion();
                    // The session owner's account name is preferred; the current login username is
                    // used when it is empty.
                    String mCItyName = ownerAccount;
                    if(TextUtils.isEmpty(ownerAccount)){
                        mCItyName = system2.xmGetCurAccount().getmUsername();
                    }

                    String mSecurityPsw = XmSecurityKeyGen.generateKey(securityVersion, mCItyName, system2.xmFindDevice(cameraId));
                    String mBlackboxPsw = XmSecurityKeyGen.generateAltKey(mCItyName, system2.xmFindDevice(cameraId));
                    login(mSecurityPsw,mBlackboxPsw,true);


                }

                if (securityListener != null) {
                    securityListener.onSecurityNotify(xmSecurityEvent);
                }
            }
        });
        return true;
    }

    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener listener) {
        // Clears the slot only for the same reference; the native wrapper stays registered and
        // then forwards nothing.
        if (listener == securityListener) {
            securityListener = null;
        }
        return true;
    }

    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("","",true);
        native_xmSetSecurity("","",false);
    }

    @Override
    public boolean xmCapture(final String dirName, final String fileName, final int x, final int y, final int width, final OnXmListener<String> listener) {
        // Rejects a new area capture while a previous one is still marked as running.
        if (this.captureTask2 != null && !this.captureTask2.isDone()) {
            listener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        }
        // Requires free space and an existing or creatable directory; otherwise error 600010 is
        // cached in the native layer and read back for the listener.
        if (FileExistUtils.hasEnoughSpace(dirName, 1) && FileExistUtils.ensureDirectory(dirName, false)) {
            final String pathname = this.buildCapturePath(dirName, fileName);
            if (pathname == null) {
                listener.onErr(new XmErrInfo(0L, 12L, ""));
                return false;
            }
            this.captureTask2 = NetTask.submit(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("xmCapture thread");
                    boolean success = XmRealplayController.this.captureArea(pathname, x, y, width);
                    XmRealplayController.this.captureTask2 = null;
                    if (success) {
                        File filesize = new File(pathname);
                        // A capture file under 2048 bytes is treated as a failed capture: it is
                        // deleted and the native error info is reported.
                        if (filesize.length() < 2048L) {
                            XmRealplayController.this.sdkLogger.info("@xmCapture file.length err " + filesize.length());
                            filesize.delete();
                            listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                        } else {
                            listener.onSuc(pathname);
                        }
                    } else {
                        XmRealplayController.this.sdkLogger.info("@xmCapture capture err " + XmSystemImpl.getInstance().xmGetErrInfo().errCode);
                        listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                    }
                }
            });
            this.captureTask2 = null;
            return true;
        }
        sysApi.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
        listener.onErr(this.system2.xmGetErrInfo());
        this.sdkLogger.info("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
        return false;
    }


    private native boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint xm3DPoint);

    private native boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint xm3DPoint);

    private native void native_setPztNeedRotate(boolean needrotate);

    private native void native_setSecurityListener(OnSecurityListener listener);

    /**
     * Returns null when the native start fails; the cause is then read through xmGetErrInfo.
     */
    private native XmSysDataDef.XmDeviceStartedInfo native_xmStart(String dwOperatorId, int netm);

    private native boolean native_xmStop();

    private native boolean native_capture(String pathName, boolean withTs);

    private native boolean native_capture(String pathName, int x, int y, int size);

    private native boolean native_capture(String pathname, int colortype, boolean isPicMode);


    private native boolean native_startMP4Record(String fileName, boolean withTs);

    private native long native_stopMP4Record();

    private native boolean native_setRecordListener(OnXmRecordEventListener onXmRecordEventListener);

    private native boolean native_xmSwitchStream(int streamMode);

    public native byte[] native_getJpgTail();

    /**
     * The counterpart of native_xmLockCamera; startPlay unlocks after a failed native start and
     * xmStop after a successful native stop.
     */
    protected native boolean native_xmUnlockCamera();

    protected native boolean native_xmLockCamera(int camera_id);

    /**
     * clearSecurityPsw calls this with empty strings for both values of isDefault.
     */
    private native boolean native_xmSetSecurity(String security, String blackPsw, boolean isDefault);

    /**
     * startPlay passes true only when a display view is attached to the session.
     */
    protected native boolean native_xmResetRealStreamCallBack(boolean iswork);
}
