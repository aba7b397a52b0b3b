/*
 * Controls playback of a recorded remote file for one camera through native methods: start,
 * continue from a new position, stop, recording, capture and security passwords. The Semaphore
 * playLock, with a single permit, serializes start, continue and stop. Start and continue take it
 * on the caller's thread and hand release to their background task or its timeout callback, while
 * stop takes and releases it synchronously. A successful start returns a play id built from a
 * static seed, and continue and stop accept only that id. The processing and playing flags track
 * whether a start is in progress and whether playback is active.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.util.XmSecurityKeyGen;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sys.NetTypeHelper;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.StreamDecoderManager;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class XmPlaybackController
        extends BaseRecordController
        implements IXmPlaybackCameraCtrl {
    /**
     * Shared by all instances and starting at -1, so the first play id handed out is 0.
     */
    private static int sPlayIdSeed = -1;
    /**
     * Set only after a native start succeeds and reset to 0 by a successful stop. login and the
     * security callbacks use it as the key for stored passwords.
     */
    private int cameraId;
    private boolean playing = false;
    /**
     * True from the point a start is accepted until its task or timeout callback finishes.
     */
    private boolean processing = false;
    /**
     * Id of the most recent start. xmContinewPlayback and xmStop reject any other id.
     */
    private int curPlayId = -1;
    private NetTask.TaskFuture continueTask = null;
    private NetTask.TaskFuture startTask = null;
    /**
     * The application's listener. It receives security events after the internal handler in
     * xmAddSecurityListener has dealt with them.
     */
    private OnSecurityListener securityListener = null;
    /**
     * One permit. Every successful tryAcquire is paired with exactly one release, either in the
     * same method or in the task or timeout callback it schedules.
     */
    private Semaphore playLock = new Semaphore(1);

    /**
     * Private, so only code inside this class can construct instances.
     */
    private XmPlaybackController() {

    }

    @Override
    public boolean isPlayProcessing() {
        return processing;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Native bridge. When one of these returns false, the callers here read the failure details
     * from XmSystemImpl's current error info.
     */
    protected native boolean native_xmStartPlayback(XmRemoteFile file, int ptc, int netType);
    protected native boolean native_xmUnlockCamera();
    protected native boolean native_xmLockCamera(int handle);
    protected native boolean native_xmStopPlayback();
    /**
     * Unlike native_xmStopPlayback, this is followed directly by native_continuePlayback, without
     * unlocking the camera.
     */
    private native boolean native_justStopPlayback();
    private native boolean native_continuePlayback(XmRemoteFile file, int position);
    protected native void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback callback);
    /**
     * Called by startNativeRecord, which passes the record file path as the first argument.
     */
    private native boolean native_startMP4Record(String err,boolean is264);
    /**
     * Ends the recording, and getRecordedDuration returns its result as the recorded duration.
     */
    private native long native_stopMP4Record();

    //for capture
    private native boolean native_capture(String filename,boolean is264);

    private native boolean native_setRecordListener(OnXmRecordEventListener listener);

    private native boolean native_xmSetSecurity(String securitypsw, String  new_psw , boolean isDefaultPsw);

    private native void native_setSecurityListener(OnSecurityListener listener);


    /**
     * Moves an active playback to position pos, with no new lock or login. The checks run in
     * order: no continue task may be running, playid must equal curPlayId, then permission, login,
     * and for non-local accounts a known device. It then waits for playLock and restarts the
     * stream in the background.
     */
    @Override
    public boolean xmContinewPlayback(final int playid,final XmRemoteFile file,final int pos,final OnXmListener<Integer> listener) {

        if(continueTask!=null&&!continueTask.isDone())
        {
            sdkLogger.log("==@xmContinewPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if(listener!=null)
            {
                listener.onErr(new XmErrInfo(109L, 500001L, "task already running"));
            }
            return false;
        }

        // An id from an earlier start is refused once a newer start has replaced curPlayId.
        if(playid!=curPlayId)
        {
            sdkLogger.log("==@xmContinewPlayback　playid!=mCurPlayId===");
            listener.onErr(new XmErrInfo(109L, 40004L, ""));
            return false;
        }

        boolean hasPermission = system2.xmCheckPermisson(XmPermissonAction.Ctrl_Playback,cameraId);
        if(!hasPermission)
        {
            sdkLogger.log("==@xmContinewPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        }
        if (system2.xmGetCurAccount() == null) {
            sdkLogger.log("==@xmContinewPlayback　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return false;
        }
        // Local accounts skip the device lookup.
        if (!system2.xmGetCurAccount().isLocal())
        {
            if (system2.xmFindDevice(cameraId) == null)
            {
                sdkLogger.log("==@xmContinewPlayback　ERR_NO_DEVICE_NOT_EXIST===");
                listener.onErr(new XmErrInfo(109L, 50001L, ""));
                return false;
            }
        }

        boolean hasLocked=false;

        try {
            // Waits at most 3 seconds for a running start, continue or stop to finish. An
            // interrupt leaves hasLocked false, so it takes the same error path as a timeout.
            if (playLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                hasLocked = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!hasLocked) {
            sdkLogger.log("==@xmContinewPlayback　ERR_NO_ILLEGAL_STATE===");
            if (listener != null)
                listener.onErr(new XmErrInfo(109L, 500000L, "camera already playbacking"));
            return false;
        }
        // The last argument, 15, goes with the onReady callback, which the log text describes as a
        // task timeout of 15 seconds. Both the task and that callback release playLock.
        continueTask = NetTask.submitWithCallback(new Runnable() {
            @Override
            public void run() {
                sdkLogger.log("@xmContinewPlayback　task exec===");
                {
                    // Only the stream is stopped. The camera lock taken by the start stays in
                    // place for the restarted stream.
                    boolean stopRet = native_justStopPlayback();
                    if (stopRet) {
                        boolean startret = native_continuePlayback(file,pos);
                        if (startret) {

                            // The permit is released before the listener is notified, so a
                            // listener that calls xmStop or xmContinewPlayback does not wait on a
                            // permit this task still holds.
                            playLock.release();
                            listener.onSuc(curPlayId);
                            sdkLogger.log("@xmContinewPlayback start over suc== ");
                        } else {
                            XmErrInfo errinfo = XmSystemImpl.getInstance().xmGetErrInfo();
                            sdkLogger.log("@xmContinewPlayback native_xmStart fai== " + errinfo.toString());
                            playLock.release();
                            listener.onErr(errinfo);
                            sdkLogger.log("@xmContinewPlayback start over fai== " + errinfo.toString());
                        }
                        continueTask = null;
                    } else {
                        playLock.release();
                        listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                        continueTask = null;
                        sdkLogger.log("@xmContinewPlayback lock camera error== ");
                    }

                }
            }
        }, new NetTask.TaskCallback() {
            @Override
            public void onReady(NetTask.TaskFuture t) {
                playLock.release();
                if (listener != null) {
                    listener.onErr(new XmErrInfo(107L, 15000L, ""));
                    sdkLogger.log("######your pool put in too many task,xmContinewPlayback task timeout,limit:15 second!!");
                }
            }
        },15);
        return true;
    }

    /**
     * Accepts a start only after the task, permission, login and device checks pass, the permit is
     * taken, and the controller is neither playing nor processing. It then assigns a new play id,
     * attaches the display view and returns true. The result arrives later through the listener.
     */
    @Override
    public boolean xmStartPlayback(final PanoramaController pctrl, final int cameraId, final XmRemoteFile file, final int pos,
                                   final OnXmListener<Integer> listener) {
        sdkLogger.log("==@xmStartPlayback　in=== "+Logger2.getCallInfo());
        if(startTask!=null&&!startTask.isDone())
        {
            sdkLogger.log("==@xmStartPlayback　ERR_NO_TASK_ALREADY_RUNNING===");
            if(listener!=null)
            {
                listener.onErr(new XmErrInfo(109L, 500001L, "task already running"));
            }
            return false;
        }

        boolean hasPermission = system2.xmCheckPermisson(XmPermissonAction.Ctrl_Playback,cameraId);
        if(!hasPermission)
        {
            sdkLogger.log("==@xmStartPlayback　ERR_NO_PERMISSION_DENIED===");
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        }
        if (system2.xmGetCurAccount() == null) {
            sdkLogger.log("==@xmStart　have not login===");
            listener.onErr(new XmErrInfo(109L, 5000010L, "you must login first!!"));
            return false;
        }
        if (!system2.xmGetCurAccount().isLocal())
        {
            if (system2.xmFindDevice(cameraId) == null)
            {
                sdkLogger.log("==@xmStartPlayback　ERR_NO_DEVICE_NOT_EXIST===");
                listener.onErr(new XmErrInfo(109L, 50001L, ""));
                return false;
            }
        }


        boolean hasLocked=false;

        try {
            if (playLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                hasLocked = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!hasLocked) {
            sdkLogger.log("==@xmStartPlayback　ERR_NO_ILLEGAL_STATE===");
            if (listener != null)
                listener.onErr(new XmErrInfo(109L, 500000L, "camera already playbacking"));
            return false;
        }

        // The flags are checked after the permit is taken, so a start or stop still running has
        // finished updating them. No task is scheduled on this path, so the permit is released
        // here.
        if(playing||processing)
        {
            sdkLogger.log("==@xmStartPlayback　camera already playbacking");
            if(listener!=null)
            {
                listener.onErr(new XmErrInfo(109L, 500001L, "camera already playbacking"));
            }
            playLock.release();
            return false;
        }

        // The seed is pre-incremented and wraps when it reaches the maximum. A seed of MAX_VALUE-1
        // gives curPlayId MAX_VALUE and resets the seed to 0, so the next start gets id 1.
        curPlayId = ++sPlayIdSeed;

        if (curPlayId == Integer.MAX_VALUE)
            sPlayIdSeed = 0;

        processing = true;

        sdkLogger.logf("@xmStartPlayback===cameraId:{} filename:{} mCurPlayId:{}",cameraId,file.getFileName(),curPlayId);
        // The cast is used only to log the pool's state before submitting.
        ThreadPoolExecutor pool = ((ThreadPoolExecutor) NetTask.THREAD_POOL_EXECUTOR);

        sdkLogger.log("@xmStartPlayback===   pool.execute --- pool isShutdown:" + pool.isShutdown() + " pool poolsize:" + pool.getCorePoolSize() + " pool activeCount:" + pool.getActiveCount() + " pool maxPoolsize:" + pool.getMaximumPoolSize() + " pool largestPoolsize:" + pool.getLargestPoolSize() + " cpu count:" + Runtime.getRuntime().availableProcessors());
        // The view is attached before the task runs, and each failure path and the timeout
        // callback detach it again.
        attachDisplayView(pctrl, StreamDecoderManager.DecoderType.VedioAndAudioDecoder,cameraId);
        startTask = NetTask.submitWithCallback(new Runnable() {
            @Override
            public void run() {
                sdkLogger.log("@xmStartPlayback　task exec===");
                releaseSystem();
                boolean is_succ ;

                // native_xmLockCamera runs on its own thread while this task waits in join. An
                // anonymous class cannot assign a local variable, so the result comes back through
                // the AtomicBoolean. If the join is interrupted, the flag may still be false,
                // which leads to the lock-failure branch.
                final AtomicBoolean bres = new AtomicBoolean(false);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean nret = native_xmLockCamera(cameraId);
                        bres.set(nret);
                    }
                };
                t.start();
                try {
                    t.join();
                } catch (Exception e) {

                }
                is_succ = bres.get();

                sdkLogger.log("@xmStartPlayback　native_xmLockCamera exec===");
                if (is_succ) {
                    LogManager.record(LogType.Playback, new LogParam("log","#native_xmLockCamera suc"));
                    Logger2.d("XmTimeLineFragmentTAG2","===playTFFileBackAtPositionTime===,file:" + file.getStartTime() +","+ file.getEndTime() +",,,pos:" +pos);
                    int ntype = NetTypeHelper.getNetType(cameraId);
                    boolean startret = native_xmStartPlayback(file,pos,ntype);
                    if (startret) {
                        // cameraId is assigned only after the native start succeeds, so login
                        // below stores its passwords under this camera.
                        XmPlaybackController.this.cameraId = cameraId;
                        String securitypsw = XmSecurityKeyGen.generateKey(system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(XmPlaybackController.this.cameraId));
                        String new_psw = XmSecurityKeyGen.generateAltKey(system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(XmPlaybackController.this.cameraId));
                        // The key pair generated from the username and the device is applied as
                        // the default password, which login records with putExtraMessage.
                        XmPlaybackController.this.login(securitypsw,new_psw,true);

                        // A custom password saved for this camera by an earlier non-default login
                        // is applied after the default one.
                        String custompassword = ErrorMessageTable.getAltMessage(XmPlaybackController.this.cameraId);
                        if (!TextUtils.isEmpty(custompassword))
                            XmPlaybackController.this.login(custompassword,"",false);

                        sdkLogger.log("@xmStartPlayback ==DefaultSecurityPsw *** mCustomPsw:***");;

                        LogManager.record(LogType.Playback, new LogParam("log","#native_xmStartPlayback suc"));
                        sdkLogger.logf("@xmStartPlayback suc---{}",cameraId);

                        // The flags are updated before the permit is released and the listener is
                        // notified, so a following xmStop or xmStartPlayback sees playing as true.
                        playing = true;
                        processing = false;
                        playLock.release();
                        listener.onSuc(curPlayId);
                        sdkLogger.log("@xmStartPlayback start over suc== ");
                    } else {
                        XmErrInfo errinfo = XmSystemImpl.getInstance().xmGetErrInfo();
                        sdkLogger.log("@xmStartPlayback native_xmStart fai== " + errinfo.toString());
                        playing = false;
                        // The camera was locked successfully, so it is unlocked again before
                        // failure is reported.
                        native_xmUnlockCamera();
                        detachDisplayView();
                        processing = false;
                        playLock.release();
                        listener.onErr(errinfo);
                        sdkLogger.log("@xmStartPlayback start over fai== " + errinfo.toString());
                    }
                    startTask = null;
                } else {
                    // Locking the camera failed, so there is nothing to unlock. Only the view and
                    // the flags are reset.
                    playing = false;
                    detachDisplayView();
                    processing = false;
                    playLock.release();
                    listener.onErr(XmSystemImpl.getInstance().xmGetErrInfo());
                    startTask = null;
                    sdkLogger.log("@xmStartPlayback lock camera error== ");
                }

            }
        },new NetTask.TaskCallback() {
            @Override
            public void onReady(NetTask.TaskFuture t) {
                // Resets processing, detaches the view and releases playLock.
                detachDisplayView();
                processing = false;
                playLock.release();
                if (listener != null) {
                    listener.onErr(new XmErrInfo(107L, 15000L, ""));
                    sdkLogger.log("######your pool put in too many task,playback task timeout,limit:15 second!!");
                }
            }
        },15);


        return true;
    }

    /**
     * Runs synchronously on the caller's thread and waits up to 10 seconds for the permit. A stale
     * playid returns false. If the wait fails, it returns true without stopping anything.
     * Otherwise it returns true only when both the stop and the unlock succeed.
     */
    @Override
    public boolean xmStop(int playid) {
        LogManager.record(LogType.Playback, new LogParam("playstop",""));
        sdkLogger.logf("＠xmStop　playback playid:{} mCurPlayId:{}",playid,curPlayId);
        if(curPlayId!=playid)
        {
            return false;
        }


        boolean hasLocked = false;

        try {
            if (playLock.tryAcquire(10000, TimeUnit.MILLISECONDS)) {
                hasLocked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdkLogger.logf("＠xmStop　playback tryAcquire ret:{}",hasLocked);
        if(!hasLocked) {
            return true;
        }
        setPaused(false);
        boolean bres = native_xmStopPlayback();
        sdkLogger.logf("＠xmStop　native_xmStopPlayback bres:{}",bres);
        if (bres) {
            LogManager.record(LogType.Playback, new LogParam("log", "#native_xmStop suc"));
            bres = native_xmUnlockCamera();
            // After a successful stop, the native security password is set to empty with
            // isDefaultPsw false.
            native_xmSetSecurity("","",false);
        }
        sdkLogger.logf("＠xmStop　native_xmUnlockCamera bres:{}",bres);

        if (bres) {
            // With ownerAccount empty, a later type-2 security event builds its key from the
            // current account's username.
            ownerAccount = "";
            LogManager.record(LogType.Playback, new LogParam("log", "#native_xmUnlockCamera suc"));
            LogManager.record(LogType.Playback, new LogParam("stopsuc",""));
            detachDisplayView();
            sdkLogger.logf("---XmPlaybackController native_xmStopPlayback---{}", cameraId);
            this.playing = false;
            cameraId = 0;
        } else {
            setPaused(true);
        }

        // Reached on every path after the permit was acquired, whether or not the stop succeeded.
        playLock.release();
        return bres;
    }

    @Override
    public void xmSetPlaybackCachePosListener(
            XmSysDataDef.XmPlaybackPosCallback ppcallback) {
        native_xmSetPlaybackPosCallback(ppcallback);
    }



    /**
     * The hooks below connect the record and capture logic of the base classes to this
     * controller's native methods.
     */
    @Override
    protected boolean startNativeRecord(String filepathname, boolean is264) {
        return native_startMP4Record(filepathname,is264);
    }

    /**
     * Calling this ends the native MP4 recording. The value that call returns is used as the
     * duration.
     */
    @Override
    protected long getRecordedDuration() {
        return native_stopMP4Record();
    }

    @Override
    protected boolean captureToFile(String filepathname, boolean is264) {
        sdkLogger.logf("---XmPlaybackController xmCapture---pathname:{}", filepathname);
        boolean bres = native_capture(filepathname,is264);
        return bres;
    }

    @Override
    protected boolean applyRecordEventListener(OnXmRecordEventListener l) {
        return native_setRecordListener(l);
    }



    @Override
    public void onStreamRate(long rate, long frameFlag) {
        super.onStreamRate(rate, frameFlag);
    }

    /**
     * Stores c for cameraId before passing it to native code: putAltMessage for a custom password
     * and putExtraMessage for a default one. cameraId must already be set for the stored password
     * to land under the right camera.
     */
    @Override
    protected boolean login(String c, String new_c, boolean isDefaultPsw) {
        Logger2.log("SetSecurity", "=pbctrl===setSecurity ***, newpsw:***, "+ isDefaultPsw);

        if(!isDefaultPsw)
        {
            ErrorMessageTable.putAltMessage(cameraId,c);
        }
        else
        {
            ErrorMessageTable.putExtraMessage(cameraId,c);
        }

        sdkLogger.logf("@setSecurity playback securitypsw:{} isdefault:{}","***",isDefaultPsw);
        return native_xmSetSecurity(c,new_c,isDefaultPsw);
    }



    /**
     * Each call registers a new native wrapper and replaces the stored application listener. For
     * event type 1, the wrapper re-logs in with a key generated for the event's security version
     * and returns without notifying the application. Type 4 clears the stored custom password.
     * Type 2 with version 0 re-logs in using ownerAccount, or the current username when
     * ownerAccount is empty. Every event other than type 1 is then forwarded to securityListener
     * if one is set.
     */
    @Override
    public boolean xmAddSecurityListener(OnSecurityListener msecuritylistener) {
        securityListener = msecuritylistener;
        native_setSecurityListener(new OnSecurityListener() {
            @Override
            public void onSecurityNotify(XmSecurityEvent xmSecurityEvent) {
                if(xmSecurityEvent.getmEventType()==1)
                {
                    String psw = XmSecurityKeyGen.generateKey(xmSecurityEvent.getmSecurityVersion(), system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(cameraId));
                    String new_psw = XmSecurityKeyGen.generateAltKey(system2.xmGetCurAccount().getmUsername(), system2.xmFindDevice(cameraId));
                    login(psw,new_psw,true);
                    return;
                }

                if(xmSecurityEvent.getmEventType()==4)
                {
                    ErrorMessageTable.putAltMessage(cameraId,"");
                }
                else if(xmSecurityEvent.getmEventType()==2&&
                        xmSecurityEvent.getmSecurityVersion()==0)
                {
                    String account = "";
                    if(TextUtils.isEmpty(ownerAccount))
                        account = system2.xmGetCurAccount().getmUsername();
                    else
                        account = ownerAccount;
                    String psw = XmSecurityKeyGen.generateKey(xmSecurityEvent.getmSecurityVersion(), account, system2.xmFindDevice(cameraId));
                    String new_psw = XmSecurityKeyGen.generateAltKey(account, system2.xmFindDevice(cameraId));
                    login(psw,new_psw,true);
                }
                if(securityListener!=null)
                {
                    securityListener.onSecurityNotify(xmSecurityEvent);
                }
            }
        });
        return true;
    }

    /**
     * Clears securityListener only when the same instance is passed in. The native wrapper stays
     * registered, and it stops forwarding once the field is null.
     */
    @Override
    public boolean xmRemoveSecurityListener(OnSecurityListener msecuritylistener) {
        if(msecuritylistener==securityListener)
        {
            securityListener = null;
        }
        return true;
    }

    /**
     * Sends an empty password twice, first as the default password and then as the custom one, so
     * both slots are cleared on the native side.
     */
    @Override
    public void clearSecurityPsw() {
        native_xmSetSecurity("","",true);
        native_xmSetSecurity("","",false);
    }
}
