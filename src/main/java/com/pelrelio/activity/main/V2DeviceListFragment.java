/*
 * Shows the signed-in account's cameras and IoT devices in a pull-to-refresh swipe list, and
 * routes taps to sharing, settings, alarms, cloud storage, unbinding and playback. The list comes
 * from a DeviceMonitor looked up in DeviceRegistry. Its observer, the manager connection
 * listeners, the network broadcast receiver and the background cloud and preloading checks all
 * send numbered messages to a weak-reference handler, which rebuilds the adapter, toggles the
 * empty view and tip bar, and opens dialogs on the main thread. Lifecycle order matters: onCreate
 * builds the upgrade checker, onViewCreated injects views and registers listeners,
 * onActivityCreated creates the NetworkHelper and then fills the list, and onDestroy undoes the
 * registrations. Playback passes through network, server, cellular and firmware checks before a
 * player or IoT page opens.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceChoiceWayActivity;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.iot.ActivityRouter;
import com.pelrelio.activity.iot.info.IotDeviceInfo;
import com.pelrelio.activity.iot.result.IotResult;
import com.pelrelio.activity.iot.result.IotResultCode;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.AppState;
import com.pelrelio.base.callback.ActivityCallback;
import com.pelrelio.model.CameraItem;
import com.pelrelio.model.PreloadingInfo;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.monitor.IotDeviceMonitor;
import com.pelrelio.monitor.ShareDeviceMonitor;
import com.pelrelio.upgrade.UpgradeChecker;
import com.pelrelio.upgrade.UpgradeCheckerFactory;
import com.pelrelio.myutil.cache.CachePathUtil;
import com.pelrelio.myutil.log.AddProcessLog;
import com.pelrelio.myutil.transition.ActivityTransition;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.HighLightHelper;
import com.pelrelio.widget.dialog.CancelListener;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.pullSwipeMenuListview.PullToRefreshSwipeMenuListView;
import com.pelrelio.widget.pullSwipeMenuListview.SwipeMenu;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.EncodeUtil;
import com.nordaren.core.util.VersionUtil;
import com.nordaren.utils.HttpUtil;
import com.nordaren.utils.KeyUtil;
import com.nordaren.utils.NetworkHelper;
import com.nordaren.utils.ScreenUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.task.BackgroundTask;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.refresh.RefreshTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设备界面
 */


public class V2DeviceListFragment extends BaseFragment implements View.OnClickListener, ActivityCallback {

