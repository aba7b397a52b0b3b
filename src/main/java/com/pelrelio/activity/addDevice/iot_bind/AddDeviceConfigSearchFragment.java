/*
 * Runs the Wi-Fi configuration and device search step of adding a camera, from sending the
 * credentials until a result code is returned to the host activity. onViewCreated starts the
 * binder manager sending the Wi-Fi credentials (QR code, SmartLink or MixLink, or configuration
 * only for a local account) and a one-second sendTimer that counts the progress ring down from 50.
 * When the send phase ends, either at tick 50 or through the next button, remote accounts switch
 * to a 70-tick searchTimer while the binder waits for the device, and local accounts go to the
 * wired tip screen. BindListener callbacks stop the binder work and continue through a version
 * check, an optional rename and optional encryption before the page finishes. Timer and background
 * threads reach the views through uiHandler3. pauseTimers and resumeTimers read isSendPhase to
 * decide which of the two timers to act on.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.AddDeviceSetPswActivity;
import com.pelrelio.activity.addDevice.WifiCredential;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.network.wifi.WifiConfigHelper;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.timer.RepeatTimer;
import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class AddDeviceConfigSearchFragment extends BaseFragment{

    private static final String TAG = "BindIpcSmartConfigStartFragmentTAG";

    /**
     * Built for the login country in onViewCreated, with "CN" as the fallback, and used only by
     * checkManufacturer to look up a vendor link for an unrecognised device.
     */
    private NetConfig regionHelper;
    /**
     * The what codes below are handled in UiHandler.handleMessage; arg1, arg2 and obj carry the
     * payload each case expects.
     */
    private static final int Message_Wifi_Disabled = 0;
    private static final int Message_Timer_Done = 1;
    private static final int Message_ProgressTitle_Search = 3;
    private static final int Message_Err = 4;
    private static final int Message_Device_Bind_Success = 5;
    private static final int Message_Bind_Devices_In_Other_WiFi = 7;
    private static final int Message_SendConfigDone = 8;
    private static final int Message_GotoSetPsw = 11;
    private static final int Message_GotoBindPage = 12;
    /**
     * Request code for the wired tip activity; onActivityResult checks it. It shares the value 8
     * with Message_SendConfigDone, but request codes and message codes never meet, so the overlap
     * does no harm.
     */
    private static final int REQUEST_CODE_FORRESULT_WIRED = 8;
    // 进度消息来源(arg2)
    private static final int PROGRESS_FROM_SEND_TIMER = 9;
    /**
     * UiHandler compares arg2 against these two tags so it can drop progress ticks from the send
     * timer that arrive after the search phase has begun.
     */
    private static final int PROGRESS_FROM_SEARCH_TIMER = 10;
    //控件
    private PwRoundProgressBar progressBar;
    private TextView tipView;
    private Button nextButton;
    /**
     * Non-cancelable dialog shown when Wi-Fi is turned off or disconnects. The Wi-Fi listener
     * checks isShowing before queuing another Message_Wifi_Disabled, and the dialog's only button
     * finishes the host with result 3.
     */
    private MessageDialog wifiDialog;
    //定时器
    private RepeatTimer sendTimer;
    private RepeatTimer searchTimer;
    /**
     * Starts false. completeSendPhase sets it to true when the search phase begins; after that
     * pauseTimers and resumeTimers act on searchTimer instead of sendTimer, and UiHandler ignores
     * ticks from the send timer.
     */
    private boolean isSendPhase = false;
    //其他
    private WifiStateBroadcastReciever wifiReceiver;
    private IXmBinderManager binderManager;
    /**
     * Copied from the current account in onViewCreated. A local account only has its Wi-Fi
     * configured (beginJustConfigWifi), sees the next button from the start, and goes to the wired
     * tip screen instead of the search phase.
     */
    private boolean isLocal;
    /**
     * Read from app.isReconnectMode(). When true, onViewCreated installs a device filter keyed on
     * app.getReconnectUuid(), addedSuccess finishes right after a rescan, and addedBySelf looks
     * the device up by uuid.
     */
    private boolean isReconnect = false;
    /**
     * Set only in onPause. It means onResume calls continueWork and resumes the timers only after
     * a real pause, so the first resume after creation does not touch the work that was just
     * started.
     */
    private boolean wasPaused = false;
    /**
     * Created when the field is initialised, so it runs on the looper of the thread that
     * constructs the fragment. sendUiMessage and both timers post to it.
     */
    private Handler uiHandler3 = new UiHandler(this);
    /**
     * Limit for retries of the camera version query: onErr in checkCameraVersion retries while
     * retryCount is at most this value.
     */
    private int maxRetries = 3;
    private int spareRetries = 3;
    /**
     * Shared guard for addedSuccess and addedBySelf. The first of them to run sets it, and any
     * later success callback returns at once, so the follow-up steps run only once.
     */
    private boolean deviceAdded = false;
    /**
     * Set once exitAllWork has run after a successful add. From then on onPause and onResume leave
     * the binder and the timers alone.
     */
    private boolean bindFinished = false;
    private BindListener bindListener = new BindListener();
    /**
     * devices is a snapshot taken in initViews from the device monitor and stays null if the
     * monitor is missing. findCameraIdByUuid searches only this snapshot.
     */
    private DeviceList devMonitor;
    private List<DeviceItem> devices;
    /**
     * Set after the bind log begins in onViewCreated. addedSuccess subtracts it to measure how
     * long the add took.
     */
    private long startTime = 0;
    /**
     * 两个定时器所走过的时间
     */
    private int progressTicks = 0;

    /**
     * Both fields are set by casting the host in onAttach, so the host activity has to implement
     * AddDeviceInfoSource and AddDeviceCallback.
     */
    AddDeviceInfoSource hostActivity;
    AddDeviceCallback hostCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostActivity = (AddDeviceInfoSource) activity;
            hostCallback = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static AddDeviceConfigSearchFragment newInstance() {
        AddDeviceConfigSearchFragment fragment = new AddDeviceConfigSearchFragment();
        return fragment;
    }

    public AddDeviceConfigSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_add_device_config_and_search, container, false);
    }

    /**
     * The order matters here: the account check, initViews (which creates the receiver, the binder
     * manager and the timers), registering the receiver, installing the reconnect filter,
     * beginning the binder work, and finally starting sendTimer.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no current account the host is finished before any setup. The timers, the receiver
        // and the binder are then never created or started, which onDestroy has to cope with.
        if(xmSystem.xmGetCurAccount() == null ) {
            activity.finish();
            return;
        }
        String country = xmSystem.xmGetUserLoginCountry();
        if(TextUtils.isEmpty(country)) {
            country = "CN";
        }
        // An empty login country falls back to "CN" before the region helper is chosen.
        regionHelper = NetConfigManager.getInstance(getContext(), country);
        if (xmSystem.xmGetCurAccount().isLocal()) {
            isLocal = true;
        } else {
            isLocal = false;
        }
        // initViews has to run before wifiReceiver.register(), because that is where wifiReceiver
        // is created.
        initViews();
        wifiReceiver.register();
        LogManager.createLog(LogType.AddDev, new LogParam("bindbegin", ""));
        startTime = System.currentTimeMillis();


        isReconnect = app.isReconnectMode();
        if (isReconnect) {
            if (binderManager != null) {
                // The filter returns true for every uuid when no reconnect uuid is stored, and
                // otherwise for every uuid except the stored one. Only the stored uuid makes it
                // return false.
                binderManager.setDeviceFilter(new IDeviceBindFilter() {
                    @Override
                    public boolean filter(String uuid) {
                        String targetUuid = app.getReconnectUuid();
                        return TextUtils.isEmpty(targetUuid) || !uuid.equals(targetUuid);
                    }
                });
            }
        }
        // ssid and password come from the host's bind info. The link type depends on the bind type
        // and on the password's byte length.
        XmBindInfo bindInfo = hostActivity.getBindInfo();
        if (binderManager != null && !isLocal) {
            // The length is counted in bytes of the platform default charset, not in characters. A
            // 41-byte password selects SmartLink, and one of exactly 40 bytes selects MixLink.
            int length = bindInfo.password.getBytes().length;

            // Bind type 3 always uses the QR code link type, whatever the password length.
            if (bindInfo.getIpc_bind_type() == 3) {
                //二维码配置
                binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.Scan_QR_Code);

            } else {
                if (length > 40) {
                    binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.SmartLink);
                } else {
                    binderManager.beginWork(getContext(), bindInfo.ssid, bindInfo.password, XmLinkType.MixLink);
                }
            }

        } else if (binderManager != null && isLocal) {
            binderManager.beginJustConfigWifi(getContext(), bindInfo.ssid, bindInfo.password);
        }
        // One tick per 1000 ms. Over 50 ticks ConfigProgressTimer counts the ring down from 50 to
        // 0 and then ends the send phase.
        sendTimer.start(1000, true);

    }

    /**
     * Work and timers resume only when this fragment paused them itself and no device has been
     * bound yet.
     */
    @Override
    public void onResume() {
        if (binderManager != null && !bindFinished) {
            if (wasPaused) {
                binderManager.continueWork();
                resumeTimers();
            }
        }
        super.onResume();
    }

    /**
     * Pauses the binder and only the timer of the current phase. wasPaused is recorded so that
     * onResume knows it has something to undo.
     */
    @Override
    public void onPause() {
        if (binderManager != null && !bindFinished) {
            wasPaused = true;
            binderManager.pauseWork();
            pauseTimers();
        }
        super.onPause();
    }



    /**
     * 初始化控件
     */

    private void initViews() {
        ((TextView) findView(R.id.tv_bar_title)).setText(R.string.add_device_set_camera);

        // The back button, the next button and the underlined failure link all send their clicks
        // to onClick below.
        tipView = (TextView) findView(R.id.add_device_config_tip);
        nextButton = (Button) findView(R.id.btn_dingdong_next);
        nextButton.setOnClickListener(this);
        // For a local account the next button is visible from the start. Otherwise
        // ConfigProgressTimer shows it from tick 30 onward.
        if (isLocal) {
            nextButton.setVisibility(View.VISIBLE);
        }

        TextView failText = (TextView) findView(R.id.add_device_heard_fail);
        failText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        failText.setOnClickListener(this);

        findView(R.id.btn_bar_back).setOnClickListener(this);

        // The ring starts full at 50 and is drawn in reverse. Each send tick sets it to 50 minus
        // the ticks so far, so it empties as the send phase ends; completeSendPhase rescales it to
        // 70.
        progressBar = (PwRoundProgressBar) findView(R.id.add_device_config_progress);
        progressBar.setMax(50);
        progressBar.setProgress(50);
        progressBar.setReverse(true);


        // The listener queues Message_Wifi_Disabled through uiHandler3 whenever Wi-Fi is turned
        // off or disconnects.
        wifiReceiver = new WifiStateBroadcastReciever(getContext());
        wifiReceiver.setListener(new WifiStateListener());
        binderManager = xmSystem.xmGetBinderManager();
        binderManager.setOnBindListener(bindListener);


        // Constructing ConfigProgressTimer also resets progressTicks to 0.
        sendTimer = new ConfigProgressTimer();
        searchTimer = new SearchProgressTimer();

        // Confirming this dialog finishes the host with result 3 and plays the exit animation.
        wifiDialog = new MessageDialog(getContext());
        wifiDialog.setCancelable(false);
        wifiDialog.hideCancelButton();
        wifiDialog.setMessageRes(R.string.add_device_wifi_changed);
        wifiDialog.setOkButton(null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.setResult(3);
                activity.finish();
                activity.overrideExitAnim();
            }
        });

        // The device monitor is looked up under the key "TAG_DEV_MONITOR"; if it is absent,
        // devices stays null.
        devMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            devices = devMonitor.getDevices();
        }

    }

    /**
     * Send-phase countdown. Each tick increments progressTicks and posts the remaining count as
     * arg1. For example, tick 30 gives arg1 20 and makes the next button visible, and tick 50
     * gives arg1 0, stops this timer and sends Message_SendConfigDone.
     */
    private class ConfigProgressTimer extends RepeatTimer {

        public ConfigProgressTimer() {
            super(true);
            progressTicks = 0;
        }

        @Override
        public void onTick() {
            // Views are never touched directly here; the progress value and the button change both
            // go through uiHandler3.
            progressTicks++;
            Message message = uiHandler3.obtainMessage();
            message.what = Message_ProgressTitle_Search;
            message.arg1 = 50 - progressTicks;
            message.arg2 = PROGRESS_FROM_SEND_TIMER;
            uiHandler3.sendMessage(message);

            // From tick 30 on, each tick posts the visibility change again; setting a view visible
            // twice changes nothing.
            if (progressTicks >= 30) {
                uiHandler3.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (progressTicks >= 50) {
                sendTimer.stop();
                uiHandler3.sendEmptyMessage(Message_SendConfigDone);
            }

        }
    }

    /**
     * Search-phase countdown that runs after completeSendPhase has reset progressTicks to 0. Tick
     * n shows 70 minus n, and at tick 70 the timer stops and Message_Timer_Done opens the failure
     * page.
     */
    private class SearchProgressTimer extends RepeatTimer {

        public SearchProgressTimer() {
            super(true);
        }

        @Override
        public void onTick() {
            progressTicks++;
            Message message = uiHandler3.obtainMessage();
            message.what = Message_ProgressTitle_Search;
            message.arg1 = 70 - progressTicks;
            message.arg2 = PROGRESS_FROM_SEARCH_TIMER;
            uiHandler3.sendMessage(message);
            if (progressTicks >= 70) {
                searchTimer.stop();
                uiHandler3.sendEmptyMessage(Message_Timer_Done);

            }
        }
    }

    /**
     * Switches from sending to searching. It raises the loading indicator, then on a worker thread
     * marks the search phase, stops the send work and sendTimer, rescales the ring on the UI
     * thread, and starts searchTimer.
     */
    private void completeSendPhase() {
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set first, so that UiHandler discards any send tick still in the queue and the
                // pause and resume calls aim at searchTimer from now on.
                isSendPhase = true;
                binderManager.exitSendWork();
                sendTimer.stop();
                activity.dismissLoading();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes queued send-phase progress updates before the ring is reset to a
                        // full 70 and the tick count goes back to 0.
                        uiHandler3.removeMessages(Message_ProgressTitle_Search);
                        nextButton.setVisibility(View.GONE);
                        progressBar.setMax(70);
                        progressBar.setProgress(70);
                        progressTicks = 0;
                    }
                });
                searchTimer.start(1000, true);
            }
        }).start();
    }

    /**
     * Local-account path once sending ends: all binder work and the send timer are stopped, and
     * the wired tip activity's result is handled in onActivityResult.
     */
    private void gotoWiredTip() {
        if (binderManager != null) {
            binderManager.exitAllWork();
        }
        if (sendTimer != null) {
            sendTimer.stop();
        }
        Intent intent = new Intent(getContext(), AddDeviceByWiredTipActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FORRESULT_WIRED);
    }

    /**
     * Receives the binder's results. Its callbacks share deviceAdded, bindFinished and the timers
     * with the rest of the fragment, and they hand UI work to uiHandler3 or uiHandler.
     */
    public class BindListener implements OnXmBindListener {

        /**
         * The device reported that another Wi-Fi already holds it. Work and timers pause, and the
         * ssid and password go to showAddedByOtherDialog through the handler.
         */
        @Override
        public void addedByOther(final String ssid, String pass) {
            LogUtil.d(TAG, "PwAddDevListener addedByOther:" + ssid);
            if (binderManager != null) {
                binderManager.pauseWork();
            }
            pauseTimers();
            sendUiMessage(Message_Bind_Devices_In_Other_WiFi, new WifiCredential(ssid, pass));
        }

        /**
         * First success path for a newly bound device. It stops all work, resets the device's
         * cached state, schedules a timezone sync (after 4 s) and a cloud info refresh (after 2
         * s), and starts the version check that leads to the rename dialog.
         */
        @Override
        public void addedSuccess(final XmDevice xmDevice) {
            LogUtil.d(TAG, "PwAddDevListener addedSuccess");
            // Guard shared with addedBySelf, so that only the first success callback is handled.
            if (deviceAdded) {
                return;
            }
            deviceAdded = true;
            WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
            if (binderManager != null) {
                binderManager.exitAllWork();
                bindFinished = true;
            }
            pauseTimers();


            // The finish log is written only when the add took 10 s or more. An add that finished
            // after 12000 ms is logged, and one that finished after 8000 ms is not.
            long time = System.currentTimeMillis() - startTime;
            if (time >= 10 * 1000) {
                LogManager.finishLog(LogType.AddDev, false, new LogParam[0]);
            }

            IXmInfoManager infoManager = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }

            // In reconnect mode the monitor rescans and the page finishes with result 1 at once,
            // skipping the timezone, version, rename and LED steps.
            if (isReconnect) {
                DeviceList deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                if (deviceList != null) {
                    deviceList.rescan();
                }
                sendUiMessage(Message_GotoSetPsw, null);
                ToastUtils.showShort(getContext(), R.string.reconnect_camera_suc);
                return;
            }
            // infoManager is checked for null above, but the delayed cloud refresh below uses it
            // without a check.
            final IXmInfoManager manager = infoManager;
            scheduleTimezoneSync(xmDevice);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("AAAAAEEEEE", "===AddDeviceConfigSearchActivity=== " + "add Suc updateCloudInfoBackGround");
                    manager.updateCloudInfoBackGround(xmDevice);
                }
            }, 2000);

            // Leads to showRenameDialog and from there to encryption and the final result.
            checkCameraVersion(xmDevice);
            // On devices with this brightness feature, the LED is set to app brightness 0 right
            // after the add.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
                setLedBrightness(xmDevice.getmCameraId(), 0);
            }


        }

        /**
         * Success for a device reported under a uuid string. Everything after the guard runs on
         * uiHandler3, where the work is stopped before branching on isReconnect.
         */
        @Override
        public void addedBySelf(final String string, String extra) {
            LogUtil.d(TAG, "PwAddDevListener addedBySelf:" + string);
            if (deviceAdded) {
                return;
            }
            deviceAdded = true;
            WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
            uiHandler3.post(new Runnable() {
                @Override
                public void run() {
                    if (binderManager != null) {
                        binderManager.exitAllWork();
                        bindFinished = true;
                    }

                    pauseTimers();
                    // When not reconnecting, a toast is shown and the page finishes with result 1.
                    // In reconnect mode the uuid is looked up in the device snapshot instead.
                    if (!isReconnect) {
                        ToastUtils.showLong(getContext(), R.string.reconnect_camera_suc);
                        sendUiMessage(Message_GotoSetPsw, null);
                    } else {
                        // findCameraIdByUuid returns 0 when the uuid is not found. A match with a
                        // known device gets a version check on a pool thread; a match without one
                        // goes straight to the rename dialog with both flags false.
                        int dCId = findCameraIdByUuid(string);
                        if (dCId != 0) {
                            final XmDevice device = xmSystem.xmFindDevice(findCameraIdByUuid(string));
                            if (device != null) {
                                ThreadPoolHolder.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCameraVersion(device);
                                    }
                                });
                            } else {
                                showRenameDialog(dCId, false, false);
                            }
                        } else {
                            ToastUtils.showLong(getContext(), R.string.reconnect_camera_suc);
                            sendUiMessage(Message_GotoSetPsw, null);
                        }
                    }
                }
            });
        }

        /**
         * Only shows a toast; binder work and timers keep running.
         */
        @Override
        public void onDevConnectMgrErr(String mode) {
            LogUtil.d(TAG, "PwAddDevListener onDevConnectMgrErr:" + mode);
            ToastUtils.showLong(getContext(), R.string.add_failed);
        }

        /**
         * Only error code 500010 is acted on: the work stops and jsonString is passed to
         * checkManufacturer as the device uuid. Every other error is only logged, and the search
         * goes on.
         */
        @Override
        public void addErr(final String jsonString, XmErrInfo errType) {
            LogUtil.d(TAG, "PwAddDevListener addErr:" + jsonString);
            if (errType.errCode == 500010L) {
                uiHandler3.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        pauseTimers();
                        checkManufacturer(jsonString);
                    }
                });
            }
        }
    }

    /**
     * Turning Wi-Fi off and losing the connection both lead to the same pause and dialog. No
     * message is queued while the dialog is already showing.
     */
    private class WifiStateListener implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean enabled) {
            LogUtil.d(TAG, "onWifiEnableChanged:" + enabled);
            if (!enabled) {
                if (!wifiDialog.isShowing()) {
                    final Message message = uiHandler3.obtainMessage();
                    message.what = Message_Wifi_Disabled;
                    uiHandler3.sendMessage(message);
                }
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean connetcted) {
            LogUtil.d(TAG, "onWifiConnectivityChanged:" + connetcted);
            if (!connetcted) {
                if (!wifiDialog.isShowing()) {
                    final Message message = uiHandler3.obtainMessage();
                    message.what = Message_Wifi_Disabled;
                    uiHandler3.sendMessage(message);
                }
            }

        }
    }

    /**
     * Linear scan of the devices snapshot. If several entries share the uuid, the last one wins,
     * and 0 (the not-found value callers check for) comes back when the list is null, empty or has
     * no match.
     */
    private int findCameraIdByUuid(String uuid) {
        int cameraId = 0;
        if (devices != null && devices.size() > 0) {
            for (DeviceItem device : devices) {
                if (device.getDevice().getmUuid().equals(uuid)) {
                    cameraId = device.getDevice().getmCameraId();
                }
            }
        }
        return cameraId;
    }

    /**
     * Stops everything and detaches the listener and the filter, so the binder no longer calls
     * into this fragment. pauseTimers is null-safe if onViewCreated returned before initViews.
     */
    @Override
    public void onDestroy() {
        // The catch also covers an early return in onViewCreated, where wifiReceiver was never
        // created or registered.
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {
        }
        if (binderManager != null) {
            binderManager.exitAllWork();
            binderManager.setOnBindListener(null);
            binderManager.setDeviceFilter(null);
        }
        pauseTimers();
        super.onDestroy();
    }

    /**
     * 查询设备UUID厂商
     */
    private void checkManufacturer(final String uuid) {
        // Looks up a vendor link for the uuid. An error, a disabled result or an empty URL shows
        // the error dialog without a link; otherwise the dialog offers the URL for the stored
        // political country.
        activity.showLoading();
        if (regionHelper != null) {
            regionHelper.queryBindJumpLink(uuid, new NetConfig.JumpCallback() {
                @Override
                public void onError() {
                    activity.dismissLoading();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showManufacturerError(false, "", uuid);
                        }
                    });
                }

                @Override
                public void onResult(boolean enable, String url_cn, String url_ovs) {
                    activity.dismissLoading();
                    if (enable) {
                        String countryPolitical=PrefsUtils.getString(getContext(),"keyCountryPolitical");
                        if(TextUtils.isEmpty(countryPolitical))countryPolitical="CN";
                        // An empty stored country counts as "CN". Only "CN" selects url_cn; every
                        // other value selects url_ovs.
                        String mUrl = countryPolitical.equals("CN")? url_cn :url_ovs;
                        if (!StringUtil.isNotEmpty(mUrl)) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showManufacturerError(false, "", uuid);
                                }
                            });
                        } else {
                            final String url = mUrl;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showManufacturerError(true, url, uuid);
                                }
                            });
                        }
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showManufacturerError(false, "", uuid);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * brightValue is converted to the device scale and sent with mode 100. Of the six-slot array
     * only the first slot is set; the rest stay 0. Both success and failure are ignored.
     */
    private void setLedBrightness(int deviceCameraId, int brightValue) {
        int value = XmLedBright.tranBrightnessApp2Ipc(brightValue);
        XmLedBright led = new XmLedBright();
        led.setMode(100);
        led.setValue(value);
        int[] values = new int[6];
        values[0] = value;
        led.setValues(values);

        IXmInfoManager manager = xmSystem.xmGetInfoManager(deviceCameraId);
        manager.xmSetLmParam(led, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo errType) {

            }
        });
    }


    /**
     * Runs on a pool thread. After a 4 s wait it sends the index of the nearest entry in
     * XmTimezone.TimeZoneArrays as the device's zone type; any exception, including an interrupt,
     * is printed.
     */
    private void scheduleTimezoneSync(final XmDevice xmDevice) {
        ThreadPoolHolder.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timeZoneType = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    LogUtil.d("AAAAAEEEEE", "timeZoneType:" + timeZoneType);
                    XmTimezone timezone = new XmTimezone();
                    timezone.setZoneType(timeZoneType);
                    xmSystem.xmGetInfoManager(xmDevice.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {

                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {

                        }
                    }, timezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the URL only if some activity can handle ACTION_VIEW. In that case the host finishes
     * with result 6 and true is returned; otherwise nothing happens and false is returned.
     */
    private boolean openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (AppUtils.isIntentAvailable(getContext(), intent)) {
            activity.startActivity(intent);
            activity.setResult(6);
            activity.finish();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts at 0 and is never reset. Each retry submitted from onErr increments it on the pool
     * thread after the query has been issued again; once it passes maxRetries, the next error
     * shows the rename dialog with isPwd true.
     */
    private int retryCount;

    /**
     * 获取版本信息
     */
    private void checkCameraVersion(final XmDevice xmDevice) {
        // May run on the listener's thread or on a pool thread, and for some devices it sleeps
        // there. The result always arrives through showRenameDialog, with feature and isPwd worked
        // out here.
        activity.showLoading();
        boolean feature = false;
        // Only for device type 2: feature is true when the zoom feature is absent, and a
        // lens-rotate camera waits 3 s before the query.
        if (xmDevice.getmDevType() == 2) {
            feature = !xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, xmDevice.getmCameraId());
            if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, xmDevice.getmCameraId())) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        // The cached info manager is dropped and fetched again, so that the version query runs on
        // a fresh instance with a reset cache.
        xmSystem.reMoveInfoManager(xmDevice.getmCameraId());
        IXmInfoManager manager = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
        if (manager != null) {
            manager.xmResetCacheStates();
            final boolean feature1 = feature;
            manager.xmGetCameraVersion(new OnXmListener() {
                @Override
                public void onSuc(Object object) {
                    String version = (String) object;
                    onVersionReceived(version);
                }

                private void onVersionReceived(String version) {
                    activity.dismissLoading();
                    // A version accepted by isVersionSupported(0, version) gives isPwd false. Any
                    // other version gives isPwd true, which makes continueAfterEncryption apply
                    // encryption first.
                    if (VersionUtils.isVersionSupported(0, version)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(xmDevice.getmCameraId(), feature1, false);

                            }
                        });

                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(xmDevice.getmCameraId(), feature1, true);
                            }
                        });

                    }
                }

                @Override
                public void onErr(XmErrInfo errType) {
                    // Each retry calls this whole method again on a pool thread, including the
                    // loading indicator and the optional sleep.
                    if (retryCount <= maxRetries) {
                        ThreadPoolHolder.submit(new Runnable() {
                            @Override
                            public void run() {
                                checkCameraVersion(xmDevice);
                                retryCount++;
                            }
                        });

                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoading();
                                showRenameDialog(xmDevice.getmCameraId(), feature1, true);
                            }
                        });

                    }

                }
            });
        }
    }

    /**
     * Cancelling, or confirming with an empty name, goes straight on to continueAfterEncryption; a
     * non-empty name is saved first through renameDevice. The feature and isPwd flags pass through
     * unchanged.
     */
    private void showRenameDialog(final int deviceCameraId, final boolean feature, final boolean isPwd) {
        final RenameDeviceDialog renameDialog = new RenameDeviceDialog(activity, "");
        renameDialog.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                continueAfterEncryption(isPwd, feature, deviceCameraId);
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String result = renameDialog.getDeviceName();
                // An empty name counts as skipping the rename, not as an error.
                if (!StringUtil.isNotEmpty(result)) {
                    continueAfterEncryption(isPwd, feature, deviceCameraId);
                    return;
                }
                renameDevice(deviceCameraId, feature, isPwd, result);
            }
        });

        renameDialog.show();
    }

    /**
     * The flow continues after a failed rename as well as after a successful one, so a rename
     * error never stops the add from finishing.
     */
    private void renameDevice(final int samrtId, final boolean isFeature, final boolean isPwd, String newName) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(samrtId).xmModifyDeviceName(newName, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                continueAfterEncryption(isPwd, isFeature, samrtId);
            }

            @Override
            public void onErr(XmErrInfo errType) {
                // The host activity gets the first chance to handle the error. The generic
                // rename-failure toast appears only when dispatchError returns false.
                if (!activity.dispatchError(errType.errId, errType.errCode)) {
                    ToastUtils.showShort(getContext(), R.string.rename_dev_fail);
                }
                continueAfterEncryption(isPwd, isFeature, samrtId);
            }
        });
    }

    /**
     * Sends encryption level 1, type 0, with empty strings. Success, failure and a missing info
     * manager all route the same way: to the bind page when isFeature is set, otherwise to
     * finishing with result 1.
     */
    private void applyEncryption(final boolean isFeature, final int deviceCameraId) {
        XmEncryption xmEncryption = new XmEncryption();
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.dismissLoading();
                    if (isFeature) {
                        sendUiMessage(Message_GotoBindPage, deviceCameraId);
                    } else {
                        sendUiMessage(Message_GotoSetPsw, null);
                    }
                }

                @Override
                public void onErr(XmErrInfo errType) {
                    activity.dismissLoading();
                    if (isFeature) {
                        sendUiMessage(Message_GotoBindPage, deviceCameraId);
                    } else {
                        sendUiMessage(Message_GotoSetPsw, null);
                    }
                }
            });
        } else {
            if (isFeature) {
                sendUiMessage(Message_GotoBindPage, deviceCameraId);
            } else {
                sendUiMessage(Message_GotoSetPsw, null);
            }
        }
    }

    /**
     * The last branch point of the add flow. isPwd decides whether encryption comes first; then
     * isFeature sends the camera id to GotoUnionActivity, and otherwise the page simply finishes
     * with result 1.
     */
    private void continueAfterEncryption(boolean isPwd, boolean isFeature, int samrtId) {
        if (isPwd) {
            applyEncryption(isFeature, samrtId);
        } else {
            if (isFeature) {
                sendUiMessage(Message_GotoBindPage, samrtId);
            } else {
                sendUiMessage(Message_GotoSetPsw, null);
            }
        }
    }

    /**
     * Set only by the quit button, so that the dismiss listener does not resume work that is being
     * shut down.
     */
    private boolean quitConfirmed = false;

    /**
     * 退出
     */
    private void showQuitDialog() {
        // Back-button dialog. Work and timers pause while it shows, and any dismissal other than
        // quit resumes them. Quit stops all work on a new thread and then finishes with result 6
        // on the UI thread.
        quitConfirmed = false;
        pauseTimers();
        if (binderManager != null) {
            binderManager.pauseWork();
        }
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Also runs after the cancel button, which has already called resumeTimers itself.
                if (!quitConfirmed) {
                    if (binderManager != null) {
                        binderManager.continueWork();
                    }
                    resumeTimers();
                }
            }
        });
        messageDialog.setOkButton(getResources().getString(R.string.add_device_quit), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                quitConfirmed = true;
                activity.showLoading();
                // exitAllWork runs off the UI thread; only the result and the finish are posted
                // back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        activity.dismissLoading();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.setResult(6);
                                activity.finish();
                            }
                        });
                    }
                }).start();
            }
        });
        messageDialog.setCancelButton(getResources().getString(R.string.add_device_continue), new CancelCallback() {
            @Override
            public void onCancel() {
                resumeTimers();
            }
        });
        messageDialog.setMessageRes(R.string.add_device_config_back);
        // If the host activity is already destroyed the dialog is not shown, and the work and
        // timers stay paused.
        if (!activity.isActivityDestroyed()) {
            messageDialog.show();
        }
    }

    /**
     * Sends a message to uiHandler3. obj may be null, a WifiCredential or an Integer camera id,
     * depending on what the receiving case expects.
     */
    private void sendUiMessage(int what, Object object) {
        Message message = uiHandler3.obtainMessage();
        message.what = what;
        message.obj = object;
        message.sendToTarget();
    }

    /**
     * 设备已被其他wifi绑定
     */

    private void showAddedByOtherDialog(WifiCredential credential) {
        // Tells the user which ssid already holds the device. Quit stops everything and finishes
        // with result 5; Continue resumes the timers and the binder work that addedByOther paused.
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setCancelable(false);
        String msg = getString(R.string.add_device_bound_by_other) + credential.ssid;
        dialog.hideCancelButton();
        dialog.setMessageText(msg);
        // The quit button sends the same broadcast as a successful add, stops the timers and the
        // binder, and then posts the finish.
        dialog.addButton(R.string.add_device_quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
                pauseTimers();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                uiHandler3.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(5);
                        activity.finish();
                    }
                });

            }
        });
        dialog.setOkButton(R.string.add_device_continue, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                resumeTimers();
                if (binderManager != null) {
                    binderManager.continueWork();
                }
            }
        });
        dialog.show();
    }

    /**
     * Set before finish on confirm, so that the dismiss listener does not restart the binder or
     * the timers.
     */
    private boolean exitConfirmed = false;

    /**
     * 退出提示按钮
     */

    private void showExitDialog() {
        // Opened from the underlined failure link. Confirming sets result 7 and stops all work on
        // the UI thread before finishing.
        if (binderManager != null) {
            binderManager.pauseWork();
        }
        pauseTimers();
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!exitConfirmed) {
                    if (binderManager != null) {
                        binderManager.continueWork();
                    }
                    resumeTimers();
                }
            }
        });
        messageDialog.setOkButton(getResources().getString(R.string.add_device_quit), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.setResult(7);
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                exitConfirmed = true;
                activity.finish();
            }
        });
        messageDialog.setCancelButton(R.string.add_device_continue, new CancelCallback() {
            @Override
            public void onCancel() {
                if (binderManager != null) {
                    binderManager.continueWork();
                }
                resumeTimers();
            }
        });
        messageDialog.setMessageRes(R.string.add_device_config_back);
        messageDialog.show();
    }

    /**
     * Routes the three clickable views set up in initViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bar_back:
                showQuitDialog();
                break;
            // Ends the send phase early, exactly as tick 50 of the send timer does.
            case R.id.btn_dingdong_next:
                sendUiMessage(Message_SendConfigDone, null);
                break;
            case R.id.add_device_heard_fail:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Result code 1 from any request finishes the host with result 2, before the request-specific
     * handling below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            activity.setResult(2);
            activity.finish();
        }
        switch (requestCode) {
            case REQUEST_CODE_FORRESULT_WIRED: {
                switch (resultCode) {
                    // The wired tip returned 50, and the host finishes without a result of its
                    // own.
                    case 50:
                        activity.finish();
                        break;
                    // Wired tip results 101, 102 and 103 are all passed on to the host as 101.
                    case 101:
                    case 102:
                    case 103:
                        activity.setResult(101);
                        activity.finish();
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
     * Every case reaches the fragment's fields through the reference.
     */
    private static class UiHandler extends Handler {
        WeakReference<AddDeviceConfigSearchFragment> activityRef;

        UiHandler(AddDeviceConfigSearchFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, any remaining message is ignored.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // Pauses the binder and the current timer and shows the fixed Wi-Fi dialog, whose
                // button is the only way out.
                case Message_Wifi_Disabled:
                    activityRef.get().binderManager.pauseWork();
                    activityRef.get().pauseTimers();
                    activityRef.get().wifiDialog.show();
                    break;
                // The search ran all 70 ticks with no device found. The failure activity opens,
                // the host finishes with result 2, and the bind log is finished with true.
                case Message_Timer_Done:
                    Toast.makeText(activityRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activityRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    activityRef.get().startActivityForResult(intent, 0);
                    activityRef.get().activity.setResult(2);
                    activityRef.get().activity.finish();
                    activityRef.get().activity.overrideEnterAnim();

                    LogManager.finishLog(LogType.AddDev, true, new LogParam[0]);
                    break;
                case Message_ProgressTitle_Search:
                    // A send tick that was queued before isSendPhase became true would set the
                    // ring, now scaled to 70, to a value counted from 50. Such ticks are dropped
                    // here.
                    if (msg.arg2 == PROGRESS_FROM_SEND_TIMER && activityRef.get().isSendPhase) {
                        break;
                    }
                    activityRef.get().progressBar.setProgress(msg.arg1);
                    break;
                case Message_Err: {
                    Toast.makeText(activityRef.get().activity, R.string.add_device_failured, Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent(activityRef.get().activity, AddDeviceConfigFailuredActivity.class);
                    activityRef.get().activity.startActivity(intent2);
                    activityRef.get().activity.finish();
                    activityRef.get().activity.overrideEnterAnim();
                    break;
                }
                // obj must be a Serializable device; it is passed to AddDeviceSetPswActivity under
                // "xmdevice", and the host finishes with result 1.
                case Message_Device_Bind_Success:
                    Intent setPswIntent = new Intent(activityRef.get().activity, AddDeviceSetPswActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xmdevice", (Serializable) msg.obj);
                    setPswIntent.putExtras(bundle);
                    activityRef.get().activity.startActivity(setPswIntent);
                    activityRef.get().activity.setResult(1);
                    activityRef.get().activity.finish();
                    activityRef.get().activity.overrideEnterAnim();
                    break;
                case Message_Bind_Devices_In_Other_WiFi:
                    activityRef.get().showAddedByOtherDialog((WifiCredential) msg.obj);
                    break;
                // Local accounts go to the wired tip screen, and all others start the search
                // phase.
                case Message_SendConfigDone:
                    if (activityRef.get().isLocal) {
                        activityRef.get().gotoWiredTip();
                    } else {
                        activityRef.get().completeSendPhase();
                    }
                    break;
                case Message_GotoSetPsw:
                    activityRef.get().activity.setResult(1);
                    activityRef.get().activity.finish();
                    activityRef.get().activity.overrideExitAnim();
                    break;
                // obj is unboxed to int, so it must be a non-null Integer camera id, as
                // continueAfterEncryption and applyEncryption send it.
                case Message_GotoBindPage:
                    activityRef.get().activity.setResult(1);
                    activityRef.get().activity.finish();
                    Intent intent1 = new Intent(activityRef.get().activity, GotoUnionActivity.class);
                    intent1.putExtra("isFromAddFinish", true);
                    intent1.putExtra("device_camera_id", (int) msg.obj);
                    activityRef.get().activity.startActivity(intent1);
                    activityRef.get().activity.overrideExitAnim();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With positive and a URL, OK opens the vendor link (finishing with result 6 even if no app
     * can open it) and Cancel opens the failure page. Otherwise the only button opens the failure
     * page.
     */
    private void showManufacturerError(boolean positive, final String url, String uuid) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessageText(getString(R.string.add_device_err_manufacturer));
        if (positive) {
            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (!openUrl(url)) {
                        activity.setResult(6);
                        activity.finish();
                    }
                }
            });

            dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    gotoFailurePage();
                }
            });
        } else {
            dialog.hideCancelButton();
            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    gotoFailurePage();
                }
            });
        }
        dialog.show();
    }


    /**
     * Sends the same broadcast as a successful add, opens the failure activity and finishes the
     * host with result 2.
     */
    private void gotoFailurePage() {
        WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
        Intent intent = new Intent(getContext(), AddDeviceConfigFailuredActivity.class);
        startActivity(intent);
        activity.setResult(2);
        activity.finish();
    }

    /**
     * Stops only the timer of the current phase, chosen by isSendPhase. It does nothing until
     * initViews has created both timers.
     */
    private void pauseTimers() {
        if (sendTimer != null && searchTimer != null) {
            if (!isSendPhase) {
                sendTimer.stop();
            } else {
                searchTimer.stop();
            }
        }
    }

    /**
     * Restarts the timer of the current phase with a 1000 ms period. progressTicks is not reset,
     * so the countdown carries on from the tick where it stopped.
     */
    private void resumeTimers() {

        if (sendTimer != null && searchTimer != null) {
            if (!isSendPhase) {
                sendTimer.start(1000, true);
            } else {
                searchTimer.start(1000, true);
            }
        }
    }
}
