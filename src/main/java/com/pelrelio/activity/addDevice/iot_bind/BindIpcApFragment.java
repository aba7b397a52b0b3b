/*
 * Drives the waiting screen while the phone, joined to a camera's Wi-Fi, has the binder manager
 * attach that camera, and routes every outcome to the next screen. onViewCreated sets up the
 * views, starts a 70-second countdown and launches DhcpBindThread, which passes the DHCP gateway
 * address to the binder manager with bindListener. Listener callbacks and countdown ticks reach
 * the UI through MainHandler messages or posted Runnables. A new device then passes through
 * onDeviceAdded, a version check, an optional rename and an optional encryption step before the
 * app returns to V2MainActivity. Shared state is the cancelled flag, elapsedSeconds and
 * binderManager, all reset or stopped together by stopBinding.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.WifiCredential;
import com.pelrelio.activity.addDevice.addbywifi.AddDeviceConfigFailuredActivity;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.VersionUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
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
import com.nordaren.core.sysInterface.IDeviceBindFilter;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

import java.lang.ref.WeakReference;
import java.util.List;

public class BindIpcApFragment extends BaseFragment {
    /**
     * Runs all message-driven UI work; holding the fragment only through a WeakReference lets a
     * pending message outlive the fragment without keeping it in memory.
     */
    private static class MainHandler extends Handler {
        WeakReference<BindIpcApFragment> fragmentRef;

        MainHandler(BindIpcApFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger2.d(TAG, "===handleMessage=== msg:" + msg.what);
            // Drops the message when the fragment is gone or isAdded() is false, so no dialog or view
            // update is applied to a detached screen.
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }
            // Each case expects a matching payload: MSG_ADDED_BY_OTHER a WifiCredential in obj,
            // MSG_COUNT_DOWN the seconds left in arg1, and MSG_DEV_ADD_SUC_GOTOUNION an Integer
            // camera id in obj, which is unboxed by the cast below.
            switch (msg.what) {
                case MSG_ADDED_BY_OTHER:
                    fragmentRef.get().showBoundByOtherDialog(((WifiCredential) msg.obj));
                    break;
                case MSG_COUNT_DOWN:
                    fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                case MSG_COUNT_DOWN_FINISH:
                    // The countdown reached zero with no bind result, so binder work is stopped
                    // before the failure dialog offers another way.
                    fragmentRef.get().stopBinding();
                    fragmentRef.get().showAddFailDialog();
                    break;
                case MSG_DEV_RESET_SUC:
                    AppLog.log("BindIpcApStartFragment HANDLE_DEV_RESET_SUC setResult:BindResult.RESULT_SUCCESS");
                    // CLEAR_TOP with SINGLE_TOP brings an existing V2MainActivity back to the
                    // front and removes the add-device screens above it, rather than stacking a
                    // new main screen.
                    Intent intent = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent);
                    fragmentRef.get().activity.overrideExitAnim();
                    break;
                case MSG_DEV_ADD_SUC_GOTOUNION:
                    fragmentRef.get().activity.dismissLoading();
                    Logger2.d(TAG, "time3:" + System.currentTimeMillis());
                    // 去首页
                    AppLog.log("BindIpcApStartFragment HANDLE_DEV_ADD_SUC_GOTOUNION setResult:BindResult.RESULT_SUCCESS");
                    Intent intent2 = new Intent(fragmentRef.get().getContext(), V2MainActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    fragmentRef.get().activity.startActivity(intent2);
                    fragmentRef.get().activity.overrideExitAnim();
                    Logger2.d(TAG, "time4:" + System.currentTimeMillis());
                    // 去union
                    Intent gotoUnion = new Intent(fragmentRef.get().getContext(), GotoUnionActivity.class);
                    gotoUnion.putExtra("isFromAddFinish", true);
                    gotoUnion.putExtra("device_camera_id", (int) msg.obj);
                    fragmentRef.get().activity.startActivity(gotoUnion);
                    fragmentRef.get().activity.overrideExitAnim();
                    Logger2.d(TAG, "time5:" + System.currentTimeMillis());
                    break;
            }
        }
    }

    /**
     * Counts up elapsedSeconds once per tick and reports the remaining time. It shares
     * elapsedSeconds and the cancelled flag with beginBind and stopBinding.
     */
    private class CountdownTask extends RepeatTimer {

        public CountdownTask() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // stopBinding sets cancelled from a background task, so a tick already scheduled may
            // still run; this check ends the timer without sending another progress update.
            if (isCancelled()) {
                countdown.stop();
                return;
            }
            int rawToatal = timeoutSeconds;
            elapsedSeconds++;
            Message msg = handler.obtainMessage();
            msg.what = MSG_COUNT_DOWN; // 更新时间进度
            // Remaining seconds, for example 70 - 1 = 69 after the first tick. The progress bar,
            // whose max was set to 70, shrinks toward 0.
            msg.arg1 = rawToatal - elapsedSeconds;
            handler.sendMessage(msg);
            // On the 70th tick elapsedSeconds equals timeoutSeconds, so the timer stops, the
            // counter is reset and one finish message is sent. Because the check uses >=, the
            // finish fires even if the counter overshoots.
            if (elapsedSeconds >= rawToatal) {
                countdown.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(MSG_COUNT_DOWN_FINISH);// 倒计时结束
            }
        }
    }

    private static final String TAG = "BindIpcApStartFragment";
    private static final String ARG_SSID = "arg_ssid";
    private static final String ARG_BIND_WAY = "arg_bindway";
    /**
     * Message codes handled by MainHandler; only their uniqueness matters, not their values.
     */
    private static final int MSG_COUNT_DOWN = 1000;
    private static final int MSG_COUNT_DOWN_FINISH = 1001;
    private static final int MSG_ADDED_BY_OTHER = 7;
    private static final int MSG_DEV_ADD_SUC_GOTOUNION = 12;
    private static final int MSG_DEV_RESET_SUC = 11;
    private ViewHolder views;
    int bindWay;
    String ssid;
    private int elapsedSeconds;
    /**
     * Length of the whole wait in seconds. It is the progress bar's max in showWaiting and the
     * limit CountdownTask compares against.
     */
    private int timeoutSeconds = 70;
    private DhcpBindThread bindThread;
    /**
     * Set by stopBinding and cleared by beginBind; CountdownTask reads it through isCancelled() to
     * stop ticking.
     */
    private boolean cancelled;
    private CountdownTask countdown;
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructs the fragment.
     */
    private MainHandler handler = new MainHandler(this);
    private NetworkInfo2 waitHelper;
    /**
     * Copied from the app's reconnect mode in onViewCreated. It chooses between the reconnect
     * outcome (straight home) and the new-device outcome (setup steps) in the bind callbacks.
     */
    boolean reconnecting = false;
    /**
     * Snapshot of the monitored device list taken once in onViewCreated; findCameraIdByUuid
     * searches only this snapshot.
     */
    private List<DeviceItem> devices;
    private DeviceList devMonitor;
    AddDeviceInfoSource hostActivity;
    AddDeviceCallback bindHost;
    /**
     * Assigned only inside DhcpBindThread, so it stays null until that thread has run; the
     * callbacks check it for null before use.
     */
    IXmBinderManager binderManager;
    private NetConfig regionChecker;
    /**
     * Receives the binder manager's results. Each terminal callback ends binder work and the
     * countdown before the UI moves on, so the timeout dialog cannot follow a result.
     */
    OnXmBindListener bindListener = new OnXmBindListener() {

        @Override
        public void addedByOther(final String s, final String s1) {
            // Another account owns the device: work is paused and stopped, and the dialog is shown
            // through the handler with both callback strings wrapped as a WifiCredential.
            Logger2.d("123456", "addedByOther");
            if (binderManager != null) {
                binderManager.pauseWork();
            }
            stopBinding();
            sendMsg(MSG_ADDED_BY_OTHER, new WifiCredential(s, s1));
        }

        @Override
        public void addedSuccess(final XmDevice xmDevice) {
            Logger2.d("123456", "addedSuccess");
            WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
            if (binderManager != null) {
                binderManager.exitAllWork();
            }
            stopBinding();
            // Clears cached device state so later queries go to the newly bound camera.
            final IXmInfoManager infoManager = xmSystem
                    .xmGetInfoManager(xmDevice.getmCameraId());
            if (infoManager != null) {
                infoManager.xmResetCacheStates();
            }
            // On reconnect, the device monitor rescans and the app returns home. A first-time add
            // instead syncs the time zone and runs the onDeviceAdded setup chain.
            if (reconnecting) {
                DeviceList devMonitor = (DeviceList) MonitorFactory
                        .get("TAG_DEV_MONITOR");
                if (devMonitor != null) {
                    devMonitor.rescan();
                }
                sendMsg(MSG_DEV_RESET_SUC, null);
                ToastUtils.showToast(getContext(), R.string.reconnect_camera_suc);
            } else {
                WifiConfigHelper.syncTimezone(xmDevice);
                // The cloud-info refresh is delayed by 2000 ms; infoManager is captured here and
                // may be null, because the null check above guards only the cache reset.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.d("AAAAAEEEEE",
                                "===AddDeviceConfigSearchActivity=== add Suc updateCloudInfoBackGround");
                        infoManager.updateCloudInfoBackGround(xmDevice);
                    }
                }, 2000);
                onDeviceAdded(xmDevice);
                // Only cameras reporting the Feature_Brightness_A feature get their LED brightness
                // set, using app value 0.
                if (xmSystem
                        .xmCheckFeature(
                                XmFeatureAction.Feature_Brightness_A,
                                xmDevice.getmCameraId())) {
                    setLedBrightness(xmDevice.getmCameraId(), 0);
                }
            }
        }

        @Override
        public void addedBySelf(final String s, String s1) {
            Logger2.d("123456", "addedBySelf");
            WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
            // Runs on the handler's thread so that the dialogs and toasts below are created there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (binderManager != null) {
                        binderManager.exitAllWork();
                    }
                    stopBinding();
                    // When not reconnecting, a device already on this account is treated as done
                    // and the app goes home. When reconnecting, the uuid is looked up in the
                    // device snapshot: a known camera with a device object goes through
                    // onDeviceAdded, a known id without one goes straight to the rename dialog,
                    // and an unknown id (0) goes home.
                    if (!reconnecting) {
                        ToastUtils.showToastLong(getContext(), R.string.reconnect_camera_suc);
                        sendMsg(MSG_DEV_RESET_SUC, null);
                    } else {
                        int cameraId = findCameraIdByUuid(s);
                        if (cameraId != 0) {
                            XmDevice xmDevice = xmSystem.xmFindDevice(findCameraIdByUuid(s));
                            if (xmDevice != null) {
                                onDeviceAdded(xmDevice);
                            } else {
                                showRenameDialog(cameraId, false, false);
                            }
                        } else {
                            ToastUtils.showToastLong(getContext(), R.string.reconnect_camera_suc);
                            sendMsg(MSG_DEV_RESET_SUC, null);
                        }
                    }
                }
            });
        }

        @Override
        public void onDevConnectMgrErr(String s) {
            Logger2.d("123456", "onDevConnectMgrErr");
            ToastUtils.showToastLong(getContext(), R.string.add_failed);
        }

        @Override
        public void addErr(final String uuid, final XmErrInfo xmErrInfo) {
            Logger2.d("123456", "addErr");
            // Only error code 500010 stops binding and starts the region lookup; any other addErr
            // is only logged, so the countdown keeps running.
            if (xmErrInfo.errCode == 500010L) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binderManager != null) {
                            binderManager.exitAllWork();
                        }
                        stopBinding();
                        checkRegion(uuid);
                    }
                });
            }
        }
    };

    /**
     * The SSID and bind way travel in the arguments bundle rather than a constructor, so onCreate
     * can read them back whenever the fragment is created.
     */
    public static Fragment newInstance(String ssid, int bindWay) {
        Fragment fragment = new BindIpcApFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        args.putInt(ARG_BIND_WAY, bindWay);
        // setArguments stores the arguments bundle, which onCreate reads back through getArguments().
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments ssid stays null and bindWay stays 0, which showAddFailDialog records
        // as "Ao" and showFailDialog as "Ab".
        if (args != null) {
            ssid = args.getString(ARG_SSID);
            bindWay = args.getInt(ARG_BIND_WAY);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement both interfaces, the ClassCastException is printed and
        // the field not yet assigned stays null; DhcpBindThread later calls
        // hostActivity.getBindInfo().
        try {
            hostActivity = (AddDeviceInfoSource) activity;
            bindHost = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_ap_bind_wait, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ViewHolder();
        views.bindViews(view);
        views.showWaiting(timeoutSeconds);
        views.moreButton.setVisibility(View.INVISIBLE);
        views.titleText.setText(R.string.add_device_set_camera);
        setupBackListener();
        countdown = new CountdownTask();
        waitHelper = new NetworkInfo2(activity);
        String country = xmSystem.xmGetUserLoginCountry();
        // An empty login country falls back to "CN" before the region-lookup client is created.
        if (TextUtils.isEmpty(country)) {
            country = "CN";
        }
        regionChecker = NetConfigManager.getInstance(getContext(), country);
        reconnecting = app.isReconnectMode();
        // The filter is installed only when reconnect mode is on and binderManager is already set.
        // It returns true for every uuid other than the stored reconnect uuid, and for every uuid
        // when none is stored.
        if (reconnecting && binderManager != null) {
            binderManager.setDeviceFilter(new IDeviceBindFilter() {
                @Override
                public boolean filter(String s) {
                    String camera = app.getReconnectUuid();
                    return TextUtils.isEmpty(camera) || !s.equals(camera);
                }
            });
        }
        devMonitor = (DeviceList) MonitorFactory
                .get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            devices = devMonitor.getDevices();
        }
        beginBind();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown and binder work when the view goes away, so no ticks or callbacks
        // target a destroyed view.
        stopBinding();
        super.onDestroyView();
    }

    /**
     * The back button asks for confirmation; only OK stops binding and closes the host, while
     * Cancel only closes the dialog.
     */
    private void setupBackListener() {
        /* 设置返回事件 */
        views.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageDialog confirmQuitDialog = new MessageDialog(
                        getContext());
                confirmQuitDialog
                        .setMessageRes(R.string.sure_to_quit_the_distribution_network);
                confirmQuitDialog.setCancelButton(R.string.cancel,
                        new CancelCallback() {
                            @Override
                            public void onCancel() {
                            }
                        });
                confirmQuitDialog.setOkButton(R.string.confirm,
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                stopBinding();
                                activity.finish();
                            }
                        });
                confirmQuitDialog.show();
            }
        });
    }

    /**
     * Resets the shared counters, then starts the countdown and a new bind thread; both run
     * concurrently with the UI.
     */
    void beginBind() {
        AppLog.log("BindIpcApStartFragment ===beginBind===");
        cancelled = false;
        elapsedSeconds = 0;
        // Starts CountdownTask with the arguments (1000, true); each tick counts as one second in
        // onTick.
        countdown.start(1000, true);// 开始倒计时
        bindThread = new DhcpBindThread();
        bindThread.start();

        // Posted through runOnUiThread so the prompt update runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.setWaitingPrompt();
            }
        });
    }

    /**
     * The teardown runs in an AsyncTask: the loading indicator is shown before and dismissed
     * after, and the stop itself runs off the UI thread. Callers include the back dialog, bind
     * callbacks, timeout handling, onDestroyView and the bind thread.
     */
    void stopBinding() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                afterStop(aVoid);
            }

            protected void afterStop(Void aVoid) {
                activity.dismissLoading();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return stopInBackground(voids);
            }

            protected Void stopInBackground(Void... voids) {
                // Setting cancelled before countdown.stop() means a tick that still runs sees the
                // flag and stops instead of counting further.
                cancelled = true;
                elapsedSeconds = 0;
                countdown.stop();
                binderManager.exitAllWork();
                return null;
            }
        }.execute();

    }

    /**
     * Read by CountdownTask on each tick.
     */
    boolean isCancelled() {
        return cancelled;
    }

    private static class ViewHolder {
        private RelativeLayout titleLayout;// 整个标题
        private TextView promptText;// 显示文字提示信息
        private ImageView titleIcon;// 标题左侧图标
        private AutoFitTextView titleText;// 标题中间的显示文字
        private ImageButton backButton;// 标题左侧按钮
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;

        public void bindViews(View rootView) {
            titleLayout = (RelativeLayout) rootView
                    .findViewById(R.id.vTitleAll);
            backButton = (ImageButton) rootView
                    .findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) rootView.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) rootView
                    .findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) rootView.findViewById(R.id.vMore);
            progressBar = (PwRoundProgressBar) rootView
                    .findViewById(R.id.vProgress);
            promptText = (TextView) rootView.findViewById(R.id.vPrompt);
        }

        /**
         * Max and current progress both start at the timeout, for example 70 of 70. Reversal makes
         * the ring shrink as MSG_COUNT_DOWN lowers the progress toward 0.
         */
        public void setProgressValue(int value) {
            progressBar.setMax(value);
            progressBar.setProgress(value);
            // bar不从1到360转 而是从360到1转
            progressBar.setReverse(true);
        }

        public void showWaiting(int timeoutSeconds) {
            setProgressValue(timeoutSeconds);
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void setWaitingPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

    }

    /**
     * The timeout dialog's wording depends on the shared scan data: a non-null list with fewer
     * than two entries gives "try again", while a null list or two or more entries gives "try
     * another way".
     */
    private void showAddFailDialog() {
        MessageDialog dialog = new MessageDialog(activity);
        if (ScanningQRCodeActivity2.scanDataList != null && ScanningQRCodeActivity2.scanDataList.size() < 2) {
            dialog.setMessageRes(R.string.add_fail_try_again);

        } else {
            dialog.setMessageRes(R.string.add_fail_try_to_other_way);
        }
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // bindWay 1, 6 and 0 map to "Aa", "Ab" and "Ao"; any other value leaves the failed
                // way unset.
                BindParams params = new BindParams(0);
                // 标记上一次的失败方式
                if (bindWay == 1) {
                    params.setFailedWayAtLast("Aa");
                } else if (bindWay == 6) {
                    params.setFailedWayAtLast("Ab");
                } else if (bindWay == 0) {
                    params.setFailedWayAtLast("Ao");
                }
                // The listener finishes the activity only if the chooser returns result code 1;
                // the host is then finished right away with result 1 regardless.
                Navigator.openBindChooseWay(activity, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == 1) {
                            activity.finish();
                        }
                    }
                });
                // 当前界面不再需要
                activity.setResult(1);
                activity.finish();
                activity.overrideExitAnim();
            }
        });
        dialog.show();
    }


    /**
     * Converts the app brightness value with tranBrightnessApp2Ipc and sends it as the first of
     * six values, the rest 0, with mode 100. Success and error are both ignored.
     */
    private void setLedBrightness(int cameraId, int state) {
        int brighta = XmLedBright.tranBrightnessApp2Ipc(state);
        XmLedBright ledBright = new XmLedBright();
        ledBright.setMode(100);
        ledBright.setValue(brighta);
        ledBright
                .setValues(new int[]{brighta, 0, 0, 0, 0, 0});
        IXmInfoManager mInfoManager = xmSystem
                .xmGetInfoManager(cameraId);
        mInfoManager.xmSetLmParam(ledBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
            }
        });
    }

    /**
     * Looks up a vendor link for the uuid and always ends in showManufacturerDialog on the UI
     * thread: with a link only on success with a non-empty URL for the region, otherwise without
     * one.
     */
    private void checkRegion(final String uuid) {
        activity.showLoading();
        // The loading indicator is already shown at this point, so returning here leaves it
        // visible.
        if (regionChecker == null) {
            return;
        }
        regionChecker.queryBindJumpLink(uuid, new NetConfig.JumpCallback() {
            @Override
            public void onError() {
                activity.dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showManufacturerDialog(false, "", uuid);
                    }
                });
            }

            @Override
            public void onResult(boolean isSuccess,
                                 final String domesticUrl,
                                 final String overseasUrl) {
                activity.dismissLoading();
                if (isSuccess) {
                    // The region preference defaults to "CN"; "CN" picks the domestic URL and any
                    // other value picks the overseas one.
                    String politicalRegion = activity
                            .getStringPref("keyCountryPolitical", "");
                    if (TextUtils.isEmpty(politicalRegion)) {
                        politicalRegion = "CN";
                    }
                    String targetUrl = domesticUrl;
                    // 政治区域不是CN时使用另一个url
                    if (!politicalRegion.equals("CN")) {
                        targetUrl = overseasUrl;
                    }
                    // If the URL picked for the region is empty, the dialog offers no link even
                    // though the query succeeded.
                    if (!StringUtil.isNotEmpty(targetUrl)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showManufacturerDialog(false, "", uuid);
                            }
                        });
                    } else {
                        final String finalTargetUrl = targetUrl;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showManufacturerDialog(true,
                                        finalTargetUrl, uuid);
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showManufacturerDialog(false, "", uuid);
                        }
                    });
                }
            }
        });
    }

    /**
     * Lets the user rename the new camera. Cancel, an empty name, and a finished rename all
     * continue to proceedAfterRename. All three calls pass needCfgEnc first and haveEncryption
     * second, so proceedAfterRename's first flag receives needCfgEnc.
     */
    private void showRenameDialog(final int cameraId,
                                  final boolean haveEncryption,
                                  final boolean needCfgEnc) {
        final RenameDeviceDialog dlg = new RenameDeviceDialog(activity, "");
        dlg.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                activity.dismissLoading();
                proceedAfterRename(needCfgEnc, haveEncryption, cameraId);
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String newName = dlg.getDeviceName();
                if (!StringUtil.isNotEmpty(newName)) {// 不修改
                    proceedAfterRename(needCfgEnc, haveEncryption, cameraId);
                } else {
                    renameDevice(cameraId, haveEncryption, needCfgEnc, newName);
                }
            }
        });
        dlg.show();
    }

    private void renameDevice(final int cameraId,
                              final boolean haveEncryption,
                              final boolean needCfgEnc,
                              String newName) {
        activity.showLoading();
        Logger2.d(TAG, "time1:" + System.currentTimeMillis());
        IXmInfoManager infoManager = xmSystem
                .xmGetInfoManager(cameraId);
        // Whether the rename succeeds or fails, the flow continues to proceedAfterRename; on
        // failure a toast appears only if dispatchError did not handle the error itself.
        infoManager.xmModifyDeviceName(newName,
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        activity.dismissLoading();
                        if (!activity.dispatchError(xmErrInfo.errId,
                                xmErrInfo.errCode)) {
                            ToastUtils.showToast(getContext(),
                                    R.string.rename_dev_fail);
                        }
                        proceedAfterRename(needCfgEnc, haveEncryption, cameraId);
                    }

                    @Override
                    public void onSuc() {
                        activity.dismissLoading();
                        proceedAfterRename(needCfgEnc, haveEncryption, cameraId);
                    }
                });
    }

    /**
     * If haveEncryption is true, the next step is setEncryption, which goes on using needCfgEnc.
     * Otherwise needCfgEnc true sends MSG_DEV_ADD_SUC_GOTOUNION with the camera id, and false
     * sends MSG_DEV_RESET_SUC to go home.
     */
    private void proceedAfterRename(final boolean haveEncryption,
                                    final boolean needCfgEnc, final int cameraId) {
        Logger2.d(TAG, "time2:" + System.currentTimeMillis());
        if (haveEncryption) {
            setEncryption(needCfgEnc, cameraId);
        } else {
            if (needCfgEnc) {
                // Loading stays visible until the handler dismisses it at the start of
                // MSG_DEV_ADD_SUC_GOTOUNION.
                activity.showLoading();
                sendMsg(MSG_DEV_ADD_SUC_GOTOUNION, cameraId);
            } else {
                sendMsg(MSG_DEV_RESET_SUC, null);
            }
        }
    }

    /**
     * Sends encryption level 1 with type 0 and empty strings. Success, error and a missing info
     * manager all lead to the same next step, chosen only by needCfg.
     */
    private void setEncryption(final boolean needCfg, final int cameraId) {
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmSetEncryptionInfo(encryption, "", "",
                    new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            activity.dismissLoading();
                            if (needCfg) {
                                sendMsg(MSG_DEV_ADD_SUC_GOTOUNION, cameraId);
                            } else {
                                sendMsg(MSG_DEV_RESET_SUC, null);
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            activity.dismissLoading();
                            if (needCfg) {
                                sendMsg(MSG_DEV_ADD_SUC_GOTOUNION, cameraId);
                            } else {
                                sendMsg(MSG_DEV_RESET_SUC, null);
                            }
                        }
                    });
        } else if (needCfg) {
            sendMsg(MSG_DEV_ADD_SUC_GOTOUNION, cameraId);
        } else {
            sendMsg(MSG_DEV_RESET_SUC, null);
        }
    }

    /**
     * Scans the whole snapshot, so the last matching entry wins. It returns 0 if there is no match
     * or the snapshot is null or empty, and callers treat 0 as "not found".
     */
    private int findCameraIdByUuid(String uuid) {
        int res = 0;
        if (devices != null && devices.size() > 0) {
            for (DeviceItem item : devices) {
                if (item.getDevice().getmUuid().equals(uuid)) {
                    res = item.getDevice().getmCameraId();
                }
            }
        }
        return res;
    }

    /**
     * Cannot be dismissed by back or an outside touch. With a link, OK opens it and Cancel goes to
     * the failure page; without one, the only button goes to the failure page.
     */
    private void showManufacturerDialog(boolean isSuccess,
                                        final String url,
                                        final String uuid) {
        MessageDialog dlg = new MessageDialog(getContext());
        dlg.setCancelable(false);
        String content = getString(R.string.add_device_err_manufacturer);
        dlg.setMessageText(content);
        if (isSuccess) {
            dlg.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // openUrl finishes the host itself on success; finishing here covers the case
                    // where no app can open the URL.
                    if (!openUrl(url)) {
                        activity.finish();
                        activity.overrideExitAnim();
                    }
                }
            });
            dlg.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    goToFailedPage();
                }
            });
        } else {
            dlg.hideCancelButton();
            dlg.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    goToFailedPage();
                }
            });
        }
        dlg.show();
    }

    /**
     * Sends the same broadcast as the success paths before showing the failure activity and
     * closing this one.
     */
    private void goToFailedPage() {
        WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
        Intent intent = new Intent(getContext(),
                AddDeviceConfigFailuredActivity.class);
        startActivity(intent);
        activity.finish();
        activity.overrideEnterAnim();
    }

    private boolean openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting ACTION_VIEW with no matching activity would throw, so availability is checked
        // first and false is returned instead.
        if (AppUtils
                .isIntentAvailable(getContext(), intent)) {
            startActivity(intent);
            activity.overrideEnterAnim();
            activity.finish();
            return true;

        } else {
            return false;
        }
    }

    /**
     * Decides whether encryption setup is needed, refreshes the camera's info manager, and reads
     * its firmware version to choose the rename dialog's third flag.
     */
    private void onDeviceAdded(XmDevice device) {
        activity.showLoading();
        final XmDevice xmDevice = device;
        final int cameraId = device.getmCameraId();
        boolean encryption = false;
        // Only device type 2 can need encryption, and only when it lacks FEATURE_Zoom_Camera. A
        // lens-rotate camera also blocks the calling thread for 3000 ms before continuing.
        if (device.getmDevType() == 2) {
            encryption = !xmSystem.xmCheckFeature(
                    XmFeatureAction.FEATURE_Zoom_Camera, cameraId);
            if (xmSystem.xmCheckFeature(
                    XmFeatureAction.FEATURE_Lens_Rotate_Camera, cameraId)) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        final boolean haveEncryption = encryption;
        activity.showLoading();
        // Removing and then getting the info manager again gives a fresh instance for this camera
        // id before the version query.
        xmSystem.reMoveInfoManager(cameraId);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
            infoManager.xmGetCameraVersion(new OnXmListener() {

                // retries-- > 0 holds for 3, 2 and 1, so after the first call the version query is
                // repeated three more times. A fourth failure falls back to the rename dialog with
                // the third flag true.
                int retries = 3;

                @Override
                public void onSuc(Object o) {
                    checkVersion((String) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    if (retries-- > 0) {
                        infoManager.xmGetCameraVersion(this);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoading();
                                showRenameDialog(xmDevice.getmCameraId(), haveEncryption, true);
                            }
                        });
                    }
                }

                // A version that VersionUtils.isVersionSupported accepts with 0 passes false as
                // the rename dialog's third flag; any other version passes true.
                public void checkVersion(String ver) {
                    activity.dismissLoading();
                    if (VersionUtils
                            .isVersionSupported(
                                    0,
                                    ver)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(xmDevice.getmCameraId(), haveEncryption, false);
                            }
                        });

                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(xmDevice.getmCameraId(), haveEncryption, true);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * obtainMessage ties the message to handler, so sendToTarget delivers it on that handler's
     * looper thread whichever thread calls.
     */
    private void sendMsg(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Called from DhcpBindThread, so the dialog is built through runOnUiThread, and only if the
     * fragment is still added.
     */
    private void showFailDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // view已经销毁 不调用
                if (!isAdded()) {
                    return;
                }
                MessageDialog dialog = new MessageDialog(
                        activity);
                dialog.setTitleRes(R.string.dialog_title)
                        .setMessageRes(R.string.iot_connect_fail)
                        .setOkButton(activity.getResources().getString(R.string.confirm),
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        BindParams params = new BindParams(0);
                                        // Unlike the timeout dialog, any bindWay other than 1,
                                        // including 0 and 6, is recorded as "Ab".
                                        if (bindWay == 1) {
                                            params.setFailedWayAtLast("Aa");
                                        } else {
                                            params.setFailedWayAtLast("Ab");
                                        }
                                        Navigator.openBindChooseWay(activity, params, new BaseActivity.ActivityResultListener() {
                                            @Override
                                            public void onResult(int requestCode, int resultCode, Intent data) {
                                                if (resultCode == 1) {
                                                    activity.finish();
                                                    activity.overrideExitAnim();
                                                }
                                            }
                                        });
                                        // 当前界面不再需要
                                        AppLog.log("BindIpcApStartFragment showFailDialog setResult:BindResult.RESULT_SUCCESS");
                                        activity.setResult(1);
                                        activity.finish();
                                        activity.overrideExitAnim();
                                    }
                                });
                dialog.setBusy(false);
                dialog.show();
            }
        });
    }

    /**
     * The message is the bound-by-other text with the credential's ssid appended. There is no
     * cancel button and the dialog cannot be dismissed otherwise, so Quit is the only way out.
     */
    private void showBoundByOtherDialog(final WifiCredential credential) {
        MessageDialog dlg = new MessageDialog(getContext());
        dlg.setCancelable(false);
        String content = getString(R.string.add_device_bound_by_other);
        content = content + credential.ssid;
        dlg.hideCancelButton();
        dlg.setMessageText(content);
        dlg.setOkButton(R.string.add_device_quit, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                WifiConfigHelper.sendWiredSuccessBroadcast(getContext());
                stopBinding();
                if (binderManager != null) {
                    binderManager.exitAllWork();
                }
                // Setting result 2 and finishing is posted to the handler, so it runs after the
                // current dialog callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(2);
                        activity.finish();
                        activity.overrideExitAnim();
                    }
                });
            }
        });
        dlg.show();
    }

    /**
     * Runs the blocking bind start off the UI thread; beginBind creates and starts a new instance
     * each time.
     */
    class DhcpBindThread extends Thread {

        public DhcpBindThread() {
        }

        @Override
        public void run() {
            // The gateway of the current Wi-Fi DHCP lease, in the int form DhcpInfo uses, becomes
            // bindInfo.bindIpInt, the address the binder manager works against.
            DhcpInfo info = ((WifiManager) getContext().getApplicationContext()
                    .getSystemService(Activity.WIFI_SERVICE)).getDhcpInfo();
            XmBindInfo bindInfo = hostActivity.getBindInfo();
            bindInfo.bindIpInt = info.gateway;
            binderManager = xmSystem.xmGetBinderManager();
            // The listener is registered before the work starts, so early callbacks reach
            // bindListener.
            binderManager.setOnBindListener(bindListener);
            // A false return means the work did not start: binding is torn down and the failure
            // dialog is queued to the UI thread.
            if (!binderManager.beginIpcApWork(getContext(), bindInfo)) {
                stopBinding();
                showFailDialog();
            }
        }
    }
}
