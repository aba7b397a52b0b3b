/*
 * Runs one camera's play screen by routing events from the control strip and timeline fragments to
 * three controllers: realplayCtrl for the live stream, playbackCtrl for TF-card files and
 * filePlayCtrl for cloud files. Every start goes through playLock with tryAcquire, so a start
 * requested while another is pending is dropped rather than queued, and each success, error or
 * early-exit branch releases the permit. View work from controller callbacks is posted to
 * uiHandler, while live retries and the stop on leaving run on looperHandler. The exiting flag,
 * set once by exitPage or onDestroy, blocks new starts and makes a late start success stop the
 * stream it just opened.
 */
package com.pelrelio.activity.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.MediaUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Live view of one camera (extra "ID"). Under the picture are the control strip (snapshot, record,
 * sound, stream quality, light, talk, 360°) and the timeline of the camera's recordings: dragging
 * the timeline into a recording plays it back from the TF card or the cloud, dragging it past now
 * returns to the live image. Opened from an alarm ("NeedPlayBack" with "RemoteBeginTime" /
 * "RemoteEndTime"), the timeline plays the recording at the alarm's time instead of the live image.
 */
public class V2DevicePlayActivity extends BaseActivity implements RemoteFileListener {
    /**
     * Sent by onPlaybackStarted after a TF or cloud start; PlayHandler turns it into a rebuild of
     * the control strip.
     */
    private static final int MSG_PLAY_STARTED = 102;
    /**
     * Request code of the settings page; onActivityResult ignores results carrying any other code.
     */
    private static final int REQUEST_SETTING = 1;

    @ViewInject(R.id.play_playcontainer)
    private FrameLayout playContainer;
    @ViewInject(R.id.play_light_container)
    private FrameLayout lightContainer;
    @ViewInject(R.id.play_talk_container)
    private FrameLayout talkContainer;

    private FragmentManager fragmentManager;
    private PlayControlFragment playCtrlFragment;
    private PlaybackTimelineFragment timeLineFragment;
    private LightControlFragment lightFragment;
    private VolumeDisplayFragment volumeFragment;

    /**
     * Fetched from xmSystem in onCreate; when onCreate finishes early they stay null, which
     * stopAllPlayback and the glView checks allow for.
     */
    private IXmRealplayCameraCtrl realplayCtrl;
    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * The GL surface every controller renders into; built in initViews and released in onDestroy.
     */
    private PanoramaController glView;
    private XmAccount account;
    private XmDevice device;
    /**
     * From the "ID" extra, 0 when absent; used for the device lookup, every controller call and
     * the permission and feature checks.
     */
    private int cameraId;
    /** Id of the live stream, handed to the settings page as "playid"; -1 until one started. */
    private int playId = -1;
    /**
     * Handle of the running TF playback, set on start success and used by stopAllPlayback and by
     * xmContinewPlayback.
     */
    private int playbackId = -1;
    /**
     * Failed live starts in a row; reset to 0 on success and once the retries are used up.
     */
    private int retryCount = 0;
    /**
     * Set by exitPage and onDestroy and never reset in this class; every start path and the live
     * retry loop check it.
     */
    private boolean exiting = false;
    /**
     * Set by exitPage so a live start error arriving later is dropped without retry or message;
     * each startRealplay clears it.
     */
    private boolean userCancelled = false;
    /**
     * Blocks a second snapshot until CaptureCallback reports on the pending one.
     */
    private boolean captureInProgress = false;
    /** One start (live, TF or cloud) at a time; every end of a start releases it. */
    private final Semaphore playLock = new Semaphore(1);
    private final Handler handler = new PlayHandler(this);