    /**
     * Static, so it is shared by every instance in the process. It becomes true when the highlight
     * guide is removed, or when checkDeviceGuide reads the saved "sp_key_device_guide" flag as
     * true. Once true, it stops the scroll listener from scheduling further guide checks.
     */
    static boolean guideShown = false;
    /**
     * Set in onCreateView and set again in onActivityCreated. When true, the fragment enables list
     * searching, uses the IotDeviceMonitor callback path, skips the manager connection listeners,
     * and restarts the monitor when the network name changes.
     */
    private boolean isLocalAccount;
    @ViewInject(R.id.v2_tv_title)
    private TextView titleView;
    @ViewInject(R.id.device_list)
    private PullToRefreshSwipeMenuListView deviceListView;
    @ViewInject(R.id.lay_camera_none)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.v2_tv_addlayout)
    private RelativeLayout addLayout;
    @ViewInject(R.id.rl_netormgr_tip)
    private RelativeLayout netTipLayout;
    @ViewInject(R.id.tv_netormgr_tip)
    private TextView netTipText;
    private ImageView guideImage;
    private DeviceListAdapter deviceAdapter;

    /**
     * True between the IoT monitor's onLoadingStart and onLoadingEnd callbacks. While it is set,
     * pull-to-refresh does nothing and NetworkReceiver does not start the monitor.
     */
    private boolean loading;
    private NetworkHelper networkHelper;
    /**
     * Network name captured in onActivityCreated and after every connectivity broadcast. For local
     * accounts, a different name on the next broadcast makes NetworkReceiver pause and restart the
     * monitor.
     */
    private String lastNetworkName;
    /**
     * The monitor's device list. It is replaced when the observer gets an update without a
     * CameraItem payload, and it is read from background threads in freshCloudState and
     * checkBuyStatesAsync.
     */
    private List<CameraItem> devices;
    private DeviceMonitor deviceMonitor;
    private Matrix matrix = new Matrix();
    /**
     * One-shot gate for starting the monitor from NetworkReceiver. That code starts the monitor
     * only while this is true and then clears it; onLoadingEnd sets it again.
     */
    private boolean shouldRefresh = true;
    /**
     * Set around each run of checkDeviceGuide, so that scroll changes caused while the guide is
     * being built do not queue another check.
     */
    private boolean scrollCheckRunning = false;
    /**
     * Posted by ScrollListener with a 100 ms delay. Each new scroll change cancels the pending
     * post first.
     */
    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            scrollCheckRunning = true;
            checkDeviceGuide();
            scrollCheckRunning = false;
        }
    };
    /**
     * Dialog references are kept in fields so that callbacks can reach them later; for example,
     * noNetDialog dismisses itself from its own confirm listener.
     */
    private ConfirmDialog mgrTimeoutDialog;
    private ConfirmDialog upgradeDialog;
    private ConfirmDialog reloginDialog;
    private ConfirmDialog cellularDialog;
    private ConfirmDialog noNetDialog;
    private ConfirmDialog unbindDialog;
    /**
     * Built once in initServerTipPopup and shown or hidden by toggleServerTip when the adapter
     * reports a settings click.
     */
    private PopupWindow serverTipPopup;
    /**
     * On disconnect, the "reconnecting" tip (104) is scheduled one second later, and only when the
     * phone has a network. On reconnect, that pending message is removed and the tip is hidden
     * (106). A disconnect that recovers within one second therefore never shows the tip. The null
     * check covers callbacks that arrive before onActivityCreated creates networkHelper, because
     * the listener is registered earlier, in onViewCreated.
     */
    private OnXmMgrConnectStateChangeListener mgrConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isConnect) {
            if (!isConnect) {
                if (networkHelper != null && networkHelper.isNetworkAvailable()) {
                    AppLog.d("AAAAAEEEEE", "=====ShowMgrDisconnect=====2");
                    handler.sendEmptyMessageDelayed(104, 1000);
                }
            } else {
                handler.removeMessages(104);
                handler.sendEmptyMessage(106);
            }
        }
    };
    /**
     * Unlike the manager listener, the IoT manager listener shows its tip (111) at once and hides
     * it (112) without cancelling anything, since nothing is scheduled with a delay.
     */
    private OnXmMgrConnectStateChangeListener iotConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isConnect) {
            if (!isConnect) {
                if (networkHelper != null && networkHelper.isNetworkAvailable()) {
                    handler.sendEmptyMessage(111);
                }
            } else {
                handler.sendEmptyMessage(112);
            }
        }
    };
    private NetworkReceiver networkReceiver = new NetworkReceiver();
    /**
     * WeakHandler subclass, so pending messages do not keep a destroyed fragment alive. Every view
     * update that starts on a background callback is routed through it.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Camera whose preloading-activation purchase was opened with request 100. onActivityResult
     * rechecks that camera's purchase and cloud state when it returns; zero means none is pending.
     */
    private int cloudOrderCameraId;
    /**
     * Camera sent to the guided purchase page with request 101 by checkCloudOrder. It is rechecked
     * on return in the same way as cloudOrderCameraId.
     */
    private int purchaseGuideCameraId;
    /**
     * Handle of the background run started by freshCloudState. A new run is refused while it is
     * non-null and not done, and it is cleared once every device has reported a state.
     */
    private BackgroundTask.BackgroundTaskHandle cloudTaskHandle = null;
    /**
     * Camera id to cloud state code, filled by freshCloudState callbacks under a lock on the map
     * itself and handed to the adapter by message 110. A fresh map is created for each run.
     */
    private Map<Integer, Integer> cloudStates = new HashMap<>();
    /**
     * Time of the last accepted freshCloudState call, used for its 5000 ms throttle.
     */
    private long lastCloudRefreshTime = 0L;
    /**
     * Cameras whose preloading request got a usable reply. They are skipped by later periodic
     * checks. Entries are added from the request thread.
     */
    Set<Integer> preloadCheckedIds = new HashSet<>();
    /**
     * Time of the last periodic preloading check, used for its 60000 ms throttle.
     */
    private long lastPreloadCheckTime = 0L;
    /**
     * Rebuilt by checkBuyStatesAsync with 0 for each online camera of owner type 0 that it checks.
     */
    private Map<Integer, Integer> buyStates;
    private int unusedCounter = 0;
    /**
     * On each refresh, runs the daily cloud purchase check for every listed device. onDestroy
     * stops it.
     */
    RefreshTask refreshTask = new RefreshTask(false) {
        @Override
        public void refresh() {
            if (devices != null) {
                for (int i = 0; i < devices.size(); i++) {
                    checkIsBuyCloudToday(devices.get(i).getDevice().getmCameraId());
                }
            }

        }
    };
    /**
     * Rebuilt alongside buyStates in checkBuyStatesAsync with the same keys and initial 0 values.
     */
    Map<Integer, Integer> checkStates;
    /**
     * Value passed to xmCheckIsBuyCloudToday for every purchase check.
     */
    private int cloudCheckType = 100;
    /**
     * Every camera id passed to checkIsBuyCloudToday is appended here, repeats included, so that
     * onDestroy can stop each check.
     */
    private List<Integer> buyCheckCameraIds = new ArrayList<>();

    private ScrollListener scrollListener;
    private int pendingIndex = 0;

    /**
     * Created in onCreate from the login country, and used by checkUpgradeForDevice.
     */
    private UpgradeChecker upgradeChecker;
    /**
     * Given to the adapter for per-row actions, and also called from the IoT result callbacks to
     * start an unbind after a lamp delete.
     */
    private DeviceListAdapter.DeviceActionListener deviceActionListener =
            new DeviceActionHandler();

    /**
     * Dispatches the numbered UI messages on the handler's thread; handleMessage is given the
     * fragment as its first argument.
     */
    private static class MessageHandler extends WeakHandler<V2DeviceListFragment> {
        private MessageHandler(V2DeviceListFragment activity) {
            super(activity);
        }

        @Override
        public void handleMessage(V2DeviceListFragment activity, Message msg) {
            switch (msg.what) {
                // The first message builds the adapter with the current list, the local flag and
                // the account username. Later messages only push the new list to the existing
                // adapter.
                case 100:
                    if (activity.deviceAdapter == null) {
                        activity.deviceAdapter = new DeviceListAdapter(activity.getActivity(), activity.devices, activity.isLocalAccount, activity.xmSystem.xmGetCurAccount().getmUsername());
                        activity.deviceAdapter.setDeviceActionListener(activity.deviceActionListener);
                        activity.deviceListView.setAdapter(activity.deviceAdapter);
                    } else {
                        activity.deviceAdapter.updateDevices(activity.devices);
                    }
                    break;
                // arg1 carries the dialog variant (100 or 101) chosen in checkUpgradeForDevice.
                case 101:
                    activity.showUpgradeDialog((UpgradeTip) msg.obj, msg.arg1);
                    break;
                // Opens the login screen and finishes the host activity, but only while the
                // fragment is still attached to it.
                case 102:
                    if (activity != null && activity.getActivity() != null) {
                        Activity theActivity = activity.getActivity();
                        theActivity.startActivity(new Intent(theActivity, LoginActivity.class));
                        ActivityTransition.applyTransition(theActivity);
                        theActivity.finish();
                    }
                    break;
                case 103:
                    activity.updateEmptyView();
                    break;
                // Falls through into 104 on purpose, so the IoT manager disconnect shows the same
                // "reconnecting" tip.
                case 111:
                    AppLog.d("AAAAAEEEEE", "===ShowIotMgrDisconnect===");
                case 104:
                    AppLog.d("AAAAAEEEEE", "=====ShowMgrDisconnect=====");
                    activity.netTipLayout.setVisibility(View.VISIBLE);
                    activity.netTipText.setText(R.string.mgr_disconnected_reconnecting);
                    break;
                case 105:
                    AppLog.d("AAAAAEEEEE", "=====ShowNoNet=====");
                    activity.netTipLayout.setVisibility(View.VISIBLE);
                    activity.netTipText.setText(R.string.your_phone_have_no_net);
                    break;
                case 106:
                case 112:
                    AppLog.d("AAAAAEEEEE", "=====HideMgrNetTip=====");
                    activity.netTipLayout.setVisibility(View.GONE);
                    break;
                // Sent when the monitor observer receives the Integer 10000.
                case 107:
                    activity.showMgrTimeoutDialog();
                    break;
                // Sent on every pull-to-refresh; checkPreloadingPeriodically applies its own
                // 60-second throttle.
                case 108:
                    activity.checkPreloadingPeriodically();
                    break;
                // msg.obj is the PreloadingInfo parsed by requestPreloadingActivation on its
                // worker thread.
                case 109:
                    activity.showPreloadingDialog((PreloadingInfo) msg.obj);
                    break;
                // Sent when the last device of a freshCloudState run has reported. It passes the
                // whole state map to the adapter.
                case 110:
                    AppLog.d("AAAAAEEEEE", "=====FreshCloudState=====");
                    activity.deviceAdapter.updateCloudStates(activity.cloudStates);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account may be absent here; onViewCreated then finishes the activity.
        if (xmSystem.xmGetCurAccount() != null) {
            isLocalAccount = xmSystem.xmGetCurAccount().isLocal();
        }
        View view = inflater.inflate(R.layout.fragment_v2_devicelist, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        activity.setActivityCallback(this);
        guideImage = (ImageView) findView(R.id.iv_guide);
        addLayout.setVisibility(View.VISIBLE);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the reset mode that onResetClick may have set, so that the add flow
                // starts as a normal add.
                app.setResetMode(false);
                app.setResetUuid(null);
                if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
                    ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                } else if (XmSystemImpl.getInstance().xmIotIsEnable()) {
                    Intent intent = new Intent(activity, AddDevice_ChoiceTypeActivity.class);
                    startActivityForResult(intent, 103);
                    ActivityTransition.applyTransition(getActivity());
                } else {
                    Intent intent = new Intent(activity, AddDeviceChoiceWayActivity.class);
                    startActivity(intent);
                    ActivityTransition.applyTransition(getActivity());
                }
            }
        });

        if (xmSystem.xmGetCurAccount().isDemo()) {
            titleView.setText(R.string.demo_camera);
        } else {
            titleView.setText(R.string.my_camera);
        }
        // Must run after isLocalAccount is known (set in onCreateView), because local accounts
        // skip the manager listeners.
        registerReceivers();
        scrollListener = new ScrollListener();
        if (!activity.getBoolean("sp_key_device_guide", false)) {
            deviceListView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Configures the list, attaches the monitor observer, loads the current devices, starts the
     * purchase checks and schedules a cloud state fetch two seconds later. For local accounts it
     * also wires the IoT monitor's loading callbacks and starts the monitor. It must run after
     * networkHelper exists.
     */
    private void initList() {
        if (isLocalAccount) {
            deviceListView.setmEnableSearching(true);
        }
        deviceListView.setPullLoadEnable(false);
        deviceListView.setPullRefreshEnable(true);
        deviceListView.setOnMenuItemClickListener(new MenuClickListener());

        deviceListView.setXListViewListener(new PullToRefreshSwipeMenuListView.RefreshListener() {
            @Override
            public void onRefresh() {
                AddProcessLog.log("AAAAA V2DeviceListFragment->mDevicelistview->onRefresh");
                // Ignores the pull while the IoT monitor is already loading.
                if (loading) {
                    return;
                }
                // Refreshes the monitor and cloud states (the latter throttled to 5 s) and queues
                // the preloading check (throttled to 60 s).
                if (deviceMonitor != null) {
                    deviceMonitor.refresh();
                    freshCloudState();
                    handler.sendEmptyMessage(108);
                }
                // For remote accounts no loading-end callback is wired, so the spinner is stopped
                // on a fixed one-second timer.
                if (!isLocalAccount) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListView.stopRefresh();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The monitor is looked up by tag. When it is missing, the list and adapter are never
        // filled and only a log line is written.
        deviceMonitor = (DeviceMonitor) DeviceRegistry.getMonitor("TAG_DEV_MONITOR");

        if (deviceMonitor != null) {
            deviceMonitor.addObserver(monitorObserver);
            devices = deviceMonitor.getDevices();
            AppLog.d("AAAAAEEEEE", "===========mMonitor.getMonitorDevs()===========" + devices.size());
            if (devices != null) {
                checkBuyStatesAsync();
            }
            AddProcessLog.log("------------devicelistFragment getMonitor " + devices.size());
            handler.sendEmptyMessage(100);
            // The two-second delay lets the initial device list settle before per-device cloud
            // queries start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    freshCloudState();
                }
            }, 2000);
        } else {
            AddProcessLog.log("------------devicelistFragment mMonitor==null ");
        }

        if (isLocalAccount) {
            if (deviceMonitor instanceof IotDeviceMonitor) {
                ((IotDeviceMonitor) deviceMonitor).setCallback(new IotDeviceMonitor.MonitorCallback() {
                    @Override
                    public void onLoadingStart() {
                        if (deviceListView != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading = true;
                                    deviceListView.startRefresh();
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingEnd() {
                        if (deviceListView != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loading = false;
                                    // Ending a load re-arms shouldRefresh, so the next
                                    // connectivity broadcast may start the monitor again, and
                                    // refreshes the empty view.
                                    shouldRefresh = true;
                                    deviceListView.stopRefresh();
                                    handler.sendEmptyMessage(103);
                                }
                            });
                        }
                    }
                });
                // The monitor is started only when it is idle and there is at least one device. An
                // empty or busy list just updates the empty view.
                if (!loading && devices.size() > 0) {
                    deviceMonitor.start();
                } else {
                    handler.sendEmptyMessage(103);
                }
            }
        } else {
            handler.sendEmptyMessage(103);
        }
    }

    /**
     * Recomputes the local flag and creates networkHelper. onClickDevToPlay and the receivers
     * depend on networkHelper, and initList must come after it. Returns early and finishes the
     * host when no account is signed in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        isLocalAccount = xmSystem.xmGetCurAccount().isLocal();
        networkHelper = new NetworkHelper(getActivity());
        lastNetworkName = networkHelper.getNetworkName();
        initList();
        initServerTipPopup();
        noop();
        AddProcessLog.log("------------devicelistFragment onActivityCreated ");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean handleKey(int keyCode, int event) {
        return false;
    }

    /**
     * Request codes: 100 is the preloading activation purchase, 101 the guided cloud purchase, 102
     * the cloud page, and 103 the add-device chooser. For 100 and 101 a zero camera id means no
     * camera was recorded, and nothing is rechecked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d("AAAAAEEEEEE", "===onActivityResult===" + requestCode + ",," + resultCode);
        if (requestCode == 100) {
            if (cloudOrderCameraId != 0) {
                AppLog.d("AAAAAEEEEE", "REQUEST_ORDER:100,request_cameraid:" + cloudOrderCameraId);
                checkIsBuyCloudToday(cloudOrderCameraId);
                freshCloudState();
            }
        } else if (requestCode == 101) {
            if (purchaseGuideCameraId != 0) {
                AppLog.d("AAAAAEEEEE", "REQUEST_Purchase_Guide:101,purchase_guide_cameraid:" + purchaseGuideCameraId);
                checkIsBuyCloudToday(purchaseGuideCameraId);
                freshCloudState();
            }
        } else if (requestCode == 102) {
            freshCloudState();
        } else if (requestCode == 103) {
            // 添加设备后的返回结果
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceMonitor != null) {
                        deviceMonitor.refresh();
                    }
                    freshCloudState();
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty login country falls back to "CN" before the upgrade checker is built.
        String countryString = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(countryString)) {
            countryString = "CN";
        }
        upgradeChecker = UpgradeCheckerFactory.create(getContext(), countryString);
    }


    /**
     * Undoes everything initList and onViewCreated attached: receivers, refresh task, monitor
     * observer and scroll listener. It also stops the daily purchase check for every recorded
     * camera id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        if (refreshTask != null) {
            refreshTask.stop();
        }
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(monitorObserver);
        }
        if (deviceListView != null && scrollListener != null) {
            deviceListView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        if (buyCheckCameraIds != null) {
            for (Integer id : buyCheckCameraIds) {
                xmSystem.xmGetInfoManager(id).stopCheckIsBuyCloudToday();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Carries the device and dialog texts through msg.obj from the upgrade callback to
     * showUpgradeDialog.
     */
    private class UpgradeTip {
        CameraItem item;
        String title;
        String content;
    }

    /**
     * Debounces scrolling: each change cancels the pending guide check and posts it again 100 ms
     * later. With changes at 0, 50 and 120 ms, the check runs once, at 220 ms. No check is posted
     * once the guide is shown or saved as done.
     */
    class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            AppLog.info("ScrollChange", "===onScrollChanged===" + " " + scrollCheckRunning);
            if (!scrollCheckRunning && !guideShown &&
                    !activity.getBoolean("sp_key_device_guide", false)) {
                handler.removeCallbacks(scrollCheckTask);
                handler.postDelayed(scrollCheckTask, 100);
            }
        }
    }

    /**
     * The payload decides the update. Integer 10000 opens the timeout dialog. A CameraItem is
     * merged into the matching row. Anything else reloads the whole list from the monitor. Apart
     * from the timeout case, the empty view, adapter and refresh time label are then updated
     * through the handler.
     */
    private Observer monitorObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (observable != null) {
                if (data != null && data instanceof Integer && ((Integer) data).intValue() == 10000) {
                    handler.sendEmptyMessage(107);
                } else {
                    if (data != null && data instanceof CameraItem) {
                        CameraItem item = (CameraItem) data;
                        updateDeviceItem(item);
                    } else {
                        devices = ((DeviceMonitor) observable).getDevices();
                    }
                    handler.sendEmptyMessage(103);
                    handler.sendEmptyMessage(100);
                    refreshTimeLabel();
                }
            }
        }
    };


    /**
     * Swipe menu index 0 opens sharing and index 1 opens settings. Both look up the row by
     * position in devices, and both check the matching permission first.
     */
    private class MenuClickListener implements PullToRefreshSwipeMenuListView.ItemClickListener {

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    if (devices != null) {
                        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, devices.get(position)
                                .getDevice().getmCameraId())) {
                            ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                        } else {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    ShareDeviceActivity.class);
                            intent.putExtra("cameraid", devices.get(position).getDevice().getmCameraId());
                            intent.putExtra("uuid", devices.get(position).getDevice().getmUuid());
                            startActivity(intent);
                            activity.applyEnterAnimation();
                        }
                    }

                    break;
                case 1:
                    if (devices != null) {
                        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, devices.get(position).getDevice().getmCameraId())) {
                            ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                        } else {
                            // Settings are opened only for online devices; offline ones get a
                            // toast.
                            if (devices.get(position).isOnline()) {
                                openDeviceSettings(devices.get(position));
                            } else {
                                ToastUtil.showToast(activity, R.string.camera_is_not_online);
                            }

                        }

                    }
                    break;

            }
        }
    }

    /**
     * Handles per-row actions raised by the adapter. Cameras of owner type 3 skip the permission
     * checks, and for edit and union they first need xmSetMgrConnect with type 2 and the camera's
     * IP and TCP port.
     */
    private class DeviceActionHandler implements DeviceListAdapter.DeviceActionListener {

        @Override
        public void onUnbindRequest(int cameraId) {
            // findDevice is dereferenced directly, so the camera id must still be in the monitor.
            if (deviceMonitor.findDevice(cameraId).getDevice().getmOwnerType() != 3) {
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
                    ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                    return;
                }
            }
            showUnbindDialog(cameraId);
        }

        @Override
        public void onDevShare(int camera_id, String uuid) {
            AppLog.d("AAAAAAAAAA", "onDevShare   cameraid:" + camera_id + ",uuid:" + uuid);
            if (devices != null) {
                if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, camera_id)) {
                    ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(), ShareDeviceActivity.class);
                    intent.putExtra("cameraid", camera_id);
                    intent.putExtra("uuid", uuid);
                    startActivity(intent);
                    activity.applyEnterAnimation();
                }
            }
        }

        @Override
        public void onSettingsClick(View view) {
            toggleServerTip();
        }

        /**
         * Requires the device to be online. For owner type 3, the union page opens only after the
         * manager connection succeeds; a failure shows the communication toast.
         */
        @Override
        public void onUnionClick(final CameraItem item) {
            if (devices != null) {
                if (item.getDevice().getmOwnerType() != 3) {
                    if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, item.getDevice().getmCameraId())) {
                        ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                        return;
                    }
                }
                if (item.isOnline()) {
                    if (item.getDevice().getmOwnerType() == 3) {
                        XmDevice dev = item.getDevice();
                        XmMgrBaseConnect connect = new XmMgrBaseConnect(2, dev.getmIpcIp(),
                                dev.getmIpcTcpPort(), dev.getmCameraId());
                        activity.showLoading();
                        xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                activity.dismissLoading();
                                openUnionPage(item);

                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                activity.dismissLoading();
                                ToastUtil.showToast(getActivity(), R.string.communication_failed);
                            }
                        });
                    } else {
                        openUnionPage(item);
                    }
                } else {
                    ToastUtil.showToast(activity, R.string.camera_is_not_online);
                }
            }
        }

        /**
         * Same gate as onUnionClick. After the connection succeeds, opening settings is posted to
         * uiHandler rather than called inside the listener.
         */
        @Override
        public void onEditClick(final CameraItem item) {
            if (devices != null) {
                if (item.getDevice().getmOwnerType() != 3) {
                    if (!xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, item.getDevice().getmCameraId())) {
                        ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                        return;
                    }
                }
                if (item.isOnline()) {
                    if (item.getDevice().getmOwnerType() == 3) {
                        XmDevice dev = item.getDevice();
                        XmMgrBaseConnect connect = new XmMgrBaseConnect(2, dev.getmIpcIp(),
                                dev.getmIpcTcpPort(), dev.getmCameraId());
                        activity.showLoading();

                        xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {

                            @Override
                            public void onSuc() {
                                activity.dismissLoading();
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        openDeviceSettings(item);
                                    }
                                });

                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                activity.dismissLoading();
                                ToastUtil.showToast(getActivity(), R.string.communication_failed);
                            }
                        });
                    } else {
                        openDeviceSettings(item);
                    }
                } else {
                    ToastUtil.showToast(activity, R.string.camera_is_not_online);
                }
            }
        }

        @Override
        public void onPlayClick(CameraItem item) {
            onClickDevToPlay(item, 0);
        }

        /**
         * Takes the host's ActivityCallback when the host is a BaseActivity and passes it to the
         * monitor. Cloud state -1 calls openCameraAction and 0 calls setCameraAction. State 1
         * fetches the TF cards and then the firmware version. Any other state does nothing.
         */
        @Override
        public void onAlarmClick(final CameraItem item) {
            FragmentActivity ownerActivity = getActivity();
            ActivityCallback callback = null;
            if (ownerActivity instanceof BaseActivity) {
                callback = ((BaseActivity) ownerActivity).getActivityCallback();
            }

            if (!item.isOnline()) {
                ToastUtil.showToast(getActivity(), R.string.camera_is_not_online);
            } else if (item.getDevice().getmOwnerType() == 1) {
                ToastUtil.showLongToast(activity, R.string.you_do_not_have_this_permission);
            } else {    // 设置报警
                if (item.getCloudState() == -1) {
                    if (deviceMonitor != null) {
                        deviceMonitor.openCameraAction(item.getDevice().getmCameraId(), callback, true, true);
                    }
                } else if (item.getCloudState() == 0) {
                    if (deviceMonitor != null) {
                        deviceMonitor.setCameraAction(item.getDevice().getmCameraId(), false, callback);
                    }
                } else {
                    if (item.getCloudState() == 1) {
                        activity.showLoading();
                        // Fetches the card list and then the firmware version. Firmware that
                        // passes Version_MinCloudIPCVersion6 opens alarm settings whatever the
                        // card list is; older firmware needs at least one card. For example, an
                        // older camera with zero cards gets "start alert failed".
                        xmSystem.xmGetInfoManager(item.getDevice().getmCameraId()).xmGetTFCard(new OnXmListener() {
                            public void handleTFCards(final List<XmTFCard> cards) {
                                xmSystem.xmGetInfoManager(item.getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {
                                    public void handleVersion(String version) {
                                        activity.dismissLoading();
                                        if (xmSystem.xmGetInfoManager(item.getDevice().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                                            Intent intent = new Intent(getActivity(), DeviceAlarmTypeSettingActivity2.class);
                                            intent.putExtra("device_camera_id", item.getDevice().getmCameraId());
                                            ((BaseActivity) getActivity()).startActivity(intent);
                                            ((BaseActivity) getActivity()).applyEnterAnimation();
                                        } else {
                                            if (cards.size() == 0) {
                                                ToastUtil.showToast(activity, R.string.start_alert_failed);
                                            } else {
                                                Intent intent = new Intent(getActivity(), DeviceAlarmTypeSettingActivity2.class);
                                                intent.putExtra("device_camera_id", item.getDevice().getmCameraId());
                                                ((BaseActivity) getActivity()).startActivity(intent);
                                                ((BaseActivity) getActivity()).applyEnterAnimation();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onErr(XmErrInfo errInfo) {
                                        activity.dismissLoading();
                                        ToastUtil.showToast(activity, R.string.connect_timeout);
                                    }

                                    @Override
                                    public void onSuc(Object obj) {
                                        // The listener delivers results as Object, so onSuc casts
                                        // and forwards them to the typed helper. The other
                                        // OnXmListener uses below follow the same pattern.
                                        handleVersion((String) obj);
                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo errInfo) {
                                activity.dismissLoading();
                                activity.handleError(errInfo.errId, errInfo.errCode);
                                ToastUtil.showLongToast(activity, R.string.connect_timeout);
                            }

                            @Override
                            public void onSuc(Object obj) {
                                handleTFCards((List<XmTFCard>) obj);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Stores reset mode and the device UUID on the application object before
         * ResetDeviceActivity opens; the add button clears both again.
         */
        @Override
        public void onResetClick(final CameraItem item) {
            if (!xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, item.getDevice().getmCameraId())) {
                ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                return;
            }

            app.setResetMode(true);
            app.setResetUuid(item.getDevice().getmUuid());
            Intent intent = new Intent(getActivity(), ResetDeviceActivity.class);
            startActivity(intent);
            ActivityTransition.applyTransition(getActivity());
        }

        /**
         * Shared devices are refused. Offline devices use the cloud info kept on the server, and
         * online devices query the camera first through checkCloudOrder.
         */
        @Override
        public void onCloudClick(final CameraItem item) {
            if (item.getDevice().isShare()) {
                ToastUtil.showToast(activity, R.string.you_do_not_have_this_permission);
                return;
            }
            if (!item.isOnline()) {

                openCloudDevice(item.getDevice().getmCameraId());
                return;
            }
            checkCloudOrder(item.getDevice().getmCameraId());
        }
    }

    /**
     * The dialog text depends on owner type 1. On confirm, local accounts remove the device from
     * the IoT monitor. Remote accounts remove only the current user's share for owner type 1, and
     * do a full unbind for any other type.
     */
    private void showUnbindDialog(final int cameraId) {
        int alertId = deviceMonitor.findDevice(cameraId)
                .getDevice().getmOwnerType() == 1 ? R.string.present_camera_will_be_relieve_share :
                R.string.present_camera_will_be_unbind;
        unbindDialog = activity.showConfirmDialog(
                R.string.dialog_title,
                alertId, null,
                null, new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        AppLog.d("AAAAAEEEEE", "==mDeviceUnbindDialog== ");
                        if (isLocalAccount) {
                            unbindLocalDevice(cameraId);
                        } else {
                            CameraItem item = deviceMonitor.findDevice(cameraId);
                            if (item != null) {
                                if (item.getDevice().getmOwnerType() == 1) {
                                    removeShareUser(cameraId, xmSystem.xmGetCurAccount().getmUserId());
                                } else {
                                    unbindDevice(cameraId);
                                }
                            }
                        }
                    }
                }, null);
        unbindDialog.show();
    }

    /**
     * Only an IotDeviceMonitor can remove local devices; with any other monitor nothing happens,
     * and the cached snapshot is kept.
     */
    private void unbindLocalDevice(int cameraId) {
        if (deviceMonitor instanceof IotDeviceMonitor) {
            ((IotDeviceMonitor) deviceMonitor).removeDevice(cameraId);
            deleteCachedSnapshot(cameraId);
        }
    }

    /**
     * IoT devices are deleted with a blocking call; on success the IoT manager and the
     * "SP_IOT_CONFIG" entry keyed by camera id are removed and the monitor is refreshed. Other
     * devices are deleted asynchronously. On success that path drops the snapshot and re-arms the
     * preloading prompt for the id. It also sets and then removes the per-user time zone key, and
     * releases the info manager.
     */
    private void unbindDevice(final int cameraId) {
        XmDevice dev = xmSystem.xmFindDevice(cameraId);
        AppLog.d("AAAAAEEEEE", "==DeviceUnBind==:" + (dev != null ? dev.getmUuid() : null));
        if (dev != null) {
            if (dev.isIotDevice()) {
                activity.showLoading();
                boolean result = xmSystem.xmDeleteIotDevice(dev.getmUuid());
                activity.dismissLoading();
                if (result) {
                    xmSystem.reMoveIotManager(cameraId);
                    AppLog.d("AAAAAEEEEE", "===xmDeleteIotDevice===" + " suc");
                    activity.getSharedPreferences("SP_IOT_CONFIG", Context.MODE_PRIVATE).edit()
                            .remove(String.valueOf(cameraId)).apply();
                    if (deviceMonitor != null) {
                        deviceMonitor.refresh();
                    }
                } else {
                    AppLog.d("AAAAAEEEEE", "===xmDeleteIotDevice===" + " fail");
                    ToastUtil.showToast(activity, R.string.delete_camera_failed);
                }
            } else {
                AppLog.d("AAAAAEEEEE", "DeviceUnBind  mCameraid:" + cameraId + ",dev.getmUuid:" + dev.getmUuid());
                xmSystem.xmDeleteDevice(cameraId, dev.getmUuid(), new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        AppLog.d("AAAAAEEEEE", "===onSuc===");
                        activity.dismissLoading();
                        deleteCachedSnapshot(cameraId);
                        // Resetting this flag to true lets the preloading activation prompt appear
                        // again if the same camera id is added later.
                        activity.saveBoolean(
                                "preloading_activation_" + cameraId, true);
                        activity.saveBoolean(
                                "TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId,
                                false);

                        activity.removeSetting("TimeZone" + xmSystem.xmGetCurAccount().getmUserId() + "_" + cameraId);
                        xmSystem.reMoveInfoManager(cameraId);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        AppLog.d("AAAAAEEEEE", "err:" + errInfo.errCode);
                        activity.dismissLoading();
                        if (!activity.handleError(errInfo.errId, errInfo.errCode)) {
                            ToastUtil.showToast(activity, R.string.delete_camera_failed);
                        }
                    }
                });
            }
        }
    }

    /**
     * Variant 100 shows the checker's title and text; variant 101 shows a fixed upgrade tip. In
     * both, "resume play" re-enters onClickDevToPlay at step 2, which goes straight to openDevice,
     * and "no more" marks the camera as ignored in the monitor. Only variant 100 also saves the
     * version as ignored.
     */
    private void showUpgradeDialog(final UpgradeTip tip, int from) {
        upgradeDialog = new ConfirmDialog(activity);
        if (from == 100) {
            upgradeDialog.clearButtons();
            upgradeDialog.setTitleText(tip.title)
                    .setContentText(tip.content);
            upgradeDialog.addConfirmButton(R.string.goto_upgrade, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openSettingsForUpgrade(tip.item);
                }
            });
            upgradeDialog.addButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(tip.item, 2);
                }
            });
            upgradeDialog.addButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    deviceMonitor.markUpgradeIgnored(tip.item.getDevice().getmCameraId());
                    checkUpgrade(tip.item);
                }
            });
        } else if (from == 101) {
            upgradeDialog.clearButtons();
            upgradeDialog.setContent(R.string.upgrade_ipc_tip);
            upgradeDialog.addConfirmButton(R.string.confirm, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    openSettingsForUpgrade(tip.item);
                }
            });
            upgradeDialog.addButton(R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDevToPlay(tip.item, 2);
                }
            });
            upgradeDialog.addButton(R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();
                    deviceMonitor.markUpgradeIgnored(tip.item.getDevice().getmCameraId());
                }
            });
        }

        upgradeDialog.show();
    }

    /**
     * Hands the tip to the handler, so that the dialog is built inside handleMessage rather than
     * in the checker callback.
     */
    private void sendUpgradeMsg(CameraItem item, int from, String title, String content) {
        UpgradeTip tip = new UpgradeTip();
        tip.item = item;
        tip.title = title;
        tip.content = content;
        Message msg = handler.obtainMessage(101);
        msg.obj = tip;
        msg.arg1 = from;
        handler.sendMessage(msg);
    }

    /**
     * Shown only while "preloading_activation_<id>" is still true; it defaults to true. The flag
     * is saved as false just before showing, so each camera gets the dialog once until an unbind
     * sets it back. Confirm opens the purchase page with request 100 and records the camera for
     * the result check.
     */
    private void showPreloadingDialog(final PreloadingInfo info) {
        if (activity.getBoolean(
                "preloading_activation_" + info.getCameraId(), true)) {
            AppLog.d("AAAAAEEEEE", "showPreloadingActivationByMac mac:" + info.getMac());
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitle(R.string.preloading_activation_title);
            confirmDialog.addCancelButton(R.string.cancel, new CancelListener() {
                @Override
                public void onCancel() {

                }
            });
            confirmDialog.addConfirmButton(R.string.activation, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(activity, ActivityCloudStoragePurchase.class);
                    intent.putExtra("device_camera_id", info.getCameraId());
                    intent.putExtra("sp_key_cloud_sign", 4);
                    startActivityForResult(intent, 100);
                    cloudOrderCameraId = info.getCameraId();
                    activity.applyEnterAnimation();
                }
            });

            FrameLayout content = (FrameLayout) confirmDialog.findViewById(R.id.fl_content);
            content.removeAllViews();
            // Storage mode "E" shows the event label, and any other value shows continuous. The
            // service time shown is servicetime times 31, so 2 displays as "62".
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_preloading_activation, null);
            ((TextView) itemView.findViewById(R.id.tv_mac)).setText(info.getMac());
            ((TextView) itemView.findViewById(R.id.tv_storagemode)).setText(
                    info.getStorageMode().equals("E") ? R.string.event_storage :
                            R.string.continuous_storage);
            ((TextView) itemView.findViewById(R.id.tv_cycle)).setText(info.getCycle() + "");
            ((TextView) itemView.findViewById(R.id.tv_servicetime)).setText((info.getServiceTime() * 31) + "");
            content.addView(itemView);
            activity.saveBoolean("preloading_activation_" + info.getCameraId(), false);

            confirmDialog.show();
        }
    }


    /**
     * Reads the saved political country code, falling back to "CN", and asks the system to connect
     * the camera to its server. On success the camera's server code is saved. A false return from
     * the call is handled here by dismissing the loading indicator.
     */
    private void switchServer(final CameraItem item) {
        activity.showLoading();
        SharedPreferences preferences = activity.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        String countryCode = preferences.getString("keyCountryPolitical", "");
        AppLog.d("qiehuanfuwuqi", "countrypolitial:" + countryCode);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        AppLog.d("deviceListFra", "switchServer xmReLocateCountry onSuc " + item.getDevice().getmServerCode());
        boolean opResult = xmSystem.xmConnectToDevServer(countryCode, item.getDevice().getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                activity.dismissLoading();
                saveServerCode(item);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.dismissLoading();
                activity.handleError(errInfo.errId, errInfo.errCode);
            }
        });
        AppLog.d("qiehuanfuwuqi", "reconnect:" + opResult);
        if (!opResult) {
            activity.dismissLoading();
        }
    }

    private void showServerChangeDialog(final CameraItem item) {
        AppLog.d("deviceListFra", "showServerChangeDialog switchServer");
        reloginDialog = new ConfirmDialog(activity);
        reloginDialog.setContent(R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        reloginDialog.addConfirmButton(R.string.login_again, new ConfirmListener() {
            @Override
            public void onConfirm() {
                switchServer(item);
            }
        });
        reloginDialog.addCancelButton(R.string.cancel, new CancelListener() {
            @Override
            public void onCancel() {

            }
        });
        reloginDialog.show();
    }

    /**
     * Confirming resumes at step 1, so the cellular prompt is not shown again, while the upgrade
     * check still runs.
     */
    private void showCellularDialog(final CameraItem item) {
        cellularDialog = new ConfirmDialog(activity);
        cellularDialog.setContent(R.string.the_cellular_network_whether_to_continue_to_play);
        cellularDialog.addConfirmButton(R.string.resume_play, new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (item != null) {
                    onClickDevToPlay(item, 1);
                }
            }
        });
        cellularDialog.show();
    }

    private void showNoNetDialog() {
        noNetDialog = new ConfirmDialog(activity);
        noNetDialog.setContent(R.string.your_phone_have_no_net);
        noNetDialog.clearButtons();
        noNetDialog.addConfirmButton(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (noNetDialog.isShowing()) {
                    noNetDialog.dismiss();
                }
            }
        });
        noNetDialog.show();
    }

    /**
     * Highlights the share icon of the first device row that the user may share and that has been
     * measured. It runs only for remote accounts, in the foreground, with a built adapter and at
     * least one online non-IoT device. The icon must lie fully inside the list: top and left above
     * 0, right within its width and bottom within its height. Removing the highlight saves the
     * guide as done.
     */
    private void checkDeviceGuide() {
        if (isLocalAccount) {
            return;
        }
        if (!AppState.isForeground()) {
            return;
        }
        if (devices == null || devices.size() <= 0) {
            return;
        }
        if (deviceAdapter == null) {
            return;
        }
        if (guideShown) {
            return;
        }
        guideShown = activity.getBoolean("sp_key_device_guide", false);
        if (guideShown) {
            return;
        }

        View view = null;
        for (int i = 0; i < devices.size(); i++) {
            CameraItem item = devices.get(i);
            if (xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share,
                    item.getDevice().getmCameraId())) {
                View itemView = deviceAdapter.getItemView(i);
                if (itemView != null && itemView.getMeasuredWidth() > 0 && itemView.getMeasuredHeight() > 0) {
                    view = itemView;
                    break;
                }
            }
        }

        if (view == null) {
            return;
        }

        if (guideShown) {
            return;
        }

        if (devices == null || devices.size() == 0) {
            return;
        }

        if (!hasOnlineNonIot(devices)) {
            return;
        }

        ImageView guideView = (ImageView) view.findViewById(R.id.dev_share);
        if (guideView == null) {
            return;
        }
        HighLightHelper helper = new HighLightHelper(getActivity());
        Rect rect = helper.getHighlightRect(deviceListView, guideView);

        int viewWidth = deviceListView.getMeasuredWidth();
        int viewHeight = deviceListView.getMeasuredHeight();

        if (rect.top <= 0) {
            return;
        }

        if (rect.left <= 0 || rect.right > viewWidth || rect.bottom > viewHeight) {
            return;
        }

        try {
            HighLight mHightLight = activity.getHighLight();
            mHightLight.clear();
            mHightLight.reset();
            mHightLight.setAnchor(activity.findViewById(R.id.main_root_container));
            mHightLight.setIntercept(true);
            mHightLight.setOnRemoveListener(new HighLight.OnRemoveListener() {
                @Override
                public void onRemove() {
                    guideShown = true;
                    activity.saveBoolean("sp_key_device_guide", true);
                }
            });

            // Icons in the upper half get the "up" layout placed by top margin: screen height
            // 1920, top 300 and height 100 give 1920 - 300 - 50 = 1570. Lower icons get the "down"
            // layout with bottom margin top + height, for example 1200 + 100 = 1300.
            if (rect.top < viewHeight / 2) {
                mHightLight.addHighLight(guideView, R.layout.highlight_listshare_guide_up, new HighLight.OnLayoutPositionListener() {
                    @Override
                    public void onPosition(float left, float top, RectF rectF, HighLight.MarginInfo margins) {
                        margins.leftMargin = left;
                        margins.topMargin = ScreenUtil.getScreenSize(activity).height - top - rectF.height() / 2;
                    }
                });
            } else {
                mHightLight.addHighLight(guideView, R.layout.highlight_listshare_guide_down,
                        new HighLight.OnLayoutPositionListener() {
                    @Override
                    public void onPosition(float left, float top, RectF rectF, HighLight.MarginInfo margins) {
                        margins.leftMargin = left;
                        margins.bottomMargin = top + rectF.height();
                    }
                });
            }
            mHightLight.show();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-width popup with a centred server tip and a transparent background, closable
     * by an outside touch. Its dismiss listener restores window alpha to 1, undoing the 0.7 dim
     * that toggleServerTip applies when showing it.
     */
    private void initServerTipPopup() {
        AppLog.d("v2DeviceListFrag", "initServerTipPop switchServer");
        View view = LayoutInflater.from(activity).inflate(
                R.layout.result_popupwindow_layout, null);
        TextView text = (TextView) view.findViewById(R.id.tv_result);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.server_differenet_tip);
        serverTipPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        serverTipPopup.setFocusable(true);
        serverTipPopup.setOutsideTouchable(true);
        serverTipPopup.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        serverTipPopup.setBackgroundDrawable(dw);
        serverTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The manager listeners are removed only for remote accounts, matching registerReceivers.
     * unregisterReceiver throws when the receiver was never registered, as when onViewCreated
     * returned early, so the exception is swallowed.
     */
    private void unregisterReceivers() {
        if (!isLocalAccount) {
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectListener);
            xmSystem.unregisterOnIotMgrConnectChangeListener(iotConnectListener);
        }
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Listens for the Wi-Fi network state, connectivity change and Wi-Fi state actions on the host
     * activity. Remote accounts also watch both manager connections.
     */
    private void registerReceivers() {
        if (!isLocalAccount) {
            xmSystem.registerOnMgrConnectChangeListener(mgrConnectListener);
            xmSystem.registerOnIotMgrConnectChangeListener(iotConnectListener);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * Only the connectivity change action reaches the body; both Wi-Fi actions fall outside the
     * condition. A broadcast can trigger several branches in one pass.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) &&
                    !intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) &&
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                //是否彻底没网络
                if ((wifiNetworkInfo == null || wifiNetworkInfo != null &&
                        (wifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED ||
                                wifiNetworkInfo.getState() == NetworkInfo.State.UNKNOWN)) &&
                        ((mobileNetworkInfo == null || mobileNetworkInfo != null &&
                                (mobileNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED ||
                                        mobileNetworkInfo.getState() == NetworkInfo.State.UNKNOWN)))) {
                    if (deviceMonitor != null) {
                        deviceMonitor.pause();
                    }
                    xmSystem.xmMgrDisconnect();
                    handler.sendEmptyMessage(105);
                }
                // Any connected network resumes the monitor and starts it at most once per loading
                // cycle through shouldRefresh. Then, for remote accounts without a manager
                // connection, it shows the reconnecting tip (104); otherwise it hides the tip
                // (106).
                if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                        || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) {
                    if (deviceMonitor != null && devices.size() > 0) {
                        deviceMonitor.resume();
                        if (shouldRefresh && !loading) {
                            shouldRefresh = false;
                            deviceMonitor.start();
                        }
                    }
                    if (!xmSystem.isXmMgrConnected() && !isLocalAccount) {
                        AppLog.d("AAAAAEEEEE", "=====ShowMgrDisconnect=====1");
                        handler.sendEmptyMessage(104);
                    } else {
                        handler.sendEmptyMessage(106);
                    }
                }
                // For local accounts, a change of network name restarts the monitor. An empty
                // previous name, as before the first reading, skips the restart.
                if (isLocalAccount && StringUtil.isNotEmpty(lastNetworkName)
                        && !lastNetworkName.equals(networkHelper.getNetworkName())) {
                    deviceMonitor.pause();
                    deviceMonitor.start();
                }
                lastNetworkName = networkHelper.getNetworkName();

            }
        }
    }

    /**
     * Returns true at the first device that is online and not IoT; an empty list gives false.
     */
    private boolean hasOnlineNonIot(List<CameraItem> devices) {
        for (CameraItem item : devices) {
            if (!item.getDevice().isIotDevice() && item.isOnline()) {
                return true;
            }
        }
        return false;
    }

    private void openDeviceSettings(CameraItem item) {
        Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityTransition.applyTransition(getActivity());
    }

    /**
     * The empty layout and guide image show when the list is null or empty, and hide otherwise.
     */
    private void updateEmptyView() {
        if (devices != null && devices.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            guideImage.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
        }
    }

    private void noop() {

    }

    /**
     * Dims the window to 0.7 alpha while the popup is shown, centred on the list. The popup's
     * dismiss listener restores it.
     */
    private void toggleServerTip() {
        if (serverTipPopup == null) {
            return;
        }
        if (serverTipPopup.isShowing()) {
            serverTipPopup.dismiss();
        } else {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            activity.getWindow().setAttributes(lp);
            serverTipPopup.showAtLocation(deviceListView, Gravity.CENTER, 0, 0);
        }
    }

    private void saveServerCode(CameraItem item) {
        activity.saveString("keyServerCodeDev", item.getDevice().getmServerCode());
    }

    /**
     * Built once and reused for later timeout messages. It cannot be cancelled, so its only way
     * out is logging out of both services, clearing activities and showing loading.
     */
    private void showMgrTimeoutDialog() {
        if (mgrTimeoutDialog == null) {
            mgrTimeoutDialog = new ConfirmDialog(activity);
            mgrTimeoutDialog.setContent(R.string.the_mgr_connect_out_of_time);
            mgrTimeoutDialog.clearButtons();
            mgrTimeoutDialog.addConfirmButton(R.string.login_again, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    activity.clearActivities();
                    activity.showLoading();
                }
            });
            mgrTimeoutDialog.setCancelable(false);
        }
        mgrTimeoutDialog.show();
    }

    /**
     * Three fixed camera ids open ShowUnionPicActivity, with GotoUnionActivity's class name passed
     * as "FromID". Every other id opens GotoUnionActivity directly.
     */
    private void openUnionPage(CameraItem item) {
        if (item.getDevice().getmCameraId() == 533725
                || item.getDevice().getmCameraId() == 535391 || item.getDevice().getmCameraId() == 535394) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", GotoUnionActivity.class.getName());
            intent.putExtra("device_camera_id", item.getDevice().getmCameraId());
            startActivity(intent);
            activity.applyEnterAnimation();
        } else {
            Intent intent = new Intent(getActivity().getApplicationContext(), GotoUnionActivity.class);
            intent.putExtra("device_camera_id", item.getDevice().getmCameraId());
            startActivity(intent);
            activity.applyEnterAnimation();
        }
    }

    /**
     * Posted to the handler so the label is set on its thread. It uses a month-day hour:minute
     * pattern in the default locale.
     */
    private void refreshTimeLabel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                if (deviceListView != null) {
                    deviceListView.setRefreshTime(sdf.format(new Date()));
                }
            }
        });
    }

    /**
     * Asks the server for the camera's cloud info. A provider id above 0 opens the cloud page with
     * request 102. Zero, or an error, shows the offline toast.
     */
    private void openCloudDevice(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener() {
            public void handleCloudInfo(XmCloudeOrderInfo value) {
                activity.dismissLoading();
                if (value.getCloud_provider_id() > 0) {
                    Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    startActivityForResult(intent, 102);
                    ActivityTransition.applyTransition(getActivity());
                } else {
                    ToastUtil.showLongToast(activity, R.string.camera_is_not_online);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.dismissLoading();
                ToastUtil.showLongToast(activity, R.string.camera_is_not_online);
            }

            @Override
            public void onSuc(Object obj) {
                handleCloudInfo((XmCloudeOrderInfo) obj);
            }
        });
    }

    /**
     * Merges the update into the first row with the same camera id; an id that is not listed is
     * ignored.
     */
    private void updateDeviceItem(CameraItem dstItem) {
        if (devices != null) {
            for (CameraItem item : devices) {
                if (item.getDevice().getmCameraId() == dstItem.getDevice().getmCameraId()) {
                    item.update(dstItem);
                    break;
                }
            }
        }
    }

    /**
     * Builds a cloud state for every device in the background and sends 110 once all have
     * answered. Online devices: the version fetch fails → 0; the version lacks cloud support → 1;
     * provider id not 0 → 4; an order is saved locally → 3; otherwise 2; the order fetch fails →
     * 3. Offline devices: provider id not 0 → 4, otherwise or on error → 1.
     */
    private void freshCloudState() {
        AppLog.d("AAAAAEEEEEE", "===freshCloudState=== " + " " + AppLog.getTimestamp());

        // The 5-second throttle is checked before the running check, and the timestamp is updated
        // even when a run is still active. So calls at 0 s, 3 s and 6 s start at most one run, and
        // the 3 s call returns at once.
        if (System.currentTimeMillis() - lastCloudRefreshTime < 5000) {
            return;
        }
        lastCloudRefreshTime = System.currentTimeMillis();
        if (cloudTaskHandle != null && !cloudTaskHandle.isDone()) {
            AppLog.d("AAAAAEEEEE", "=====freshCloudState===== already run");
            return;
        }

        cloudStates = new HashMap<>();
        AppLog.d("AAAAAEEEEE", "mapCloudPoints.size:" + cloudStates.size());
        cloudTaskHandle = BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Takes the list reference current when the task starts; each callback indexes
                // into that same list by its captured index.
                final List<CameraItem> devices = V2DeviceListFragment.this.devices;
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).isOnline()) {
                            final int index = i;
                            xmSystem.xmGetInfoManager(devices.get(i).getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {
                                public void handleVersion(String version) {
                                    if (VersionUtil.isVersionSupported(
                                            VersionUtil.CLOUD_VERSION, version)) {
                                        xmSystem.xmGetInfoManager(devices.get(index).getDevice()
                                                .getmCameraId()).xmGetCloudOrderIndo(new OnXmListener() {
                                            public void handleCloudInfo(XmCloudeOrderInfo value) {
                                                AppLog.d("AAAAAEEEEE", devices.get(index).getDevice().getmCameraId() + "   info.getCloud_provider_id:" + value.getCloud_provider_id());
                                                synchronized (cloudStates) {
                                                    if (value.getCloud_provider_id() != 0) {
                                                        cloudStates.put(devices.get(index).getDevice().getmCameraId(), 4);
                                                    } else {
                                                        AppLog.d("AAAAAEEEEE", "xmGetCloudOrderFromSp:" + xmSystem.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp());
                                                        if (StringUtil.isNotEmpty(xmSystem.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp())) {
                                                            AppLog.d("AAAAAEEEEE", "xmGetCloudOrderFromSp===SupportCloudAndBuyBefore");
                                                            cloudStates.put(devices.get(index).getDevice().getmCameraId(), 3);
                                                        } else {
                                                            AppLog.d("AAAAAEEEEE", "xmGetCloudOrderFromSp===SupportCloudAndNotBuy");
                                                            cloudStates.put(devices.get(index).getDevice().getmCameraId(), 2);
                                                        }
                                                    }
                                                    // Completion is detected by size: with 3 devices,
                                                    // whichever callback puts the third id clears the
                                                    // handle and notifies the adapter. The same check
                                                    // follows every put below.
                                                    if (cloudStates.size() == devices.size()) {
                                                        AppLog.d("AAAAAEEEEE", "mHandler");
                                                        cloudTaskHandle = null;
                                                        handler.sendEmptyMessage(110);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onErr(XmErrInfo errInfo) {
                                                AppLog.d("AAAAAEEEEE", devices.get(index).getDevice().getmCameraId() + "  xmGetCloudOrderIndo.onErr:" + errInfo.errCode);
                                                if (StringUtil.isNotEmpty(xmSystem.xmGetInfoManager(devices.get(index).getDevice().getmCameraId()).xmGetCloudOrderFromSp())) {
                                                    synchronized (cloudStates) {
                                                        cloudStates.put(devices.get(index).getDevice().getmCameraId(), 3);
                                                        if (cloudStates.size() == devices.size()) {
                                                            cloudTaskHandle = null;
                                                            handler.sendEmptyMessage(110);
                                                        }
                                                    }
                                                } else {
                                                    synchronized (cloudStates) {
                                                        cloudStates.put(devices.get(index).getDevice().getmCameraId(), 3);
                                                        if (cloudStates.size() == devices.size()) {
                                                            cloudTaskHandle = null;
                                                            handler.sendEmptyMessage(110);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onSuc(Object obj) {
                                                handleCloudInfo((XmCloudeOrderInfo) obj);
                                            }
                                        });

                                    } else {
                                        synchronized (cloudStates) {
                                            cloudStates.put(devices.get(index).getDevice().getmCameraId(), 1);
                                            if (cloudStates.size() == devices.size()) {
                                                cloudTaskHandle = null;
                                                handler.sendEmptyMessage(110);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    synchronized (cloudStates) {
                                        cloudStates.put(devices.get(index).getDevice().getmCameraId(), 0);
                                        if (cloudStates.size() == devices.size()) {
                                            cloudTaskHandle = null;
                                            handler.sendEmptyMessage(110);
                                        }
                                    }
                                }

                                @Override
                                public void onSuc(Object obj) {
                                    handleVersion((String) obj);
                                }
                            });
                        } else {
                            final int index = i;
                            xmSystem.xmGetInfoManager(devices.get(i).getDevice().getmCameraId()).xmUpdateCloudInfoFromServer(new OnXmListener() {
                                public void handleCloudInfo(XmCloudeOrderInfo value) {
                                    if (value.getCloud_provider_id() != 0) {
                                        synchronized (cloudStates) {
                                            cloudStates.put(devices.get(index).getDevice().getmCameraId(), 4);
                                            if (cloudStates.size() == devices.size()) {
                                                cloudTaskHandle = null;
                                                handler.sendEmptyMessage(110);
                                            }
                                        }
                                    } else {
                                        synchronized (cloudStates) {
                                            cloudStates.put(devices.get(index).getDevice().getmCameraId(), 1);
                                            if (cloudStates.size() == devices.size()) {
                                                cloudTaskHandle = null;
                                                handler.sendEmptyMessage(110);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    synchronized (cloudStates) {
                                        cloudStates.put(devices.get(index).getDevice().getmCameraId(), 1);
                                        if (cloudStates.size() == devices.size()) {
                                            cloudTaskHandle = null;
                                            handler.sendEmptyMessage(110);
                                        }
                                    }
                                }

                                @Override
                                public void onSuc(Object obj) {
                                    handleCloudInfo((XmCloudeOrderInfo) obj);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * At most once a minute, checks each online camera of owner type 0 that has not had a
     * preloading reply. Firmware passing Version_MinCloudIPCVersion6 with the prompt still pending
     * triggers an activation request. Version errors are ignored.
     */
    private void checkPreloadingPeriodically() {
        if (System.currentTimeMillis() - lastPreloadCheckTime < 60000) {
            return;
        }

        lastPreloadCheckTime = System.currentTimeMillis();

        for (final CameraItem item : devices) {
            if (item.isOnline() && item.getDevice().getmOwnerType() == 0 &&
                    !preloadCheckedIds.contains(item.getDevice().getmCameraId())) {
                xmSystem.xmGetInfoManager(item.getDevice().getmCameraId())
                        .xmGetCameraVersion(new OnXmListener() {
                    public void handleVersion(String version) {
                        boolean supportVersion = xmSystem.xmGetInfoManager(item.getDevice().getmCameraId()).xmIsValidVersionFeature(
                                XmVersionFeature.Version_MinCloudIPCVersion6, version);
                        if (supportVersion && isPreloadingPending(item.getDevice().getmCameraId())) {
                            requestPreloadingActivation(item.getDevice().getmUuid(), item.getDevice().getmCameraId(),
                                    item.getDevice().getmServerCode());
                        }
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {

                    }

                    @Override
                    public void onSuc(Object obj) {
                        handleVersion((String) obj);
                    }
                });
            }
        }
    }

    /**
     * Missing flags count as pending, so new cameras are checked until a reply or an unbind
     * changes the flag.
     */
    private boolean isPreloadingPending(int cameraId) {
        return activity.getBoolean("preloading_activation_" + cameraId, true);
    }

    /**
     * Runs on a new thread. The region "sh", in any case, selects one service host; any other
     * region selects the other. The form carries mac, key, encoded username and camera id, with a
     * 4000 ms timeout. An empty or "Permission denied" reply is retried once with the backup key,
     * and the method gives up if the retry fails the same way.
     */
    private void requestPreloadingActivation(final String mac,
                                             final int cameraId, final String region) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "";
                if (region.toLowerCase().equals("sh")) {
                    url = "https://paycn.pay-service.example:20001/Buildin/Bd_GetBuildinInfo";
                } else {
                    url = "https://payen.pay-service.example/Buildin/Bd_GetBuildinInfo";
                }
                String paramsString = String.format("mac=%1$s&key=%2$s&name=%3$s&id=%4$s",
                        mac, KeyUtil.getKey(), EncodeUtil.encode(xmSystem.xmGetCurAccount().getmUsername()), cameraId + "");
                AppLog.d("AAAAAEEEEE", "getPreloadingActivationByMac  mac:" + mac + ",id:" + cameraId);
                String content = HttpUtil.post(url, paramsString, 4000);
                if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                    content = HttpUtil.post(url, String.format(
                            "mac=%1$s&key=%2$s&name=%3$s&id=%4$s", mac,
                            KeyUtil.getBackupKey(), EncodeUtil.encode(xmSystem.xmGetCurAccount().getmUsername()), cameraId + ""), 4000);
                }
                if (TextUtils.isEmpty(content) || content.equals("Permission denied")) {
                    AddProcessLog.log("getPreloadingActivationByMac err!");
                    AppLog.d("AAAAAEEEEE", mac + " content:Permission denied");
                    return;
                }
                // Marked checked as soon as a usable reply arrives, even if parsing fails later.
                preloadCheckedIds.add(cameraId);
                AppLog.d("AAAAAEEEEE", mac + " content:" + content);
                try {
                    JSONObject jObject = new JSONObject(content);
                    if (jObject.getString("result").equals("success")) {
                        // A successful reply that is not "buildin" or not "available" turns the
                        // prompt off for this camera for good.
                        if (!jObject.getString("attribute").equals("buildin") ||
                                !jObject.getString("state").equals("available")) {
                            activity.saveBoolean("preloading_activation_" + cameraId, false);
                            AddProcessLog.log("getPreloadingActivationByMac. content:" + content);
                            return;
                        }

                        // The "reason" object is copied into a PreloadingInfo and handed to the
                        // handler as message 109 for the dialog.
                        Message msg = handler.obtainMessage();
                        msg.what = 109;
                        jObject = jObject.getJSONObject("reason");
                        PreloadingInfo info = new PreloadingInfo();
                        info.setMac(mac);
                        info.setCameraId(cameraId);
                        info.setId(jObject.getInt("id"));
                        info.setRegion(jObject.getString("region"));
                        info.setCycle(jObject.getInt("cycle"));
                        info.setStorageMode(jObject.getString("storagemode"));
                        info.setRate(jObject.getInt("rate"));
                        info.setServiceTime(jObject.getInt("servicetime"));
                        msg.obj = info;
                        handler.sendMessage(msg);

                    } else {
                        AddProcessLog.log("getPreloadingActivationByMac. content:" + content);
                    }
                } catch (JSONException e) {
                    AddProcessLog.log("getPreloadingActivationByMac JSONException!");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Waits one second on a background thread. It then resets checkStates and buyStates and starts
     * the daily purchase check for each online camera of owner type 0, logging the others.
     */
    private void checkBuyStatesAsync() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (devices != null) {
                    checkStates = new HashMap<>();
                    buyStates = new HashMap<>();
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).isOnline() && devices.get(i).getDevice().getmOwnerType() == 0) {
                            checkStates.put(devices.get(i).getDevice().getmCameraId(), 0);
                            buyStates.put(devices.get(i).getDevice().getmCameraId(), 0);
                            checkIsBuyCloudToday(devices.get(i).getDevice().getmCameraId());
                        } else {
                            AppLog.d("AAAAAEEEEE", "!isOnline");
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the id before checking the owner type, so onDestroy stops even ids whose check never
     * started. Only owner type 0 starts xmCheckIsBuyCloudToday. xmFindDevice must return a device
     * for the id.
     */
    private void checkIsBuyCloudToday(int camera_id) {
        buyCheckCameraIds.add(camera_id);
        AppLog.d("AAAAAEEEEE", "checkIsBuyCloudToday:" + camera_id);
        if (xmSystem.xmFindDevice(camera_id).getmOwnerType() == 0) {
            xmSystem.xmGetInfoManager(camera_id).xmCheckIsBuyCloudToday(cloudCheckType);
        }
    }

    /**
     * Deletes "<cache path for user and camera>/<id>.jpg", for example ".../42.jpg" for camera 42,
     * when that file exists.
     */
    private void deleteCachedSnapshot(int cameraId) {
        String path = CachePathUtil.getCachePath(xmSystem.xmGetCurAccount().getmUsername(),
                cameraId)
                + File.separator + cameraId + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * On success, only a ShareDeviceMonitor drops the camera from its list. Errors not handled by
     * the activity show a generic toast.
     */
    private void removeShareUser(final int cameraId, int cusId) {
        AppLog.d("AAAAA", "V2DeviceListFragment ===netTaskRemoveShareUser=== :" + cameraId + "," + cusId);
        xmSystem.xmDeleteShareDevice(cameraId, cusId, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                activity.dismissLoading();
                if (deviceMonitor instanceof ShareDeviceMonitor) {
                    ((ShareDeviceMonitor) deviceMonitor).removeShareUser(cameraId);
                }

            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                if (!activity.handleError(errInfo.errId, errInfo.errCode)) {
                    ToastUtil.showToast(activity, R.string.operate_err);
                }
            }
        });
    }

    /**
     * Needs firmware with cloud support. An active order, or an order saved locally, opens the
     * cloud page with request 102. Otherwise the guided purchase page opens with request 101 and
     * the camera is recorded for the result check. Firmware without support gets a "not supported"
     * toast.
     */
    private void checkCloudOrder(final int cameraId) {
        activity.showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            public void handleVersion(String version) {
                if (VersionUtil.isVersionSupported(VersionUtil.CLOUD_VERSION, version)) {
                    xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
                        public void handleCloudInfo(XmCloudeOrderInfo value) {
                            activity.dismissLoading();
                            boolean bBuyedCloud = value.getCloud_provider_id() != 0;
                            if (bBuyedCloud) {
                                Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivityForResult(intent, 102);
                                ActivityTransition.applyTransition(getActivity());
                            } else {
                                boolean boughtBefore = StringUtil.isNotEmpty(xmSystem.xmGetInfoManager(cameraId)
                                        .xmGetCloudOrderFromSp());
                                if (boughtBefore) {
                                    Intent intent = new Intent(getActivity(), DevCloudActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 102);
                                    ActivityTransition.applyTransition(getActivity());
                                } else {
                                    AppLog.d("AAAAAEEEEE", "==============NeedGuideTag==================");
                                    Intent intent = new Intent(getActivity(), ActivityCloudStoragePurchase.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    intent.putExtra("needGuide", true);
                                    startActivityForResult(intent, 101);
                                    purchaseGuideCameraId = cameraId;
                                    ActivityTransition.applyTransition(getActivity());
                                }
                            }
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            // A failed order fetch reruns the whole check, version first, after
                            // 500 ms, up to two times. With retryCount at 0, the first two
                            // failures raise it to 1 and 2, and the third resets it to 0 and shows
                            // the timeout toast. The counter is one field shared by all cameras.
                            if (retryCount < 2) {
                                retryCount++;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCloudOrder(cameraId);
                                    }
                                }, 500);
                            } else {
                                retryCount = 0;
                                activity.dismissLoading();
                                activity.handleError(errInfo.errId, errInfo.errCode);
                                ToastUtil.showToast(activity, R.string.connect_timeout);
                            }
                        }

                        @Override
                        public void onSuc(Object obj) {
                            handleCloudInfo((XmCloudeOrderInfo) obj);
                        }
                    });
                } else {
                    activity.dismissLoading();
                    ToastUtil.showToast(activity, R.string.this_device_does_not_support_this_feature);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                activity.dismissLoading();
                activity.handleError(errInfo.errId, errInfo.errCode);
                ToastUtil.showToast(activity, R.string.connect_timeout);
            }

            @Override
            public void onSuc(Object obj) {
                handleVersion((String) obj);
            }
        });
    }

    private int retryCount = 0;
    /**
     * Saves the camera's current version as ignored, so hasNewVersion returns false for it until
     * the version changes.
     */
    private void checkUpgrade(CameraItem item) {
        saveIgnoreVersion(item.getDevice().getmCameraId(), item.getVersion());
    }

    /**
     * Compares the device's version with the one saved as ignored; nothing saved reads as an empty
     * string. Version "2.1" against a saved "2.0" returns true, and a null version returns false.
     */
    private boolean hasNewVersion(CameraItem item) {
        int cameraId = item.getDevice().getmCameraId();
        String latestVersion = item.getVersion();
        String ignoreVersion = activity.getString("ignore_upgrade_version_" + cameraId, "");

        AppLog.d("AAAAAEEEEE", cameraId + ",HaveVersion:" + latestVersion + ",lastIgnoreVersion:" + ignoreVersion);

        return latestVersion != null &&
                !latestVersion.equals(ignoreVersion);
    }

    private void saveIgnoreVersion(int cameraId, String ignoreVersion) {
        activity.saveString("ignore_upgrade_version_" + cameraId, ignoreVersion);
    }

    /**
     * Opens device settings flagged as coming from an upgrade prompt and passes the whole
     * serialized item along.
     */
    private void openSettingsForUpgrade(CameraItem item) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_camera_id", item.getDevice().getmCameraId());
        bundle.putBoolean("INTENT_FROM_UPGRADE", true);
        bundle.putSerializable("DEVICE_INFO", item);
        intent.putExtras(bundle);
        startActivity(intent);
        ActivityTransition.applyTransition(getActivity());
    }


    /**
     * Null items are ignored and offline ones get a toast. Owner type 3 needs the type 2 manager
     * connection to the camera's IP and port before the page opens; other types open at once.
     */
    private void openDevice(final CameraItem device) {
        if(device == null) {
            return;
        }
        if (!device.isOnline()) {
            ToastUtil.showToast(getActivity(), R.string.camera_is_not_online);
        } else if (device.getDevice().getmOwnerType() == 3) {
            XmDevice dev = device.getDevice();
            XmMgrBaseConnect connect = new XmMgrBaseConnect(2, dev.getmIpcIp(),
                    dev.getmIpcTcpPort(), dev.getmCameraId());
            activity.showLoading();
            xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    activity.dismissLoading();
                    openDeviceByType(device);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    activity.dismissLoading();
                    ToastUtil.showToast(getActivity(), R.string.communication_failed);
                }
            });
        } else {
            openDeviceByType(device);
        }
    }

    /**
     * IoT type 1 opens the lamp detail page, type 3 the lamp settings page, and type 2 or any
     * other type does nothing. Non-IoT devices open the player with the camera id under "ID".
     */
    private void openDeviceByType(final CameraItem device) {
        if (device.getDevice().isIotDevice()) {
            final IotDeviceInfo iotInfo = new IotDeviceInfo();
            iotInfo.cameraId = device.getDevice().getmCameraId();
            iotInfo.name = device.getDevice().getmName();
            iotInfo.uuid = device.getDevice().getmUuid();
            int iotType = device.getDevice().getmIotType();
            switch (iotType) {
                case 1:
                    ActivityRouter.openLampDetail(activity, iotInfo, new BaseActivity.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            // A returned name is written onto the device and the adapter is
                            // redrawn. A lamp-delete result code sends an unbind request for this
                            // camera, which brings up the confirm dialog.
                            if (data != null) {
                                IotResult result = new IotResult();
                                result.parse(data.getExtras());

                                if (result.name != null) {
                                    device.getDevice().setmName(result.name);
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }

                            if (resultCode == ActivityRouter.getResultCode(IotResultCode.RESULT_LAMP_DELETE)) {
                                deviceActionListener.onUnbindRequest(iotInfo.cameraId);
                            }
                        }
                    });
                    break;
                case 2:
                    break;
                case 3:
                    ActivityRouter.openLampSettings(activity, iotInfo, new BaseActivity.ResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            if (data != null) {
                                IotResult result = new IotResult();
                                result.parse(data.getExtras());
                                if (result.name != null) {
                                    device.getDevice().setmName(result.name);
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                            if (resultCode == ActivityRouter.getResultCode(IotResultCode.RESULT_LAMP_DELETE)) {
                                deviceActionListener.onUnbindRequest(iotInfo.cameraId);
                            }
                        }
                    });
                    break;
            }
        } else {
            Intent intent = new Intent(getActivity(), V2DevicePlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", device.getDevice().getmCameraId());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
            ActivityTransition.applyTransition(getActivity());
        }
    }

    // step 0 asks about cellular data first, step 1 checks for a firmware upgrade, other steps open the device directly
    private void onClickDevToPlay(final CameraItem item, int step) {
        AppLog.d("AAAAAEEEEE", "=====onClickDevToPlay=====" + " "
                + "step:" + step);

        if (item == null) {
            return;
        }

        // Checks run in order: no network shows a dialog, a camera off the common server asks to
        // switch server, and an offline camera shows a toast. Only after these does the step
        // switch run.
        if (!networkHelper.isWifiConnected() && !networkHelper.isMobileConnected()) {
            showNoNetDialog();
        } else {
            boolean isCommonServer = xmSystem.xmCheckDevIsCommonServer(item.getDevice().getmCameraId());
            if (!isCommonServer) {
                showServerChangeDialog(item);
            } else {
                if (!item.isOnline()) {
                    ToastUtil.showToast(getActivity(), R.string.offline);
                } else {
                    // The cases fall through on purpose. Step 0 on a mobile connection shows the
                    // cellular dialog and stops; otherwise it continues into step 1. Step 1 opens
                    // the upgrade check only when the item has not been checked, hasNewVersion is
                    // true and the version is not empty. Every other path, and any other step such
                    // as 2, reaches openDevice.
                    switch (step) {
                        case 0:
                            if (networkHelper.isMobileConnected()) {
                                showCellularDialog(item);
                                break;
                            }
                        case 1:
                            if (!item.isUpgradeChecked()) {
                                AppLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====1");
                                if (hasNewVersion(item)) {
                                    AppLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====2");
                                    if (StringUtil.isNotEmpty(item.getVersion())) {
                                        checkUpgradeForDevice(item);
                                        break;
                                    }
                                }
                            }
                        default:
                            openDevice(item);
                    }
                }
            }
        }
    }

    /**
     * Shows loading while the checker runs. A successful result posts dialog variant 100 with the
     * fetched title and description. A failure, or an unsuccessful result, posts variant 101 with
     * empty texts.
     */
    public void checkUpgradeForDevice(final CameraItem item) {
        AppLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgradeMSG=====");
        activity.showLoading();
        upgradeChecker.check(new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onFailure() {
                activity.dismissLoading();
                sendUpgradeMsg(item, 101,
                        "", "");
            }

            @Override
            public void onResult(boolean success, String title, String description) {
                activity.dismissLoading();
                if (success) {
                    sendUpgradeMsg(item, 100, title, description);
                } else {
                    sendUpgradeMsg(item, 101,
                            "", "");
                }
            }
        });
    }



}
