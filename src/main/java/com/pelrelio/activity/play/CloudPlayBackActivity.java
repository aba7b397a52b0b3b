/*
 * Plays recorded footage for one camera into a GL view, either device-side files picked on a
 * timeline or cloud-stored file lists. onCreate picks layout and orientation from camera features,
 * wires the control and timeline fragments, then registers listeners on the system, the playback
 * controller and the file controller. The timeline fragment drives playback through
 * onFileDownloadProgress, onFileProgress and onFileList, and the one-permit playLock lets only one
 * start or continue request run at a time. Security events show a password overlay, while rate,
 * position and detail-stream callbacks update the labels, title and lock icon. Leaving always goes
 * through exitPage, which stops all playback on the looper handler before finishing.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.AutoScrollTextView;
import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSecurityPlayCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.OnGlLensRotateChangeListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.PanoramaController;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.MediaUtils;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.timer.RepeatTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * The activity registers itself as the listener for several interfaces: the timeline fragment
 * calls it as RemoteFileListener, the playback controller calls it for cache position, stream
 * rate, detail stream and record events, and the GL view calls it for lens rotation. Inner
 * listener objects cover the events that need separate state.
 */
public class CloudPlayBackActivity extends BaseActivity implements RemoteFileListener, ErrHandler,
        XmSysEvent.DebugListener, XmSysDataDef.XmPlaybackPosCallback, OnGetDetailStreamListener, OnStreamRateListener, OnXmRecordEventListener, OnGlLensRotateChangeListener {
    /**
     * Shows the moving average of the first value passed to onStreamRate, over at most the last
     * three samples.
     */
    @ViewInject(R.id.tv_main_streamrate)
    private TextView streamRateText;
    /**
     * Shows the moving average of the second value passed to onStreamRate, which is kept in
     * streamSizeSamples.
     */
    @ViewInject(R.id.tv_audio_main_streamrate)
    private TextView audioStreamRateText;
    //为了全屏控制
    @ViewInject(R.id.play_titlebar)
    private RelativeLayout titleBar;
    @ViewInject(R.id.play_capture_ly)
    private FrameLayout captureContainer;
    @ViewInject(R.id.play_model_ly)
    private FrameLayout modelContainer;
    /**
     * Captured in initViews from the outer play container's original params, and put back when the
     * configuration turns portrait.
     */
    private RelativeLayout.LayoutParams portraitLayoutParams;
    /**
     * Replaced with new MATCH_PARENT params on every change to landscape, so the outer container
     * fills the screen.
     */
    private RelativeLayout.LayoutParams fullLayoutParams;
    @ViewInject(R.id.security_psw_sure)
    private ImageButton securityPswSureButton;
    @ViewInject(R.id.play_security_input)
    private EditText securityPswInput;
    @ViewInject(R.id.play_security_input_layout)
    private ViewGroup securityInputLayout;
    @ViewInject(R.id.iv_title_icon)
    private ImageView titleIcon;
    @ViewInject(R.id.play_root_container)
    private PlayRootFrameLayout rootContainer;
    @ViewInject(R.id.fm_encryptionTip)
    private FrameLayout encryptionTipLayout;
    @ViewInject(R.id.tv_encryption)
    private AutoScrollTextView encryptionText;
    private MessageDialog storageDialog;
    private MessageDialog wifiChangeDialog;
    @ViewInject(R.id.btn_play_model_switch)
    private ImageButton modelSwitchButton;
    @ViewInject(R.id.fl_main_streamrate)
    private LinearLayout streamRateLayout;
    private androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Read twice in onCreate; a null account at either read finishes the activity before any
     * controller is fetched.
     */
    private XmAccount account;
    ImageView exitFullscreenButton;
    ImageView fullscreenButton;
    FrameLayout flLpShow;
    private PlayControlFragment playCtrlFragment;
    private PlaybackTimelineFragment timeLineFragment;

    private IXmPlaybackCameraCtrl playbackCtrl;
    private IXmFilePlayCtrl filePlayCtrl;
    /**
     * Created in initViews as an XmGlView and cast to View when it is added to playContainer; a
     * null value means onCreate ended early, which onDestroy checks.
     */
    private PanoramaController glView;
    private int cameraId;
    /**
     * Updated only by OnLensRotate; capture and recording treat exactly 270.0 as a vertical frame
     * on lens-rotate cameras.
     */
    private float lensRotateAngle;
    private XmDevice device;
    private DbXmDevice dbDevice;
    private IDeviceDao deviceDao;
    private NetworkInfo2 networkHelper;
    /**
     * Read from the "screen_band_switch" preference, default true, and passed to
     * glView.setRendering by applyScreenBand.
     */
    private boolean screenBandSwitch;
    private WifiStateBroadcastReciever wifiReceiver;
    private String wifiName;
    /**
     * Set once the tip has been posted, so the scrolling encryption tip shows at most once per
     * activity instance.
     */
    boolean encryptionTipShown;
    @ViewInject(R.id.play_playcontainer_outer)
    private FrameLayout playContainerOuter;
    @ViewInject(R.id.play_playcontainer)
    private FrameLayout playContainer;
    @ViewInject(R.id.play_ctrlcontainer)
    private FrameLayout ctrlContainer;
    @ViewInject(R.id.play_timelinecontainner)
    private FrameLayout timelineContainer;

    /**
     * Starts at 1, so the first switch asks for mode 1 and mode 0 only comes on the fifth press.
     */
    int viewModeIndex = 1;

    /**
     * Cycles the GL display mode through 1, 2, 3, 4, 0 and then back to 1: index 5 gives 5 % 5 =
     * 0, and index 6 gives 1 again. The counter keeps growing and only the remainder is used.
     */
    public void sWitchModelFunction(View view) {
        glView.supports(viewModeIndex % 5);
        viewModeIndex++;
    }

    /**
     * Called by the GL view only when initViews registered this activity, which happens for
     * lens-rotate cameras.
     */
    @Override
    public void OnLensRotate(float rotate) {
        lensRotateAngle = rotate;
    }

    /**
     * Stops any playback and recording before the timeline loads new data, so a stale session does
     * not keep rendering.
     */
    @Override
    public void onLoadStart() {
        stopAllPlayback();
    }

    /**
     * Reacts to Wi-Fi events by posting the "Wi-Fi changed" dialog to uiHandler; confirming that
     * dialog leaves the page.
     */
    class WifiChangeListener implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean wifiEnable) {

            // Only a Wi-Fi shutdown with no mobile data connection prompts; losing Wi-Fi while on
            // mobile data is ignored.
            if (!wifiEnable && !networkHelper.isMobileConnected()) {
                LogUtil.Logger2.info("onWifiEnableChanged", "onWifiEnableChanged");
                AppLog.log("==onWifiEnableChanged");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWifiChangedDialog();
                    }
                });
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean connected) {
            // Compares with the SSID saved in onCreate or the last change. wifiName is updated
            // inside the posted runnable, so later callbacks compare against the new network, and
            // the same dialog instance is shown again.
            if (!networkHelper.getWifiSsid().equals(wifiName)) {
                LogUtil.Logger2.info("onWifiConnectivityChanged", "==onWifiEnableChanged changewifi");
                AppLog.log("==onWifiEnableChanged changewifi");
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiName = networkHelper.getWifiSsid();
                        showWifiChangedDialog();
                    }
                });
            }
        }
    }

    /**
     * Handles three message codes on the activity's handler: 100 locks the screen to portrait, 101
     * drops the orientation lock so system auto-rotate takes over, and 102 refreshes the title and
     * the control fragment.
     */
    private static class PlaybackHandler extends WeakHandler<CloudPlayBackActivity> {

        PlaybackHandler(CloudPlayBackActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(final CloudPlayBackActivity activity, Message msg) {
            switch (msg.what) {
                case 100:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 101:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case 102:
                    // When decoding is too slow the title holds the red warning set by
                    // decodeErrListener, so only the control fragment is refreshed.
                    if (!activity.decodeTooSlow) {
                        activity.setTitleText(activity.getDeviceName());
                    }
                    activity.playCtrlFragment.initView();
                    break;
            }
        }
    }

    /**
     * True for the vertical-screen and lens-rotate layouts; it picks the GL file loaded in
     * initViews and whether the fullscreen button toggles UI in place or rotates the screen.
     */
    private boolean verticalLayout = true;
    /**
     * Set only in the lens-rotate branch of onCreate.
     */
    private boolean lensRotateCamera = false;
    /**
     * Built at field initialisation so onCreate can queue the delayed 101 message before anything
     * else is set up.
     */
    private Handler handler = new PlaybackHandler(this);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.log("==V2DevicePlayActivity--onSaveInstanceState--");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = xmSystem.xmGetCurAccount();
        // The camera id comes from the "ID" extra, 0 if absent; each feature check, lookup and
        // controller below is keyed on it.
        cameraId = getIntent().getIntExtra("ID", 0);

        // Three layouts: vertical-screen cameras and lens-rotate cameras both get the vertical
        // fullscreen layout, and all others get the cloud playback layout. Each forces portrait
        // first and frees the orientation 2000 ms later through message 101, but only when system
        // auto-rotate is on.
        boolean isVertical = xmSystem.xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
        if (isVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_play_vertical);
            //系统开启了自动旋转时，延时解除方向锁定
            if (isAutoRotateOn(this)) {
                handler.sendEmptyMessageDelayed(101, 2000);
            }
            verticalLayout = true;
        } else  if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera,cameraId)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_play_vertical);
            //系统开启了自动旋转时，延时解除方向锁定
            if (isAutoRotateOn(this)) {
                handler.sendEmptyMessageDelayed(101, 2000);
            }
            verticalLayout = true;
            lensRotateCamera = true;
        } else {
            setContentView(R.layout.activity_cloud_play_back);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //系统开启了自动旋转时，延时解除方向锁定
            if (isAutoRotateOn(this)) {
                handler.sendEmptyMessageDelayed(101, 2000);
            }
            verticalLayout = false;
        }
        // Checked before the Wi-Fi receiver is registered, so an early finish leaves nothing
        // registered; onDestroy checks wifiReceiver for null for the same reason.
        if (account == null) {
            LogUtil.Logger2.info("relocate", "----mCurAccount==null--- ");
            finish();
            return;
        }
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(new WifiChangeListener());
        wifiReceiver.register();

        LogUtil.Logger2.info("StopReal", " onCreateonCreate " + hashCode());
        LogUtil.Logger2.info("PlayBug", "-----### playactivity oncreate");
        resetLooperHandler();

        networkHelper = new NetworkInfo2(this);
        wifiName = networkHelper.getWifiSsid();
        // Fills the @ViewInject fields from the content view set above; initViews and the
        // listeners read those fields, so injection has to come after setContentView and before
        // them.
        com.lidroid.xutils.ViewUtils.inject(this);

        screenBandSwitch = prefs.getBoolean("screen_band_switch", true);
        device = xmSystem.xmFindDevice(cameraId);
        deviceDao = DbAccessor.getDeviceDao(this);
        account = xmSystem.xmGetCurAccount();
        // The second check covers a camera id that matches no device as well as an account lost
        // since the first read.
        if (account == null || device == null) {
            LogUtil.Logger2.info("relocate", "----mCurAccount==null--- mCameraId:" + cameraId);
            finish();
            return;
        }
        dbDevice = deviceDao.queryByKey(account.getmUserId(), cameraId);

        // When no stored row exists, a default row is built with an empty name and screen band on;
        // getDeviceName reads that empty name for owner type 3.
        if (dbDevice == null) {
            dbDevice = new DbXmDevice(account.getmUserId(), cameraId, "", 1);
            dbDevice.setScreenBand(true);
        }

        fragmentManager = getSupportFragmentManager();

        playbackCtrl = xmSystem.xmGetPlaybackController();
        filePlayCtrl = xmSystem.xmGetFilePlayController();
        // The file controller is told the camera id before any cloud file request is made through
        // the timeline fragment.
        filePlayCtrl.setCurCameraId(cameraId);

        AppLog.log("==V2CloudPlayActivity onCreate " + this.hashCode() + " savedInstanceState " + savedInstanceState + " mPlaybackCtrl " + playbackCtrl.isPlaying());
        //互斥回放
        stopOtherPlayback();

        // initViews creates glView, which applyScreenBand and the setPTZPanoEnable call below
        // dereference, so it has to run first; initFragments needs the fragment manager fetched
        // above.
        initViews();
        initFragments();
        addErrorHandler((ErrHandler) this);
        registerListeners();
        addPermissionListener(this);
        applyScreenBand();
        keepScreenOn();

        glView.setPTZPanoEnable(false);
        ToastUtils.showLong(this, R.string.scroll_time_to_play);
    }

    /**
     * Stops at most one session: a running real-time stream if there is one, otherwise a running
     * playback. Both use the "playid" extra as the session id, 0 when it is absent.
     */
    private void stopOtherPlayback() {
        //关闭实时相互互斥
        IXmRealplayCameraCtrl mRealplayCtrl = xmSystem.xmGetRealplayController();
        if (mRealplayCtrl.isPlaying()) {
            LogUtil.Logger2.info("checkIsOnRealPlay", "realplay:" + getIntent().getIntExtra("playid", 0));
            mRealplayCtrl.xmStop(getIntent().getIntExtra("playid", 0));
        } else if (playbackCtrl.isPlaying()) {
            LogUtil.Logger2.info("checkIsOnRealPlay", "playback:" + getIntent().getIntExtra("playid", 0));
            playbackCtrl.xmStop(getIntent().getIntExtra("playid", 0));
        }
    }

    /**
     * Forwards playback-controller security events with isOwner false, so a type 2 event shows the
     * default-password hint rather than the decryption-fail hint.
     */
    private OnSecurityListener securityListener = new OnSecurityListener() {
        @Override
        public void onSecurityNotify(final XmSecurityEvent xmSecurityEvent) {
            handleSecurityEvent(playbackCtrl, xmSecurityEvent, false);
        }
    };

    /**
     * Turns file-controller read events into the password overlay: types 6, 7 and 8 ask for a
     * password with different hints, and type 0 hides the overlay. A type 6 overlay submits
     * through setOwnerAccount; types 7 and 8 submit through setSecurityPsw.
     */
    private void handleFileReadEvent(final IXmFilePlayCtrl ctrl, final XmFileReadEvent xmSecurityEvent) {
        // Set before the type checks, so any event other than type 0, including unknown types,
        // blocks recording until a type 0 event clears it.
        pswPromptShowing = true;
        int msgRes = 0;
        if (xmSecurityEvent.getmEventType() == 6) {
            // The overlay is shown through the handler, while visibility is read here directly; a
            // second event that comes while it is already visible only changes the hint.
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!account.isLocal()) {
                            showPswInput(ctrl, R.string.decryption_fail, true);
                        } else {
                            showPswInput(ctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                    if (!account.isLocal()) {
                        msgRes = R.string.decryption_fail;
                    } else {
                        msgRes = R.string.play_file_default_psw_err;
                    }
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 7) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPswInput(ctrl, R.string.device_encryption_enter_psw, false);
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                    msgRes = R.string.device_encryption_enter_psw;
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 8) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPswInput(ctrl, R.string.incorrect_password, false);
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.incorrect_password))) {
                    msgRes = R.string.incorrect_password;
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 0) {
            // Type 0 means the password is no longer needed: recording is allowed again and a
            // visible overlay is hidden.
            pswPromptShowing = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return;
        }
        // msgRes stays 0 when the overlay was just posted or the hint already matches, so
        // showPswHint only runs for an overlay that is already on screen.
        if (msgRes != 0) {
            showPswHint(msgRes);
        }
    }

    /**
     * Same flow as handleFileReadEvent, for types 2, 3, 4 and 0. For type 2, isOwner together with
     * a cloud account only picks the decryption-fail hint; the overlay always submits with the
     * owner flag, so OK calls setOwnerAccount.
     */
    private void handleSecurityEvent(final INordaRenCtrl ctrl, final XmSecurityEvent xmSecurityEvent, final boolean isOwner) {
        pswPromptShowing = true;
        int msgRes = 0;
        if (xmSecurityEvent.getmEventType() == 2) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOwner && !account.isLocal()) {
                            showPswInput(ctrl, R.string.decryption_fail, true);
                        } else {
                            showPswInput(ctrl, R.string.play_file_default_psw_err, true);
                        }
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.play_file_default_psw_err))) {
                    if (isOwner && !account.isLocal()) {
                        msgRes = R.string.decryption_fail;
                    } else {
                        msgRes = R.string.play_file_default_psw_err;
                    }
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 3) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPswInput(ctrl, R.string.device_encryption_enter_psw, false);
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.device_encryption_enter_psw))) {
                    msgRes = R.string.device_encryption_enter_psw;
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 4) {
            if (securityInputLayout.getVisibility() != View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPswInput(ctrl, R.string.incorrect_password, false);
                    }
                });
            } else {
                //当前是显示状态，再次收到通知，则提示用户
                if (!securityPswInput.getHint().equals(getString(R.string.incorrect_password))) {
                    msgRes = R.string.incorrect_password;
                }
            }
        } else if (xmSecurityEvent.getmEventType() == 0) {
            pswPromptShowing = false;
            if (securityInputLayout.getVisibility() == View.VISIBLE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (securityInputLayout != null) {
                            securityInputLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return;
        }
        if (msgRes != 0) {
            showPswHint(msgRes);
        }
    }

    /**
     * Format check only; the result decides whether the overlay's OK button sends anything or
     * shows the format-error toast.
     */
    private boolean isPswValid(String psw) {
        return StringUtil.isValidPassword(psw);
    }

    /**
     * Posted to handler so the hint changes in the same queue as the overlay updates posted by the
     * event handlers.
     */
    private void showPswHint(final int msgRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                securityPswInput.setHint(msgRes);
            }
        });
    }

    /**
     * Posted to uiHandler. The check leaves an icon that is already hidden untouched.
     */
    private void hideEncryptionIcon() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() == View.VISIBLE) {
                    titleIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The early return keeps the repeated detail-stream callbacks from reloading the lock image
     * and white tint each time.
     */
    private void showEncryptionIcon() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (titleIcon.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    titleIcon.setVisibility(View.VISIBLE);
                    titleIcon.setImageResource(R.drawable.encryption_lock);
                    titleIcon.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }


    /**
     * Must run where views can be touched; both event handlers post it. Each call replaces the OK
     * listener, so the button acts for the latest controller and mode. An invalid password keeps
     * the overlay open and shows a toast. A valid one is sent as an owner account with cameraId or
     * as a plain security password, after which the keyboard and overlay are hidden.
     * pswPromptShowing is left set until a type 0 event arrives.
     */
    private void showPswInput(final IXmSecurityPlayCtrl ctrl, final int msgRes, final boolean isOwner) {
        securityInputLayout.setVisibility(View.VISIBLE);
        securityPswInput.setHint(msgRes);
        securityPswInput.setText("");
        securityPswSureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = securityPswInput.getText().toString();

                if (!isPswValid(inputStr)) {
                    ToastUtils.show(getActivityContext(), R.string.psw_format_error);
                    return;
                }

                if (!isOwner) {
                    //调用设置接口
                    ctrl.setSecurityPsw(inputStr);
                } else {
                    ctrl.setOwnerAccount(cameraId, inputStr);
                }

                hideSoftInputFromView(securityPswInput);
                securityInputLayout.setVisibility(View.GONE);
            }
        });
        return;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
    }

    /**
     * Unregisters everything, then stops playback and releases the GL view. The file controller's
     * detail-stream and record-event listeners are only detached here, since unregisterListeners
     * does not touch them. The security and file-read removals repeat what unregisterListeners
     * did.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.log("==V2DevicePlayActivity onDestroy " + this.hashCode());
        unregisterListeners();
        LogUtil.Logger2.info("StopReal", " cameraStop onDestroy " + hashCode());
        // Returns at once when onCreate finished before the controllers were fetched.
        stopAllPlayback();
        if (glView != null) {
            // The global layout listener is removed before the GL view is released, so a late
            // layout pass cannot call adjustGlLayout on a released view.
            playContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            glView.releaseAll();
        }
        if (playbackCtrl != null) {
            playbackCtrl.xmRemoveSecurityListener(securityListener);
        }
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
            filePlayCtrl.setOnGetDetailStreamListener(null);
            filePlayCtrl.unregisterOnXmRecordEventListener(this);
        }

        if (countdownTimer != null) {
            countdownTimer.stop();
        }

        removePermissionListener(this);
        LogUtil.Logger2.info("PlayBug", "-----### playactivity ondestory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // glView is null only when onCreate finished early; otherwise the GL view follows the
        // activity's pause and resume.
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

    /**
     * Owner type 3 uses the stored database name, which is empty for the default row. Other types
     * use the device name, and owner type 1 also cuts it at the first '@': "Porch@x1" becomes
     * "Porch". An '@' at index 0 leaves the name whole, because index 0 also stands for "not
     * found".
     */
    private String getDeviceName() {
        String deviceName = "";
        if (device != null) {
            if (device.getmOwnerType() == 3) {
                if (dbDevice != null) {
                    deviceName = dbDevice.getName();
                }
            } else {
                deviceName = device.getmName();
                if (device.getmOwnerType() == 1) {
                    int index = 0;
                    for (int i = 0; i < deviceName.length(); i++) {
                        if (deviceName.charAt(i) == '@') {
                            index = i;
                            break;
                        }
                    }
                    if (index != 0) {
                        deviceName = deviceName.substring(0, index);
                    }
                }
            }
        }
        return deviceName;
    }

    /**
     * Runs adjustGlLayout on every layout pass of playContainer; it is added in initViews and
     * removed in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustGlLayout();
        }
    };

    /**
     * Waits until playContainer has a size. In portrait, an outer container wider than tall but
     * less than twice as wide gets a centered GL view of height minus one: 1080x720 gives width
     * 719, while 1080x500 keeps MATCH_PARENT. Params are set only when they differ, because
     * setLayoutParams starts another layout pass that calls back here.
     */
    private void adjustGlLayout() {
        if (playContainer.getWidth() <= 0 || playContainer.getHeight() <= 0) {
            return;
        }
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
            int sLayoutGravity = layoutParams.gravity;
            int sLayoutW = layoutParams.width;
            int sLayoutH = layoutParams.height;
            int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (playContainerOuter.getWidth() > playContainerOuter.getHeight() && playContainerOuter.getWidth() < playContainerOuter.getHeight() * 2) {
                    layoutWidth = playContainerOuter.getHeight() - 1;
                }
            }

            if (Gravity.CENTER != layoutParams.gravity || layoutWidth != layoutParams.width || ViewGroup.LayoutParams.MATCH_PARENT != layoutParams.height) {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = layoutWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((View) glView).setLayoutParams(layoutParams);
                playContainerOuter.requestLayout();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same sizing as adjustGlLayout, but the narrowing depends on the argument, not the current
     * configuration. The click handlers call it right after requesting an orientation, before the
     * configuration has changed: false when returning to portrait, true when going landscape.
     */
    private void adjustGlLayoutFor(boolean portial) {
        if (playContainer.getWidth() <= 0 || playContainer.getHeight() <= 0) {
            return;
        }
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((View) glView).getLayoutParams();
            int sLayoutGravity = layoutParams.gravity;
            int sLayoutW = layoutParams.width;
            int sLayoutH = layoutParams.height;
            int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

            if (!portial) {
                if (playContainerOuter.getWidth() > playContainerOuter.getHeight() && playContainerOuter.getWidth() < playContainerOuter.getHeight() * 2) {
                    layoutWidth = playContainerOuter.getHeight() - 1;
                }
            }

            if (Gravity.CENTER != layoutParams.gravity || layoutWidth != layoutParams.width || ViewGroup.LayoutParams.MATCH_PARENT != layoutParams.height) {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = layoutWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((View) glView).setLayoutParams(layoutParams);
                playContainerOuter.requestLayout();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the title, the fullscreen buttons and the GL view; it runs after view injection and
     * before any listener that posts to these views.
     */
    private void initViews() {
        setTitleText(getDeviceName());

        flLpShow = (FrameLayout) findViewById(R.id.fl_lp_show);
        fullscreenButton = (ImageView) setClickableById(R.id.img_fullscreen);
        exitFullscreenButton = (ImageView) setClickableById(R.id.img_exitfull);

        glView = new XmGlView(this, null);
        //设置设备类型
        glView.setDeviceType(xmSystem.xmFindDevice(cameraId).getmDevType());
        setClickableById(R.id.btn_play_model_switch);
        setClickableById(R.id.play_model_ly);
        setClickableById(R.id.btn_calibrate);
        setClickableById(R.id.btn_ptzangel);
        setClickableById(R.id.ipc_calibrate_ly);
        setClickableById(R.id.btn_light);
        setClickableById(R.id.img_exit_full);
        // The hide-icon button is removed in the vertical layouts only.
        if (verticalLayout) {
            setClickableById(R.id.btn_hide_icon).setVisibility(View.GONE);
        }

        // The GL view reports whether the current model allows switching; INVISIBLE keeps the
        // model button's space in the layout.
        glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
            @Override
            public void onGlModelEnable(final boolean enabled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (enabled) {
                            modelContainer.setVisibility(View.VISIBLE);
                        } else {
                            modelContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The GL view fills playContainer; adjustGlLayout later narrows or centers it from the
        // global layout listener added next.
        playContainer.addView((View) glView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        playContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Saved before any configuration change replaces the outer container's params, so portrait
        // can put the original back.
        portraitLayoutParams = (RelativeLayout.LayoutParams) playContainerOuter.getLayoutParams();
        fullLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setClickableById(R.id.play_capture_ly);
        setClickableById(R.id.btn_land_play_capture);
        // Each layout loads a different GL file; lens-rotate cameras take the vertical one because
        // verticalLayout is true for them.
        if (verticalLayout) {
            glView.loadFile("0.43");
        } else {
            glView.loadFile("0.15");
        }
        //设置镜筒旋转监听
        boolean bres = xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId);
        AppLog.log("FEATURE_Lens_Rotate_Camera bres:" + bres);
        // Only lens-rotate cameras get rotation callbacks; others clear the listener, so
        // lensRotateAngle stays 0.
        if (bres) {
            glView.setOnGlLensRotateChangeListener(this);
        } else {
            glView.setOnGlLensRotateChangeListener(null);
        }
    }

    /**
     * Reuses fragments found by tag, which happens after the activity is recreated, and adds
     * missing ones in one transaction. The fields are set right away, so the setters below work on
     * the fragment objects even before the commit is carried out.
     */
    private void initFragments() {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        playCtrlFragment = (PlayControlFragment) fragmentManager
                .findFragmentByTag("playctrl");
        if (playCtrlFragment == null) {
            playCtrlFragment = new PlayControlFragment();
            transaction.add(R.id.play_ctrlcontainer, playCtrlFragment,
                    "playctrl");
        }
        timeLineFragment = (PlaybackTimelineFragment) fragmentManager
                .findFragmentByTag("TimeLine");
        if (timeLineFragment == null) {
            timeLineFragment = new PlaybackTimelineFragment();
            transaction.add(R.id.play_timelinecontainner, timeLineFragment,
                    "TimeLine");
        }
        transaction.commit();

        timeLineFragment.setCameraId(cameraId);
        playCtrlFragment.setCameraId(cameraId);

        // The timeline calls back into this activity's RemoteFileListener methods; the control
        // fragment's play, capture, record and union buttons reach the inner action classes.
        timeLineFragment.setPlaybackListener(this);
        playCtrlFragment.setPlayListener(new StreamEventListener());
        playCtrlFragment.setCaptureListener(new CaptureAction());
        playCtrlFragment.setRecordListener(new RecordToggleAction());
        playCtrlFragment.setUnionListener(new FinishAction());
    }

    /**
     * Set when a start or cloud play begins, cleared by the first detail-stream callback with
     * stream mode 0.
     */
    private boolean streamLoading = false;
    /**
     * Once true it never resets, so position updates, renames and message 102 leave the red
     * warning title alone.
     */
    private boolean decodeTooSlow = false;

    /**
     * Only the first decode error changes the title to a small red warning; later errors return at
     * once.
     */
    private XmSysEvent.XmFFmpegDecodeErrListener decodeErrListener = new XmSysEvent.XmFFmpegDecodeErrListener() {
        @Override
        public void onDecodeErr(int errCode, int num) {

            if (decodeTooSlow)
                return;
            decodeTooSlow = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TextView titleTextView = (TextView) findViewById(R.id.tv_bar_title);
                    titleTextView.setTextSize(12);
                    titleTextView.setText(R.string.decode_too_slow);
                    titleTextView.setTextColor(Color.RED);
                }
            });
        }
    };

    /**
     * Keeps dbDevice in step with the database for this camera only: updates reapply screen band
     * once glView exists, deletes leave the page, and inserts are ignored.
     */
    IDeviceDao.OnDevDbChangeListener devDbListener = new IDeviceDao.OnDevDbChangeListener() {
        @Override
        public void onDbInsert(final DbXmDevice device) {

        }

        @Override
        public void onDbUpdate(final DbXmDevice device) {
            if (device.getCameraId() == cameraId) {
                if (glView == null) {
                    return;
                }
                CloudPlayBackActivity.this.dbDevice = device;
                applyScreenBand();
            }
        }

        @Override
        public void onDbDelete(final DbXmDevice device) {
            if (device.getCameraId() == cameraId) {
                exitToPreviousPage();
            }
        }
    };

    /**
     * Detail stream 0 hides the lock icon, 1 or 2 show it and the one-time tip, and any other
     * value leaves both as they are.
     */
    @Override
    public void onGetDetailStream(int streamMode, int detailStream, int blockLevel) {
        if (streamMode == 0 && streamLoading) {
            streamLoading = false;
        }
        if (detailStream == 0) {
            hideEncryptionIcon();
        } else if (detailStream == 1 || detailStream == 2) {
            showEncryptionIcon();
            showEncryptionTip();
        }
    }

    @Override
    public void onGetStream() {

    }

    /**
     * Positions the scrolling text, shows the tip and starts a CountdownTimer whose ticks scroll
     * it and then hide it.
     */
    private void showEncryptionTip() {
        if (encryptionTipShown) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                encryptionText.measureAndPosition(getWindowManager());

                encryptionTipShown = true;
                encryptionTipLayout.setVisibility(View.VISIBLE);

                countdownTimer = new CountdownTimer();
                countdownTimer.start(1000, true);

            }
        });
    }

    /**
     * Three-slot ring buffers for the moving averages in onStreamRate; sampleIndex marks the next
     * slot and sampleCount how many samples came in.
     */
    private long streamRateSamples[] = new long[3];
    private long streamSizeSamples[] = new long[3];

    private int sampleCount = 0;
    private int sampleIndex = 0;
    private SysEventListener sysEventListener = new SysEventListener();
    /**
     * Written by MgrStateListener and logged; the play gates call xmSystem.isXmMgrConnected
     * instead.
     */
    private boolean mgrConnected = true;
    private MgrStateListener mgrStateListener = new MgrStateListener();
    /**
     * One permit: a start or continue request holds it until its terminal callback, and tryAcquire
     * drops requests that come while it is held.
     */
    Semaphore playLock = new Semaphore(1);
    /**
     * Reset by each onFileDownloadProgress and raised by each 12005 error in startPlayback.
     */
    private int retryCount = 0;

    /**
     * Needs playbackCtrl, filePlayCtrl and deviceDao, so it is called only after onCreate has
     * fetched them. The manager-connection listener is added for cloud accounts only, matching the
     * removal in unregisterListeners.
     */
    private void registerListeners() {
        IXmSysEventDistributor sysEventDis = xmSystem.xmGetSysEventDistributor();
        sysEventDis.registerOnDevDeleteListener(sysEventListener);
        sysEventDis.registerOnDevRenameListener(sysEventListener);
        sysEventDis.registerOnPlayDisconnectListener(sysEventListener);
        sysEventDis.registerOnDebugListener(CloudPlayBackActivity.this);
        sysEventDis.registerOnRealPlayWanToLanListener(sysEventListener);
        sysEventDis.registerOnXmFFmpegDecodeErrListener(decodeErrListener);
        playbackCtrl.xmSetPlaybackCachePosListener(CloudPlayBackActivity.this);
        playbackCtrl.setOnGetDetailStreamListener(CloudPlayBackActivity.this);
        filePlayCtrl.setOnGetDetailStreamListener(CloudPlayBackActivity.this);
        playbackCtrl.registerOnStreamRateListener(CloudPlayBackActivity.this);
        playbackCtrl.reigsterOnXmRecordEventListener(CloudPlayBackActivity.this);
        filePlayCtrl.reigsterOnXmRecordEventListener(CloudPlayBackActivity.this);
        deviceDao.registerOnDbChangeListener(devDbListener);
        playbackCtrl.xmAddSecurityListener(securityListener);
        filePlayCtrl.registerFileReadListener(fileReadListener);

        if (account != null && !account.isLocal()) {
            xmSystem.registerOnMgrConnectChangeListener(mgrStateListener);
        }
    }

    /**
     * The null checks cover an onCreate that finished early; the system event distributor is
     * always asked to unregister, even if nothing was registered.
     */
    private void unregisterListeners() {
        if (wifiReceiver != null) {
            wifiReceiver.unregister();
        }
        IXmSysEventDistributor sysEventDis = xmSystem.xmGetSysEventDistributor();
        sysEventDis.unregisterOnDevDeleteListener(sysEventListener);
        sysEventDis.unregisterOnDevRenameListener(sysEventListener);
        sysEventDis.unregisterOnPlayDisconnectListener(sysEventListener);
        sysEventDis.unregisterRealPlayWanToLanListener(sysEventListener);
        sysEventDis.unregisterOnXmFFmpegDecodeErrListener(decodeErrListener);
        sysEventDis.unregisterOnDebugListener(this);

        if (account != null && !account.isLocal()) {
            xmSystem.unregisterOnMgrConnectChangeListener(mgrStateListener);
        }
        if (playbackCtrl != null) {
            playbackCtrl.xmSetPlaybackCachePosListener(null);
            playbackCtrl.unregisterOnStreamRateListener(this);
            playbackCtrl.unregisterOnXmRecordEventListener(this);
            playbackCtrl.xmRemoveSecurityListener(securityListener);
            playbackCtrl.setOnGetDetailStreamListener(null);
        }
        if (filePlayCtrl != null) {
            filePlayCtrl.unregisterFileReadListener(fileReadListener);
        }

        if (deviceDao != null) {
            deviceDao.unregisterOnDbChangeListener(devDbListener);
        }
    }

    /**
     * Zeroes both buffers and counters so the next average starts fresh; called after a start
     * succeeds and from stopAllPlayback.
     */
    public void onLoadCancel() {
        for (int i = 0; i < streamRateSamples.length; i++) {
            streamRateSamples[i] = 0;
            streamSizeSamples[i] = 0;
        }
        sampleCount = 0;
        sampleIndex = 0;
    }

    /**
     * A failed timeline load ends any cloud-file recording.
     */
    @Override
    public void onLoadFailed() {
        stopRecordIfStarted(filePlayCtrl);
    }

    @Override
    public void onLoadEnd() {

    }

    /**
     * The average is the buffer sum divided by min(sampleCount, 3). For 30, 60, 90 the labels read
     * 30, 45 and 60. A fourth sample of 120 overwrites slot 0, giving (120 + 60 + 90) / 3 = 90.
     * Values are shown as received, with a kB/s suffix.
     */
    @Override
    public void onStreamRate(final long streamRate, final long audioRate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                streamRateSamples[sampleIndex] = streamRate;
                streamSizeSamples[sampleIndex++] = audioRate;
                sampleCount++;
                int len = streamRateSamples.length;
                long rate = 0;
                long length = 0;
                for (int i = 0; i < streamRateSamples.length; i++) {
                    rate += streamRateSamples[i];
                    length += streamSizeSamples[i];
                }
                long count = sampleCount <= streamRateSamples.length ? sampleCount
                        : len;
                long averageTotal = rate / count;
                long averageAudio = length / count;

                if (sampleIndex >= streamRateSamples.length) {
                    sampleIndex = 0;
                }
                streamRateText.setText(averageTotal + " kB/s");
                audioStreamRateText.setText(averageAudio + " kB/s");
            }
        });
    }

    /**
     * A negative position puts the device name back; otherwise the title shows the percentage, so
     * 42 becomes "42%". Both are skipped while the decode warning is shown.
     */
    @Override
    public void onPlaybackPos(final int pos) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!decodeTooSlow) {
                    if (pos < 0) {
                        setTitleText(getDeviceName());
                    } else {
                        setTitleText(pos + "%");
                    }
                }
            }
        });

    }

    /**
     * A record format change on the playback controller ends the current recording, which saves
     * the file.
     */
    @Override
    public void onRecordFormatChange() {
        LogUtil.Logger2.info("RecordFormat", "------onRecordFormatChange----");
        stopRecordIfStarted(playbackCtrl);
    }

    @Override
    public void onDebugEvent(final XmSysEvent.XmSysDebugEventInfo xmSysDebugEventInfo) {

    }

    /**
     * On success it clears the capture guard, shows a toast, adds the file to the media store and
     * broadcasts the new-capture action with its path. On error, handle always returns false here,
     * so every error code except 500001 shows the failure toast.
     */
    private class CaptureCallback implements OnXmListener<String> {
        @Override
        public void onSuc(String filePath) {
            captureInProgress = false;
            ToastUtils.show(getActivityContext(), R.string.save_picture_success);
            MediaUtils.scanFile(getActivityContext(), filePath);
            Intent intent = new Intent("com.HDIPC360.new_capture");
            intent.putExtra("camera_capture_path", filePath);
            sendBroadcast(intent);
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            captureInProgress = false;
            if (handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode)) {
                return;
            }
            if (xmErrInfo.errCode != 500001) {
                ToastUtils.show(getActivityContext(),
                        R.string.save_picture_failed);
            }
        }
    }

    /**
     * Blocks overlapping captures; cleared by either CaptureCallback path, or right away when
     * neither controller is playing.
     */
    private boolean captureInProgress = false;

    /**
     * Without storage permission it requests it with code 109 and returns; without an account it
     * returns before setting the guard. The name joins year, month (plus one, since Time months
     * count from zero), day, hour, minute and second, with no zero padding.
     */
    private void takeCapture() {
        if (!PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Storage)) {
            requestPermission(this, PermissionHelper.PermissionType.Storage, 109);
            return;
        }
        if (captureInProgress) {
            return;
        }
        Time t = new Time();
        t.setToNow();
        String filePath = t.year + "y" + (t.month + 1) + "M" + t.monthDay + "d"
                + t.hour + "h" + t.minute + "m" + t.second + "s.jpg";
        XmAccount user = xmSystem.xmGetCurAccount();
        if (user == null) {
            return;
        }
        String cameraStorePath = PathUtil.getCaptureDir(user
                .getmUsername());
        // The local verticalLayout shadows the field: it is true for vertical-screen cameras, or
        // for lens-rotate cameras turned to exactly 270 degrees, and tells the controller how the
        // frame is oriented.
        boolean verticalLayout = xmSystem.xmCheckFeature(
                XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
            if (lensRotateAngle == 270.0) {
                verticalLayout = true;
            }
        }
        captureInProgress = true;
        LogUtil.Logger2.info("PlaySem", "------mRealplayCtrl.isPlaying()6--------");
        // Device playback is tried before a cloud file.
        if (playbackCtrl.isPlaying()) {
            playbackCtrl.xmCapture(cameraStorePath, filePath, verticalLayout,
                    new CaptureCallback());
        } else if (filePlayCtrl.isCloudFileplaying()) {
            filePlayCtrl.xmCapture(cameraStorePath, filePath, verticalLayout,
                    new CaptureCallback());
        } else {
            captureInProgress = false;
        }

    }

    /**
     * Each onRetry toggles recording on whichever stream is active, checking a cloud file before
     * device playback. A pending password prompt makes it stop any recording and show a failure
     * toast. A failed start reads the last system error and passes it to handle, which does
     * nothing here.
     */
    private class RecordToggleAction implements RetryListener {

        @Override
        public void onRetry() {
            boolean verticalLayout = xmSystem.xmCheckFeature(
                    XmFeatureAction.Feature_Vertical_Screen_H, cameraId);
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
                if (lensRotateAngle == 270.0) {
                    verticalLayout = true;
                }
            }
            if (pswPromptShowing) {
                ToastUtils.show(CloudPlayBackActivity.this, R.string.recording_fail);
                stopRecordIfStarted(playbackCtrl);
                stopRecordIfStarted(filePlayCtrl);
                return;
            }
            //开始录制
            XmAccount user = xmSystem.xmGetCurAccount();
            if (user == null) {
                return;
            }
            String cameraStorePath;
            String fileName;
            cameraStorePath = PathUtil.getRecordDir(user
                    .getmUsername());
            // Locale.US keeps the digits in the file name ASCII whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
                    Locale.US);
            fileName = sdf.format(new Date());
            fileName += ".mp4";
            if (filePlayCtrl.isCloudFileplaying()) {
                if (!filePlayCtrl.isRecording()) {
                    if (!filePlayCtrl.xmRecord(cameraStorePath, fileName,
                            verticalLayout)) {
                        XmErrInfo xmErrInfo = xmSystem.xmGetErrInfo();
                        handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                    }
                } else {
                    stopRecordIfStarted(filePlayCtrl);
                }
            } else if (playbackCtrl.isPlaying()) {
                if (!playbackCtrl.isRecording()) {
                    if (!playbackCtrl.xmRecord(cameraStorePath,
                            fileName, verticalLayout)) {
                        XmErrInfo xmErrInfo = xmSystem.xmGetErrInfo();
                        handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
                    }
                } else {
                    //正在录制，立即停止
                    stopRecordIfStarted(playbackCtrl);
                }
            }


        }
    }

    /**
     * A dismissed loading dialog sets userCancelled; that blocks new play requests and makes a
     * failing start leave the page instead of retrying.
     */
    private class BackKeyListener implements LoadingDialog.DismissListener {
        @Override
        public void onDismiss(LoadingDialog dialog) {
            AppLog.log("====deviceplayActivity==onBackKeyPress==");
            LogUtil.Logger2.info("PlayIpc", "====deviceplayActivity==onBackKeyPress==");
            userCancelled = true;
        }
    }

    private BackKeyListener backKeyListener = new BackKeyListener();
    private boolean userCancelled = false;

    /**
     * Moves the current session to a new position without stopping it. It is gated like
     * onFileDownloadProgress and holds playLock; the timeline stays untouchable until the callback
     * comes.
     */
    @Override
    public void onFileProgress(XmRemoteFile xmRemoteFile, int pos) {
        if (destroyed || exiting || userCancelled || !xmSystem.isXmMgrConnected()) {
            return;
        }
        if (playbackCtrl.isPlayProcessing()) {
            return;
        }
        if (!xmSystem.xmCheckPermisson(
                XmPermissonAction.Ctrl_Playback, cameraId)) {
            ToastUtils.show(this, R.string.you_do_not_have_this_permission);
            return;
        }
        // Non-blocking, so a second seek that comes during a continue request is dropped, not
        // queued.
        if (!playLock.tryAcquire()) {
            return;
        }
        timeLineFragment.setTimelineTouchable(false);

        addLoadingListener(backKeyListener);
        LogUtil.Logger2.info("ContinuePlayback", "==xmContinewPlayback begin======");
        playbackCtrl.xmContinewPlayback(playId, xmRemoteFile, pos, new OnXmListener<Integer>() {
            @Override
            public void onSuc(Integer integer) {
                LogUtil.Logger2.info("ContinuePlayback", "==xmContinewPlayback onSuc:" + integer);
                userCancelled = false;
                playLock.release();
                timeLineFragment.setTimelineTouchable(true);
                dismissLoading();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtil.Logger2.info("ContinuePlayback", "==xmContinewPlayback onErr:" + xmErrInfo.errCode);
                // The lock is released before falling back to onFileDownloadProgress, since that
                // full restart has to acquire it again.
                playLock.release();
                timeLineFragment.setTimelineTouchable(true);
                dismissLoading();
                onFileDownloadProgress(xmRemoteFile, pos);
            }
        });
    }

    /**
     * -1 until a start succeeds; continue requests and stopAllPlayback pass it to the playback
     * controller.
     */
    private int playId = -1;

    /**
     * Starts device playback from scratch: same gates as onFileProgress, then stop everything,
     * clear the cancel flag and retry count, open a Playback log and hand the held lock to
     * startPlayback. userCancelled is checked before it is reset, so a cancel made earlier blocks
     * this call.
     */
    @Override
    public synchronized void onFileDownloadProgress(
            final XmRemoteFile xmRemoteFile, final int pos) {
        if (destroyed || exiting || userCancelled || !xmSystem.isXmMgrConnected()) {
            return;
        }
        if (playbackCtrl.isPlayProcessing()) {
            return;
        }
        if (!xmSystem.xmCheckPermisson(
                XmPermissonAction.Ctrl_Playback, cameraId)) {
            ToastUtils.show(this, R.string.you_do_not_have_this_permission);
            return;
        }
        if (!playLock.tryAcquire()) {
            return;
        }
        timeLineFragment.setTimelineTouchable(false);
        stopAllPlayback();
        userCancelled = false;
        AppLog.log("====deviceplayActivity==onPlayback===");
        addLoadingListener(backKeyListener);
        retryCount = 0;
        if (device != null) {
            LogManager.startLog(LogType.Playback, new LogParam("cameraid", device.getmCameraId() + ""), new LogParam("mac", device.getmUuid() + ""),
                    new LogParam("name", device.getmName() + ""), new LogParam("filename", xmRemoteFile.getFileName()),
                    new LogParam("filelen", xmRemoteFile.getFileSize() + ""), new LogParam("playpos", pos + ""), new LogParam("username", account == null ? "" : account.getmUsername())
                    , new LogParam("userid", account == null ? "-1" : account.getmUserId() + ""),
                    new LogParam("countryCode", xmSystem.xmGetUserLoginCountry()));
        }
        streamLoading=true;
        startPlayback(xmRemoteFile, pos);
    }

    /**
     * Plays a cloud file list through the timeline fragment into glView after stopping other
     * playback. On success it refreshes title and controls through message 102 and hides the rate
     * row, which is fed only by the playback controller. Either result releases the lock.
     */
    @Override
    public void onFileList(final List<XmRemoteFile> files) {
        if (destroyed || exiting || userCancelled || !xmSystem.isXmMgrConnected()) {
            return;
        }
        if (playbackCtrl.isPlayProcessing()) {
            return;
        }
        if (!playLock.tryAcquire()) {
            return;
        }
        stopAllPlayback();
        AppLog.log("====deviceplayActivity==onPlayback===");
        if (device != null) {
            LogManager.startLog(LogType.CloudPlayback, new LogParam("cameraid", device.getmCameraId() + ""), new LogParam("mac", device.getmUuid() + ""),
                    new LogParam("name", device.getmName() + ""), new LogParam("filelen", files.size() + ""), new LogParam("username", account == null ? "" : account.getmUsername())
                    , new LogParam("userid", account == null ? "-1" : account.getmUserId() + ""),
                    new LogParam("countryCode", xmSystem.xmGetUserLoginCountry()));
        }
        streamLoading=true;
        timeLineFragment.startCloudFilePlay(files, glView, cameraId, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                playLock.release();
            }

            @Override
            public void onSuc() {
                handler.sendEmptyMessage(102);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        streamRateLayout.setVisibility(View.INVISIBLE);
                    }
                });
                playLock.release();
            }
        });
    }

    /**
     * Releases playLock on each terminal path: already playing, no network, success, cancel or
     * disconnect, error 500001, or the retry limit. Other failures reschedule this method on
     * looperHandler and keep the lock. A success that comes after the page began exiting stops the
     * new session by its id.
     */
    private void startPlayback(final XmRemoteFile xmRemoteFile, final int pos) {
        final long permitTime = System.currentTimeMillis();
        if (playbackCtrl.isPlaying()) {
            removeLoadingListener(backKeyListener);
            LogManager.finishLog(LogType.Playback, true, new LogParam("log", "#mPlaybackCtrl.isPlaying!! end play"));
            playLock.release();
            return;
        }
        if (!networkHelper.isNetworkAvailable()) {
            removeLoadingListener(backKeyListener);
            ToastUtils.show(getActivityContext(), R.string.your_phone_have_no_net);
            LogManager.finishLog(LogType.Playback, true, new LogParam("log", "#no network valid!! end play"));
            exitToPreviousPage();
            playLock.release();
            return;
        }
        playbackCtrl.xmStartPlayback(glView,
                cameraId, xmRemoteFile, pos,
                new OnXmListener<Integer>() {
                    @Override
                    public void onSuc(final java.lang.Integer integer) {
                        if (destroyed || exiting) {
                            playbackCtrl.xmStop(integer);
                            playLock.release();
                            return;
                        }
                        LogManager.updateLog(LogType.Playback, new LogParam("playsuc", ""));
                        userCancelled = false;
                        onLoadCancel();
                        removeLoadingListener(backKeyListener);
                        timeLineFragment.setTimelineTouchable(true);
                        timeLineFragment.setCenterTimeUpdate(true);
                        timeLineFragment.showTip(R.string.playback);
                        handler.sendEmptyMessage(102);
                        playId = integer;
                        //显示流量值
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                streamRateLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        playLock.release();
                    }

                    @Override
                    public void onErr(final XmErrInfo xmErrInfo) {
                        LogManager.updateLog(LogType.Playback, new LogParam("errcode",
                                xmErrInfo.errCode + ""));
                        // A cancel or a lost manager connection ends the attempt and leaves the
                        // page; only the lost connection gets a toast.
                        if (userCancelled || !xmSystem.isXmMgrConnected()) {
                            if (!xmSystem.isXmMgrConnected()) {
                                ToastUtils.show(getActivityContext(),
                                        R.string.communication_failed);
                            }
                            removeLoadingListener(backKeyListener);
                            exitToPreviousPage();
                            LogManager.finishLog(LogType.Playback, true, new LogParam("log", "#mbCalcelStartCamera：" + userCancelled
                                    + "isMgrConnected:" + xmSystem.isXmMgrConnected() + " end play"));
                            playLock.release();
                            return;
                        }
                        // The log for this code reads "task already running", so the attempt ends
                        // quietly with the lock released.
                        if (xmErrInfo.errCode == 500001) {
                            AppLog.log("====deviceplayActivity realPlayback ERR_NO_TASK_ALREADY_RUNNING==");
                            removeLoadingListener(backKeyListener);
                            LogManager.finishLog(LogType.Playback, true, new LogParam("log", "XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING!! end play"));
                            playLock.release();
                            return;
                        }
                        // Code 12005, logged as device offline, may fail four times: retryCount
                        // goes 0 to 4 across the retries, and the fifth failure (4 > 3) shows the
                        // offline toast and leaves. Other error codes skip this block, retry below
                        // and leave retryCount unchanged.
                        if (xmErrInfo.errCode == 12005) {
                            if (retryCount > 3) {
                                ToastUtils.show(getActivityContext(),
                                        R.string.camera_is_not_online);
                                removeLoadingListener(backKeyListener);
                                AppLog.log("xmStartPlayback ERR_NO_DEVICE_OFFLINE");
                                exitToPreviousPage();
                                LogManager.finishLog(LogType.Playback, true, new LogParam("log", "XmErrInfo.ERR_NO_DEVICE_OFFLINE!! end play"));
                                playLock.release();
                                return;
                            } else {
                                retryCount++;
                            }
                        }
                        final Runnable permitRunnable = new Runnable() {
                            @Override
                            public void run() {
                                startPlayback(xmRemoteFile, pos);
                            }
                        };
                        // A retry starts no sooner than 1000 ms after this attempt began: a
                        // failure after 300 ms waits 700 ms, a failure after 1500 ms waits 100 ms.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - permitTime < 1000) {
                            looperHandler.postDelayed(permitRunnable, 1000 - currentTime + permitTime);
                        } else {
                            looperHandler.postDelayed(permitRunnable, 100);
                        }
                    }
                });
    }

    /**
     * Does nothing unless ctrl is recording. The loading dialog stays until the stop result comes.
     * Success broadcasts and media-scans the saved file and refreshes the record button if the
     * activity is still alive; code 600012 instead reports a recording that was too short.
     */
    private void stopRecordIfStarted(INordaRenRecordCtrl ctrl) {
        LogUtil.Logger2.info("RecordFormat", "------stopRecordIfStarted----  " + ctrl.isRecording());
        if (ctrl.isRecording()) {
            showLoading();
            ctrl.xmStopRecord(new OnXmListener<String>() {
                @Override
                public void onSuc(final String filepath) {
                    dismissLoading();
                    ToastUtils.show(CloudPlayBackActivity.this, R.string.save_video_success);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.HDIPC360.new_capture");
                            intent.putExtra("camera_capture_path", filepath);
                            sendBroadcast(intent);
                            if (!destroyed) {
                                playCtrlFragment.updateRecordButton();
                            }
                            MediaUtils.scanFile(getActivityContext(), filepath);
                        }
                    });
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                    if (handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode)) {
                        return;
                    }
                    if (xmErrInfo.errCode == 600012) {
                        ToastUtils.show(CloudPlayBackActivity.this,
                                R.string.recording_time_is_too_short);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    playCtrlFragment.updateRecordButton();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Synchronized so the several callers (load start, new plays, disconnect, exit, destroy) do
     * not stop twice at once. The recording stop is requested before each stream is stopped, then
     * the screen locks to portrait, the tip and rate buffers are cleared and the labels and
     * overlay reset.
     */
    private synchronized void stopAllPlayback() {
        if (playbackCtrl == null) {
            return;
        }
        if (playbackCtrl.isPlaying()) {
            stopRecordIfStarted(playbackCtrl);
            boolean res = playbackCtrl.xmStop(playId);
            LogManager.finishLog(LogType.Playback, res);
            // The timeline's center time stops following only if the stop succeeded.
            if (res && timeLineFragment != null) {
                timeLineFragment.setCenterTimeUpdate(false);
            }
        }
        if (filePlayCtrl.isCloudFileplaying()) {
            stopRecordIfStarted(filePlayCtrl);
            if (timeLineFragment != null) {
                if (timeLineFragment.stopCloudFilePlayIfRunning()) {
                    timeLineFragment.setCenterTimeUpdate(false);
                }
            }

        }
        handler.sendEmptyMessage(100);
        if (timeLineFragment != null) {
            timeLineFragment.clearTip();
        }
        onLoadCancel();
        handler.post(new Runnable() {
            @Override
            public void run() {
                streamRateText.setText("0kB/s");
                audioStreamRateText.setText("0kB/s");
                if (securityInputLayout != null) {
                    securityInputLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Needs glView; callers run it only after initViews, and the database listener returns early
     * while glView is null.
     */
    private void applyScreenBand() {
        glView.setRendering(screenBandSwitch);
    }

    /**
     * Landscape hides the title, timeline and controls, fills the screen with the player and shows
     * the capture button; portrait restores the saved params and controls. Other orientation
     * values change nothing but screen band.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            exitFullscreenButton.setVisibility(View.VISIBLE);
            flLpShow.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            timelineContainer.setVisibility(View.GONE);
            ctrlContainer.setVisibility(View.GONE);
            fullLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playContainerOuter.setLayoutParams(fullLayoutParams);
            setFullScreen(false);
            captureContainer.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreenButton.setVisibility(View.GONE);
            flLpShow.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            timelineContainer.setVisibility(View.VISIBLE);
            ctrlContainer.setVisibility(View.VISIBLE);
            playContainerOuter.setLayoutParams(portraitLayoutParams);

            setFullScreen(true);
            captureContainer.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
        applyScreenBand();
    }

    /**
     * Going to the background runs the back-press path after the base broadcast.
     */
    @Override
    protected void sendAppBackgroundBroadcast() {
        super.sendAppBackgroundBroadcast();
        LogUtil.Logger2.info("PlayAc", "======");
        onBackPressed();
    }

    /**
     * Consumes every key-up; only back does anything, leaving through exitToPreviousPage.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitToPreviousPage();
                break;
        }
        return true;
    }

    /**
     * Set by exitPage and never cleared; the play gates and the start success path check it.
     */
    private boolean exiting = false;

    private void exitToPreviousPage() {
        exitPage(false);
    }

    /**
     * exiting and userCancelled are set first, so any play callback that comes in the meantime
     * backs off. Stopping runs on looperHandler behind a loading dialog. The union path then posts
     * to uiHandler to open GotoUnionActivity for this camera before finishing.
     */
    private void exitPage(final boolean isTo360Union) {
        exiting = true;
        userCancelled = true;
        if (timeLineFragment != null) {
            timeLineFragment.unregisterTimeViewListeners();
        }
        showLoading();
        AppLog.log("==V2DevicePlayActivity onBackPress");
        looperHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.log("==V2DevicePlayActivity finish post isTo360Union:{}", isTo360Union);
                LogUtil.Logger2.info("StopReal", " cameraStop onBackPress " + hashCode());
                stopAllPlayback();
                dismissLoading();
                if (isTo360Union) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CloudPlayBackActivity.this, GotoUnionActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            startActivity(intent);
                            finish();
                            overrideEnterAnim();
                        }
                    });
                } else {
                    finish();
                    overrideExitAnim();
                }
            }
        });
    }

    /**
     * Always false, so every caller goes on to its own toast or handling.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    /**
     * Dispatches clicks by view id. Capture without storage permission opens the settings dialog
     * when AppUtils says so, otherwise it requests permission with code 100. Fullscreen in
     * vertical layouts only toggles controls in place; in the other layout it rotates to landscape
     * and frees the orientation after 2000 ms if auto-rotate is on.
     */
    @Override
    protected void onEvent(int action) {
        super.onEvent(action);
        switch (action) {
            case R.id.btn_bar_back:
                exitToPreviousPage();
                break;
            case R.id.btn_land_play_capture:
            case R.id.play_capture_ly:
                if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Storage)) {
                    takeCapture();
                } else {
                    if (AppUtils.shouldGoToSettings()) {
                        showStoragePermissionDialog();
                    } else {
                        requestPermission(this, PermissionHelper.PermissionType.Storage, 100);
                    }
                }
                break;
            case R.id.btn_play_model_switch:
            case R.id.play_model_ly:
                LogUtil.Logger2.info("Capture", "play_model_ly");
                sWitchModelFunction(modelSwitchButton);
                break;
            case R.id.img_exit_full:
                exitFullscreenUi();
                break;
            case R.id.img_exitfull:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                adjustGlLayoutFor(false);
                if (isAutoRotateOn(this)) {
                    handler.sendEmptyMessageDelayed(101, 2000);
                }
                break;
            case R.id.img_fullscreen:
                if (verticalLayout) {
                    enterFullscreenUi();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    adjustGlLayoutFor(true);
                    if (isAutoRotateOn(this)) {
                        LogUtil.Logger2.debug("CloudPlayBackActivityTAG","isScreenAutoRotate:true");
                        handler.sendEmptyMessageDelayed(101, 2000);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A missing accelerometer-rotation setting leaves the value 0, so the result is false.
     */
    public static boolean isAutoRotateOn(Context context) {
        int i = 0;
        try {
            i = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return i == 1;
    }

    /**
     * ui--进入全屏
     */
    private void enterFullscreenUi() {
        // Used only in vertical layouts, where fullscreen hides the chrome without rotating; the
        // exit button reached through img_exit_full undoes it.
        titleBar.setVisibility(View.GONE);
        timelineContainer.setVisibility(View.GONE);
        ctrlContainer.setVisibility(View.GONE);
        captureContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.GONE);
        findViewById(R.id.img_exit_full).setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.INVISIBLE);
    }

    /**
     * ui--退出全屏
     */
    private void exitFullscreenUi() {
        // Also switches the GL view's PTZ panorama off again, as onCreate does.
        titleBar.setVisibility(View.VISIBLE);
        timelineContainer.setVisibility(View.VISIBLE);
        ctrlContainer.setVisibility(View.VISIBLE);
        captureContainer.setVisibility(View.GONE);
        findViewById(R.id.ll_control_icons_left).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_control_icons_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_exit_full).setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.VISIBLE);
        glView.setPTZPanoEnable(false);
    }

    /**
     * Built once and reused; it can only be left through the settings button, which opens this
     * app's system settings.
     */
    private void showStoragePermissionDialog() {
        if (storageDialog == null) {
            storageDialog = new MessageDialog(this);
            storageDialog.setMessageRes(R.string.permission_storage);
            storageDialog.setOkButton(R.string.go_to_settings, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    AppUtils.openAppSettings(CloudPlayBackActivity.this);
                }
            });
            storageDialog.hideCancelButton();
            storageDialog.setCanceledOnTouchOutside(false);
        }

        storageDialog.show();
    }

    /**
     * Built once and reused; confirming leaves the page, and neither an outside touch nor a cancel
     * button can dismiss it.
     */
    private void showWifiChangedDialog() {
        if (wifiChangeDialog == null) {
            wifiChangeDialog = new MessageDialog(this);
            wifiChangeDialog.hideCancelButton();
            wifiChangeDialog.setCanceledOnTouchOutside(false);
            wifiChangeDialog.setMessageRes(R.string.wifi_state_change_when_play);
            wifiChangeDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    exitToPreviousPage();
                }
            });
        }
        wifiChangeDialog.show();
    }

    /**
     * Shows a toast for the HD, fluency and adaptive modes and ignores the rest; errors go to
     * handle, which does nothing here.
     */
    private class StreamEventListener implements PlayStateListener {
        @Override
        public void onStreamMode(XmStreamMode streamMode) {
            switch (streamMode) {
                case ModeHd:
                    ToastUtils.show(getActivityContext(), R.string.hd_mode);
                    break;
                case ModeFluency:
                    ToastUtils.show(getActivityContext(), R.string.sd_mode);
                    break;
                case ModeAdapter:
                    ToastUtils.show(getActivityContext(), R.string.ap_mode);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(XmErrInfo xmErrInfo) {
            handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
        }
    }

    /**
     * One object answers device delete, rename, stream disconnect and WAN-to-LAN events for all
     * cameras; each handler filters or acts on this page's camera.
     */
    private class SysEventListener implements XmSysEvent.DevDeleteListener,
            XmSysEvent.DevRenameListener, XmSysEvent.PlayDisconnectListener, XmSysEvent.RealPlayWanToLanListener {

        @Override
        public void onDevDelete(int cameraId) {
            if (cameraId == CloudPlayBackActivity.this.cameraId) {
                exitToPreviousPage();
            }
        }

        @Override
        public void onDevRename(XmRenameDev rename) {
            if (rename.getCameraId() == CloudPlayBackActivity.this.cameraId) {
                // The shared device object is renamed in place so getDeviceName picks up the new
                // name, unless the decode warning holds the title.
                CloudPlayBackActivity.this.device.setmName(rename.getNewName());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!decodeTooSlow) {
                            setTitleText(getDeviceName());
                        }
                    }
                });
            }
        }

        /**
         * Leaves when the activity is already destroyed, or when the last touch was over 299 000
         * ms ago: 300 s idle leaves, 200 s does not. Otherwise, if device playback is running, the
         * timeline may take over the disconnect; only when it returns false does the page stop
         * playback and lock the timeline.
         */
        @Override
        public void onDisconnect() {
            long keyEventTime = System.currentTimeMillis() - rootContainer.getLastTouchTime();
            LogManager.updateLog(LogType.Playback, new LogParam("log", "#onDisconnect stream"));
            LogManager.updateLog(LogType.Realplay, new LogParam("log", "#onDisconnect stream"));
            if (isActivityDestroyed()) {
                exitToPreviousPage();
                return;
            }
            if (keyEventTime > 299 * 1000) {
                LogUtil.Logger2.info("Disconnect", "==========Disconnect====onBackPress===");
                exitToPreviousPage();
                return;
            }
            AppLog.log("====cloudplayactivity==onDisconnect===mPlaybackCtrl.isPlaying:{} mPlaybackCtrl.isPlayProcessing:{}", playbackCtrl.isPlaying(), playbackCtrl.isPlayProcessing());
            boolean needStop = playbackCtrl.isPlaying();
            if (needStop) {
                needStop = !timeLineFragment.onPlaybackDisconnect();
            }
            AppLog.log("====deviceplayActivity==onDisconnect===stopToReal:" + needStop);
            if (needStop) {
                timeLineFragment.setTimelineTouchable(false);
                stopAllPlayback();
            }
        }

        /**
         * Closes playback audio, refreshes title and controls through message 102 and records the
         * local switch in the real-time log.
         */
        @Override
        public void onWanToLan() {
            playbackCtrl.closePlayAudio();
            handler.sendEmptyMessage(102);
            LogManager.updateLog(LogType.Realplay,
                    new LogParam("local", "true"));
        }
    }

    CountdownTimer countdownTimer;

    /**
     * Only records and logs the manager connection state; it is registered for cloud accounts
     * only.
     */
    private class MgrStateListener implements OnXmMgrConnectStateChangeListener {
        @Override
        public void onChange(boolean connected) {
            mgrConnected = connected;
            LogUtil.Logger2.info("MGRSTATE", "--playactivity--onChange-- " + mgrConnected);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The control fragment's union action leaves through exitPage(true), which opens
     * GotoUnionActivity once playback has stopped.
     */
    private class FinishAction implements
            StopListener {
        @Override
        public void onStop() {
            exitPage(true);
        }
    }


    /**
     * Goes through takeCapture, which requests storage permission with code 109 when it is
     * missing.
     */
    private class CaptureAction implements StartListener {
        @Override
        public void onStart() {
            LogUtil.Logger2.info("OnCapture", "------OnCapture-------------");
            takeCapture();
        }
    }


    /**
     * Counts its ticks on uiHandler: the second tick starts the scroll and the eleventh stops it,
     * hides the tip and stops the timer. onDestroy stops it too in case the page closes first.
     */
    private class CountdownTimer extends RepeatTimer {

        public CountdownTimer() {
            super(true);
        }

        int count;

        @Override
        public void onTick() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    count++;
                    if (count == 2) {
                        encryptionText.startScroll();
                    }

                    if (count > 10) {
                        encryptionText.stopScroll();
                        encryptionTipLayout.setVisibility(View.GONE);
                        CountdownTimer.this.stop();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returning 1001 or 1002 leaves the page; any other result is only passed to
        // super.
        if (requestCode == 1 && (resultCode == 1001 || resultCode == 1002)) {
            exitToPreviousPage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by both security handlers and read by RecordToggleAction; it stays true from any
     * non-zero event until a type 0 event.
     */
    private boolean pswPromptShowing = false;

    /**
     * Forwards cloud file read events to handleFileReadEvent with the file controller, so the
     * overlay submits the password there.
     */
    private OnXmFileReadListener fileReadListener = new OnXmFileReadListener() {
        @Override
        public void onFileReadEvent(final XmFileReadEvent xmFileReadEvent) {
            handleFileReadEvent(filePlayCtrl, xmFileReadEvent);
        }
    };
}