    /**
     * A static nested class holds no implicit reference to the activity; the activity reaches
     * handleMessage as a parameter instead.
     */
    private static class PlayHandler extends WeakHandler<V2DevicePlayActivity> {
        PlayHandler(V2DevicePlayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(V2DevicePlayActivity activity, Message msg) {
            // The message is queued, so it can arrive after the page was destroyed; the check
            // skips the fragment call then.
            if (msg.what == MSG_PLAY_STARTED && !activity.isActivityDestroyed()) {
                // the control strip shows the buttons of what is playing now
                activity.playCtrlFragment.initView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_play);
        account = xmSystem.xmGetCurAccount();
        cameraId = getIntent().getIntExtra("ID", 0);
        device = xmSystem.xmFindDevice(cameraId);
        // Without a current account or a known camera nothing below can work, so the page closes
        // before any controller or fragment is set up; onDestroy still runs afterwards and meets
        // the null fields.
        if (account == null || device == null) {
            finish();
            return;
        }
        // Must follow setContentView, because the @ViewInject containers are looked up under the
        // window's decor view.
        ViewUtils.inject(this);
        resetLooperHandler();
        realplayCtrl = xmSystem.xmGetRealplayController();
        playbackCtrl = xmSystem.xmGetPlaybackController();
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        filePlayCtrl.setCurCameraId(cameraId);
        fragmentManager = getSupportFragmentManager();

        // initViews creates glView, which every start renders into, and initFragments must come
        // before startRealplay because its callbacks call timeLineFragment and playCtrlFragment.
        initViews();
        initFragments();
        keepScreenOn();

        // From an alarm the timeline plays the recording at the alarm's time; otherwise the live
        // image starts, unless the camera is offline.
        if (!getIntent().getBooleanExtra("NeedPlayBack", false)) {
            if (isCameraOnline()) {
                startRealplay();
            } else {
                ToastUtils.show(this, R.string.camera_is_not_online);
            }
        }
    }

    /**
     * Prefers the DeviceItem passed in the "DEVINFORMATION" extra and falls back to the list kept
     * by the device monitor; isChecked on the item found is taken as online. When neither source
     * knows the camera it counts as online, so the live start is still tried.
     */
    private boolean isCameraOnline() {
        DeviceItem item = (DeviceItem) getIntent().getSerializableExtra("DEVINFORMATION");
        if (item == null) {
            DeviceList devices = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
            if (devices != null) {
                item = devices.getDeviceByCameraId(cameraId);
            }
        }
        return item == null || item.isChecked();
    }

    private void initViews() {
        setTitleText(device.getmName());
        TextView settingButton = (TextView) setClickableById(R.id.btn_common_title_next);
        settingButton.setText(R.string.play_setting);
        // The GL view is built in code; adding it at index 0 draws it beneath the container's
        // other children.
        XmGlView view = new XmGlView(this, null);
        view.setDeviceType(device.getmDevType());
        view.loadFile("0.15");
        glView = view;
        playContainer.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fragments kept by the system are looked up by tag and reused.
     */
    private void initFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        playCtrlFragment = (PlayControlFragment) fragmentManager.findFragmentByTag("playctrl");
        if (playCtrlFragment == null) {
            playCtrlFragment = new PlayControlFragment();
            transaction.add(R.id.play_ctrlcontainer, playCtrlFragment, "playctrl");
        }
        timeLineFragment = (PlaybackTimelineFragment) fragmentManager.findFragmentByTag("TimeLine");
        if (timeLineFragment == null) {
            timeLineFragment = new PlaybackTimelineFragment();
            Bundle args = new Bundle();
            // Only a newly made timeline gets the alarm type from this intent; one found by tag
            // keeps the arguments it already had.
            args.putInt("alarm_type", getIntent().getIntExtra("alarm_type", 0));
            timeLineFragment.setArguments(args);
            transaction.add(R.id.play_timelinecontainner, timeLineFragment, "TimeLine");
        }
        lightFragment = (LightControlFragment) fragmentManager.findFragmentByTag("light");
        if (lightFragment == null) {
            lightFragment = new LightControlFragment();
            transaction.add(R.id.play_light_container, lightFragment, "light");
        }
        volumeFragment = (VolumeDisplayFragment) fragmentManager.findFragmentByTag("volume");
        if (volumeFragment == null) {
            volumeFragment = new VolumeDisplayFragment();
            transaction.add(R.id.play_talk_container, volumeFragment, "volume");
        }
        // commit is scheduled rather than run at once, so the calls below reach the fragment
        // objects before they may be attached.
        transaction.commit();

        // Camera id and listeners are set on every create, also on fragments found by tag, because
        // each listener belongs to this activity instance.
        timeLineFragment.setCameraId(cameraId);
        playCtrlFragment.setCameraId(cameraId);
        lightFragment.setChannel(cameraId);

        timeLineFragment.setPlaybackListener(this);
        playCtrlFragment.setPlayListener(new StreamEventListener());
        playCtrlFragment.setCaptureListener(new CaptureAction());
        playCtrlFragment.setRecordListener(new RecordToggleAction());
        playCtrlFragment.setLightListener(new LightToggleAction());
        playCtrlFragment.setUnionListener(new UnionAction());
        playCtrlFragment.setCallback(new TalkStateListener());
        playCtrlFragment.setTalkVolumeListener(volumeFragment);
    }

    /**
     * Shows the loading of a start (live or TF); back pressed meanwhile leaves the page.
     */
    private final LoadingDialog.DismissListener backKeyListener = new LoadingDialog.DismissListener() {
        @Override
        public void onDismiss(LoadingDialog dialog) {
            exitToPreviousPage();
        }
    };

    private void startRealplay() {
        // tryAcquire rather than acquire: a start asked for while another is pending is dropped,
        // and the calling thread never blocks.
        if (exiting || !playLock.tryAcquire()) {
            return;
        }
        userCancelled = false;
        addLoadingListener(backKeyListener);
        realplayCtrl.xmStart(glView, cameraId, new OnXmStartResultListener() {
            @Override
            public void onStartSuc(boolean realPlay, int sessionId, int handle) {
                removeLoadingListener(backKeyListener);
                // A start that succeeds after the page began leaving is stopped at once by its
                // handle, and the permit is still released.
                if (destroyed || exiting) {
                    realplayCtrl.xmStop(handle);
                    playLock.release();
                    return;
                }
                // playId is what stopAllPlayback stops and what the settings page receives.
                playId = handle;
                retryCount = 0;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineFragment.setCenterTimeUpdate(true);
                        playCtrlFragment.initView();
                        // the stream quality last chosen for this camera
                        playCtrlFragment.getPopupIndex();
                    }
                });
                playLock.release();
            }

            @Override
            public void onStartErr(final XmErrInfo errInfo) {
                removeLoadingListener(backKeyListener);
                if (userCancelled || exiting) {
                    playLock.release();
                    return;
                }
                // up to three retries a second apart, then the error is shown
                if (retryCount < 3) {
                    retryCount++;
                    // The permit is released before the delayed retry because startRealplay must
                    // take it again; held, the retry would be dropped by its own tryAcquire.
                    playLock.release();
                    // Retries run on looperHandler after 1000 ms, and startRealplay checks exiting
                    // again, so leaving during the wait ends the loop.
                    looperHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRealplay();
                        }
                    }, 1000);
                    return;
                }
                // With retryCount 0, 1 and 2 a retry follows, so a camera that keeps failing is
                // tried four times in all before the error shows, and the count is back at 0 for
                // the next start.
                retryCount = 0;
                playLock.release();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An offline camera gets its own message instead of the general error
                        // handling.
                        if (errInfo.errCode == XmErrInfo.ERR_NO_DEVICE_OFFLINE) {
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.camera_is_not_online);
                        } else {
                            dispatchError(errInfo.errId, errInfo.errCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the live image, TF playback and cloud playback, saving a running recording first.
     */
    private synchronized void stopAllPlayback() {
        // synchronized because exitPage runs this on the looper thread while onDestroy,
        // onActivityResult and the timeline callbacks call it as well; the null check covers
        // onDestroy after an early finish in onCreate.
        if (realplayCtrl == null) {
            return;
        }
        if (realplayCtrl.isPlaying()) {
            stopRecordIfStarted(realplayCtrl);
            realplayCtrl.xmStop(playId);
        }
        if (playbackCtrl.isPlaying()) {
            stopRecordIfStarted(playbackCtrl);
            playbackCtrl.xmStop(playbackId);
        }
        if (filePlayCtrl.isCloudFileplaying()) {
            stopRecordIfStarted(filePlayCtrl);
            // Cloud playback is stopped through the timeline fragment, which started it in
            // onFileList.
            timeLineFragment.stopCloudFilePlayIfRunning();
        }
        // The timeline reset is posted because this method also runs on the looper thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                timeLineFragment.setCenterTimeUpdate(false);
                timeLineFragment.clearTip();
            }
        });
    }

    private void stopRecordIfStarted(INordaRenRecordCtrl ctrl) {
        // Returns at once when ctrl is not recording, so callers may pass every controller without
        // checking.
        if (!ctrl.isRecording()) {
            return;
        }
        ctrl.xmStopRecord(new OnXmListener<String>() {
            @Override
            public void onSuc(final String filepath) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(V2DevicePlayActivity.this, R.string.save_video_success);
                        // Same broadcast and extra as a saved snapshot, so listeners hear of new
                        // videos and pictures alike.
                        Intent intent = new Intent("com.HDIPC360.new_capture");
                        intent.putExtra("camera_capture_path", filepath);
                        sendBroadcast(intent);
                        MediaUtils.scanFile(getActivityContext(), filepath);
                        // the recording also stops when the screen closes, after its strip is gone
                        if (!destroyed) {
                            playCtrlFragment.updateRecordButton();
                        }
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Only error code 600012 is reported to the user; any other stop failure passes
                // silently and the record button is not updated.
                if (xmErrInfo.errCode == 600012) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.recording_time_is_too_short);
                            if (!destroyed) {
                                playCtrlFragment.updateRecordButton();
                            }
                        }
                    });
                }
            }
        });
    }

    // ---- the timeline: TF and cloud playback, and the way back to the live image ----

    /**
     * The user let go of the timeline: what played so far stops.
     */
    @Override
    public void onLoadStart() {
        stopAllPlayback();
    }

    /**
     * The timeline returned to now: back to the live image.
     */
    @Override
    public void onLoadEnd() {
        if (exiting) {
            return;
        }
        stopAllPlayback();
        // The live start happens only if the live stream does not still report playing after the
        // stop; nothing restarts while leaving.
        if (!realplayCtrl.isPlaying()) {
            startRealplay();
        }
    }

    /**
     * The user took hold of the timeline: a running recording is saved.
     */
    @Override
    public void onLoadFailed() {
        // All three controllers are asked because the timeline does not say which source was
        // playing; those not recording are skipped.
        stopRecordIfStarted(realplayCtrl);
        stopRecordIfStarted(playbackCtrl);
        stopRecordIfStarted(filePlayCtrl);
    }

    /**
     * Plays a TF-card file from pos (percent of the file).
     */
    @Override
    public void onFileDownloadProgress(final XmRemoteFile file, final int pos) {
        // canStartPlayback is checked before the permit is taken, so a refused request never holds
        // it.
        if (!canStartPlayback() || !playLock.tryAcquire()) {
            return;
        }
        // The stop runs while the permit is held, so a live retry queued on the looper cannot
        // start between this stop and the TF start.
        stopAllPlayback();
        // The timeline stays locked until the start reports back; onPlaybackStarted unlocks it on
        // success and the error post does so on failure.
        timeLineFragment.setTimelineTouchable(false);
        addLoadingListener(backKeyListener);
        playbackCtrl.xmStartPlayback(glView, cameraId, file, pos, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer id) {
                removeLoadingListener(backKeyListener);
                // As in the live start: a stream opened after the page began leaving is stopped by
                // its id at once.
                if (destroyed || exiting) {
                    playbackCtrl.xmStop(id);
                    playLock.release();
                    return;
                }
                playbackId = id;
                onPlaybackStarted();
                playLock.release();
            }

            @Override
            public void onErr(final XmErrInfo errInfo) {
                removeLoadingListener(backKeyListener);
                playLock.release();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLineFragment.setTimelineTouchable(true);
                        if (errInfo.errCode == XmErrInfo.ERR_NO_DEVICE_OFFLINE) {
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.camera_is_not_online);
                        } else if (errInfo.errCode != 500001) {
                            dispatchError(errInfo.errId, errInfo.errCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Goes on in the TF file being played, at pos; if that fails, the file is started afresh.
     */
    @Override
    public void onFileProgress(final XmRemoteFile file, final int pos) {
        // Falls back to a full start when no TF playback runs or playback is refused; in the
        // refused case onFileDownloadProgress checks canStartPlayback again and returns, so
        // nothing starts.
        if (!canStartPlayback() || !playbackCtrl.isPlaying()) {
            onFileDownloadProgress(file, pos);
            return;
        }
        // The permit is taken only once the continue path is chosen, since the fallback above
        // takes it itself.
        if (!playLock.tryAcquire()) {
            return;
        }
        playbackCtrl.xmContinewPlayback(playbackId, file, pos, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer integer) {
                playLock.release();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Released before the fallback, which takes the permit again and stops the old TF
                // stream before starting the file at pos afresh.
                playLock.release();
                onFileDownloadProgress(file, pos);
            }
        });
    }

    /**
     * Plays cloud files one after the other.
     */
    @Override
    public void onFileList(List<XmRemoteFile> files) {
        if (!canStartPlayback() || !playLock.tryAcquire()) {
            return;
        }
        stopAllPlayback();
        // The timeline fragment owns the cloud sequence and plays the list; on error only the
        // permit is released, as nothing was locked here.
        timeLineFragment.startCloudFilePlay(files, glView, cameraId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                onPlaybackStarted();
                playLock.release();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                playLock.release();
            }
        });
    }

    private boolean canStartPlayback() {
        if (destroyed || exiting || playbackCtrl.isPlayProcessing()) {
            return false;
        }
        // Of all refusals only a missing playback permission tells the user; the other cases
        // return silently.
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(V2DevicePlayActivity.this, R.string.you_do_not_have_this_permission);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Shared by TF and cloud starts: the timeline is unlocked and shows the playback tip, and
     * MSG_PLAY_STARTED has the control strip rebuild its buttons.
     */
    private void onPlaybackStarted() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                timeLineFragment.setTimelineTouchable(true);
                timeLineFragment.setCenterTimeUpdate(true);
                timeLineFragment.showTip(R.string.playback);
            }
        });
        handler.sendEmptyMessage(MSG_PLAY_STARTED);
    }

    // ---- the control strip ----

    private class CaptureCallback implements OnXmListener<String> {
        @Override
        public void onSuc(final String filePath) {
            // Cleared on both paths, so the next snapshot can be taken even after a failed save.
            captureInProgress = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(V2DevicePlayActivity.this, R.string.save_picture_success);
                    MediaUtils.scanFile(getActivityContext(), filePath);
                    Intent intent = new Intent("com.HDIPC360.new_capture");
                    intent.putExtra("camera_capture_path", filePath);
                    sendBroadcast(intent);
                }
            });
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            captureInProgress = false;
            // Error code 500001 gets no failure message; any other code does.
            if (xmErrInfo.errCode != 500001) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(V2DevicePlayActivity.this, R.string.save_picture_failed);
                    }
                });
            }
        }
    }

    /**
     * Passed as the vertical flag to every snapshot and recording call.
     */
    private boolean isVerticalCamera() {
        return xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
    }

    /**
     * A snapshot of what plays now, named after the time (e.g. 2024y3M5d14h7m9s.jpg), into the
     * album's capture folder.
     */
    private void takeCapture() {
        // Without storage permission this press only requests it with code 109 and takes no
        // snapshot.
        if (!PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Storage)) {
            requestPermission(this, PermissionHelper.PermissionType.Storage, 109);
            return;
        }
        if (captureInProgress) {
            return;
        }
        Time t = new Time();
        t.setToNow();
        // Time.month counts from 0, hence the +1; the other fields are used as they are, with no
        // zero padding.
        String fileName = t.year + "y" + (t.month + 1) + "M" + t.monthDay + "d"
                + t.hour + "h" + t.minute + "m" + t.second + "s.jpg";
        String storePath = PathUtil.getCaptureDir(account.getmUsername());
        boolean vertical = isVerticalCamera();
        captureInProgress = true;
        // Live image first, then TF, then cloud, the same order the record button uses; with
        // nothing playing the flag is cleared straight away and no snapshot is taken.
        if (realplayCtrl.isPlaying()) {
            realplayCtrl.xmCapture(storePath, fileName, vertical, new CaptureCallback());
        } else if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmCapture(storePath, fileName, vertical, new CaptureCallback());
        } else if (filePlayCtrl.isCloudFileplaying()) {
            filePlayCtrl.xmCapture(storePath, fileName, vertical, new CaptureCallback());
        } else {
            captureInProgress = false;
        }
    }

    /**
     * The control strip's StartListener slot carries the snapshot button.
     */
    private class CaptureAction implements StartListener {
        @Override
        public void onStart() {
            takeCapture();
        }
    }

    /**
     * Starts recording what plays now into the album's record folder, or stops the recording.
     */
    private class RecordToggleAction implements RetryListener {
        @Override
        public void onRetry() {
            String storePath = PathUtil.getRecordDir(account.getmUsername());
            // Locale.US keeps the digits plain whatever the device language, and the pattern pads
            // each field to two digits, four for the year, unlike the snapshot name.
            String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
            boolean vertical = isVerticalCamera();
            INordaRenRecordCtrl ctrl;
            if (realplayCtrl.isPlaying()) {
                ctrl = realplayCtrl;
            } else if (playbackCtrl.isPlaying()) {
                ctrl = playbackCtrl;
            } else if (filePlayCtrl.isCloudFileplaying()) {
                ctrl = filePlayCtrl;
            } else {
                return;
            }
            // One button toggles: a running recording is stopped and saved, otherwise a new one
            // starts on the source found above.
            if (ctrl.isRecording()) {
                stopRecordIfStarted(ctrl);
            } else if (!ctrl.xmRecord(storePath, fileName, vertical)) {
                XmErrInfo errInfo = xmSystem.xmGetErrInfo();
                ToastUtils.show(V2DevicePlayActivity.this, R.string.recording_fail);
                AppLog.log("V2DevicePlayActivity xmRecord err:" + errInfo.errCode);
            }
        }
    }

    /**
     * The light button shows or hides the brightness panel over the picture.
     */
    private class LightToggleAction implements PauseListener {
        @Override
        public void onPause() {
            // refreshBrightness runs only when the panel opens; hiding it leaves the fragment
            // untouched.
            if (lightContainer.getVisibility() == View.VISIBLE) {
                lightContainer.setVisibility(View.GONE);
            } else {
                lightContainer.setVisibility(View.VISIBLE);
                lightFragment.refreshBrightness();
            }
        }
    }

    /**
     * Talk states from the control strip; the volume wave shows while the talk button is held.
     */
    private class TalkStateListener implements PlayEventListener {
        @Override
        public void onStart() {
            talkContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStop() {
            // talk is open
        }

        @Override
        public void onError(XmErrInfo err) {
            talkContainer.setVisibility(View.GONE);
            // A null error gets the microphone-permission message; any other error goes to
            // dispatchError.
            if (err == null) {
                ToastUtils.show(V2DevicePlayActivity.this, R.string.permission_microphone);
            } else {
                dispatchError(err.errId, err.errCode);
            }
        }

        @Override
        public void onPause() {
            talkContainer.setVisibility(View.GONE);
        }

        @Override
        public void onResume() {
            // Hides the volume wave and tells the user the camera is already in a talk.
            talkContainer.setVisibility(View.GONE);
            ToastUtils.show(V2DevicePlayActivity.this, R.string.camera_is_talking);
        }
    }

    private class StreamEventListener implements PlayStateListener {
        @Override
        public void onStreamMode(final XmStreamMode streamMode) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Other stream modes show no message.
                    switch (streamMode) {
                        case ModeHd:
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.hd_mode);
                            break;
                        case ModeFluency:
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.sd_mode);
                            break;
                        case ModeAdapter:
                            ToastUtils.show(V2DevicePlayActivity.this, R.string.ap_mode);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(final XmErrInfo err) {
            // Posted, as the error can come from a controller callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchError(err.errId, err.errCode);
                }
            });
        }
    }

    private class UnionAction implements StopListener {
        @Override
        public void onStop() {
            // Leaves through exitPage with toUnion set, so playback stops before the panorama page
            // opens.
            exitPage(true);
        }
    }

    // ---- settings and leaving ----

    @Override
    protected void onEvent(int id) {
        super.onEvent(id);
        if (id == R.id.btn_bar_back) {
            exitToPreviousPage();
        } else if (id == R.id.btn_common_title_next) {
            Intent intent = new Intent(this, DeviceSettingActivity.class);
            intent.putExtra("device_camera_id", cameraId);
            intent.putExtra("IsPlayActivity", true);
            intent.putExtra("playid", playId);
            // The result returns to onActivityResult under REQUEST_SETTING.
            startActivityForResult(intent, REQUEST_SETTING);
            overrideEnterAnim();
        }
    }

    /**
     * From the settings: 1001 the camera was deleted, 1002 it is to be added again (both close
     * this page), 1003 its recording storage changed (the page starts over with the new storage).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SETTING) {
            return;
        }
        if (resultCode == 1001 || resultCode == 1002) {
            exitToPreviousPage();
        } else if (resultCode == 1003) {
            // Playback is stopped before recreate because the new instance starts its own stream
            // in onCreate.
            stopAllPlayback();
            recreate();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back leaves through exitPage so playback stops before finish; returning true keeps the
        // default key handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToPreviousPage();
        }
        return true;
    }

    @Override
    protected void sendAppBackgroundBroadcast() {
        super.sendAppBackgroundBroadcast();
        // Whenever the base class sends this broadcast, the page leaves as well.
        exitToPreviousPage();
    }

    private void exitToPreviousPage() {
        exitPage(false);
    }

    /**
     * Playback stops on the looper thread; then the page closes, or opens the 360° panorama.
     */
    private void exitPage(final boolean toUnion) {
        // Only the first call acts; later back presses, settings results or the 360° button while
        // leaving return here.
        if (exiting) {
            return;
        }
        exiting = true;
        // Also set so a live start error arriving during the stop is dropped without retry.
        userCancelled = true;
        timeLineFragment.unregisterTimeViewListeners();
        showLoading();
        // The stop runs on looperHandler with the loading shown, off the UI thread; finishing is
        // posted back to uiHandler once it returns.
        looperHandler.post(new Runnable() {
            @Override
            public void run() {
                stopAllPlayback();
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toUnion) {
                            Intent intent = new Intent(V2DevicePlayActivity.this, GotoUnionActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivity(intent);
                            // finish follows startActivity so the panorama page takes this page's
                            // place instead of stacking on it.
                            finish();
                            overrideEnterAnim();
                        } else {
                            finish();
                            overrideExitAnim();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // glView is null when onCreate finished early, hence the checks here and in onResume.
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // exiting is set first so any start result arriving later stops its own stream; what runs
        // now is stopped next, and the GL resources are released last.
        exiting = true;
        stopAllPlayback();
        if (glView != null) {
            glView.releaseAll();
        }
        super.onDestroy();
    }
}
