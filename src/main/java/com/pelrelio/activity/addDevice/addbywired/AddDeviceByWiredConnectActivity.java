/*
 * Adds a device reached over a wired or LAN link to the current account, starting from the device
 * passed in the intent and ending at a rename step and a follow-up screen. A local account adds
 * the device straight to the LAN monitor. Otherwise the connect button starts the binder manager's
 * LAN work and a 60-tick countdown. Bind callbacks, timer ticks and Wi-Fi changes are turned into
 * UiHandler message codes: 1001 for progress, 1003 for Wi-Fi loss, 1010 for success, and 1011 to
 * 1013 for failure. After success the flow is routeAfterAdd, the rename dialog, finishOrRoute,
 * checkCameraVersion and sometimes setEncryption, then finishFlow. The flags isConnecting, stopped
 * and addSucceeded are shared by the listener, the timer, back handling and the lifecycle methods.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.LanDeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.VersionUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.timer.RepeatTimer;

/**
 * Screen that shows a device's uuid, IP, gateway and port and drives its binding; every exit path
 * clears the bind listener and calls exitAllWork on the binder manager.
 */
public class AddDeviceByWiredConnectActivity extends BaseActivity {

    /**
     * Starts as the "device" serializable extra and is replaced by the device handed to
     * addedSuccess; routing, version check, encryption and rename all read this field afterwards.
     */
    private XmDevice device;
    /**
     * These four values are copied from the extra in initViews, or set to "unknow" and 0 when
     * there is none; only the uuid and IP are passed to beginLanWork.
     */
    private String deviceUuid;
    private String deviceIp;
    private String deviceGateway;
    private int devicePort;
    private TextView uuidText;
    private TextView ipText;
    private TextView gatewayText;
    private TextView portText;
    private PwRoundProgressBar progressBar;
    private Button connectButton;
    private ImageButton backButton;
    private WifiStateBroadcastReciever wifiReceiver;
    private MessageDialog wifiChangedDialog;
    private MessageDialog failDialog;
    private MessageDialog configBackDialog;
    private RenameDeviceDialog renameDialog;
    /**
     * The activity itself, passed to beginLanWork as the context.
     */
    private Context context = this;
    private ButtonClickListener clickListener = new ButtonClickListener();
    private int maxRetries = 3;
    /**
     * Set once by addedSuccess; a later success callback stops at the guard, and addErr ignores
     * every error once this is true.
     */
    boolean addSucceeded = false;
    /**
     * Registered in onCreate; the success and error paths both detach it and stop all binder work
     * before posting their message.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void addedSuccess(final XmDevice device) {
            // The info manager may be null, so the cached state reset only happens when it exists.
            final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }
            // Time zone sync runs on a pool thread after a 4000 ms wait, so it does not hold up
            // this callback.
            syncTimezone(device);
            // Only devices that are not base stations get the cloud info refresh, posted 2000 ms
            // later.
            if(!device.isBaseStationDevice()){
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("AAAAAEEEEE", "===AddDeviceByWiredConnectActivity=== add Suc updateCloudInfoBackGround");
                        infoManager.updateCloudInfoBackGround(device);
                    }
                }, 2000);
            }

            // Devices with the Feature_Brightness_A feature get their light set from app value 0.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                setBrightness(device.getmCameraId(), 0);
            }
            // The field is replaced before the duplicate check, and the time zone, cloud and
            // brightness steps above also run before it, so those repeat on every callback; only
            // the steps below run once.
            AddDeviceByWiredConnectActivity.this.device = device;
            if (addSucceeded) {
                return;
            }
            addSucceeded = true;
            isConnecting = false;
            // Detaching the listener and cancelling the countdown stop any further ticks or errors
            // from turning this success into a failure.
            if (binderManager != null) {
                binderManager.setOnBindListener(null);
                binderManager.exitAllWork();
            }
            connectTimer.cancel();
            // Result 101 tells the caller the add worked; message 1010 then runs onAddSucceeded
            // through the handler.
            setResult(101);
            //添加成功
            handler.sendEmptyMessage(1010);
        }

        @Override
        public void addedBySelf(String ID, String IPA) {
        }

        @Override
        public void addedByOther(String ID, String IPA) {
        }

        @Override
        public void addErr(final String uuid, XmErrInfo str) {
            AppLog.log(uuid + " wired add failed!" + str.errCode);
            if (addSucceeded) {
                return;
            }
            // Error 424 returns before the listener is detached or the timer cancelled, so binding
            // and the countdown keep going as if no error came.
            if (str.errCode == 424) {
                return;
            }
            // Every other error ends the attempt: the flag is cleared, binding is stopped, and
            // result 102 is set before the error code is mapped.
            isConnecting = false;
            if (binderManager != null) {
                binderManager.setOnBindListener(null);
                binderManager.exitAllWork();
            }
            connectTimer.cancel();
            setResult(102);
            // Codes 15000 and 100008 send 1012, 100007 sends 1013, 500010 looks up a link, and
            // anything else sends 1011; the handler shows the same fail dialog and text for 1011,
            // 1012 and 1013.
            if (str.errCode == 15000) {
                handler.sendEmptyMessage(1012);
            } else if (str.errCode == 100007) {
                handler.sendEmptyMessage(1013);
            } else if (str.errCode == 100008) {
                handler.sendEmptyMessage(1012);
            } else if (str.errCode == 500010) {
                //特殊处理：查询厂商跳转链接
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The device uuid is passed as queryJumpLink's version argument, so it is
                        // the value formatted into the manufacturer message.
                        queryJumpLink(uuid);
                    }
                });
            } else {
                //显示添加失败
                handler.sendEmptyMessage(1011);
            }
        }

        @Override
        public void onDevConnectMgrErr(String msg) {

        }
    };
    /**
     * Counts timer ticks; it is set to 0 only when ConnectTimer is constructed in initViews.
     */
    int elapsedSeconds = 0;
    /**
     * True while the activity is stopped or the back confirmation is open; ConnectTimer skips its
     * ticks while it holds, so the countdown freezes.
     */
    boolean stopped = false;
    /**
     * True from startConnectTimer until success, error, timeout, Wi-Fi loss or exit; handleBack
     * uses it to choose between asking for confirmation and closing at once.
     */
    boolean isConnecting = false;
    /**
     * Timer ticks, Wi-Fi events and bind results all reach the views through this handler's
     * message codes.
     */
    Handler handler = new UiHandler(this);
    private NetConfig netConfig;
    /**
     * With versionRetryCount starting at 0 and the check using <=, a failing version query is
     * retried four times, so it is called five times in all.
     */
    private int maxVersionRetries = 3;
    private ConnectTimer connectTimer;
    private int versionRetryCount;
    private DeviceList deviceList;
    IXmBinderManager binderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a current account the screen closes before any view or the binder is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_wired_connect);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        String country = xmSystem.xmGetUserLoginCountry();
        // An empty login country falls back to "CN"; this config is only used by queryJumpLink.
        netConfig = NetConfigManager.getInstance(this, TextUtils.isEmpty(country) ? "CN" : country);
        deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        binderManager = xmSystem.xmGetBinderManager();
        // The listener is attached here, before the user can press connect, so no bind result is
        // missed.
        binderManager.setOnBindListener(bindListener);
        initViews();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_bar_title);
        titleText.setText(R.string.search_device_in_lan);
        // The extras bundle is dereferenced directly, so the intent must carry extras, though the
        // "device" entry itself may be absent.
        Bundle extra = getIntent().getExtras();
        uuidText = (TextView) findViewById(R.id.tv_mac);
        ipText = (TextView) findViewById(R.id.tv_ip);
        gatewayText = (TextView) findViewById(R.id.tv_gateway);
        portText = (TextView) findViewById(R.id.tv_port);
        device = (XmDevice) extra.getSerializable("device");
        if (device != null) {
            deviceUuid = device.getmUuid();
            deviceIp = device.getmIpcIp();
            deviceGateway = device.getmIpcGateWay();
            devicePort = device.getmIpcTcpPort();
        } else {
            deviceUuid = "unknow";
            deviceIp = "unknow";
            deviceGateway = "unknow";
            devicePort = 0;
        }
        uuidText.setText(deviceUuid);
        ipText.setText(deviceIp);
        gatewayText.setText(deviceGateway);
        // The port is shown as text; it reads "0" when no device was passed.
        portText.setText(devicePort + "");

        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(clickListener);
        backButton = (ImageButton) findViewById(R.id.btn_bar_back);
        backButton.setOnClickListener(clickListener);
        // The single timer is built here, and its constructor zeroes elapsedSeconds.
        connectTimer = new ConnectTimer();

        progressBar = (PwRoundProgressBar) findViewById(R.id.round_bar_connect);
        // The bar runs from full down: max 60, start 60, reversed; each tick sets it to 60 minus
        // the ticks so far, so after 15 ticks it shows 45.
        progressBar.setMax(60);
        progressBar.setProgress(60);
        progressBar.setReverse(true);

        // The receiver is unregistered in handleBack, in the back-confirm dialog and in onDestroy.
        wifiReceiver = new WifiStateBroadcastReciever(this);
        wifiReceiver.setListener(new WifiListener());
        wifiReceiver.register();

        // Shown for message 1003; its only button sets result 103 and closes the screen.
        wifiChangedDialog = new MessageDialog(this);
        wifiChangedDialog.setCancelable(false);
        wifiChangedDialog.hideCancelButton();
        wifiChangedDialog.setMessageRes(R.string.add_device_wifi_changed);
        wifiChangedDialog.setOkButton(null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                //退出添加流程
                setResult(103);
                AddDeviceByWiredConnectActivity.this.finish();
                overrideExitAnim();
            }
        });

        // The OK button opens the bind-way chooser with "Aw" recorded as the way that failed, then
        // sets result 101 and closes.
        failDialog = new MessageDialog(this);
        failDialog.setCancelable(false);
        failDialog.hideCancelButton();
        failDialog.setMessageRes(R.string.add_fail_try_to_other_way);
        failDialog.setOkButton(null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                BindParams params = new BindParams(0);
                params.setFailedWayAtLast("Aw");
                Navigator.openBindChooseWay(self, params, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == 1) {
                            finish();
                        }
                    }
                });
                // This replaces the 102 set in addErr, since the last result set before finish is
                // the one returned.
                setResult(101);
                finish();
                overrideExitAnim();
            }
        });

        // Shown from handleBack while a bind is running, after binding has been paused; confirm
        // tears everything down and closes, cancel resumes.
        configBackDialog = new MessageDialog(this);
        configBackDialog.setCancelable(false);
        configBackDialog.setMessageRes(R.string.add_device_config_back);
        configBackDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                isConnecting = false;
                connectTimer.cancel();
                wifiReceiver.unregister();
                if (binderManager != null) {
                    binderManager.setOnBindListener(null);
                    binderManager.exitAllWork();
                }
                configBackDialog.dismiss();
                finish();
                overrideExitAnim();
            }
        });
        configBackDialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                // Clearing stopped lets the countdown tick again, and continueWork resumes the
                // paused binding.
                stopped = false;
                binderManager.continueWork();
                configBackDialog.dismiss();
            }
        });
    }

    /**
     * Reached through message 1010, both after a remote bind and after a direct local add.
     */
    private void onAddSucceeded() {
        routeAfterAdd();
    }

    /**
     * Converts the app value with tranBrightnessApp2Ipc, then sends mode 100 with that value in
     * the first of six slots and zeros in the rest; both result callbacks do nothing.
     */
    private void setBrightness(int cameraId, final int value) {
        int brightness = XmLedBright.tranBrightnessApp2Ipc(value);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(brightness);
        xmLedBright.setValues(new int[]{brightness, 0, 0, 0, 0, 0});
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        xmInfoManager.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {

            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo str) {

            }
        });
    }

    /**
     * Picks the nearest index in XmTimezone.TimeZoneArrays and sends it as the zone type; an
     * exception, including an interrupted sleep, is printed and dropped.
     */
    private void syncTimezone(final XmDevice device) {
        ThreadPoolHolder.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int timeZoneType = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    LogUtil.d("AAAAAEEEEE", "timeZoneType:" + timeZoneType);
                    XmTimezone timezone = new XmTimezone();
                    timezone.setZoneType(timeZoneType);
                    xmSystem.xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                        }

                        @Override
                        public void onErr(XmErrInfo str) {
                        }
                    }, timezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the cnUrl when the stored "keyCountryPolitical" value is "CN" or empty, otherwise the
     * enUrl; for example "DE" picks enUrl. An empty URL, a failed query or an error all show the
     * dialog without a link.
     */
    private void queryJumpLink(final String version) {
        showLoading();
        NetConfig netConfig = this.netConfig;
        if (netConfig == null) {
            return;
        }
        netConfig.queryBindJumpLink(version, new NetConfig.JumpCallback() {
            @Override
            public void onResult(boolean suc, String cnUrl, String enUrl) {
                dismissLoading();
                if (suc) {
                    String countryPolitical = getStringPref("keyCountryPolitical", "");
                    countryPolitical = TextUtils.isEmpty(countryPolitical) ? "CN" : countryPolitical;
                    String url = "CN".equals(countryPolitical) ? cnUrl : enUrl;
                    if (StringUtil.isNotEmpty(url)) {
                        final String finalUrl = url;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showManufacturerDialog(true, finalUrl, version);
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showManufacturerDialog(false, "", version);
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showManufacturerDialog(false, "", version);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showManufacturerDialog(false, "", version);
                    }
                });
            }
        });
    }

    /**
     * With a link, confirm tries to open it and falls back to exitToPrevious when nothing can
     * handle it, while cancel exits; without a link there is a single confirm button that exits.
     */
    private void showManufacturerDialog(boolean canOpenUrl, final String url, String version) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(false);
        // The version argument fills the placeholder in the add_device_err_manufacturer string.
        dialog.setMessageText(String.format(getString(R.string.add_device_err_manufacturer), version));
        if (canOpenUrl) {
            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (!tryOpenUrl(url)) {
                        exitToPrevious();
                    }
                }
            });
            dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    exitToPrevious();
                }
            });
        } else {
            dialog.hideCancelButton();
            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    exitToPrevious();
                }
            });
        }
        dialog.show();
    }

    /**
     * Starts the view intent only when AppUtils.canHandleIntent accepts it, then finishes and
     * returns true; otherwise it leaves the screen alone and returns false.
     */
    private boolean tryOpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (AppUtils.canHandleIntent(getActivityContext(), it)) {
            startActivity(it);
            overrideEnterAnim();
            finish();
            return true;
        }
        return false;
    }

    private void exitToPrevious() {
        overrideEnterAnim();
        finish();
    }

    /**
     * The timer is cancelled before each start with a 1000 argument, and isConnecting is set first
     * so back handling asks for confirmation from here on.
     */
    private void startConnectTimer() {
        isConnecting = true;
        connectTimer.cancel();
        connectTimer.start(1000, true);
    }

    private void onConnectClicked() {
        // A local account skips the bind and the countdown: when the monitor is a LanDeviceMonitor
        // and a device exists, it is added there with result 101 and message 1010; otherwise
        // nothing happens.
        if (xmSystem.xmGetCurAccount().isLocal()) {
            DeviceList monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
            if (monitor instanceof LanDeviceMonitor) {
                LanDeviceMonitor lan = (LanDeviceMonitor) monitor;
                if (device != null) {
                    lan.addDevice(device);
                    setResult(101);
                    handler.sendEmptyMessage(1010);
                }
            }
        } else {
            // The button is hidden and the progress bar shown before the countdown and LAN work
            // start, so the user cannot start a second attempt.
            connectButton.setEnabled(false);
            connectButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            startConnectTimer();
            binderManager.beginLanWork(context, deviceUuid, deviceIp);
        }
    }

    /**
     * 根据设备类型决定添加成功后的后续流程
     */
    private void routeAfterAdd() {
        // A type 2 device without FEATURE_Zoom_Camera goes on to the union screen; for owner type
        // 3 it first calls xmSetMgrConnect with mode 2 and the device IP and port. Success leads
        // to rename(true, false), while an error skips rename and opens the union screen. Other
        // devices get rename(false, isBaseStation).
        if (device != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a type 2 device with owner type 1 and no zoom feature goes
                    // straight to showRenameDialog(true, false).
                    if ((device.getmDevType() == 2)
                            && !xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, device.getmCameraId())) {
                        if (device.getmOwnerType() == 3) {
                            XmMgrBaseConnect connectParam = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                            showLoading();
                            xmSystem.xmSetMgrConnect(connectParam, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo info) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            openUnionActivity();
                                        }
                                    });
                                }

                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRenameDialog(true, false);
                                        }
                                    });
                                }
                            });
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showRenameDialog(true, false);
                                }
                            });
                        }
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (device.isBaseStationDevice()) {
                                    showRenameDialog(false, true);
                                } else {
                                    showRenameDialog(false, false);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends level 1, type 0 with two empty strings; both success and error dismiss loading and
     * continue to finishFlow, so a failure does not stop the flow.
     */
    private void setEncryption(final boolean openUnion, int mCameraId, final boolean isBase) {
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(mCameraId);
        xmInfoManager.xmSetEncryptionInfo(encryption, "", "", new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                finishFlow(openUnion, isBase);
            }

            @Override
            public void onSuc() {
                dismissLoading();
                finishFlow(openUnion, isBase);
            }
        });
    }

    /**
     * Devices with FEATURE_Lens_Rotate_Camera wait 3000 ms behind the loading view before the
     * union screen opens; others open it at once.
     */
    private void openUnionActivity() {
        if (xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getmCameraId())) {
            showLoading();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    launchUnionActivity();
                }
            }, 3 * 1000);
            return;
        }
        launchUnionActivity();
    }

    /**
     * Passes isFromAddFinish and the camera id, then closes this screen.
     */
    private void launchUnionActivity() {
        Intent intent = new Intent(AddDeviceByWiredConnectActivity.this, GotoUnionActivity.class);
        intent.putExtra("isFromAddFinish", true);
        intent.putExtra("device_camera_id", device.getmCameraId());
        startActivity(intent);
        AddDeviceByWiredConnectActivity.this.finish();
        overrideExitAnim();
    }

    /**
     * A missing device ends the flow through onBackPressed. A supported version goes to
     * finishFlow. An unsupported version, or failures beyond the retry limit, go to finishFlow for
     * base stations and to setEncryption for other devices.
     */
    private void checkCameraVersion(final boolean openUnion, final boolean isBase) {
        if (device == null) {
            onBackPressed();
            return;
        }
        showLoading();
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        if (xmInfoManager != null) {
            xmInfoManager.xmGetCameraVersion(new OnXmListener() {
                @Override
                public void onSuc(Object s) {
                    onVersionLoaded((String) s);
                }

                // A helper inside the listener, not an override; it receives the onSuc payload
                // cast to a String.
                public void onVersionLoaded(String ver) {
                    // VersionUtils.isVersionSupported is asked with 0 as its first argument; only
                    // a supported version skips the encryption step.
                    if (VersionUtils.isVersionSupported(0, ver)) {
                        dismissLoading();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishFlow(openUnion, isBase);
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (device.isBaseStationDevice()) {
                                    finishFlow(openUnion, isBase);
                                } else {
                                    setEncryption(openUnion, device.getmCameraId(), isBase);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onErr(XmErrInfo info) {
                    // The count is raised after the retry is issued and is never reset; failures
                    // at counts 0, 1, 2 and 3 retry, and the one at count 4 moves on.
                    if (versionRetryCount <= maxVersionRetries) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkCameraVersion(openUnion, isBase);
                                versionRetryCount++;
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                if (device.isBaseStationDevice()) {
                                    finishFlow(openUnion, isBase);
                                } else {
                                    setEncryption(openUnion, device.getmCameraId(), isBase);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Pausing the binder and setting stopped keeps the bind and the countdown from running while
     * the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (binderManager != null) {
            binderManager.pauseWork();
        }
    }

    /**
     * Clears stopped and resumes the binder, the reverse of onStop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        if (binderManager != null) {
            binderManager.continueWork();
        }
    }

    /**
     * Final teardown; the receiver unregister is wrapped in try because handleBack or the
     * back-confirm dialog may already have unregistered it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isConnecting = false;
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        try {
            wifiReceiver.unregister();
        } catch (Exception e) {
        }
        if (binderManager != null) {
            binderManager.setOnBindListener(null);
            binderManager.exitAllWork();
        }
    }

    /**
     * While connecting, this pauses the binder, freezes the countdown and asks for confirmation;
     * otherwise it cancels the timer, unregisters the receiver, stops binding and closes.
     */
    private void handleBack() {

        if (isConnecting) {
            stopped = true;
            if (binderManager != null) {
                binderManager.pauseWork();
            }
            configBackDialog.show();
        } else {
            connectTimer.cancel();
            wifiReceiver.unregister();
            if (binderManager != null) {
                binderManager.setOnBindListener(null);
                binderManager.exitAllWork();
            }
            finish();
            overrideExitAnim();
        }
    }

    /**
     * Cancel or an empty name skips the rename and goes to finishOrRoute; a non-empty name goes to
     * renameDevice, and both paths end in finishFlow or the version check.
     */
    private void showRenameDialog(final boolean openUnion, final boolean isBase) {
        renameDialog = new RenameDeviceDialog(this, "");
        renameDialog.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                finishOrRoute(openUnion, isBase);
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String newName = renameDialog.getDeviceName();
                if (StringUtil.isNotEmpty(newName)) {
                    renameDevice(openUnion, isBase);
                } else {
                    finishOrRoute(openUnion, isBase);
                }
            }
        });
        renameDialog.show();
    }

    /**
     * Local accounts skip the version check and encryption and go straight to finishFlow.
     */
    private void finishOrRoute(boolean openUnion, boolean isBase) {
        if (xmSystem.xmGetCurAccount().isLocal()) {
            finishFlow(openUnion, isBase);
        } else {
            checkCameraVersion(openUnion, isBase);
        }
    }

    /**
     * openUnion wins over isBase, so a device routed to the union screen never sees the
     * base-station dialog.
     */
    private void finishFlow(boolean openUnion, boolean isBase) {
        if (openUnion) {
            openUnionActivity();
        } else if (isBase) {
            showBaseBindSuccess();
        } else {
            finish();
            overrideExitAnim();
        }
    }

    /**
     * Confirm opens manual binding with BindParams(4, 5, cameraId) and ignores its result, then
     * closes; cancel only closes.
     */
    private void showBaseBindSuccess() {
        MessageDialog dialog = new MessageDialog(this.self);
        dialog.setMessageRes(R.string.bind_base_success);
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                BindParams params = new BindParams(4, 5, device.getmCameraId());
                Navigator.openBindManual(self, params, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                    }
                });
                finish();
                overrideExitAnim();
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                finish();
                overrideExitAnim();
            }
        });
        dialog.show();
    }

    /**
     * On a local account the name is stored through LanDeviceMonitor, and only openUnion chooses
     * the next step. On a remote account the name is sent to the device, and success or failure
     * both continue to checkCameraVersion.
     */
    private void renameDevice(final boolean openUnion, final boolean isBase) {
        if (xmSystem.xmGetCurAccount().isLocal()) {
            DeviceList monitor = deviceList;
            if (monitor instanceof LanDeviceMonitor) {
                LanDeviceMonitor lan = (LanDeviceMonitor) monitor;
                lan.renameDevice(device.getmCameraId(), renameDialog.getDeviceName());
                if (openUnion) {
                    openUnionActivity();
                } else {
                    finish();
                    overrideExitAnim();
                }
            }
        } else {
            showLoading();
            IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            xmInfoManager.xmModifyDeviceName(renameDialog.getDeviceName(), new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo info) {
                    dismissLoading();
                    // The generic rename failure toast is shown only when dispatchError does not
                    // handle the error.
                    if (!dispatchError(info.errId, info.errCode)) {
                        ToastUtils.show(getActivityContext(), R.string.rename_dev_fail);
                    }
                    checkCameraVersion(openUnion, isBase);
                }

                @Override
                public void onSuc() {
                    dismissLoading();
                    checkCameraVersion(openUnion, isBase);
                }
            });
        }
    }

    /**
     * The back key is consumed here so the bind is never left without going through handleBack.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the activity through WeakHandler and applies each message code to its views and state.
     */
    private static class UiHandler extends WeakHandler<AddDeviceByWiredConnectActivity> {

        public UiHandler(AddDeviceByWiredConnectActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(AddDeviceByWiredConnectActivity activity, Message msg) {
            switch (msg.what) {
                case 1001:
                    activity.progressBar.setProgress(msg.arg1);
                    break;

                // Wi-Fi loss pauses binding and stops the countdown; the dialog's only button
                // leaves with result 103.
                case 1003:
                    activity.binderManager.pauseWork();
                    activity.isConnecting = false;
                    activity.connectTimer.cancel();
                    activity.wifiChangedDialog.show();
                    break;
                case 1011:
                    activity.failDialog.setMessageRes(R.string.add_fail_try_to_other_way);
                    activity.failDialog.show();
                    break;
                case 1012:
                    activity.failDialog.setMessageRes(R.string.add_fail_try_to_other_way);
                    activity.failDialog.show();
                    break;

                case 1010:
                    activity.onAddSucceeded();
                    break;

                // Restores the connect button's text and visibility and hides the progress bar.
                case 1002:
                    activity.connectButton.setEnabled(true);
                    activity.connectButton.setText(activity.getActivityContext().getString(R.string.add_device_in_lan_connect));
                    activity.connectButton.setVisibility(View.VISIBLE);
                    activity.progressBar.setVisibility(View.INVISIBLE);
                    break;

                case 1013:
                    activity.failDialog.setMessageRes(R.string.add_fail_try_to_other_way);
                    activity.failDialog.show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Inner timer that reads and writes the activity's fields directly.
     */
    private class ConnectTimer extends RepeatTimer {


        public ConnectTimer() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // A tick while stopped neither counts nor updates the bar, so pausing the screen
            // extends the 60-tick limit.
            if (stopped) {
                return;
            }
            elapsedSeconds++;
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            // The bar gets the ticks left, for example 60 - 1 = 59 on the first counted tick.
            msg.arg1 = 60 - elapsedSeconds;
            handler.sendMessage(msg);
            // On the 60th counted tick the attempt is marked over, the timer cancelled, and
            // failure message 1012 sent.
            if (elapsedSeconds >= 60) {
                isConnecting = false;
                connectTimer.cancel();
                //显示失败
                handler.sendEmptyMessage(1012);
            }
        }
    }

    /**
     * Sends 1003 when Wi-Fi is disabled or disconnected, unless the Wi-Fi dialog is already
     * showing, so repeated events do not stack messages.
     */
    private class WifiListener implements WifiStateBroadcastReciever.WifiStateListener {

        @Override
        public void onWifiEnableChanged(boolean enabled) {
            if (!enabled && !wifiChangedDialog.isShowing()) {
                Message msg = handler.obtainMessage();
                msg.what = 1003;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean connected) {
            if (!connected && !wifiChangedDialog.isShowing()) {
                Message msg = handler.obtainMessage();
                msg.what = 1003;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends the back button to handleBack and the connect button to onConnectClicked.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bar_back:
                    handleBack();
                    break;
                case R.id.btn_connect:
                    onConnectClicked();
                    break;
            }
        }
    }
}
