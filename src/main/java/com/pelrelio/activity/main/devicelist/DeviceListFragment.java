/*
 * Shows the signed-in account's cameras in a pull-to-refresh RecyclerView and routes each row
 * action (play, settings, share, unbind, alarm and lamp switches, cloud purchase, base-station
 * sub-devices) either to device SDK calls or to other screens. Device data comes from the
 * DeviceList monitor registered under "TAG_DEV_MONITOR". The fragment observes that monitor, keeps
 * its list in `devices`, and rebuilds adapter items through initItemDatas whenever the monitor
 * reports a change. Background work runs on NetTask threads and reports back through runOnUiThread
 * or the weak UiHandler, whose numbered messages redraw the list, toggle the network tip and open
 * upgrade or timeout dialogs. For a local account the list is instead filled from a file of saved
 * devices plus LAN search results while the phone is on a camera access point. Cloud, LED and
 * 4G-card state are fetched per device after the list loads and merged into the matching
 * DeviceListItem.
 */
package com.pelrelio.activity.main.devicelist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.DevCloudActivity;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.activity.device.DeviceApSettingActivity;
import com.pelrelio.activity.device.DeviceBaseStationSettingActivity;
import com.pelrelio.activity.device.DeviceLampSettingActivity;
import com.pelrelio.activity.device.DeviceSettingActivity;
import com.pelrelio.activity.device.ShareDeviceActivity;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.navigation.ActivityLauncher;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.activity.request.CameraIdParams;
import com.pelrelio.activity.request.CameraInfoParams;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.activity.state.DeviceNameState;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.photo.ShowUnionPicActivity;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.FeatureFlags;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.model.Counter;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceState;
import com.pelrelio.monitor.LanDeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.anim.ActivityAnimUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.network.ConnectivityRegistrar;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.myutil.prefs.RegionCache;
import com.pelrelio.myutil.prefs2.EncryptionTipPrefs;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.HighLight.ViewLocator;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.CopyTextDialog;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;
import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationSubDevice;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.RegionServers;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.net.NetTask;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Joins the host activity's error chain in onViewCreated, but handle returns false for every error
 * id and code it is given.
 */
public class DeviceListFragment extends BaseFragment implements View.OnClickListener, ErrHandler {

    /**
     * Static, so it is shared by every instance for the life of the process. Once it becomes true,
     * either from the saved "sp_key_device_guide" flag or from a tap on the highlight, the share
     * guide is not attempted again.
     */
    static boolean guideShown;
    /**
     * Set to the country confirmed in the region flow just before startBindFlow runs. It is static
     * so the value outlives this fragment instance.
     */
    public static String countryCode = "";
    /**
     * Holds the view references looked up in onViewCreated. It is null until then, so anything
     * that touches views must run after that callback.
     */
    FragmentViews views;
    DeviceListAdapter adapter;
    /**
     * Set once in onCreate from the current account's isLocal flag. When true, the list comes from
     * the saved-device file and LAN search instead of the monitor, and most cloud, 4G and
     * manager-connection work is skipped.
     */
    private boolean localMode;
    /**
     * Lets the first connectivity broadcast that finds a loaded device list trigger one full
     * rescan. After that only refreshBrief runs on each broadcast.
     */
    private boolean needInitialRefresh = true;
    /**
     * Compared with each LAN search result's camera id. A different id clears lanNotified, so the
     * time-zone sync runs again for the new camera.
     */
    int lanCameraId;
    private XmAccount account;
    private DeviceList deviceList;
    private List<DeviceItem> devices;
    private IXmExtraBinderManager extraBinderManager;
    private PopupWindow serverTipPopup;
    /**
     * Created lazily on the first purchase prompt and then reused. Its title, content, copy text
     * and click listeners are set again on every call to openPurchaseOrDialog.
     */
    CopyTextDialog copyDialog;
    /**
     * True once syncTimeZone has been started for the LAN camera currently found. This keeps
     * repeated search hits for the same camera from re-sending the time zone.
     */
    boolean lanNotified = false;
    private MessageDialog noNetDialog;
    private MessageDialog cellularDialog;
    private MessageDialog upgradeDialog;
    private MessageDialog cloudInfoDialog;
    private MessageDialog unbindDialog;
    private MessageDialog mgrTimeoutDialog;
    private MessageDialog wifiHintDialog;
    private MessageDialog apSettingDialog;
    private int orderCameraId;
    /**
     * Remembered when the purchase guide opens with request code 101. onActivityResult then
     * re-checks cloud state for this camera and not for whichever camera the result names.
     */
    private int purchaseCameraId;
    /**
     * Camera for which the AP-password dialog was last shown. The LAN search listener does not
     * schedule the dialog again for the same camera id.
     */
    private int bindCameraId;
    private MessageDialog serverChangeDialog;
    private MessageDialog countryDialog;
    private NetConfig netConfig;
    /**
     * When true, pull-to-refresh returns before touching the monitor, and the network receiver
     * skips its one-time rescan.
     */
    private boolean refreshing;
    private GuideScrollListener scrollListener;
    /**
     * Rows built by the LAN search listener: the monitor's entry for the found camera, then every
     * other saved device, then one trailing item with a null device.
     */
    private ArrayList<DeviceListItem> lanDevices;
    /**
     * Cloud query results keyed by camera id, filled on a worker thread by refreshCloudInfo. A
     * result whose cloud or update style is 1 triggers a prompt. handleCloudResult sets that style
     * to 4, so the same prompt is not shown twice.
     */
    private Map<Integer, XmCloudResult> cloudResults;
    /**
     * Rebuilt by initFetchState with a 0 entry for each camera that is online with owner type 0.
     */
    Map<Integer, Integer> fetchStateMap;
    private Map<Integer, Integer> versionStateMap;
    /**
     * Camera ids whose cloud badge has already been tapped once in data mode 2. The first tap
     * opens the purchase page and later taps open the order flow.
     */
    Set<Integer> shownCameraIds = new HashSet<>();
    /**
     * One counter shared by every camera's firmware-parameter fetch. A failed fetch is retried
     * only while the total number of attempts made so far is below 3.
     */
    private int fwFetchCount = 0;
    /**
     * Set only while guideRunnable is running, so scroll changes caused by showing the guide do
     * not queue the guide again.
     */
    private boolean guideRunning = false;
    private NetworkInfo2 netInfo;
    private String lastNetworkName;
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceListFragment.this.guideRunning = true;
            DeviceListFragment.this.showHighlightGuide();
            DeviceListFragment.this.guideRunning = false;
        }
    };
    /**
     * On a lost manager connection while the phone still has a network, it schedules the
     * "reconnecting" tip one second later. A reconnect within that second removes the pending
     * message, so a short drop never shows the tip. On success it hides the tip.
     */
    private OnXmMgrConnectStateChangeListener mgrConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isSuc) {
            if (!isSuc) {
                if (DeviceListFragment.this.netInfo != null && DeviceListFragment.this.netInfo.isNetConnected()) {
                    DeviceListFragment.this.messageHandler.sendEmptyMessageDelayed(104, 1000L);
                }
            } else {
                DeviceListFragment.this.messageHandler.removeMessages(104);
                DeviceListFragment.this.messageHandler.sendEmptyMessage(106);
            }
        }
    };
    private OnXmMgrConnectStateChangeListener iotConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean isSuc) {
            if (!isSuc) {
                if (DeviceListFragment.this.netInfo != null && DeviceListFragment.this.netInfo.isNetConnected()) {
                    DeviceListFragment.this.messageHandler.sendEmptyMessage(111);
                }
            } else {
                DeviceListFragment.this.messageHandler.sendEmptyMessage(112);
            }
        }
    };
    private NetworkReceiver networkReceiver = new NetworkReceiver();
    /**
     * UiHandler holds this fragment through a WeakHandler, so pending messages such as the delayed
     * 104 or 115 do not keep a destroyed fragment alive.
     */
    Handler messageHandler = new UiHandler(this);
    Map<Integer, Long> lastTicks = new HashMap<>();
    /**
     * Time of the last refreshLedModes call, written on every call.
     */
    private long ledRefreshTime = 0L;
    Set<Integer> alertedCameraIds = new HashSet<>();
    /**
     * Share counters per camera id. initItemDatas copies a camera's counter into its list item
     * whenever the list is rebuilt.
     */
    Map<Integer, Counter> counters = new HashMap<>();
    /**
     * On each tick, passes every device's camera id to checkCloudToday. It returns early while the
     * device list has not loaded.
     */
    RepeatTimer cloudTimer = new RepeatTimer(false) {
        @Override
        public void doInTask() {
            if (DeviceListFragment.this.devices == null) {
                return;
            }
            for (int i = 0; i < DeviceListFragment.this.devices.size(); i++) {
                DeviceListFragment.this.checkCloudToday(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId());
            }
        }
    };
    private int maxRetry = 100;
    /**
     * Every id passed to checkCloudToday is appended here, with repeats possible. onDestroy calls
     * stopCheckIsBuyCloudToday once per entry.
     */
    private List<Integer> cloudCheckIds = new ArrayList<>();
    private int counter = 0;
    /**
     * Receives every row action from DeviceListAdapter. Most handlers check the device list, then
     * the permission, then whether the device is online (isChecked) before opening a screen or
     * calling the SDK.
     */
    DeviceListListener listListener = new DeviceListListener() {
        @Override
        public void onItemClick(final int cameraId) {
            // A camera still flagged for the default-password tip must first confirm the prompt.
            // The handler then sets encryption level 1, type 0 with two empty strings, clears the
            // flag, and only after that opens the purchase flow.
            if (EncryptionTipPrefs.isEncryptionTipShown(DeviceListFragment.this.activity, cameraId)) {
                DeviceListFragment.this.showDefaultPasswordDialog(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DeviceListFragment.this.activity.showLoading();
                        XmEncryption xmEncryption = new XmEncryption();
                        xmEncryption.setLevel(1);
                        xmEncryption.setType(0);
                        DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo errorInfo) {
                                // SDK callbacks are moved onto the UI thread before the loading
                                // dialog and toasts are touched.
                                DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceListFragment.this.dismissLoadingDialog();
                                        ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.set_fail);
                                    }
                                });
                            }

                            @Override
                            public void onSuc() {
                                DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceListFragment.this.dismissLoadingDialog();
                                        EncryptionTipPrefs.setEncryptionTipShown(DeviceListFragment.this.activity, cameraId, false);
                                        DeviceListFragment.this.openEchoShowPurchase(cameraId);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                DeviceListFragment.this.openEchoShowPurchase(cameraId);
            }
        }

        @Override
        public void onDeviceClick(final DeviceItem device) {
            // Taps that arrive before the monitor has delivered a list are ignored.
            if (DeviceListFragment.this.devices == null) {
                return;
            }
            // Devices with owner type 3 skip the permission check. All others need the
            // Ctrl_360Union permission for this camera.
            if (device.getDevice().getmOwnerType() != 3 && !DeviceListFragment.this.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, device.getDevice().getmCameraId())) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            // isChecked acts as the online flag in this handler; an offline device only gets a
            // toast.
            if (device.isChecked()) {
                // An owner-type-3 device is reached by first pointing the manager connection at
                // the camera's own IP and TCP port. The union page opens only after that
                // connection succeeds.
                if (device.getDevice().getmOwnerType() == 3) {
                    XmDevice xmDevice = device.getDevice();
                    XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                    DeviceListFragment.this.activity.showLoading();
                    DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo errorInfo) {
                            DeviceListFragment.this.activity.dismissLoading();
                            ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                        }

                        @Override
                        public void onSuc() {
                            DeviceListFragment.this.activity.dismissLoading();
                            DeviceListFragment.this.openUnionPage(device);
                        }
                    });
                    return;
                }
                DeviceListFragment.this.openUnionPage(device);
            } else {
                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.camera_is_not_online);
            }
        }

        @Override
        public void onDeleteDevice(int cameraId) {
            // In local mode the device is deleted from the saved-device file instead of the
            // server. All entries with this camera id are removed, iterating backwards so indexes
            // stay valid, and the list is written back before the LAN search restarts.
            if (DeviceListFragment.this.localMode) {
                String path = PathUtil.getLocalDevicesPath("" + DeviceListFragment.this.account.getmUserId());
                List localDevs = null;
                Object object = FileExistUtils.readObject(path);
                if (object != null) {
                    // An object of another type in the file makes the cast throw. The exception is
                    // swallowed and the code continues as if the file were empty, writing back an
                    // empty list.
                    try {
                        localDevs = (List) object;
                    } catch (Exception e) {
                    }
                }
                if (localDevs != null && !localDevs.isEmpty()) {
                    for (int i = localDevs.size() - 1; i >= 0; i--) {
                        if (((XmDevice) localDevs.get(i)).getmCameraId() == cameraId) {
                            localDevs.remove(i);
                        }
                    }
                } else {
                    localDevs = new ArrayList<>();
                }
                FileExistUtils.writeObject(localDevs, path);
                DeviceListFragment.this.startLanSearch();
                return;
            }
            int ownerType;
            // A camera id the monitor does not know makes this chain throw. The catch turns that
            // into -1, and the method then returns without a dialog.
            try {
                ownerType = DeviceListFragment.this.deviceList.getDeviceByCameraId(cameraId).getDevice().getmOwnerType();
            } catch (Exception e) {
                e.printStackTrace();
                ownerType = -1;
            }
            if (ownerType < 0) {
                return;
            }
            // Owner type 3 again bypasses the permission check; other owners need
            // Ctrl_DeleteDevice.
            if (ownerType != 3 && !DeviceListFragment.this.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            DeviceListFragment.this.showUnbindDialog(cameraId);
        }

        @Override
        public void onShareDevice(int cameraId, String uuid) {
            XmLog.d("AAAAAAAAAA", "onDevShare   cameraid:" + cameraId + ",uuid:" + uuid);
            if (DeviceListFragment.this.devices == null) {
                return;
            }
            if (!DeviceListFragment.this.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            Intent intent = new Intent(DeviceListFragment.this.getActivity().getApplicationContext(), ShareDeviceActivity.class);
            intent.putExtra("cameraid", cameraId);
            intent.putExtra("uuid", uuid);
            DeviceListFragment.this.startActivity(intent);
            DeviceListFragment.this.activity.overrideEnterAnim();
        }

        @Override
        public void onToDevSetting(final DeviceItem device) {
            XmLog.d("FragmentDeviceListV3", "onToDevSetting");
            if (DeviceListFragment.this.devices == null) {
                return;
            }
            // Owner type 3 or the Device_setActions permission is required. Without either, the
            // method falls through to the no-permission toast at the end.
            if (device.getDevice().getmOwnerType() == 3 || DeviceListFragment.this.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevice().getmCameraId())) {
                if (device.isChecked()) {
                    if (device.getDevice().getmOwnerType() == 3) {
                        XmDevice xmDevice = device.getDevice();
                        XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                        DeviceListFragment.this.activity.showLoading();
                        // Message 115 dismisses the loading dialog after 10 seconds if the connect
                        // call never answers. Both callbacks remove it first, so the dialog is
                        // dismissed only once.
                        DeviceListFragment.this.messageHandler.sendEmptyMessageDelayed(115, 10000L);
                        DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo errorInfo) {
                                DeviceListFragment.this.messageHandler.removeMessages(115);
                                DeviceListFragment.this.activity.dismissLoading();
                                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                            }

                            @Override
                            public void onSuc() {
                                DeviceListFragment.this.messageHandler.removeMessages(115);
                                DeviceListFragment.this.activity.dismissLoading();
                                // The settings screen is opened through uiHandler because this
                                // success callback may not run on the main thread.
                                DeviceListFragment.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceListFragment.this.openDeviceSetting(device);
                                    }
                                });
                            }
                        });
                        return;
                    }
                    // An online base station opens its own settings screen; every other online
                    // device opens DeviceSettingActivity with request code 105.
                    if (device.getDevice().isBaseStationDevice()) {
                        DeviceListFragment.this.openBaseStationSetting(device);
                    } else {
                        DeviceListFragment.this.openDeviceSetting(device);
                    }
                } else if (!device.getDevice().isBaseStationDevice() && !device.getDevice().isLowpowerDevice()) {
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.camera_is_not_online);
                } else {
                    ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.offline);
                }
                return;
            }
            ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
        }

        @Override
        public void onClickToPlay(DeviceItem deviceItem) {
            DeviceListFragment.this.onClickDevToPlay(deviceItem, 0);
        }

        @Override
        public void onAlarmSwitch(final DeviceItem device) {
            // The error handler comes from the host activity's chain when the host is a
            // BaseActivity, otherwise it is null. It is passed on to the monitor calls below.
            FragmentActivity hostActivity = DeviceListFragment.this.getActivity();
            ErrHandler errorHandler;
            if (hostActivity instanceof BaseActivity) {
                errorHandler = ((BaseActivity) hostActivity).getErrorChain();
            } else {
                errorHandler = null;
            }
            if (!device.isChecked()) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.camera_is_not_online);
                return;
            }
            // Owner type 1 cannot switch alarms. The same type is handled as a share in
            // showUnbindDialog.
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            // The row's channel decides the path: -1 hands the event to the monitor, 0 switches
            // the alarm off directly, and 1 opens an alarm settings screen. Any other channel
            // value does nothing.
            if (device.getChannel() == -1) {
                if (DeviceListFragment.this.deviceList != null) {
                    DeviceListFragment.this.deviceList.onCameraEvent(device.getDevice().getmCameraId(), errorHandler, true, true);
                }
            } else if (device.getChannel() == 0) {
                DeviceListFragment.this.activity.showLoading();
                final ErrHandler finalErrorHandler = errorHandler;
                DeviceListFragment.this.xmSystem.xmGetInfoManager(device.getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {
                    @Override
                    public void onSuc(Object o) {
                        onVersion((String) o);
                    }

                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.connect_timeout);
                    }

                    public void onVersion(String version) {
                        final int cameraId = device.getDevice().getmCameraId();
                        // Low-power devices, and devices without PIR support or a new enough
                        // firmware, are reported to the monitor with status false. Only PIR
                        // devices whose version passes callCombineAlarmVersion get the combined
                        // alarm switched off on the device.
                        if (device.getDevice().isLowpowerDevice()) {
                            if (DeviceListFragment.this.deviceList != null) {
                                DeviceListFragment.this.deviceList.onCameraStatus(cameraId, false, finalErrorHandler);
                            }
                            DeviceListFragment.this.activity.dismissLoading();
                            return;
                        }
                        boolean supportPir = DeviceListFragment.this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
                        boolean validPirVersion = CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, version);
                        if (supportPir && validPirVersion) {
                            XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener() {
                                @Override
                                public void onSuc(Object o) {
                                    onAlarmInfo((XmAlarmInfo) o);
                                }

                                @Override
                                public void onErr(XmErrInfo errorInfo) {
                                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListFragment.this.activity.dismissLoading();
                                            ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.iot_get_fail);
                                        }
                                    });
                                }

                                public void onAlarmInfo(XmAlarmInfo xmAlarmInfo) {
                                    // The current alarm state is wrapped and re-initialised at its
                                    // own combine level with both switches false, so only the
                                    // on/off part changes before it is written back.
                                    XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(xmAlarmInfo);
                                    xmCombineAlarmInfo.initCombine(xmCombineAlarmInfo.getCombineAlarmLevel(), false, false);
                                    DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmSetCombineAlarmState(xmCombineAlarmInfo, new OnXmSimpleListener() {
                                        @Override
                                        public void onErr(XmErrInfo errorInfo) {
                                            DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceListFragment.this.activity.dismissLoading();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuc() {
                                            DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceListFragment.this.activity.dismissLoading();
                                                    // The broadcast "com.xm.alarmswitchchange" carries
                                                    // the camera id so other screens can refresh their
                                                    // alarm state.
                                                    Intent intent = new Intent("com.xm.alarmswitchchange");
                                                    intent.putExtra("cameraId", cameraId);
                                                    DeviceListFragment.this.activity.sendBroadcast(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        if (DeviceListFragment.this.deviceList != null) {
                            DeviceListFragment.this.deviceList.onCameraStatus(cameraId, false, finalErrorHandler);
                        }
                        DeviceListFragment.this.activity.dismissLoading();
                    }
                });
            } else if (device.getChannel() == 1) {
                DeviceListFragment.this.activity.showLoading();
                // Reads the SD card list first, then the firmware version; both are needed to
                // choose the settings screen below.
                DeviceListFragment.this.xmSystem.xmGetInfoManager(device.getDevice().getmCameraId()).xmGetTFCard(new OnXmListener() {
                    @Override
                    public void onSuc(Object o) {
                        onTfCards((List) o);
                    }

                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode);
                        ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.connect_timeout);
                    }

                    public void onTfCards(final List<XmTFCard> xmTfCards) {
                        DeviceListFragment.this.xmSystem.xmGetInfoManager(device.getDevice().getmCameraId()).xmGetCameraVersion(new OnXmListener() {
                            @Override
                            public void onSuc(Object o) {
                                onVersion((String) o);
                            }

                            @Override
                            public void onErr(XmErrInfo errorInfo) {
                                DeviceListFragment.this.activity.dismissLoading();
                                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.connect_timeout);
                            }

                            public void onVersion(String version) {
                                DeviceListFragment.this.activity.dismissLoading();
                                // Low-power devices go to their own alarm screen, PIR devices with
                                // a new enough firmware go to the combined-alarm screen, and all
                                // others go to DeviceAlarmTypeSettingActivity2.
                                if (device.getDevice().isLowpowerDevice()) {
                                    int cameraId = device.getDevice().getmCameraId();
                                    CameraIdParams params = new CameraIdParams(cameraId);
                                    Navigator.openSettingLowpowerAlarm(DeviceListFragment.this.activity, params, new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {
                                        }
                                    });
                                    return;
                                }
                                boolean supportPir = DeviceListFragment.this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, device.getDevice().getmCameraId());
                                boolean validPirVersion = CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, version);
                                if (supportPir && validPirVersion) {
                                    int cameraId = device.getDevice().getmCameraId();
                                    CameraIdParams params = new CameraIdParams(cameraId);
                                    Navigator.openSettingCombineAlarm(DeviceListFragment.this.activity, params, new BaseActivity.ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {
                                            if (resultCode == ActivityResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal() && data != null) {
                                                data.getBooleanExtra("isOpen", false);
                                            }
                                        }
                                    });
                                    return;
                                }
                                Intent intent;
                                // Firmware with the Version_MinCloudIPCVersion6 feature opens
                                // alarm settings even without an SD card. Older firmware needs at
                                // least one card: with an old version and an empty card list, only
                                // the start_alert_failed toast appears.
                                if (DeviceListFragment.this.xmSystem.xmGetInfoManager(device.getDevice().getmCameraId()).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                                    intent = new Intent(DeviceListFragment.this.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                                    intent.putExtra("device_camera_id", device.getDevice().getmCameraId());
                                    ((BaseActivity) DeviceListFragment.this.getActivity()).startActivity(intent);
                                    ((BaseActivity) DeviceListFragment.this.getActivity()).overrideEnterAnim();
                                } else if (xmTfCards.size() == 0) {
                                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.start_alert_failed);
                                } else {
                                    intent = new Intent(DeviceListFragment.this.getActivity(), DeviceAlarmTypeSettingActivity2.class);
                                    intent.putExtra("device_camera_id", device.getDevice().getmCameraId());
                                    ((BaseActivity) DeviceListFragment.this.getActivity()).startActivity(intent);
                                    ((BaseActivity) DeviceListFragment.this.getActivity()).overrideEnterAnim();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onServerTipClick(View v) {
            DeviceListFragment.this.toggleServerTip();
        }

        @Override
        public void onResetDevice(DeviceItem device) {
            if (!DeviceListFragment.this.xmSystem.xmCheckPermisson(XmPermissonAction.Device_setActions, device.getDevice().getmCameraId())) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            DeviceListFragment.this.app.setResetMode(true);
            DeviceListFragment.this.app.setResetUuid(device.getDevice().getmUuid());
            Intent intent = new Intent(DeviceListFragment.this.getActivity(), ResetDeviceActivity.class);
            DeviceListFragment.this.startActivityForResult(intent, 106);
            ActivityAnimUtils.slideForward(DeviceListFragment.this.getActivity());
        }

        @Override
        public void onCloudClick(DeviceListItem item) {
            DeviceItem device = item.device;
            // Shared devices cannot open cloud pages. Offline devices go through
            // openCloudOrderPage, which asks the server instead of the camera.
            if (device.getDevice().isShared()) {
                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            if (!device.isChecked()) {
                DeviceListFragment.this.openCloudOrderPage(device.getDevice().getmCameraId());
                return;
            }
            int cameraId = device.getDevice().getmCameraId();
            int dataMode = item.dataMode;
            // Data mode 0 and any mode other than 2 go straight to openCloudOrder. Mode 2 opens
            // the purchase page on the first tap for a camera and the order flow on later taps,
            // using shownCameraIds.
            if (dataMode == 0) {
                DeviceListFragment.this.openCloudOrder(cameraId);
            } else if (dataMode == 2) {
                if (DeviceListFragment.this.shownCameraIds.contains(cameraId)) {
                    DeviceListFragment.this.openCloudOrder(cameraId);
                } else {
                    DeviceListFragment.this.shownCameraIds.add(cameraId);
                    XmDevice xmDevice = device.getDevice();
                    DeviceListFragment.this.openPurchasePage(xmDevice.getmCameraId());
                }
            } else {
                DeviceListFragment.this.openCloudOrder(cameraId);
            }
        }

        @Override
        public void onGoToLedCtrlSetting(DeviceItem device, boolean isSupport) {
            // Owner type 1 is refused, and isSupport comes from the adapter row. The lamp screen
            // starts with request 104, so its result triggers refreshLedModes.
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            if (!isSupport) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.can_not_set_led);
                return;
            }
            XmLog.d("FragmentDeviceListV3", "onGoToLedCtrlSetting");
            Intent intent = new Intent(DeviceListFragment.this.getActivity(), DeviceLampSettingActivity.class);
            intent.putExtra("device_camera_id", device.getDevice().getmCameraId());
            DeviceListFragment.this.startActivityForResult(intent, 104);
        }

        @Override
        public void onSetLampModeThree(final DeviceItem device) {
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            ((V2MainActivity) DeviceListFragment.this.getActivity()).showLoading();
            final XmLampControl xmLampControl = new XmLampControl();
            xmLampControl.addSingleLampPara(1, 3);
            // For owner type 3 the manager connection is moved to the camera's IP and port first,
            // and the lamp is set only from that connection's success callback.
            if (device.getDevice().getmOwnerType() == 3) {
                XmDevice xmDevice = device.getDevice();
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                DeviceListFragment.this.activity.showLoading();
                DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 3);
                    }
                });
                return;
            }
            DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 3);
        }

        @Override
        public void onSetLampModeTwo(final DeviceItem device) {
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            ((V2MainActivity) DeviceListFragment.this.getActivity()).showLoading();
            final XmLampControl xmLampControl = new XmLampControl();
            xmLampControl.addSingleLampPara(1, 2);
            if (device.getDevice().getmOwnerType() == 3) {
                XmDevice xmDevice = device.getDevice();
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                DeviceListFragment.this.activity.showLoading();
                DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 2);
                    }
                });
                return;
            }
            DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 2);
        }

        @Override
        public void onSetLampModeZero(final DeviceItem device) {
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            ((V2MainActivity) DeviceListFragment.this.getActivity()).showLoading();
            final XmLampControl xmLampControl = new XmLampControl();
            xmLampControl.addSingleLampPara(1, 0);
            if (device.getDevice().getmOwnerType() == 3) {
                XmDevice xmDevice = device.getDevice();
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                DeviceListFragment.this.activity.showLoading();
                DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 0);
                    }
                });
                return;
            }
            DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 0);
        }

        @Override
        public void onSetLampModeOne(final DeviceItem device) {
            if (device.getDevice().getmOwnerType() == 1) {
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            ((V2MainActivity) DeviceListFragment.this.getActivity()).showLoading();
            final XmLampControl xmLampControl = new XmLampControl();
            xmLampControl.addSingleLampPara(1, 1);
            if (device.getDevice().getmOwnerType() == 3) {
                XmDevice xmDevice = device.getDevice();
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
                DeviceListFragment.this.activity.showLoading();
                DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 1);
                    }
                });
                return;
            }
            DeviceListFragment.this.setLedMode(device.getDevice().getmCameraId(), xmLampControl, 1);
        }

        @Override
        public void onAddSubDevice(DeviceItem device) {
            // Offline base stations get an "offline" toast; other offline devices are ignored
            // silently. Online devices open manual binding with this camera id in BindParams.
            if (!device.isChecked()) {
                if (device.getDevice().isBaseStationDevice()) {
                    ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.offline);
                }
                return;
            }
            BindParams bindParams = new BindParams(4, 5, device.getDevice().getmCameraId());
            Navigator.openBindManual(DeviceListFragment.this.activity, bindParams, new BaseActivity.ActivityResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                }
            });
        }

        @Override
        public void onManualBind() {
            DeviceListFragment.this.openManualBind();
        }

        @Override
        public void on4gCloudClick(DeviceItem device) {
            if (device.getDevice().isShared()) {
                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.you_do_not_have_this_permission);
                return;
            }
            if (!device.isChecked()) {
                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.offline);
                return;
            }
            DeviceListFragment.this.openCloudPurchase(device);
        }

        @Override
        public void onCloudInfoClick(DeviceItem device) {
            // Does nothing until refreshCloudInfo has filled cloudResults. It then opens the cloud
            // purchase page for this camera and marks its cloud prompt as handled.
            if (DeviceListFragment.this.cloudResults != null) {
                int cameraId = device.getDevice().getmCameraId();
                DeviceListFragment.this.handleCloudResult(cameraId, false, true);
            }
        }

        @Override
        public void onValueAddedClick(DeviceItem device) {
            // Like onCloudInfoClick but for the value-added (update) result, and it passes the
            // same default-password step as onItemClick when the camera is still flagged.
            if (DeviceListFragment.this.cloudResults != null) {
                final int cameraId = device.getDevice().getmCameraId();
                if (EncryptionTipPrefs.isEncryptionTipShown(DeviceListFragment.this.activity, cameraId)) {
                    ConfirmCallback callback = new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            DeviceListFragment.this.activity.showLoading();
                            XmEncryption xmEncryption = new XmEncryption();
                            xmEncryption.setLevel(1);
                            xmEncryption.setType(0);
                            DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errorInfo) {
                                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListFragment.this.dismissLoadingDialog();
                                            ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.set_fail);
                                        }
                                    });
                                }

                                @Override
                                public void onSuc() {
                                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListFragment.this.dismissLoadingDialog();
                                            EncryptionTipPrefs.setEncryptionTipShown(DeviceListFragment.this.activity, cameraId, false);
                                            openValueAdded(cameraId);
                                        }
                                    });
                                }
                            });
                        }
                    };
                    DeviceListFragment.this.showDefaultPasswordDialog(callback);
                } else {
                    openValueAdded(cameraId);
                }
            }
        }

        @Override
        public void onServerChange(DeviceItem device) {
            DeviceListFragment.this.showServerChangeDialog(device);
        }

        // Opens the purchase page with the update result's URL_set and marks that prompt as
        // handled.
        private void openValueAdded(int cameraId) {
            DeviceListFragment.this.handleCloudResult(cameraId, true, true);
        }
    };
    /**
     * Retry count for openCloudOrder, shared by all cameras. It allows two delayed retries after a
     * failed order fetch and is reset to 0 when the retries give up.
     */
    private int connectRetry = 0;
    /**
     * Runs whenever the monitor notifies. In local mode nothing happens. The payload 10000 opens
     * the manager-timeout dialog. Any other notice refreshes the empty view and redraws, then acts
     * by payload type: a DeviceState that is idle or active rebuilds the list, a DeviceItem
     * updates one device, and anything else replaces the whole list.
     */
    private Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (DeviceListFragment.this.localMode) {
                return;
            }
            if (observable == null) {
                return;
            }
            if (o != null && o instanceof Integer && ((Integer) o).intValue() == 10000) {
                AppLog.record("mDevStateObserver data == V2MainActivity.NEED_RELOGIN 10000");
                DeviceListFragment.this.messageHandler.sendEmptyMessage(107);
                return;
            }
            DeviceListFragment.this.messageHandler.sendEmptyMessage(103);
            DeviceListFragment.this.messageHandler.sendEmptyMessage(100);
            if (o instanceof DeviceState) {
                XmLog.d("supportcloud", "XmDeviceChangeMsg");
                DeviceState state = (DeviceState) o;
                if (state.isIdle() || state.isActive()) {
                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList data = DeviceListFragment.this.initItemDatas();
                            DeviceListFragment.this.adapter.setNewData(data);
                            DeviceListFragment.this.refreshBaseStationSubDevices();
                        }
                    });
                }
            } else if (o instanceof DeviceItem) {
                XmLog.d("supportcloud", "MdXmDevice");
                DeviceItem device = (DeviceItem) o;
                // The changed item is copied into the matching entry of `devices`. Cloud and LED
                // state are refreshed only when the device is now online.
                DeviceListFragment.this.updateDeviceItem(device);
                if (device.isChecked()) {
                    DeviceListFragment.this.onCloudPolled(device.getDevice().getmCameraId(), true);
                    DeviceListFragment.this.refreshLedModes();
                }
                final NameComparator comparator = new NameComparator();
                // The item list is sorted again after a device update, because an online change
                // can move it between groups. The adapter is touched on the UI thread only.
                DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceListFragment.this.adapter.expandAll();
                        Collections.sort(DeviceListFragment.this.adapter.getData(), comparator);
                        DeviceListFragment.this.messageHandler.sendEmptyMessage(100);
                    }
                });
            } else {
                XmLog.d("supportcloud", "getMonitorDevs");
                // Any payload that is neither a DeviceState nor a DeviceItem means the whole list
                // may have changed, so the list is read again from the monitor and all items are
                // rebuilt.
                DeviceListFragment.this.devices = ((DeviceList) observable).getDevices();
                if (DeviceListFragment.this.devices == null || DeviceListFragment.this.devices.isEmpty()) {
                    AppLog.record("FragmentDevicesListV3 fresh data from Observer, mDevs is Empty!");
                }
                final ArrayList items = DeviceListFragment.this.initItemDatas();
                DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceListFragment.this.adapter != null) {
                            DeviceListFragment.this.adapter.setNewData(items);
                        }
                        DeviceListFragment.this.onOnlineChanged(true);
                        DeviceListFragment.this.refreshBaseStationSubDevices();
                    }
                });
            }
        }
    };
    /**
     * Called for each device found by LAN search. It acts only while the phone is on a camera AP
     * and the current account is local. It saves the device to the local file, adds it to the LAN
     * monitor, rebuilds the rows, and may prompt for an AP password.
     */
    IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(final XmDevice dev) {
            DeviceListFragment.this.lanSearching = false;
            if (!DeviceListFragment.this.isApWifi()) {
                return;
            }
            if (!DeviceListFragment.this.xmSystem.xmGetCurAccount().isLocal()) {
                return;
            }
            if (DeviceListFragment.this.lanCameraId != dev.getmCameraId()) {
                DeviceListFragment.this.lanNotified = false;
            }
            if (!DeviceListFragment.this.lanNotified) {
                DeviceListFragment.this.syncTimeZone(dev);
                DeviceListFragment.this.lanNotified = true;
            }
            // The saved file keeps one entry per uuid: entries with the found device's uuid are
            // dropped and the device is appended again, but only while still on the AP network.
            List savedDevs = new ArrayList<>();
            DeviceList monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
            List localDevs;
            if (monitor instanceof LanDeviceMonitor) {
                LanDeviceMonitor lanMonitor = (LanDeviceMonitor) monitor;
                String path = PathUtil.getLocalDevicesPath("" + DeviceListFragment.this.account.getmUserId());
                Object object = FileExistUtils.readObject(path);
                if (object != null) {
                    try {
                        localDevs = (List) object;
                    } catch (Exception e) {
                        localDevs = null;
                    }
                } else {
                    localDevs = null;
                }
                if (dev != null) {
                    if (localDevs != null && !localDevs.isEmpty()) {
                        for (int i = localDevs.size() - 1; i >= 0; i--) {
                            if (((XmDevice) localDevs.get(i)).getmUuid().equals(dev.getmUuid())) {
                                localDevs.remove(i);
                            }
                        }
                    } else {
                        localDevs = new ArrayList<>();
                    }
                    // localDevs no longer holds the found device, so when rows are built below the
                    // device appears once, from the monitor, and the file supplies only the other
                    // saved devices.
                    savedDevs.addAll(localDevs);
                    if (DeviceListFragment.this.isApWifi()) {
                        savedDevs.add(dev);
                    }
                    FileExistUtils.writeObject(savedDevs, path);
                    lanMonitor.addDevice(dev);
                }
            } else {
                localDevs = null;
            }
            // The monitor here may not be a LanDeviceMonitor; in that case localDevs is null and
            // only the monitor's own entry for this camera is shown.
            List<DeviceItem> allDevs = monitor.getDevices();
            DeviceListFragment.this.lanDevices = new ArrayList<>();
            for (DeviceItem item : allDevs) {
                if (item.getDevice().getmCameraId() == dev.getmCameraId()) {
                    DeviceListItem listItem = new DeviceListItem(item);
                    DeviceListFragment.this.lanDevices.add(listItem);
                }
            }
            if (localDevs != null) {
                for (XmDevice localDev : (List<XmDevice>) localDevs) {
                    DeviceItem localItem = new DeviceItem(localDev, false, "", "", 0, false);
                    DeviceListItem localDeviceListItem = new DeviceListItem(localItem);
                    DeviceListFragment.this.lanDevices.add(localDeviceListItem);
                }
            }
            if (DeviceListFragment.this.lanDevices != null && !DeviceListFragment.this.lanDevices.isEmpty()) {
                // A DeviceListItem with a null device is appended after a non-empty list, as
                // showLocalDevices does.
                DeviceListFragment.this.lanDevices.add(new DeviceListItem((DeviceItem) null));
            }
            DeviceListFragment.this.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceListFragment.this.adapter.setNewData((List) DeviceListFragment.this.lanDevices);
                    DeviceListFragment.this.queryLedCommon(dev);
                }
            });
            // When ConnectivityRegistrar reports net type 0 and this camera has not yet had the
            // AP-password dialog, the dialog opens 1.5 seconds later. bindCameraId is then set,
            // which suppresses later prompts for it.
            if (ConnectivityRegistrar.getNetType(DeviceListFragment.this.activity) == 0 && DeviceListFragment.this.bindCameraId != dev.getmCameraId()) {
                DeviceListFragment.this.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceListFragment.this.showApSettingDialog(dev);
                    }
                }, 1500L);
            }
        }
    };
    /**
     * Set while a LAN search is running; cleared when a device is found or the search fails.
     */
    private boolean lanSearching = false;
    /**
     * Start time of the last 4G refresh; refreshFourGIfNeeded skips calls made within 5 seconds of
     * it.
     */
    private long lastRefreshTime = 0L;
    /**
     * Uuids whose 4G card no longer matches. The value false means the warning dialog is still
     * pending and true means it has been shown. showNextChangedCard shows one pending uuid at a
     * time.
     */
    private Map<String, Boolean> changed4gUuids = new HashMap<>();
    /**
     * Card info per uuid as stored through CloudStoreUtil, which is compared with the
     * remoteParams4g values read from each camera. Both maps are written from worker threads and
     * read by uuidTimer, hence volatile plus synchronized blocks.
     */
    private volatile Map<String, Xm4GDeviceParam> defaultParams4g = new HashMap<>();
    private volatile Map<String, Xm4GDeviceParam> remoteParams4g = new HashMap<>();
    private int timerCount = 0;
    RepeatTimer uuidTimer = new RepeatTimer(false) {
        @Override
        public void doInTask() {
            XmLog.d("FragmentDeviceListV3", "uuid  doInTask");
            // Starting from timerCount 0, the first 16 ticks raise it to 16 and the 17th tick
            // stops the timer. Every tick, the stopping one included, still runs the comparison
            // below.
            if (DeviceListFragment.this.timerCount > 15) {
                DeviceListFragment.this.uuidTimer.stop();
            } else {
                DeviceListFragment.this.timerCount++;
            }
            if (DeviceListFragment.this.remoteParams4g != null && DeviceListFragment.this.defaultParams4g != null) {
                // Locks remoteParams4g and then defaultParams4g. mergeFourGParams locks the
                // fragment and then defaultParams4g, and load4gDeviceParams locks only
                // remoteParams4g.
                synchronized (DeviceListFragment.this.remoteParams4g) {
                synchronized (DeviceListFragment.this.defaultParams4g) {
                for (String remoteUuid : DeviceListFragment.this.remoteParams4g.keySet()) {
                    for (String defaultUuid : DeviceListFragment.this.defaultParams4g.keySet()) {
                        // A uuid known in both maps whose IMSI or CGSN differs is recorded once as
                        // pending. The null check keeps a uuid already shown (true) from being
                        // reset to false on later ticks.
                        if (remoteUuid.equals(defaultUuid)
                                && (!DeviceListFragment.this.remoteParams4g.get(remoteUuid).getImsi().equals(DeviceListFragment.this.defaultParams4g.get(defaultUuid).getImsi())
                                || !DeviceListFragment.this.remoteParams4g.get(remoteUuid).getCgsn().equals(DeviceListFragment.this.defaultParams4g.get(defaultUuid).getCgsn()))
                                && DeviceListFragment.this.changed4gUuids.get(remoteUuid) == null) {
                            XmLog.d("FragmentDeviceListV3", "put uuid :" + remoteUuid);
                            DeviceListFragment.this.changed4gUuids.put(remoteUuid, false);
                        }
                    }
                }
                }
                }
                DeviceListFragment.this.showNextChangedCard();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XmLog.d("FragmentDeviceListV3", "life: ===onCreateView===");
        return inflater.inflate(com.pelrelio.R.layout.fragment_devicelist_v3, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        XmLog.d("FragmentDeviceListV3", "life: ===onAttach===");
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        XmLog.d("FragmentDeviceListV3", "life: ===onActivityCreated===");
        this.account = this.xmSystem.xmGetCurAccount();
        if (this.account == null) {
            this.activity.finish();
            return;
        }
        this.netInfo = new NetworkInfo2(this.getActivity());
        this.lastNetworkName = this.netInfo.getNetworkName();
        this.setupPullRefresh();
        this.initMonitor();
        this.setupAdapter();
        if (this.localMode) {
            this.startLanSearch();
        }
        if (!this.localMode) {
            // The first 4G refresh and the uuid comparison timer start three seconds after
            // creation and never in local mode.
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceListFragment.this.refreshFourGIfNeeded();
                    DeviceListFragment.this.startUuidTimer();
                }
            }, 3000L);
        }
        this.refreshBaseStationSubDevices();
        this.initServerTipPopup();
    }

    /**
     * Builds the adapter from the current devices and binds it to the RecyclerView. Local mode
     * uses an empty view with a Wi-Fi-settings button and an underlined link to manual binding.
     */
    public void setupAdapter() {
        ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> data = this.initItemDatas();
        this.adapter = new DeviceListAdapter(this.activity, this.localMode, data, this.listListener);
        QuickRecycleBinder.setup(this.activity, this.views.recyclerView, this.adapter);
        if (this.localMode) {
            this.adapter.setEmptyView(com.pelrelio.R.layout.layout_item_device_empty_ap);
            Paint paint = ((TextView) this.adapter.getEmptyView().findViewById(com.pelrelio.R.id.tv_goto_apset_guid)).getPaint();
            // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the manual-binding link text.
            paint.setFlags(8);
            paint.setAntiAlias(true);
            this.adapter.getEmptyView().findViewById(com.pelrelio.R.id.btn_rebind).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    ActivityLauncher.goWifiSetting(DeviceListFragment.this.fragment);
                    DeviceListFragment.this.activity.overrideEnterAnim();
                }
            });
            this.adapter.getEmptyView().findViewById(com.pelrelio.R.id.tv_goto_apset_guid).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    DeviceListFragment.this.openManualBind();
                }
            });
        } else {
            this.adapter.setEmptyView(com.pelrelio.R.layout.layout_item_device_empty);
        }
    }

    private void openManualBind() {
        // BindParams(0, 1) with setNeedNext(false) opens manual binding from the list screen.
        BindParams params = new BindParams(0, 1);
        params.setNeedNext(false);
        Navigator.openBindManual((BaseActivity) this.getActivity(), params, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                Navigator.requestCodeOf(ActivityResultCode.RESULT_BIND_MANUAL_NEXT);
            }
        });
    }

    /**
     * For every base station, asks the SDK for its sub-devices on a worker thread, then on the UI
     * thread rebuilds that row's sub-items from the low-power devices in `devices` whose uuid is
     * in the station's MAC list. Skipped in local mode and when no devices are loaded.
     */
    private void refreshBaseStationSubDevices() {
        List<DeviceItem> devices = this.devices;
        if (devices != null && !devices.isEmpty()) {
            if (this.localMode) {
                return;
            }
            NetTask.execute(new Runnable() {
                @Override
                public void run() {
                    IXmSystem system = XmSystemImpl.getInstance();
                    for (DeviceItem baseStationDev : DeviceListFragment.this.devices) {
                        if (!baseStationDev.getDevice().isBaseStationDevice()) {
                            continue;
                        }
                        final XmBaseStation station = system.XmGetBaseStationDevices(baseStationDev.getDevice().getmCameraId());
                        DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A station with no sub-devices leaves its current children
                                // untouched.
                                if (station != null && station.subDevices != null && station.subDevices.length != 0) {
                                    List subDevMacList = new ArrayList<>();
                                    XmBaseStationSubDevice[] subDevices = station.subDevices;
                                    for (XmBaseStationSubDevice subDev : subDevices) {
                                        subDevMacList.add(subDev.getMac());
                                    }
                                    XmLog.d("subDevice", "" + subDevMacList.size());
                                    DeviceListItem baseStationItem = DeviceListFragment.this.adapter.findItemByCameraId(station.cameraId);
                                    if (baseStationItem == null) {
                                        return;
                                    }
                                    // The row is collapsed before its children are replaced and
                                    // expanded again only if it was expanded before, so the
                                    // adapter's flattened positions stay consistent.
                                    boolean expanded = baseStationItem.isExpanded();
                                    DeviceListFragment.this.adapter.collapse(DeviceListFragment.this.adapter.getItemPosition(baseStationItem), false, false);
                                    baseStationItem.clearListener();
                                    for (DeviceItem item : DeviceListFragment.this.devices) {
                                        // Matching compares each device's uuid with the station's
                                        // MAC strings; only low-power devices can become
                                        // sub-items.
                                        if (!item.getDevice().isLowpowerDevice() || !subDevMacList.contains(item.getDevice().getmUuid())) {
                                            continue;
                                        }
                                        baseStationItem.addSubItem(new DeviceListItem(item));
                                    }
                                    if (expanded) {
                                        DeviceListFragment.this.adapter.expand(DeviceListFragment.this.adapter.getItemPosition(baseStationItem), false, false);
                                    }
                                    DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows the prompt about the default password; the callback runs on confirm and cancel does
     * nothing. show is posted to the UI thread because callers include SDK callbacks.
     */
    private void showDefaultPasswordDialog(ConfirmCallback callback) {
        final MessageDialog mdialog = new MessageDialog(this.activity);
        mdialog.setMessageRes(com.pelrelio.R.string.content_manual_echo_show_default_psw);
        mdialog.setOkButton(com.pelrelio.R.string.confirm, callback).setCancelButton(com.pelrelio.R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mdialog.show();
            }
        });
    }

    /**
     * Runs on a NetTask thread. It gets the card info (CloudStoreUtil) and the device's own 4G
     * parameters (SDK), fetching either one if missing. If both exist and their IMSI or CGSN
     * differ, it shows "offline" and stops; otherwise it opens the 4G store page.
     */
    private void openCloudPurchase(final DeviceItem device) {
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.activity.showLoading();
                XmDevice xmDevice = device.getDevice();
                Xm4GDeviceParam defaultParam = DeviceListFragment.this.defaultParams4g.get(xmDevice.getmUuid());
                Xm4GDeviceParam remoteParam = DeviceListFragment.this.remoteParams4g.get(xmDevice.getmUuid());
                if (defaultParam == null) {
                    List deviceItems = new ArrayList<>();
                    deviceItems.add(device);
                    Map<String, Xm4GDeviceParam> cardInfo = CloudStoreUtil.get4GCardInfo(DeviceListFragment.this.activity, deviceItems);
                    defaultParam = cardInfo.get(xmDevice.getmUuid());
                    // A card lookup made here is merged into defaultParams4g and pushed to the
                    // matching list items, so the next check does not fetch it again.
                    if (defaultParam != null) {
                        DeviceListFragment.this.mergeFourGParams(DeviceListFragment.this.defaultParams4g, cardInfo, xmDevice.getmUuid());
                    }
                }
                // The device is asked for its parameters only when it is online; an offline device
                // continues with no remote value.
                if (remoteParam == null && device.isChecked()) {
                    remoteParam = DeviceListFragment.this.xmSystem.xmGetInfoManager(device.getDevice().getmCameraId()).XmGet4gDeviceParams(DeviceListFragment.this.xmSystem.xmGetCurAccount().getmUserId());
                }
                // For example, card IMSI "A" against device IMSI "B" blocks the purchase, while
                // equal IMSI and CGSN values, or a missing side, let it continue.
                if (defaultParam != null && remoteParam != null && (!defaultParam.getImsi().equals(remoteParam.getImsi()) || !defaultParam.getCgsn().equals(remoteParam.getCgsn()))) {
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.offline);
                    DeviceListFragment.this.activity.dismissLoading();
                    return;
                }
                // With no remote values, empty IMSI and CGSN strings are passed to the store page.
                if (remoteParam == null) {
                    remoteParam = new Xm4GDeviceParam();
                    remoteParam.setImsi("");
                    remoteParam.setCgsn("");
                }
                DeviceListFragment.this.activity.dismissLoading();
                Intent nextActivity = new Intent(DeviceListFragment.this.activity, ActivityCloudStoragePurchase.class);
                nextActivity.putExtra("device_camera_id", device.getDevice().getmCameraId());
                nextActivity.putExtra("sp_key_cloud_sign", 0);
                nextActivity.putExtra("Mall_4G", true);
                nextActivity.putExtra("IMSI", remoteParam.getImsi());
                nextActivity.putExtra("CGSN", remoteParam.getCgsn());
                nextActivity.putExtra("OnLine", device.isChecked());
                DeviceListFragment.this.activity.startActivity(nextActivity);
                DeviceListFragment.this.activity.overrideEnterAnim();
            }
        });
    }

    private void openEchoShowPurchase(int cameraId) {
        this.openPurchaseOrDialog(cameraId);
    }

    private void startPurchaseActivity(int cameraId) {
        Intent intent = new Intent(this.getActivity(), ActivityCloudStoragePurchase.class);
        intent.putExtra("device_camera_id", cameraId);
        intent.putExtra("echoshow", true);
        this.startActivity(intent);
    }

    /**
     * When the manifest value "PW_CONFIG_SDK_IDENTIFIER_STRING" is empty, the purchase page opens
     * at once. Otherwise a dialog first shows the encoded account name with a copy button, and
     * only its OK button opens the page.
     */
    private void openPurchaseOrDialog(final int cameraId) {
        String appTypePrefix = AppUtils.getMetaData(this.getActivity(), "PW_CONFIG_SDK_IDENTIFIER_STRING");
        XmLog.d("FragmentDeviceListV3", "AppTypePrefix:" + appTypePrefix);
        if (TextUtils.isEmpty(appTypePrefix)) {
            this.startPurchaseActivity(cameraId);
            return;
        }
        // The account name is encoded with AccountNameCodec; that encoded string is both shown and
        // copied.
        final String accountName = AccountNameCodec.encode(this.xmSystem.xmGetCurAccount().getmUsername());
        if (this.copyDialog == null) {
            this.copyDialog = new CopyTextDialog(this.getActivity(), accountName);
        }
        this.copyDialog.setTitleRes(com.pelrelio.R.string.dialog_title);
        this.copyDialog.setContentRes(com.pelrelio.R.string.if_you_are_binding_skills);
        this.copyDialog.setCopyText(accountName);
        this.copyDialog.setCopyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) DeviceListFragment.this.getActivity().getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("Label", accountName));
                ToastUtils.showLong(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.you_have_copied_the_account);
            }
        });
        this.copyDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceListFragment.this.startPurchaseActivity(cameraId);
                DeviceListFragment.this.copyDialog.dismiss();
            }
        });
        this.copyDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceListFragment.this.copyDialog.dismiss();
            }
        });
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.copyDialog.show();
            }
        });
    }

    /**
     * Writes the lamp settings to the camera. On success the row's lastPageIndex becomes `page`,
     * and message 113 redraws the list. No row change happens on error or if the row has left the
     * adapter.
     */
    private void setLedMode(final int cameraId, XmLampControl xmLampControl, final int page) {
        this.xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(xmLampControl, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.set_fail);
                ((V2MainActivity) DeviceListFragment.this.getActivity()).dismissLoading();
            }

            @Override
            public void onSuc() {
                ((V2MainActivity) DeviceListFragment.this.getActivity()).dismissLoading();
                DeviceListItem item = DeviceListFragment.this.adapter.findItemByCameraId(cameraId);
                if (item == null) {
                    return;
                }
                item.lastPageIndex = page;
                ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.set_suc);
                DeviceListFragment.this.messageHandler.sendEmptyMessage(113);
            }
        });
    }

    /**
     * Opens the base-station settings screen for this camera; no result is expected.
     */
    private void openBaseStationSetting(DeviceItem device) {
        Intent intent = new Intent(this.getActivity(), DeviceBaseStationSettingActivity.class);
        Bundle data = new Bundle();
        data.putInt("device_camera_id", device.getDevice().getmCameraId());
        intent.putExtras(data);
        this.startActivity(intent);
        ActivityAnimUtils.slideForward(this.getActivity());
    }

    /**
     * Builds one DeviceListItem per device, skipping low-power devices that are not shared. Those
     * appear only as base-station sub-items through refreshBaseStationSubDevices. An empty or null
     * list yields an empty result.
     */
    private ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> initItemDatas() {
        XmLog.d("subdevice", "initItemDatas");
        ArrayList totalList = new ArrayList<>();
        ArrayList headerList = new ArrayList<>();
        List<DeviceItem> devices = this.devices;
        if (devices != null && !devices.isEmpty()) {
            for (DeviceItem device : this.devices) {
                if (device.getDevice().isLowpowerDevice() && !device.getDevice().isShared()) {
                    continue;
                }
                DeviceListItem item = new DeviceListItem(device);
                Counter counter = this.counters.get(device.getDevice().getmCameraId());
                // Share counters cached for a camera are copied into its new item; otherwise the
                // item keeps its defaults.
                if (counter != null) {
                    item.setShareInfo(counter);
                }
                headerList.add(item);
                totalList.add(item);
            }
            // NameComparator puts online devices first and then orders by device name with an
            // English collator.
            Collections.sort(totalList, new NameComparator());
            return totalList;
        }
        AppLog.record("FragmentDevicesListV3 fresh data from initItemDatas, mDevs is Empty!");
        return totalList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        XmLog.d("FragmentDeviceListV3", "life: ===onViewCreated===");
        // Field injection runs before the views wrapper is built from the same root view.
        com.lidroid.xutils.ViewUtils.inject(this, view);
        this.account = this.xmSystem.xmGetCurAccount();
        if (this.account == null) {
            this.activity.finish();
            return;
        }
        this.views = new FragmentViews(view);
        // The LED retry in refreshLedModes posts to workHandler, which BaseFragment only creates here.
        this.resetWorkHandler();
        // Adds this fragment to the host activity's error chain; handle returns false for every
        // error.
        this.activity.addErrorHandler((ErrHandler) this);
        if (this.account.isDemo()) {
            this.views.titleText.setText(com.pelrelio.R.string.demo_camera);
        } else {
            this.views.titleText.setText(com.pelrelio.R.string.my_camera);
        }
        // The add area is always shown. Local mode shows a "quit" text instead of the add button
        // because adding works differently there (startLocalAddDialog).
        this.views.addLayout.setVisibility(0);
        if (this.localMode) {
            this.views.quitText.setVisibility(0);
            this.views.addButton.setVisibility(8);
        } else {
            this.views.quitText.setVisibility(8);
            this.views.addButton.setVisibility(0);
        }
        this.setupTabClick();
        this.registerConnectListeners();
        this.scrollListener = new GuideScrollListener();
        // The scroll listener that triggers the share guide is attached only while the guide has
        // never been shown.
        if (!this.activity.getBooleanPref("sp_key_device_guide", false)) {
            this.views.recyclerView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
        }
        this.extraBinderManager = this.xmSystem.xmGetExtraBinderManager();
        // The LAN search listener is registered in every mode; it ignores results unless the
        // account is local and the phone is on a camera AP.
        this.extraBinderManager.xmAddLanSearchListener(this.lanSearchListener);
    }

    private void setupTabClick() {
        // Local mode asks about leaving the camera AP; otherwise the user confirms the binding
        // region first.
        this.views.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceListFragment.this.localMode) {
                    DeviceListFragment.this.startLocalAddDialog();
                } else {
                    DeviceListFragment.this.showRegionDialog();
                }
            }
        });
    }

    /**
     * Shows the region the device will be bound in. The region comes from
     * "curkeyCountryPolitical", falling back to "keyCountryPolitical" when the first is empty.
     * Confirming checks whether that region uses the current server; "change region" opens the
     * country picker instead.
     */
    private void showRegionDialog() {
        this.countryDialog = new MessageDialog(this.getActivity());
        this.countryDialog.hideTitleLines();
        View v = LayoutInflater.from(this.activity).inflate(com.pelrelio.R.layout.item_text_stle1, null);
        TextView regionTv = (TextView) v.findViewById(com.pelrelio.R.id.tv_content);
        String sharedCountry = this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("curkeyCountryPolitical", "");
        if (sharedCountry.equals("")) {
            sharedCountry = this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
        }
        RegionCache.getInstance().load(this.activity);
        String regionName = RegionCache.getInstance().getNameByCode(sharedCountry);
        regionTv.setText(this.activity.getResources().getString(com.pelrelio.R.string.bind_device_in_this_country) + regionName);
        this.countryDialog.setCustomContent(v);
        final String country = sharedCountry;
        this.countryDialog.setOkButton(com.pelrelio.R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String sysServerCode = DeviceListFragment.this.xmSystem.xmGetServerCode();
                // If the chosen country's server code equals the system's, binding starts at once.
                // A different server requires a relocate and new login through
                // showMustReLoginDialog.
                if (RegionServers.getServerCode(country).equals(sysServerCode)) {
                    DeviceListFragment.countryCode = country;
                    DeviceListFragment.this.startBindFlow();
                } else {
                    DeviceListFragment.this.showMustReLoginDialog(RegionCache.getInstance().getNameByCode(country));
                }
            }
        });
        this.countryDialog.setCancelTextSize(15);
        this.countryDialog.setCancelButton(com.pelrelio.R.string.iot_change_region, new CancelCallback() {
            @Override
            public void onCancel() {
                LocationParams param = new LocationParams(false);
                Navigator.openCountryChoice(DeviceListFragment.this.activity, param, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // The picker returns result code 101 with a "countryCode" extra; any other
                        // result leaves the dialog's choice unused.
                        if (resultCode == 101) {
                            String newCountry = data.getStringExtra("countryCode");
                            DeviceListFragment.this.switchCountry(newCountry);
                        }
                    }
                });
            }
        });
        this.countryDialog.setOkTextSize(15);
        this.countryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so releasing Back closes
                // the dialog and consumes the event.
                if (event.getKeyCode() == 4 && event.getAction() == 1 && DeviceListFragment.this.countryDialog.isShowing()) {
                    DeviceListFragment.this.countryDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.countryDialog.show();
            }
        });
    }

    private void startBindFlow() {
        // Clears any leftover device-reset mode before binding, so the bind flow is not mistaken
        // for a reset.
        this.app.setResetMode(false);
        this.app.setResetUuid((String) null);
        if (!this.xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            ToastUtils.showShort(this.getActivity(), com.pelrelio.R.string.you_do_not_have_this_permission);
            return;
        }
        Navigator.openBindChooseDeviceType(this.activity, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                XmLog.d("FragmentDeviceListV3", "goBindChooseDeviceType resultCode:" + resultCode + ", requestCode:" + requestCode);
                // Whatever the bind flow returns, the monitor rescans one second later and cloud
                // and LED state refresh.
                DeviceListFragment.this.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceListFragment.this.deviceList != null) {
                            DeviceListFragment.this.deviceList.rescan();
                        }
                        DeviceListFragment.this.refreshCloudAndDevices();
                        DeviceListFragment.this.refreshLedModes();
                    }
                }, 1000L);
                // Result 101 or 1 also starts a full cloud query, a 4G refresh and a new uuid
                // comparison run for the newly added device.
                if (resultCode == 101 || resultCode == 1) {
                    DeviceListFragment.this.refreshCloudInfo(true);
                    DeviceListFragment.this.refreshFourGIfNeeded();
                    DeviceListFragment.this.startUuidTimer();
                }
            }
        });
    }

    private void switchCountry(String newCountry) {
        this.parseCountryAndSwitch(newCountry, false);
    }

    /**
     * Resolves the country to a server code. The same server as now saves the country and starts
     * binding; a different one asks for a relocate and new login. isAdd only decides whether
     * errors go to the activity's dispatcher or are just logged.
     */
    private void parseCountryAndSwitch(final String newCountry, final boolean isAdd) {
        this.activity.showLoading();
        this.xmSystem.xmParseCountryCodeToServerCode(this.activity, newCountry, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                onServerCode((String) o);
            }

            @Override
            public void onErr(XmErrInfo errorInfo) {
                if (isAdd) {
                    DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode);
                    AppLog.record("add process:beginParseCountryCode err failafter");
                } else {
                    AppLog.record("add process:beginParseCountryCode err failbefore");
                }
                DeviceListFragment.this.activity.dismissLoading();
            }

            public void onServerCode(String sysServerCode) {
                if (!sysServerCode.equals(DeviceListFragment.this.xmSystem.xmGetServerCode())) {
                    XmLog.i("Reloc", "===showMustReLoginDialog=======");
                    RegionCache.getInstance().load(DeviceListFragment.this.activity);
                    String regionName = RegionCache.getInstance().getNameByCode(newCountry);
                    DeviceListFragment.this.showMustReLoginDialog(regionName);
                } else {
                    DeviceListFragment.this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("curkeyCountryPolitical", newCountry).commit();
                    DeviceListFragment.countryCode = newCountry;
                    DeviceListFragment.this.startBindFlow();
                }
                DeviceListFragment.this.activity.dismissLoading();
            }
        });
    }

    /**
     * Shown through uiHandler and not cancelable. Confirming sets "NeedReLogin" and relocates to
     * the region, whose code is looked up again from its display name.
     */
    public void showMustReLoginDialog(final String regionName) {
        XmLog.d("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageDialog loginDialog = new MessageDialog(DeviceListFragment.this.getContext());
                loginDialog.setCancelable(false);
                loginDialog.setMessageRes(com.pelrelio.R.string.add_relocate_tip).setOkButton(com.pelrelio.R.string.login_again, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DeviceListFragment.this.getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                        String country = RegionCache.getInstance().getCodeByName(regionName);
                        DeviceListFragment.this.sysRelocate(country);
                    }
                }).setCancelButton(com.pelrelio.R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                });
                loginDialog.show();
            }
        });
    }

    /**
     * Moves the SDK to the server for this country. On success the new server code and country are
     * saved, and the host activity finishes with result 2. When the call itself returns false, the
     * loading indicator is dismissed here.
     */
    private void sysRelocate(final String country) {
        this.activity.showLoading();
        XmLog.i("Reloc", "===sysRelocate=======" + country);
        if (!this.xmSystem.xmReLocateCountry(country, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                onServerCode((String) o);
            }

            @Override
            public void onErr(XmErrInfo errorInfo) {
                XmLog.i("Reloc", "===onErr(=======" + errorInfo.toString());
                if (!DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode)) {
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.operate_err);
                }
                DeviceListFragment.this.activity.dismissLoading();
            }

            public void onServerCode(String sysServerCode) {
                DeviceListFragment.this.activity.putStringPref("keyServerCodeDev", sysServerCode);
                DeviceListFragment.this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("curkeyCountryPolitical", country).commit();
                DeviceListFragment.this.activity.setResult(2);
                DeviceListFragment.this.activity.finish();
            }
        })) {
            this.activity.dismissLoading();
        }
    }

    /**
     * Does nothing once a monitor is attached. Otherwise it observes "TAG_DEV_MONITOR", reads its
     * list, and, when a list exists, starts fetch state, LED and cloud queries. A worker then
     * polls for the list before fetching firmware parameters.
     */
    public void initMonitor() {
        if (this.deviceList != null) {
            return;
        }
        DeviceList monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        this.deviceList = monitor;
        if (monitor != null) {
            monitor.addObserver(this.deviceObserver);
            this.devices = this.deviceList.getDevices();
            XmLog.d("AAAAAEEEEE", "===========mMonitor.getMonitorDevs()===========" + (this.devices == null ? 0 : this.devices.size()));
            if (this.devices != null) {
                this.initFetchState();
                this.refreshLedModes();
                this.refreshCloudInfo(false);
            }
            NetTask.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // Polls once a second for up to 60 seconds; a list that appears after 3
                    // seconds ends the wait at about 3 seconds, and none at all ends the worker
                    // without fetching.
                    while (DeviceListFragment.this.devices == null && System.currentTimeMillis() - startTime < 60000L) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (DeviceListFragment.this.devices == null) {
                        return;
                    }
                    for (Iterator iterator = DeviceListFragment.this.devices.iterator(); iterator.hasNext();) {
                        DeviceItem device = (DeviceItem) iterator.next();
                        int cameraId = device.getDevice().getmCameraId();
                        DeviceListFragment.this.fetchFwParams(cameraId);
                    }
                }
            });
        }
        if (!this.localMode) {
            // Outside local mode, message 103 updates the empty-list guide image at once.
            this.messageHandler.sendEmptyMessage(103);
        }
    }

    /**
     * Called by V2MainActivity once it has (re)built the device monitor: follows the monitor now
     * registered under "TAG_DEV_MONITOR" and redraws the list from it.
     */
    public void refreshDevices() {
        DeviceList monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        // A monitor replaced by the activity loses this observer and is dropped, so initMonitor
        // attaches to the current one instead of returning early.
        if (this.deviceList != null && this.deviceList != monitor) {
            this.deviceList.deleteObserver(this.deviceObserver);
            this.deviceList = null;
        }
        this.initMonitor();
        if (this.deviceList == null || this.adapter == null) {
            return;
        }
        this.devices = this.deviceList.getDevices();
        this.adapter.setNewData(this.initItemDatas());
        this.refreshBaseStationSubDevices();
    }

    /**
     * Requests firmware parameters for one camera on a NetTask thread. Failures retry while the
     * shared fwFetchCount is below 3, so with several cameras the retries left for one depend on
     * how many fetches already ran.
     */
    private void fetchFwParams(final int cameraId) {
        this.fwFetchCount++;
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetFwParams(new OnXmListener() {
                    @Override
                    public void onSuc(Object o) {
                        onFwParams((XmFwParams) o);
                    }

                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        if (DeviceListFragment.this.fwFetchCount < 3) {
                            DeviceListFragment.this.fetchFwParams(cameraId);
                        }
                    }

                    public void onFwParams(XmFwParams xmFwParams) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XmLog.d("FragmentDeviceListV3", "life: ===onDestroy===");
        this.unregisterConnectListeners();
        RepeatTimer cloudTimer = this.cloudTimer;
        if (cloudTimer != null) {
            cloudTimer.stop();
        }
        RepeatTimer uuidTimer = this.uuidTimer;
        if (uuidTimer != null) {
            uuidTimer.stop();
        }
        DeviceList deviceList = this.deviceList;
        if (deviceList != null) {
            deviceList.deleteObserver(this.deviceObserver);
        }
        FragmentViews views = this.views;
        if (views != null && views.recyclerView != null && this.scrollListener != null) {
            this.views.recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }
        List<Integer> cloudCheckIds = this.cloudCheckIds;
        if (cloudCheckIds != null) {
            for (Integer id : cloudCheckIds) {
                this.xmSystem.xmGetInfoManager(id).stopCheckIsBuyCloudToday();
            }
        }
        IXmExtraBinderManager extraBinderManager = this.extraBinderManager;
        if (extraBinderManager != null) {
            IXmOnLanSearchDevListener lanSearchListener = this.lanSearchListener;
            if (lanSearchListener != null) {
                extraBinderManager.xmRemoveLanSearchListener(lanSearchListener);
            }
        }
    }

    /**
     * Shows the one-time share-button highlight, only outside local mode and when the guide
     * feature is enabled. It needs a loaded list, an online non-IoT camera, and a visible row
     * whose share icon lies fully inside the RecyclerView.
     */
    private void showHighlightGuide() {
        if (!this.localMode && FeatureFlags.isGuideEnabled()) {
            List<DeviceItem> devices = this.devices;
            if (devices != null && devices.size() > 0 && this.adapter != null) {
                if (guideShown) {
                    return;
                }
                // Reads the saved flag into the static guideShown, so a later call returns at the
                // first check without reading preferences again.
                if (guideShown = this.activity.getBooleanPref("sp_key_device_guide", false)) {
                    return;
                }
                View itemView = null;
                for (int i = 0; i < this.devices.size(); i++) {
                    DeviceItem device = this.devices.get(i);
                    // Picks the first device that has share permission, has a measured row view,
                    // and is not a base station. The device's index in `devices` is used as the
                    // adapter position.
                    if (this.xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Share, device.getDevice().getmCameraId())) {
                        View rootView = this.adapter.getViewByPosition(i, com.pelrelio.R.id.dev_display_root);
                        if (rootView != null && rootView.getMeasuredWidth() > 0 && rootView.getMeasuredHeight() > 0
                                && !device.getDevice().isBaseStationDevice()) {
                            itemView = rootView;
                            break;
                        }
                    }
                }
                if (itemView == null) {
                    return;
                }
                if (!guideShown) {
                    List<DeviceItem> currentDevices = this.devices;
                    if (currentDevices != null && currentDevices.size() != 0) {
                        if (!this.hasOnlineCamera(this.devices)) {
                            return;
                        }
                        ImageView shareView = (ImageView) itemView.findViewById(com.pelrelio.R.id.dev_share);
                        if (shareView == null) {
                            return;
                        }
                        Rect rect = new ViewLocator(this.getActivity()).getLocationInParent(this.views.recyclerView, shareView);
                        int width = this.views.recyclerView.getMeasuredWidth();
                        int height = this.views.recyclerView.getMeasuredHeight();
                        // The share icon must be strictly inside the list on top and left and not
                        // past its right or bottom edge. Otherwise the guide waits for a later
                        // scroll.
                        if (rect.top > 0 && rect.left > 0 && rect.right <= width && rect.bottom <= height) {
                            try {
                                HighLight mask = this.activity.getHighLight();
                                mask.reset();
                                mask.clearHighLights();
                                mask.anchor(this.activity.findViewById(com.pelrelio.R.id.main_root_container));
                                mask.intercept(true);
                                // Tapping the highlight stores "sp_key_device_guide" and sets
                                // guideShown, so the guide appears once.
                                mask.setClickCallback(new HighLight.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        DeviceListFragment.guideShown = true;
                                        DeviceListFragment.this.activity.putBooleanPref("sp_key_device_guide", true);
                                    }
                                });
                                // The icon's position picks the hint layout: with a list 1200 px
                                // tall, an icon at top 300 is above 600 and uses the "up" layout,
                                // one at 800 uses the "down" layout.
                                if (rect.top < height / 2) {
                                    mask.addHighLight(shareView, com.pelrelio.R.layout.highlight_listshare_guide_up, new HighLight.OnPosCallback() {
                                        @Override
                                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            marginInfo.rightMargin = rightMargin;
                                            // Places the hint from the top: for a real screen
                                            // height of 2000, a bottom margin of 500 and an icon
                                            // 80 px tall, topMargin is 2000 - 500 - 40 = 1460.
                                            marginInfo.topMargin = ScreenUtils.getRealHeight(DeviceListFragment.this.activity) - bottomMargin - rectF.height() / 2.0F;
                                            XmLog.d("FragmentDeviceListV3", "getScreenInfo height:" + ScreenUtils.getScreenInfo(DeviceListFragment.this.activity).height);
                                            AppLog.record("FragmentDeviceListV3getScreenInfo height:" + ScreenUtils.getScreenInfo(DeviceListFragment.this.activity).height);
                                            XmLog.d("FragmentDeviceListV3", "getRealHight height:" + ScreenUtils.getRealHeight(DeviceListFragment.this.activity));
                                            AppLog.record("FragmentDeviceListV3getRealHight height:" + ScreenUtils.getRealHeight(DeviceListFragment.this.activity));
                                        }
                                    });
                                } else {
                                    mask.addHighLight(shareView, com.pelrelio.R.layout.highlight_listshare_guide_down, new HighLight.OnPosCallback() {
                                        @Override
                                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                            marginInfo.rightMargin = rightMargin;
                                            // The "down" layout is placed from the bottom, one
                                            // icon height above the icon's bottom margin.
                                            marginInfo.bottomMargin = bottomMargin + rectF.height();
                                        }
                                    });
                                }
                                mask.show();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when at least one non-IoT device is online (isChecked); IoT devices alone do not allow
     * the guide.
     */
    private boolean hasOnlineCamera(List<DeviceItem> devices) {
        for (DeviceItem deviceItem : devices) {
            if (!deviceItem.getDevice().isIotDevice() && deviceItem.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the centered server-difference tip once: width -1 (MATCH_PARENT), height -2
     * (WRAP_CONTENT) and a transparent background so taps outside can dismiss it. Dismissal resets
     * the window alpha to 1.0 that toggleServerTip dims.
     */
    private void initServerTipPopup() {
        XmLog.d("v2DeviceListFrag", "initServerTipPop switchServer");
        View contentView = LayoutInflater.from(this.activity).inflate(com.pelrelio.R.layout.result_popupwindow_layout, null);
        TextView resultText = (TextView) contentView.findViewById(com.pelrelio.R.id.tv_result);
        resultText.setGravity(17);
        resultText.setText(com.pelrelio.R.string.server_differenet_tip);
        this.serverTipPopup = new PopupWindow(contentView, -1, -2);
        this.serverTipPopup.setFocusable(true);
        this.serverTipPopup.setOutsideTouchable(true);
        this.serverTipPopup.update();
        ColorDrawable dw = new ColorDrawable(0);
        this.serverTipPopup.setBackgroundDrawable(dw);
        this.serverTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = DeviceListFragment.this.activity.getWindow().getAttributes();
                lp.alpha = 1.0F;
                DeviceListFragment.this.activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Dismisses the tip if it is open; otherwise dims the activity window to 0.7 alpha and shows
     * the tip in the middle of the list. It does nothing until initServerTipPopup has run.
     */
    private void toggleServerTip() {
        PopupWindow serverTipPopup = this.serverTipPopup;
        if (serverTipPopup != null) {
            if (serverTipPopup.isShowing()) {
                this.serverTipPopup.dismiss();
            } else {
                WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
                lp.alpha = 0.7F;
                this.activity.getWindow().setAttributes(lp);
                this.serverTipPopup.showAtLocation(this.views.recyclerView, 17, 0, 0);
            }
        }
    }

    private void showUnbindDialog(final int cameraId) {
        // Owner type 1 gets the "relieve share" message and later loses only its own share; other
        // owners get the unbind message.
        int hintRes = this.deviceList.getDeviceByCameraId(cameraId).getDevice().getmOwnerType() == 1 ? com.pelrelio.R.string.present_camera_will_be_relieve_share
                : com.pelrelio.R.string.continue_to_unbind_the_camera;
        this.unbindDialog = this.activity.createDialog(com.pelrelio.R.string.dialog_title, hintRes, null, null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                XmLog.d("AAAAAEEEEE", "==mDeviceUnbindDialog== ");
                // Local mode removes the device from the LAN monitor; otherwise the device is
                // looked up again at confirm time in case it has already gone.
                if (DeviceListFragment.this.localMode) {
                    DeviceListFragment.this.removeLanDevice(cameraId);
                } else {
                    DeviceItem device = DeviceListFragment.this.deviceList.getDeviceByCameraId(cameraId);
                    if (device == null) {
                        return;
                    }
                    if (device.getDevice().getmOwnerType() == 1) {
                        DeviceListFragment.this.removeShareUser(cameraId, DeviceListFragment.this.account.getmUserId());
                    } else {
                        DeviceListFragment.this.unbindDevice(cameraId);
                    }
                }
            }
        }, null);
        this.unbindDialog.show();
    }

    private void deleteCachedSnapshot(int cameraId) {
        // The cached snapshot lives at <camera dir for this user>/<cameraId>.jpg; a missing file
        // is ignored.
        String filePath = PathUtil.getCameraDir(this.account.getmUsername(), cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void showNoNetDialog() {
        this.noNetDialog = new MessageDialog(this.activity);
        this.noNetDialog.setMessageRes(com.pelrelio.R.string.your_phone_have_no_net);
        this.noNetDialog.hideCancelButton();
        this.noNetDialog.setOkButton(com.pelrelio.R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (DeviceListFragment.this.noNetDialog.isShowing()) {
                    DeviceListFragment.this.noNetDialog.dismiss();
                }
            }
        });
        this.noNetDialog.show();
    }

    /**
     * Confirming restarts the play flow at step 1, which skips this cellular check but keeps the
     * upgrade check.
     */
    private void showCellularDialog(final DeviceItem item) {
        this.cellularDialog = new MessageDialog(this.activity);
        this.cellularDialog.setMessageRes(com.pelrelio.R.string.the_cellular_network_whether_to_continue_to_play);
        this.cellularDialog.setOkButton(com.pelrelio.R.string.resume_play, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (item != null) {
                    DeviceListFragment.this.onClickDevToPlay(item, 1);
                }
            }
        });
        this.cellularDialog.show();
    }

    /**
     * Connects to the device's server using the saved country, or "CN" when none is saved. On
     * success the device's server code is saved; if the call returns false at once, the loading
     * indicator is dismissed here.
     */
    private void connectDevServer(final DeviceItem item) {
        this.activity.showLoading();
        String countryPolitical = this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
        XmLog.d("qiehuanfuwuqi", "countrypolitial:" + countryPolitical);
        String country = TextUtils.isEmpty(countryPolitical) ? "CN" : countryPolitical;
        XmLog.d("deviceListFra", "switchServer xmReLocateCountry onSuc " + item.getDevice().getmServerCode());
        boolean reconnect = this.xmSystem.xmConnectToDevServer(country, item.getDevice().getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errorInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode);
            }

            @Override
            public void onSuc() {
                DeviceListFragment.this.activity.dismissLoading();
                DeviceListFragment.this.saveServerCode(item);
            }
        });
        XmLog.d("qiehuanfuwuqi", "reconnect:" + reconnect);
        if (!reconnect) {
            this.activity.dismissLoading();
        }
    }

    /**
     * Removes only this user's share of the camera. On success the row leaves `devices` and, when
     * the monitor is a DeviceMonitor, the device is deleted there too.
     */
    private void removeShareUser(final int cameraId, int userId) {
        this.activity.showLoading();
        XmLog.d("AAAAA", "V2DeviceListFragment ===netTaskRemoveShareUser=== :" + cameraId + "," + userId);
        this.xmSystem.xmDeleteShareDevice(cameraId, userId, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errorInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                if (!DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode)) {
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                DeviceListFragment.this.activity.dismissLoading();
                DeviceListFragment.this.removeDeviceItem(cameraId);
                if (DeviceListFragment.this.deviceList instanceof DeviceMonitor) {
                    ((DeviceMonitor) DeviceListFragment.this.deviceList).deleteDevice(cameraId);
                }
            }
        });
    }

    /**
     * Has an effect only with a LanDeviceMonitor; the device's cached snapshot is deleted along
     * with it.
     */
    private void removeLanDevice(int cameraId) {
        DeviceList deviceList = this.deviceList;
        if (deviceList instanceof LanDeviceMonitor) {
            ((LanDeviceMonitor) deviceList).removeDevice(cameraId);
            this.deleteCachedSnapshot(cameraId);
        }
    }

    /**
     * IoT devices are deleted synchronously and their "SP_IOT_CONFIG" entry removed. Cameras are
     * deleted through an async server call and, on success, their local data and pending 4G
     * warning are cleared before the row goes and the monitor refreshes.
     */
    private void unbindDevice(final int cameraId) {
        this.activity.showLoading();
        final XmDevice dev = this.xmSystem.xmFindDevice(cameraId);
        if (dev == null) {
            this.activity.dismissLoading();
            return;
        }
        if (dev.isIotDevice()) {
            if (this.xmSystem.xmDeleteIotDevice(dev.getmUuid())) {
                XmLog.d("AAAAAEEEEE", "===xmDeleteIotDevice=== suc");
                this.activity.getSharedPreferences("SP_IOT_CONFIG", 0).edit().remove(String.valueOf(cameraId)).apply();
                this.removeDeviceItem(cameraId);
                DeviceList deviceList = this.deviceList;
                if (deviceList != null) {
                    deviceList.refresh();
                }
            } else {
                XmLog.d("AAAAAEEEEE", "===xmDeleteIotDevice=== fail");
                ToastUtils.showShort(this.activity, com.pelrelio.R.string.delete_camera_failed);
            }
            this.activity.dismissLoading();
            return;
        }
        XmLog.d("AAAAAEEEEE", "DeviceUnBind  mCameraid:" + cameraId + ",dev.getmUuid:" + dev.getmUuid());
        this.xmSystem.xmDeleteDevice(cameraId, dev.getmUuid(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errorInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                XmLog.d("AAAAAEEEEE", "err:" + errorInfo.errCode);
                if (!DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode)) {
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.delete_camera_failed);
                }
            }

            @Override
            public void onSuc() {
                XmLog.d("AAAAAEEEEE", "===onSuc===");
                DeviceListFragment.this.cleanupDeviceData(cameraId);
                DeviceListFragment.this.clear4gChangeFlag(cameraId, dev.getmUuid());
                DeviceListFragment.this.removeDeviceItem(cameraId);
                DeviceListFragment.this.activity.dismissLoading();
                if (DeviceListFragment.this.deviceList != null) {
                    DeviceListFragment.this.deviceList.refresh();
                }
            }
        });
    }

    /**
     * Drops the uuid's pending or shown 4G-card warning so a deleted camera is not reported later.
     */
    private void clear4gChangeFlag(int cameraId, String uuid) {
        if (this.changed4gUuids.get(uuid) != null) {
            XmLog.d("FragmentDeviceListV3", "remove4gChangeCache:" + uuid);
            this.changed4gUuids.remove(uuid);
        }
    }

    /**
     * Clears what the app stores for a deleted camera: its snapshot, the per-user time-zone key,
     * the "ManualModeBrightness" key shared by all cameras, its info manager, its alarm rows and
     * its cached cloud information.
     */
    private void cleanupDeviceData(int cameraId) {
        this.deleteCachedSnapshot(cameraId);
        this.activity.putBooleanPref("TimeZone" + this.account.getmUserId() + "_" + cameraId, false);
        this.activity.removeKey("TimeZone" + this.account.getmUserId() + "_" + cameraId);
        this.activity.removeKey("ManualModeBrightness");
        this.xmSystem.reMoveInfoManager(cameraId);
        DbAccessor.getAlarmDao(this.activity.getApplicationContext()).removeByDeviceId(this.xmSystem.xmGetCurAccount().getmUserId(), cameraId);
        CloudStoreUtil.removeCloudInformation(this.activity, cameraId);
    }

    /**
     * Removes the first device with this camera id and redraws through message 100. The loop
     * breaks right after removing, so the for-each iterator is never advanced over the changed
     * list.
     */
    private void removeDeviceItem(int cameraId) {
        List<DeviceItem> devices = this.devices;
        if (devices == null) {
            return;
        }
        for (DeviceItem device : devices) {
            if (device.getDevice().getmCameraId() == cameraId) {
                this.devices.remove(device);
                this.messageHandler.sendEmptyMessage(100);
                break;
            }
        }
    }

    private void saveServerCode(DeviceItem item) {
        this.activity.putStringPref("keyServerCodeDev", item.getDevice().getmServerCode());
    }

    /**
     * Message 101 carries the device and texts in obj and the dialog type (100 or 101) in arg1;
     * UiHandler opens showUpgradeDialog with them on the UI thread.
     */
    private void postUpgradeMessage(DeviceItem device, int upgradeState, String upgradeTitle, String upgradeHint) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.device = device;
        upgradeInfo.title = upgradeTitle;
        upgradeInfo.message = upgradeHint;
        Message message = this.messageHandler.obtainMessage(101);
        message.obj = upgradeInfo;
        message.arg1 = upgradeState;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Playing a device on another server needs a new login. Confirming sets "NeedReLogin", clears
     * the current country, and connects to the device's server.
     */
    private void showServerChangeDialog(final DeviceItem item) {
        XmLog.d("deviceListFra", "showServerChangeDialog switchServer");
        this.serverChangeDialog = new MessageDialog(this.activity);
        this.serverChangeDialog.setMessageRes(com.pelrelio.R.string.if_you_want_to_play_the_camera_you_need_to_relogin);
        this.serverChangeDialog.setOkButton(com.pelrelio.R.string.login_again, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                DeviceListFragment.this.getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                DeviceListFragment.this.activity.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("curkeyCountryPolitical", "").commit();
                XmLog.d("FragmentDeviceListV3", "LoginActivity.NeedReLogin:" + DeviceListFragment.this.getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
                DeviceListFragment.this.connectDevServer(item);
            }
        });
        this.serverChangeDialog.setCancelButton(com.pelrelio.R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
            }
        });
        this.serverChangeDialog.show();
    }

    /**
     * Type 100 shows the server's upgrade title and text with three actions: go to upgrade, play
     * anyway (step 2, which skips all checks) and ignore this version. Type 101 shows a generic
     * tip whose third button dismisses without storing an ignored version.
     */
    private void showUpgradeDialog(final UpgradeInfo upgradeInfo, int upgradeType) {
        MessageDialog dialog = new MessageDialog(this.activity);
        this.upgradeDialog = dialog;
        if (upgradeType == 100) {
            dialog.hideCancelButton();
            this.upgradeDialog.setTitleText(upgradeInfo.title).setMessageText(upgradeInfo.message);
            this.upgradeDialog.setOkButton(com.pelrelio.R.string.goto_upgrade, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DeviceListFragment.this.openDeviceSettingFromUpgrade(upgradeInfo.device);
                }
            });
            this.upgradeDialog.addButton(com.pelrelio.R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListFragment.this.onClickDevToPlay(upgradeInfo.device, 2);
                }
            });
            this.upgradeDialog.addButton(com.pelrelio.R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListFragment.this.upgradeDialog.dismiss();
                    DeviceListFragment.this.deviceList.onCameraChanged(upgradeInfo.device.getDevice().getmCameraId());
                    // Stores the device's current cover string as the ignored version, so
                    // hasNewVersion stays false until that string changes.
                    DeviceListFragment.this.ignoreUpgrade(upgradeInfo.device);
                }
            });
        } else if (upgradeType == 101) {
            dialog.hideCancelButton();
            this.upgradeDialog.setMessageRes(com.pelrelio.R.string.upgrade_ipc_tip);
            this.upgradeDialog.setOkButton(com.pelrelio.R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DeviceListFragment.this.openDeviceSettingFromUpgrade(upgradeInfo.device);
                }
            });
            this.upgradeDialog.addButton(com.pelrelio.R.string.resume_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListFragment.this.onClickDevToPlay(upgradeInfo.device, 2);
                }
            });
            this.upgradeDialog.addButton(com.pelrelio.R.string.upgrade_app_nomore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListFragment.this.upgradeDialog.dismiss();
                    DeviceListFragment.this.deviceList.onCameraChanged(upgradeInfo.device.getDevice().getmCameraId());
                }
            });
        }
        this.upgradeDialog.show();
    }

    /**
     * Sign value 5 is what openCloudOrder's guide path does not pass; it opens the plain purchase
     * page without a request code.
     */
    private void openPurchasePage(int cameraId) {
        Intent nextActivity = new Intent(this.activity, ActivityCloudStoragePurchase.class);
        nextActivity.putExtra("device_camera_id", cameraId);
        nextActivity.putExtra("sp_key_cloud_sign", 5);
        this.startActivity(nextActivity);
    }

    /**
     * Passes the whole DeviceItem as "DEVICE_INFO" along with "INTENT_FROM_UPGRADE", so the
     * settings screen can open in its upgrade path.
     */
    private void openDeviceSettingFromUpgrade(DeviceItem device) {
        Intent intent = new Intent(this.activity, DeviceSettingActivity.class);
        Bundle data = new Bundle();
        data.putInt("device_camera_id", device.getDevice().getmCameraId());
        data.putBoolean("INTENT_FROM_UPGRADE", true);
        data.putSerializable("DEVICE_INFO", device);
        intent.putExtras(data);
        this.startActivity(intent);
        ActivityAnimUtils.slideForward(this.getActivity());
    }

    private void openDeviceSetting(DeviceItem device) {
        Intent intent = new Intent(this.getActivity(), DeviceSettingActivity.class);
        Bundle data = new Bundle();
        data.putInt("device_camera_id", device.getDevice().getmCameraId());
        intent.putExtras(data);
        // Request 105 comes back to onActivityResult, where result 1 unbinds the returned camera
        // and result 1002 in local mode reloads saved devices.
        this.fragment.startActivityForResult(intent, 105);
        ActivityAnimUtils.slideForward(this.getActivity());
    }

    /**
     * Asks NetConfig whether the app needs an upgrade. A needed upgrade posts type 100 with the
     * server's texts; no upgrade and errors both post type 101.
     */
    public void checkDeviceUpgrade(final DeviceItem device) {
        XmLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgradeMSG=====");
        this.activity.showLoading();
        this.netConfig.checkUpgradeInfo(new NetConfig.UpgradeCallback() {
            @Override
            public void onError() {
                DeviceListFragment.this.activity.dismissLoading();
                DeviceListFragment.this.postUpgradeMessage(device, 101, "", "");
            }

            @Override
            public void onResult(boolean needUpgrade, String upgradeTitle, String upgradeHint) {
                DeviceListFragment.this.activity.dismissLoading();
                if (needUpgrade) {
                    DeviceListFragment.this.postUpgradeMessage(device, 100, upgradeTitle, upgradeHint);
                } else {
                    DeviceListFragment.this.postUpgradeMessage(device, 101, "", "");
                }
            }
        });
    }

    private void registerConnectListeners() {
        // Outside local mode both manager-connection listeners are registered. The connectivity
        // receiver is registered in every mode.
        if (!this.localMode) {
            this.xmSystem.registerOnMgrConnectChangeListener(this.mgrConnectListener);
            this.xmSystem.registerOnIotMgrConnectChangeListener(this.iotConnectListener);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.activity.registerReceiver(this.networkReceiver, filter);
    }

    private void unregisterConnectListeners() {
        if (!this.localMode) {
            this.xmSystem.unregisterOnMgrConnectChangeListener(this.mgrConnectListener);
            this.xmSystem.unregisterOnIotMgrConnectChangeListener(this.iotConnectListener);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; that is ignored here.
        try {
            this.activity.unregisterReceiver(this.networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Waits 1.5 seconds on a worker thread, then queries cloud information for all devices with
     * the fixed "C-BG" argument. The result is pushed into the rows and may raise a cloud or
     * update prompt. refreshAll is passed through to the query.
     */
    private void refreshCloudInfo(final boolean refreshAll) {
        List<DeviceItem> devices = this.devices;
        if (devices != null && devices.size() != 0) {
            NetTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list may have closed or the account logged out meanwhile: nothing to query for.
                    if (DeviceListFragment.this.getActivity() == null || XmSystemImpl.getInstance().xmGetCurAccount() == null) {
                        return;
                    }
                    DeviceListFragment.this.cloudResults = CloudStoreUtil.queryCloudInformation(DeviceListFragment.this.getActivity(), DeviceListFragment.this.xmSystem.xmGetServerCode(), false, "C-BG", DeviceListFragment.this.devices, refreshAll);
                    DeviceListFragment.this.updateCloudResults(DeviceListFragment.this.cloudResults);
                    DeviceListFragment.this.showCloudDialogIfNeeded();
                }
            });
        }
    }

    /**
     * Finds the first camera, in map order, that is owned (owner type 0), online and has a prompt
     * pending. A cloud result with code 0 and style 1 wins over the update result for the same
     * camera. flag then selects the dialog: 1 for cloud, 2 for update, 0 for none.
     */
    private void showCloudDialogIfNeeded() {
        Map<Integer, XmCloudResult> cloudResults = this.cloudResults;
        if (cloudResults == null) {
            return;
        }
        XmCloudResult needShowRes = null;
        Iterator<Integer> iterator = cloudResults.keySet().iterator();
        int flag;
        int cameraId;
        while (true) {
            boolean hasNext = iterator.hasNext();
            // flag is reset on every pass, so a camera that is online but has nothing pending does
            // not leave flag at 1 for the next one.
            flag = 0;
            if (!hasNext) {
                cameraId = 0;
                break;
            }
            cameraId = iterator.next().intValue();
            XmCloudResult cloudResult = this.cloudResults.get(cameraId);
            if (cloudResult == null || this.xmSystem.xmFindDevice(cameraId) == null || this.xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0) {
                continue;
            }
            for (DeviceItem deviceItem : this.devices) {
                if (deviceItem.getDevice().getmCameraId() == cameraId && deviceItem.isChecked()) {
                    flag = 1;
                }
            }
            if (flag == 0) {
                continue;
            }
            if (cloudResult.getCloud() != null && cloudResult.getCloud().getResult_code() == 0
                    && cloudResult.getCloud().getStyle() == 1) {
                needShowRes = cloudResult;
                flag = 1;
                break;
            }
            if (cloudResult.getUpdate() != null && cloudResult.getUpdate().getResult_code() == 0
                    && cloudResult.getUpdate().getStyle() == 1) {
                needShowRes = cloudResult;
                flag = 2;
                break;
            }
        }
        XmLog.d("FragmentDeviceListV3", "showCloudAndValueaddDialog flag:" + flag);
        // For example, camera 7 owned, online and with cloud style 1 gives flag 1 and the cloud
        // dialog; if only its update style is 1, flag 2 opens the update dialog.
        if (flag == 1) {
            this.showCloudDialog(cameraId, needShowRes);
        } else if (flag == 2) {
            this.showUpdateDialog(cameraId, needShowRes);
        }
    }

    /**
     * Confirm opens the purchase page with the cloud URL set; cancel only marks the prompt
     * handled. Both set the cloud style to 4.
     */
    private void showCloudDialog(final int cameraId, XmCloudResult cloudResult) {
        this.showCloudInfoDialog(cloudResult.getCloud(), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                DeviceListFragment.this.handleCloudResult(cameraId, false, true);
            }
        }, new CancelCallback() {
            @Override
            public void onCancel() {
                DeviceListFragment.this.handleCloudResult(cameraId, false, false);
            }
        });
    }

    /**
     * Confirm passes the default-password step when the camera is still flagged, then opens the
     * update purchase page; cancel only marks the update prompt handled.
     */
    private void showUpdateDialog(final int cameraId, XmCloudResult cloudResult) {
        this.showCloudInfoDialog(cloudResult.getUpdate(), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (EncryptionTipPrefs.isEncryptionTipShown(DeviceListFragment.this.activity, cameraId)) {
                    ConfirmCallback callback = new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            DeviceListFragment.this.activity.showLoading();
                            XmEncryption xmEncryption = new XmEncryption();
                            xmEncryption.setLevel(1);
                            xmEncryption.setType(0);
                            DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errorInfo) {
                                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListFragment.this.dismissLoadingDialog();
                                            ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.set_fail);
                                        }
                                    });
                                }

                                @Override
                                public void onSuc() {
                                    DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceListFragment.this.dismissLoadingDialog();
                                            EncryptionTipPrefs.setEncryptionTipShown(DeviceListFragment.this.activity, cameraId, false);
                                            DeviceListFragment.this.handleCloudResult(cameraId, true, true);
                                        }
                                    });
                                }
                            });
                        }
                    };
                    DeviceListFragment.this.showDefaultPasswordDialog(callback);
                } else {
                    DeviceListFragment.this.handleCloudResult(cameraId, true, true);
                }
            }
        }, new CancelCallback() {
            @Override
            public void onCancel() {
                DeviceListFragment.this.handleCloudResult(cameraId, true, false);
            }
        });
    }

    /**
     * Built 100 ms later through messageHandler. The field keeps the dialog so onStart and
     * onHiddenChanged can tell whether it is already showing.
     */
    private void showCloudInfoDialog(final XmCloudInformation information, final ConfirmCallback okCallback, final CancelCallback cancelCallback) {
        XmLog.d("FragmentDeviceListV3", "showCloudInformationDialog:");
        this.messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.cloudInfoDialog = new MessageDialog(DeviceListFragment.this.activity);
                DeviceListFragment.this.cloudInfoDialog.setTitle(com.pelrelio.R.string.dialog_title);
                DeviceListFragment.this.cloudInfoDialog.setMessageText(information.getStyle_1_msg());
                DeviceListFragment.this.cloudInfoDialog.setOkButton(com.pelrelio.R.string.confirm, okCallback);
                DeviceListFragment.this.cloudInfoDialog.setCancelButton(com.pelrelio.R.string.cancel, cancelCallback);
                DeviceListFragment.this.cloudInfoDialog.show();
            }
        }, 100L);
    }

    /**
     * Camera id 0 means no camera was chosen and is ignored. With resultSuc the purchase page
     * opens with the update or cloud URL_set. The chosen prompt's style then becomes 4, the rows
     * are updated, and all results are saved as JSON keyed by uuid under a per-user key.
     */
    private void handleCloudResult(int cameraId, boolean upgrade, boolean resultSuc) {
        if (cameraId == 0) {
            return;
        }
        if (resultSuc) {
            Intent nextActivity = new Intent(this.activity, ActivityCloudStoragePurchase.class);
            nextActivity.putExtra("device_camera_id", cameraId);
            if (upgrade) {
                nextActivity.putExtra("sp_key_cloud_sign", this.cloudResults.get(Integer.valueOf(cameraId)).getUpdate().getURL_set());
            } else {
                nextActivity.putExtra("sp_key_cloud_sign", this.cloudResults.get(Integer.valueOf(cameraId)).getCloud().getURL_set());
            }
            nextActivity.putExtra("echoshow", upgrade);
            this.startActivity(nextActivity);
        }
        if (upgrade) {
            this.cloudResults.get(cameraId).getUpdate().setStyle(4);
        } else {
            this.cloudResults.get(cameraId).getCloud().setStyle(4);
        }
        this.updateCloudResults(this.cloudResults);
        Map valueMap = new HashMap<>();
        // Only cameras the SDK still knows are saved, so results for deleted devices drop out of
        // the stored JSON.
        for (Integer id : this.cloudResults.keySet()) {
            int intValue = id;
            if (this.xmSystem.xmFindDevice(intValue) != null) {
                valueMap.put(this.xmSystem.xmFindDevice(intValue).getmUuid(), this.cloudResults.get(intValue));
            }
        }
        Gson gson = new Gson();
        PrefsUtils.putString(this.getActivity(), "SP_KEY_QueryCloudInformation_Json" + XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(),
                gson.toJson(valueMap));
    }

    /**
     * Reloads per-row cloud page state and re-applies the last cloud query results to the rows.
     */
    private void refreshCloudAndDevices() {
        this.refreshCloudState();
        this.updateCloudResults(this.cloudResults);
    }

    private void onOnlineChanged(boolean online) {
        this.refreshCloudAndDevices();
    }

    private void onCloudPolled(int cameraId, boolean autoPolled) {
        this.refreshCloudAndDevices();
    }

    /**
     * A null map is ignored. Rows are looked up and notifyDataSetChanged runs on the UI thread;
     * cameras without a row are skipped.
     */
    private synchronized void updateCloudResults(final Map<Integer, XmCloudResult> map) {
        XmLog.d("FragmentDeviceListV3", "freshCloudQureyMsg map" + (map == null ? "null" : (Object) Integer.valueOf(map.size())));
        if (map == null) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                    Integer key = (Integer) iterator.next();
                    int cameraId = key;
                    DeviceListItem listItem = DeviceListFragment.this.adapter.findItemByCameraId(cameraId);
                    if (listItem != null) {
                        listItem.setCloudResult(map.get(Integer.valueOf(cameraId)));
                    }
                }
                DeviceListFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshCloudState() {
        this.loadCloudState(false);
    }

    /**
     * Sets each row's cloud page index on a worker thread. Online owned non-IoT cameras: 0 on
     * version error, 1 for firmware below minCloudIpcVersion6, 4 with a provider id, 3 with a
     * saved order or order error, otherwise 2. Offline non-IoT cameras get 4 with a provider id,
     * else 1. The reset argument is not read.
     */
    private void loadCloudState(boolean reset) {
        if (this.devices == null) {
            return;
        }
        XmLog.d("AAAAAEEEEEE", "===freshCloudState===  " + XmLog.getTimeTag());
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < DeviceListFragment.this.devices.size(); i++) {
                    DeviceItem deviceItem = DeviceListFragment.this.devices.get(i);
                    int cameraId = deviceItem.getDevice().getmCameraId();
                    final DeviceListItem item = DeviceListFragment.this.adapter.findItemByCameraId(cameraId);
                    if (item != null) {
                        // Online devices that are not owned, and IoT devices, keep their current
                        // page index.
                        if (deviceItem.isChecked() && deviceItem.getDevice().isOwner()) {
                            if (!deviceItem.getDevice().isIotDevice()) {
                                XmLog.d("freshCloudState", "" + DeviceListFragment.this.devices.get(i).getDevice().getmCameraId());
                                DeviceListFragment.this.xmSystem.xmGetInfoManager(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId()).xmGetCameraVersionParall(new OnXmListener() {
                                    @Override
                                    public void onSuc(Object o) {
                                        onVersion((String) o);
                                    }

                                    @Override
                                    public void onErr(XmErrInfo errorInfo) {
                                        XmLog.d("freshCloudState", "onErr:" + errorInfo.discribe);
                                        item.setPageIndex(0);
                                        DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                    }

                                    public void onVersion(String version) {
                                        XmLog.d("freshCloudState", "onSuc:" + version);
                                        if (CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, version)) {
                                            DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
                                                @Override
                                                public void onSuc(Object o) {
                                                    onOrderInfo((XmCloudeOrderInfo) o);
                                                }

                                                @Override
                                                public void onErr(XmErrInfo errorInfo) {
                                                    XmLog.d("AAAAAEEEEE", cameraId + "  xmGetCloudOrderIndo.onErr:" + errorInfo.errCode);
                                                    if (StringUtil.isNotEmpty(DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp())) {
                                                        item.setPageIndex(3);
                                                        DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                                    } else {
                                                        item.setPageIndex(3);
                                                        DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                                    }
                                                }

                                                public void onOrderInfo(XmCloudeOrderInfo orderInfo) {
                                                    // For example, provider id 0 with a saved order
                                                    // string gives state 3, and provider id 0 with none
                                                    // gives 2.
                                                    int state = orderInfo.getCloud_provider_id() != 0 ? 4
                                                            : StringUtil.isNotEmpty(DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp()) ? 3 : 2;
                                                    item.setPageIndex(state);
                                                    DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                                }
                                            });
                                        } else {
                                            item.setPageIndex(1);
                                            DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                        }
                                    }
                                });
                            }
                        } else if (!DeviceListFragment.this.devices.get(i).getDevice().isIotDevice()) {
                            DeviceListFragment.this.xmSystem.xmGetInfoManager(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId()).xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener() {
                                @Override
                                public void onSuc(Object o) {
                                    onOrderInfo((XmCloudeOrderInfo) o);
                                }

                                @Override
                                public void onErr(XmErrInfo errorInfo) {
                                    item.setPageIndex(1);
                                    DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                }

                                public void onOrderInfo(XmCloudeOrderInfo orderInfo) {
                                    int state = orderInfo.getCloud_provider_id() != 0 ? 4 : 1;
                                    item.setPageIndex(state);
                                    DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the lamp mode of every online, non-shared camera that has the Feature_Lamp_D feature
     * and a row, and stores it as the row's lastPageIndex. It redraws before the queries and after
     * each answer.
     */
    private void refreshLedModes() {
        XmLog.d("FragmentDeviceListV3", "freshLedCtrlMode " + XmLog.getTimeTag());
        this.ledRefreshTime = System.currentTimeMillis();
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceListFragment.this.devices != null) {
                    DeviceListFragment.this.messageHandler.sendEmptyMessage(113);
                    for (int i = 0; i < DeviceListFragment.this.devices.size(); i++) {
                        if (DeviceListFragment.this.devices.get(i).isChecked()
                                && !DeviceListFragment.this.devices.get(i).getDevice().isShared()) {
                            final int cameraId = DeviceListFragment.this.devices.get(i).getDevice().getmCameraId();
                            final DeviceListItem item = DeviceListFragment.this.adapter.findItemByCameraId(cameraId);
                            if (item != null && DeviceListFragment.this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, cameraId)) {
                                OnXmListener listener = new OnXmListener() {
                                    // retryCount-- > 0 passes for 3, 2 and 1, so a camera gets at
                                    // most three retries one second apart, four requests in all,
                                    // each reusing this same listener through `self`.
                                    int retryCount = 3;
                                    OnXmListener self = this;

                                    @Override
                                    public void onSuc(Object o) {
                                        onLedControlReceived((XmLampControl) o);
                                    }

                                    @Override
                                    public void onErr(XmErrInfo errInfo) {
                                        DeviceListFragment.this.messageHandler.sendEmptyMessage(113);
                                        if (retryCount-- > 0) {
                                            // workHandler exists only after onViewCreated has
                                            // called resetWorkHandler.
                                            DeviceListFragment.this.workHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(self);
                                                }
                                            }, 1000L);
                                        }
                                    }

                                    public void onLedControlReceived(XmLampControl control) {
                                        XmLog.d("FragmentDeviceListV3", "xmGetIPCledCommomparas mLedCtrlMode:" + control.getValue(1));
                                        item.lastPageIndex = control.getValue(1);
                                        DeviceListFragment.this.messageHandler.sendEmptyMessage(113);
                                    }
                                };
                                DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(listener);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupPullRefresh() {
        this.views.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            // Local mode restarts the LAN search and stops the spinner after 1.5 seconds. The code
            // then continues into the monitor refresh below, which also runs in local mode when a
            // monitor exists.
            @Override
            public void onRefresh() {
                AppLog.record("AAAAA V2DeviceListFragment->mDevicelistview->onRefresh");
                if (DeviceListFragment.this.localMode) {
                    DeviceListFragment.this.startLanSearch();
                    DeviceListFragment.this.messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeviceListFragment.this.views.refreshLayout.setRefreshing(false);
                        }
                    }, 1500L);
                }
                if (DeviceListFragment.this.refreshing) {
                    return;
                }
                if (DeviceListFragment.this.deviceList != null) {
                    DeviceListFragment.this.deviceList.refresh();
                    DeviceListFragment.this.refreshCloudAndDevices();
                    DeviceListFragment.this.refreshFourGIfNeeded();
                    DeviceListFragment.this.refreshLedModes();
                }
                if (!DeviceListFragment.this.localMode) {
                    // Outside local mode the spinner stops after one second and base-station
                    // children are rebuilt from the refreshed list.
                    DeviceListFragment.this.messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeviceListFragment.this.views.refreshLayout.setRefreshing(false);
                            DeviceListFragment.this.refreshBaseStationSubDevices();
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
    }

    /**
     * One second after the monitor attaches, marks every online camera with owner type 0 with
     * fetch and version state 0 and passes it to checkCloudToday. Both maps are replaced, not
     * merged.
     */
    private void initFetchState() {
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (DeviceListFragment.this.devices == null) {
                    return;
                }
                DeviceListFragment.this.fetchStateMap = new HashMap<>();
                DeviceListFragment.this.versionStateMap = new HashMap<>();
                for (int i = 0; i < DeviceListFragment.this.devices.size(); i++) {
                    if (DeviceListFragment.this.devices.get(i).isChecked()
                            && DeviceListFragment.this.devices.get(i).getDevice().getmOwnerType() == 0) {
                        DeviceListFragment.this.fetchStateMap.put(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId(), 0);
                        DeviceListFragment.this.versionStateMap.put(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId(), 0);
                        DeviceListFragment.this.checkCloudToday(DeviceListFragment.this.devices.get(i).getDevice().getmCameraId());
                    } else {
                        XmLog.d("AAAAAEEEEE", "!isOnline");
                    }
                }
            }
        });
    }

    /**
     * Records the camera id so onDestroy can call stopCheckIsBuyCloudToday for it; the same id can
     * be recorded more than once.
     */
    private void checkCloudToday(int cameraId) {
        this.cloudCheckIds.add(Integer.valueOf(cameraId));
        XmLog.d("AAAAAEEEEE", "checkIsBuyCloudToday:" + cameraId);
        if (this.xmSystem.xmFindDevice(cameraId).getmOwnerType() != 0) {
        }
    }

    private void openUnionPage(DeviceItem device) {
        Intent intent;
        // Three fixed camera ids open ShowUnionPicActivity, told through "FromID" that it came
        // from GotoUnionActivity; every other camera opens GotoUnionActivity directly.
        if (device.getDevice().getmCameraId() != 533725 && device.getDevice().getmCameraId() != 535391 && device.getDevice().getmCameraId() != 535394) {
            intent = new Intent(this.getActivity().getApplicationContext(), GotoUnionActivity.class);
        } else {
            intent = new Intent(this.getActivity().getApplicationContext(), ShowUnionPicActivity.class);
            intent.putExtra("FromID", GotoUnionActivity.class.getName());
        }
        intent.putExtra("device_camera_id", device.getDevice().getmCameraId());
        this.startActivity(intent);
        this.activity.overrideEnterAnim();
    }

    /**
     * Used for offline cameras: the order info is read from the server. A provider id of 0 or less
     * shows "not online"; a positive one opens the cloud screen with request 102.
     */
    private void openCloudOrderPage(final int cameraId) {
        this.activity.showLoading();
        this.xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                onOrderInfo((XmCloudeOrderInfo) o);
            }

            @Override
            public void onErr(XmErrInfo errorInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.camera_is_not_online);
            }

            public void onOrderInfo(XmCloudeOrderInfo orderInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                if (orderInfo.getCloud_provider_id() <= 0) {
                    ToastUtils.showLong(DeviceListFragment.this.activity, com.pelrelio.R.string.camera_is_not_online);
                    return;
                }
                Intent intent = new Intent(DeviceListFragment.this.getActivity(), DevCloudActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                DeviceListFragment.this.startActivityForResult(intent, 102);
                ActivityAnimUtils.slideForward(DeviceListFragment.this.getActivity());
            }
        });
    }

    /**
     * Needs firmware with minCloudIpcVersion6. A provider id or a saved order opens the cloud
     * screen (request 102); otherwise the purchase guide opens with request 101 and
     * purchaseCameraId is remembered. A failed order fetch restarts the whole method, version
     * check included, after 500 ms.
     */
    private void openCloudOrder(final int cameraId) {
        this.activity.showLoading();
        this.xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                onVersion((String) o);
            }

            @Override
            public void onErr(XmErrInfo errorInfo) {
                DeviceListFragment.this.activity.dismissLoading();
                DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode);
                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.connect_timeout);
            }

            public void onVersion(String version) {
                if (CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, version)) {
                    DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
                        @Override
                        public void onSuc(Object o) {
                            onOrderInfo((XmCloudeOrderInfo) o);
                        }

                        @Override
                        public void onErr(XmErrInfo errorInfo) {
                            if (DeviceListFragment.this.connectRetry < 2) {
                                DeviceListFragment.this.connectRetry++;
                                DeviceListFragment.this.messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceListFragment.this.openCloudOrder(cameraId);
                                    }
                                }, 500L);
                            } else {
                                DeviceListFragment.this.connectRetry = 0;
                                DeviceListFragment.this.activity.dismissLoading();
                                DeviceListFragment.this.activity.dispatchError(errorInfo.errId, errorInfo.errCode);
                                ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.connect_timeout);
                            }
                        }

                        public void onOrderInfo(XmCloudeOrderInfo orderInfo) {
                            DeviceListFragment.this.activity.dismissLoading();
                            Intent intent;
                            if (orderInfo.getCloud_provider_id() != 0) {
                                intent = new Intent(DeviceListFragment.this.getActivity(), DevCloudActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                DeviceListFragment.this.startActivityForResult(intent, 102);
                                ActivityAnimUtils.slideForward(DeviceListFragment.this.getActivity());
                            } else if (StringUtil.isNotEmpty(DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderFromSp())) {
                                intent = new Intent(DeviceListFragment.this.getActivity(), DevCloudActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                DeviceListFragment.this.startActivityForResult(intent, 102);
                                ActivityAnimUtils.slideForward(DeviceListFragment.this.getActivity());
                            } else {
                                XmLog.d("AAAAAEEEEE", "==============NeedGuideTag==================");
                                intent = new Intent(DeviceListFragment.this.getActivity(), ActivityCloudStoragePurchase.class);
                                intent.putExtra("device_camera_id", cameraId);
                                intent.putExtra("needGuide", true);
                                DeviceListFragment.this.startActivityForResult(intent, 101);
                                DeviceListFragment.this.purchaseCameraId = cameraId;
                                ActivityAnimUtils.slideForward(DeviceListFragment.this.getActivity());
                            }
                        }
                    });
                } else {
                    DeviceListFragment.this.activity.dismissLoading();
                    ToastUtils.showShort(DeviceListFragment.this.activity, com.pelrelio.R.string.this_device_does_not_support_this_feature);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XmLog.d("FragmentDeviceListV3", "life: ===onCreate===");
        // The login country falls back to "CN" and is used only to get the NetConfig instance.
        String loginCountry = this.xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(loginCountry)) {
            loginCountry = "CN";
        }
        // Without an account, message 107 shows the manager-timeout dialog and localMode keeps its
        // default false.
        if (this.xmSystem.xmGetCurAccount() == null) {
            this.messageHandler.sendEmptyMessage(107);
            AppLog.record("FragmentDeviceListV3 === onCreate === CurAccount == null");
            return;
        }
        this.localMode = this.xmSystem.xmGetCurAccount().isLocal();
        this.netConfig = NetConfigManager.getInstance(this.getContext(), loginCountry);
    }

    /**
     * Copies the update into the existing item with the same camera id instead of replacing it, so
     * references to that item stay valid. Unknown ids are ignored.
     */
    private void updateDeviceItem(DeviceItem item) {
        List<DeviceItem> devices = this.devices;
        if (devices != null) {
            for (DeviceItem deviceItem : devices) {
                if (deviceItem.getDevice().getmCameraId() == item.getDevice().getmCameraId()) {
                    deviceItem.copyFrom(item);
                    return;
                }
            }
        }
    }

    private void showMgrTimeout() {
        if (this.localMode) {
            return;
        }
        // The dialog is built once and is not cancelable. Confirming sets "NeedReLogin", logs out
        // of both services and shows the loading indicator.
        if (this.mgrTimeoutDialog == null) {
            this.mgrTimeoutDialog = new MessageDialog(this.activity);
            this.mgrTimeoutDialog.setMessageRes(com.pelrelio.R.string.the_mgr_connect_out_of_time);
            this.mgrTimeoutDialog.hideCancelButton();
            this.mgrTimeoutDialog.setOkButton(com.pelrelio.R.string.login_again, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DeviceListFragment.this.getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putBoolean("NeedReLogin", true).commit();
                    XmLog.d("FragmentDeviceListV3", "LoginActivity.NeedReLogin:" + DeviceListFragment.this.getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0).getBoolean("NeedReLogin", false));
                    DeviceListFragment.this.xmSystem.xmLogout();
                    DeviceListFragment.this.xmSystem.xmIotLogout();
                    DeviceListFragment.this.activity.overrideExitAnim();
                    DeviceListFragment.this.activity.showLoading();
                }
            });
            this.mgrTimeoutDialog.setCancelable(false);
        }
        if (!this.mgrTimeoutDialog.isShowing()) {
            // Exceptions from show are swallowed, so a dialog that cannot attach to its window
            // does not crash the list.
            try {
                this.mgrTimeoutDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The guide image shows only when no device is loaded, and never in local mode.
     */
    private void updateEmptyView() {
        List<DeviceItem> devices = this.devices;
        if (devices != null && devices.size() != 0) {
            this.views.guideImage.setVisibility(8);
        } else {
            this.views.guideImage.setVisibility(0);
        }
        if (this.localMode) {
            this.views.guideImage.setVisibility(8);
        }
    }

    /**
     * step picks how many checks run: 0 does every check, 1 skips the cellular prompt, 2 skips the
     * upgrade check as well. The cases fall through on purpose, so every path that does not return
     * ends in playDevice. The network, server and online checks always run first.
     */
    private void onClickDevToPlay(DeviceItem device, int step) {
        XmLog.d("AAAAAEEEEE", "=====onClickDevToPlay===== step:" + step);
        if (device != null) {
            if (!this.netInfo.isWifiConnected() && !this.netInfo.isMobileConnected()) {
                this.showNoNetDialog();
                return;
            }
            // A device on another server than the app's cannot be played until the user logs in
            // again through showServerChangeDialog.
            if (!this.xmSystem.xmCheckDevIsCommonServer(device.getDevice().getmCameraId())) {
                this.showServerChangeDialog(device);
                return;
            }
            if (!device.isChecked()) {
                // An offline device in local mode sends the user to Wi-Fi settings to join the
                // camera AP; otherwise it shows "offline".
                if (this.localMode) {
                    ActivityLauncher.goWifiSetting(this.fragment);
                } else {
                    ToastUtils.showShort(this.activity, com.pelrelio.R.string.offline);
                }
                return;
            }
            switch (step) {
                case 0:
                    if (this.netInfo.isMobileConnected()) {
                        this.showCellularDialog(device);
                        return;
                    }
                case 1:
                    // The upgrade check runs only when device.isVisible() is false, the cover
                    // string differs from the ignored version, the cover is not empty and the
                    // device is not IoT.
                    if (!device.isVisible()) {
                        XmLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====1");
                        if (this.hasNewVersion(device)) {
                            XmLog.d("AAAAAEEEEE", "=====CheckHaveDeviceUpgrade=====2");
                            if (StringUtil.isNotEmpty(device.getCover()) && !device.getDevice().isIotDevice()) {
                                this.checkDeviceUpgrade(device);
                                return;
                            }
                        }
                    }
                default:
                    this.playDevice(device);
            }
        }
    }

    private void ignoreUpgrade(DeviceItem device) {
        this.saveIgnoredVersion(device.getDevice().getmCameraId(), device.getCover());
    }

    private void saveIgnoredVersion(int cameraId, String version) {
        this.activity.putStringPref("ignore_upgrade_version_" + cameraId, version);
    }

    /**
     * Treats the item's cover string as the firmware version. For example, cover "2.1" with
     * ignored "2.1" gives false, while cover "2.2" gives true. A null cover is never new.
     */
    private boolean hasNewVersion(DeviceItem deviceItem) {
        int cameraId = deviceItem.getDevice().getmCameraId();
        String haveVersion = deviceItem.getCover();
        String lastIgnoreVersion = this.activity.getStringPref("ignore_upgrade_version_" + cameraId, "");
        XmLog.d("AAAAAEEEEE", cameraId + ",HaveVersion:" + haveVersion + ",lastIgnoreVersion:" + lastIgnoreVersion);
        if (haveVersion == null) {
            return false;
        }
        return !haveVersion.equals(lastIgnoreVersion);
    }

    /**
     * Offline items get a toast. Owner type 3 first moves the manager connection to the camera's
     * IP and port and opens the screen only if that succeeds.
     */
    private void playDevice(final DeviceItem item) {
        if (item == null) {
            return;
        }
        if (!item.isChecked()) {
            ToastUtils.showShort(this.activity, com.pelrelio.R.string.offline);
            return;
        }
        if (item.getDevice().getmOwnerType() == 3) {
            XmDevice xmDevice = item.getDevice();
            XmMgrBaseConnect connect = new XmMgrBaseConnect(2, xmDevice.getmIpcIp(), xmDevice.getmIpcTcpPort(), xmDevice.getmCameraId());
            this.activity.showLoading();
            this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errorInfo) {
                    DeviceListFragment.this.activity.dismissLoading();
                    ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    DeviceListFragment.this.activity.dismissLoading();
                    DeviceListFragment.this.openPlayOrIot(item);
                }
            });
            return;
        }
        this.openPlayOrIot(item);
    }

    /**
     * Cameras open V2DevicePlayActivity. IoT type 1 opens the smart-socket screen and type 3 the
     * IoT control screen; any other IoT type opens nothing.
     */
    private void openPlayOrIot(final DeviceItem item) {
        if (item.getDevice().isIotDevice()) {
            final CameraInfoParams params = new CameraInfoParams();
            params.cameraId = item.getDevice().getmCameraId();
            params.cameraName = item.getDevice().getmName();
            params.mac = item.getDevice().getmUuid();
            int iotType = item.getDevice().getmIotType();
            if (iotType == 1) {
                Navigator.openSmartSocket(this.activity, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // A renamed device comes back as a DeviceNameState in the result extras;
                        // the name is copied into the device and the list redrawn with message
                        // 110.
                        if (data != null) {
                            DeviceNameState state = new DeviceNameState();
                            state.fromBundle(data.getExtras());
                            if (state.deviceName != null) {
                                item.getDevice().setmName(state.deviceName);
                                DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                            }
                        }
                        // A result equal to the request code of RESULT_LAMP_DELETE deletes the
                        // device through the same path as the row's delete button.
                        if (resultCode == Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE)) {
                            DeviceListFragment.this.listListener.onDeleteDevice(params.cameraId);
                        }
                    }
                });
            } else if (iotType != 2 && iotType == 3) {
                Navigator.openIotControl(this.activity, params, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (data != null) {
                            DeviceNameState state = new DeviceNameState();
                            state.fromBundle(data.getExtras());
                            if (state.deviceName != null) {
                                item.getDevice().setmName(state.deviceName);
                                DeviceListFragment.this.messageHandler.sendEmptyMessage(110);
                            }
                        }
                        if (resultCode == Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE)) {
                            DeviceListFragment.this.listListener.onDeleteDevice(params.cameraId);
                        }
                    }
                });
            }
        } else {
            Intent intent = new Intent(this.getActivity(), V2DevicePlayActivity.class);
            Bundle data = new Bundle();
            data.putInt("ID", item.getDevice().getmCameraId());
            intent.putExtras(data);
            this.getActivity().startActivity(intent);
            ActivityAnimUtils.slideForward(this.getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XmLog.d("AAAAAEEEEEE", "===onActivityResult===" + requestCode + ",," + resultCode);
        int cameraId;
        if (data != null) {
            cameraId = data.getIntExtra("KEY_RETURN_CAMERAID", 0);
        } else {
            cameraId = 0;
        }
        if (requestCode == 100) {
            if (this.orderCameraId != 0) {
                XmLog.d("AAAAAEEEEE", "REQUEST_ORDER:100,request_cameraid:" + this.orderCameraId);
                this.checkCloudToday(this.orderCameraId);
                this.refreshCloudAndDevices();
            }
        } else if (requestCode == 101) {
            if (this.purchaseCameraId != 0) {
                XmLog.d("AAAAAEEEEE", "REQUEST_Purchase_Guide:101,purchase_guide_cameraid:" + this.purchaseCameraId);
                this.checkCloudToday(this.purchaseCameraId);
                // Without a returned camera the whole cloud state reloads; with one, onCloudPolled
                // runs, which also reloads every row.
                if (cameraId == 0) {
                    this.refreshCloudAndDevices();
                } else {
                    this.onCloudPolled(cameraId, false);
                }
            }
        } else if (requestCode == 102) {
            this.refreshCloudAndDevices();
        } else if (requestCode == 104) {
            this.refreshLedModes();
        } else if (requestCode == 105) {
            if (resultCode == 1) {
                if (data != null) {
                    this.unbindDevice(data.getIntExtra("cameraId", 0));
                }
            } else if (resultCode == 1002 && this.localMode) {
                this.showLocalDevices();
            }
        }
        if (requestCode == 106 && (resultCode == 1 || resultCode == 101)) {
            this.refreshCloudInfo(true);
        }
    }

    /**
     * Reads the saved-device file for this user and wraps each XmDevice as an offline item. A
     * missing file or an object of another type gives an empty list.
     */
    private List<DeviceListItem> loadLocalDevices() {
        List<DeviceListItem> items = new ArrayList<>();
        Object object = FileExistUtils.readObject(PathUtil.getLocalDevicesPath("" + this.account.getmUserId()));
        List localDevs;
        if (object != null) {
            try {
                localDevs = (List) object;
            } catch (Exception e) {
                localDevs = null;
            }
        } else {
            localDevs = null;
        }
        if (localDevs != null) {
            for (XmDevice localDev : (List<XmDevice>) localDevs) {
                DeviceItem localItem = new DeviceItem(localDev, false, "", "", 0, false);
                items.add(new DeviceListItem(localItem));
            }
        }
        return items;
    }

    /**
     * The dialog is created once and reused. Confirming connects to the camera's IP and port with
     * the same 10-second timeout message 115 used for settings, then opens
     * DeviceApSettingActivity.
     */
    private void showApSettingDialog(final XmDevice dev) {
        if (this.apSettingDialog == null) {
            this.apSettingDialog = new MessageDialog(this.activity);
        }
        this.apSettingDialog.setTitle(com.pelrelio.R.string.dialog_title);
        this.apSettingDialog.setMessageRes(com.pelrelio.R.string.you_has_not_set_ap_psw);
        this.apSettingDialog.setCancelButton(com.pelrelio.R.string.cancel, (CancelCallback) null);
        this.apSettingDialog.setOkButton(com.pelrelio.R.string.app_setting, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
                DeviceListFragment.this.activity.showLoading();
                DeviceListFragment.this.messageHandler.sendEmptyMessageDelayed(115, 10000L);
                DeviceListFragment.this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo errorInfo) {
                        DeviceListFragment.this.messageHandler.removeMessages(115);
                        DeviceListFragment.this.activity.dismissLoading();
                        ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        DeviceListFragment.this.messageHandler.removeMessages(115);
                        DeviceListFragment.this.activity.dismissLoading();
                        DeviceListFragment.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                XmLog.d("FragmentDeviceListV3", "isLocalLogin:" + DeviceListFragment.this.localMode);
                                Intent intent = new Intent(DeviceListFragment.this.activity, DeviceApSettingActivity.class);
                                Bundle data = new Bundle();
                                data.putInt("device_camera_id", dev.getmCameraId());
                                intent.putExtras(data);
                                DeviceListFragment.this.startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
        this.apSettingDialog.show();
        // Recorded as soon as the dialog shows, so the LAN search listener does not schedule it
        // again for this camera.
        this.bindCameraId = dev.getmCameraId();
    }

    /**
     * Off the camera AP the saved devices are shown at once. On it, the search starts and results
     * arrive through lanSearchListener; a search error falls back to the saved devices.
     */
    private void startLanSearch() {
        XmLog.d("FragmentDeviceListV3", "===startSearchDevInLan===");
        if (!this.isApWifi()) {
            XmLog.d("FragmentDeviceListV3", "===startSearchDevInLan=== err2");
            this.showLocalDevices();
            return;
        }
        this.lanSearching = true;
        XmLog.d("FragmentDeviceListV3", "===startSearchDevInLan===xmBeginSearchDevInLan");
        this.extraBinderManager.xmBeginSearchDevInLan(this.getActivity(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errorInfo) {
                XmLog.d("FragmentDeviceListV3", "===startSearchDevInLan=== XmErrInfo:" + errorInfo.errCode);
                DeviceListFragment.this.lanSearching = false;
                DeviceListFragment.this.showLocalDevices();
            }

            @Override
            public void onSuc() {
                XmLog.d("FragmentDeviceListV3", "===startSearchDevInLan=== onSuc");
                DeviceListFragment.this.lanSearching = true;
            }
        });
    }

    private void showLocalDevices() {
        List<DeviceListItem> items = this.loadLocalDevices();
        if (items != null && !items.isEmpty()) {
            // Same trailing null-device item as the LAN search listener adds.
            items.add(new DeviceListItem((DeviceItem) null));
        }
        this.adapter.setNewData((List) items);
    }

    /**
     * Waits four seconds on a worker thread, then sets the camera to the index CommonUtils picks
     * from XmTimezone.TimeZoneArrays as nearest. Any failure, including an interrupted sleep, is
     * only printed.
     */
    private void syncTimeZone(final XmDevice dev) {
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000L);
                    int timeZoneType = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    XmLog.d("AAAAAEEEEE", "timeZoneType:" + timeZoneType);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timeZoneType);
                    DeviceListFragment.this.xmSystem.xmGetInfoManager(dev.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo errorInfo) {
                        }

                        @Override
                        public void onSuc() {
                        }
                    }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On a plain thread, clears the push token by sending an empty token for the user and logs out
     * of both services. The loading indicator is shown first and is not dismissed here.
     */
    private void logoutAndRelogin() {
        this.activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmAccount account = DeviceListFragment.this.xmSystem.xmGetCurAccount();
                if (account != null) {
                    String username = account.getmUsername();
                    DeviceListFragment.this.xmSystem.XmSetPushToken(new XmParamPushToken(username, account.getmTokenType(), ""));
                    DeviceListFragment.this.xmSystem.xmLogout();
                    DeviceListFragment.this.xmSystem.xmIotLogout();
                    DeviceListFragment.this.activity.overrideExitAnim();
                }
            }
        }).start();
    }

    private void startLocalAddDialog() {
        // Off the camera AP the user is logged out at once; on it, a reminder about the camera
        // Wi-Fi comes first and logging out waits for confirmation.
        if (!this.isApWifi()) {
            this.logoutAndRelogin();
            return;
        }
        this.wifiHintDialog = this.activity.createDialog(com.pelrelio.R.string.reminder, com.pelrelio.R.string.do_not_connect_wifi_to_the_camera, null, null, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                DeviceListFragment.this.logoutAndRelogin();
            }
        }, null);
        this.wifiHintDialog.show();
    }

    /**
     * A camera AP is recognised only by an SSID that starts with "IPC365"; an empty or missing
     * SSID counts as not on the AP.
     */
    private boolean isApWifi() {
        String curSsid = this.netInfo.getSsid();
        XmLog.d("FragmentDeviceListV3", "curSsid:" + curSsid);
        if (TextUtils.isEmpty(curSsid)) {
            return false;
        }
        return curSsid.startsWith("IPC365");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        XmLog.d("FragmentDeviceListV3", "life: ===onHiddenChanged===" + hidden);
        // When the fragment becomes visible again, a pending cloud prompt is shown unless one is
        // already on screen.
        if (!hidden) {
            MessageDialog cloudInfoDialog = this.cloudInfoDialog;
            if (cloudInfoDialog == null || !cloudInfoDialog.isShowing()) {
                this.showCloudDialogIfNeeded();
            }
        }
    }

    @Override
    public void onResume() {
        XmLog.d("FragmentDeviceListV3", "life: ===onResume===");
        if (!this.isApWifi()) {
            XmLog.d("FragmentDeviceListV3", "onResume :false");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        XmLog.d("FragmentDeviceListV3", "life: ===onPause===");
    }

    @Override
    public void onStart() {
        super.onStart();
        XmLog.d("FragmentDeviceListV3", "life: ===onStart===" + (this.cloudInfoDialog == null ? "null" : "not null"));
        MessageDialog cloudInfoDialog = this.cloudInfoDialog;
        if (cloudInfoDialog == null || !cloudInfoDialog.isShowing()) {
            this.showCloudDialogIfNeeded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XmLog.d("FragmentDeviceListV3", "life: ===onStop===");
    }

    /**
     * LAN version of the lamp-mode read. The manager connection is moved to the found camera
     * first, and the value lands in the row's lastPageIndex. Nothing happens when the camera has
     * no row or lacks Feature_Lamp_D.
     */
    private void queryLedCommon(final XmDevice dev) {
        final DeviceListItem listItem = this.adapter.findItemByCameraId(dev.getmCameraId());
        if (listItem == null) {
            return;
        }
        if (this.xmSystem.xmCheckFeature(XmFeatureAction.Feature_Lamp_D, dev.getmCameraId())) {
            final OnXmListener listener = new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    onLampControl((XmLampControl) o);
                }

                @Override
                public void onErr(XmErrInfo errorInfo) {
                }

                public void onLampControl(XmLampControl control) {
                    listItem.lastPageIndex = control.getValue(1);
                    DeviceListFragment.this.messageHandler.sendEmptyMessage(113);
                }
            };
            XmMgrBaseConnect connect = new XmMgrBaseConnect(2, dev.getmIpcIp(), dev.getmIpcTcpPort(), dev.getmCameraId());
            this.xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo errorInfo) {
                    ToastUtils.showShort(DeviceListFragment.this.getActivity(), com.pelrelio.R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    DeviceListFragment.this.xmSystem.xmGetInfoManager(dev.getmCameraId()).xmGetIPCledCommomparas(listener);
                }
            });
        }
    }

    private void dismissLoadingDialog() {
        this.activity.dismissLoading();
    }

    /**
     * Fetches card info for the given devices on a worker thread and merges only the uuids in the
     * comma-separated list into defaultParams4g.
     */
    private void load4gParams(final String uuids, final List<DeviceItem> list) {
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Xm4GDeviceParam> params = CloudStoreUtil.get4GCardInfo(DeviceListFragment.this.activity, list);
                if (DeviceListFragment.this.defaultParams4g == null) {
                    DeviceListFragment.this.defaultParams4g = new HashMap<>();
                }
                DeviceListFragment.this.mergeFourGParams(DeviceListFragment.this.defaultParams4g, params, uuids);
            }
        });
    }

    /**
     * uuidList is comma-separated; for "a,b" with info only for "a", only "a" is copied.
     * Afterwards every uuid in the target map, old ones included, is pushed to its row, and the
     * list is redrawn on the UI thread.
     */
    private synchronized void mergeFourGParams(Map<String, Xm4GDeviceParam> targetParams, Map<String, Xm4GDeviceParam> params, String uuidList) {
        synchronized (this.defaultParams4g) {
            String[] uuids = uuidList.split(",");
            for (int i = 0; i < uuids.length; i++) {
                if (params.get(uuids[i]) != null) {
                    targetParams.put(uuids[i], params.get(uuids[i]));
                }
            }
            for (String uuid : targetParams.keySet()) {
                int cameraId = this.findCameraIdByUuid(uuid);
                if (cameraId == 0) {
                    continue;
                }
                DeviceListItem listItem = this.adapter.findItemByCameraId(cameraId);
                if (listItem != null) {
                    listItem.setDefaultParam4g(targetParams.get(uuid));
                }
            }
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns 0 when the uuid is unknown or no list is loaded; callers treat 0 as not found.
     */
    private int findCameraIdByUuid(String uuid) {
        if (this.devices == null) {
            return 0;
        }
        for (int i = 0; i < this.devices.size(); i++) {
            if (this.devices.get(i).getDevice().getmUuid().equals(uuid)) {
                return this.devices.get(i).getDevice().getmCameraId();
            }
        }
        return 0;
    }

    /**
     * Collects the devices with the FEATURE_4G_Camera feature and joins their uuids with commas,
     * so ["u1", "u2"] becomes "u1,u2" and no devices give an empty list.
     */
    private void load4gDeviceList() {
        if (this.devices == null) {
            return;
        }
        List<DeviceItem> fourGDevices = new ArrayList<>();
        List uuids = new ArrayList<>();
        for (DeviceItem device : this.devices) {
            if (this.xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, device.getDevice().getmCameraId())) {
                uuids.add(device.getDevice().getmUuid());
                fourGDevices.add(device);
            }
        }
        String uuidList = "";
        for (int i = 0; i < uuids.size(); i++) {
            uuidList = uuidList + (String) uuids.get(i);
            if (i != uuids.size() - 1) {
                uuidList = uuidList + ",";
            }
        }
        this.load4gParams(uuidList, fourGDevices);
    }

    /**
     * On a worker thread, reads each 4G camera's parameters from the device, trying once more
     * after two seconds when the first read returns null. Results are stored by uuid, then every
     * stored entry is pushed to its row.
     */
    private void load4gDeviceParams() {
        if (this.devices == null) {
            return;
        }
        NetTask.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < DeviceListFragment.this.devices.size(); i++) {
                    int cameraId = DeviceListFragment.this.devices.get(i).getDevice().getmCameraId();
                    if (DeviceListFragment.this.xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
                        Xm4GDeviceParam param = DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).XmGet4gDeviceParams(DeviceListFragment.this.xmSystem.xmGetCurAccount().getmUserId());
                        if (param == null) {
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            param = DeviceListFragment.this.xmSystem.xmGetInfoManager(cameraId).XmGet4gDeviceParams(DeviceListFragment.this.xmSystem.xmGetCurAccount().getmUserId());
                        }
                        if (param != null) {
                            XmLog.d("is4GEnable", "param!=null:" + param.getCgsn() + "," + param.getImsi());
                            synchronized (DeviceListFragment.this.remoteParams4g) {
                                DeviceListFragment.this.remoteParams4g.put(DeviceListFragment.this.devices.get(i).getDevice().getmUuid(), param);
                            }
                        } else {
                            XmLog.d("is4GEnable", "param==null");
                        }
                    }
                }
                synchronized (DeviceListFragment.this.remoteParams4g) {
                    for (String uuid : DeviceListFragment.this.remoteParams4g.keySet()) {
                        int cameraId = DeviceListFragment.this.findCameraIdByUuid(uuid);
                        if (cameraId == 0) {
                            continue;
                        }
                        DeviceListItem listItem = DeviceListFragment.this.adapter.findItemByCameraId(cameraId);
                        if (listItem != null) {
                            listItem.setRemoteParam4g(DeviceListFragment.this.remoteParams4g.get(uuid));
                        }
                    }
                }
                DeviceListFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceListFragment.this.adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Throttled: a call made 3 seconds after the last refresh returns, one made 6 seconds after
     * runs both loads and restarts the 5-second window.
     */
    private void refreshFourGIfNeeded() {
        if (System.currentTimeMillis() - this.lastRefreshTime < 5000L) {
            return;
        }
        this.lastRefreshTime = System.currentTimeMillis();
        this.load4gDeviceParams();
        this.load4gDeviceList();
    }

    private void startUuidTimer() {
        // Stopped before starting, so repeated calls never leave two schedules running.
        this.uuidTimer.stop();
        this.uuidTimer.start(2000L, true);
    }

    /**
     * Picks the first uuid, in map order, whose warning is still pending (false). When none is
     * pending the loop ends with uuid set to the empty string and nothing is shown.
     */
    private void showNextChangedCard() {
        Iterator<String> iterator = this.changed4gUuids.keySet().iterator();
        String uuid;
        do {
            if (!iterator.hasNext()) {
                uuid = "";
                break;
            }
            uuid = iterator.next();
        } while (this.changed4gUuids.get(uuid).booleanValue());
        if (uuid.equals("")) {
            return;
        }
        this.showCardChangedDialog(uuid);
    }

    /**
     * Shows the card-changed warning for one camera. The uuid is marked shown on the UI thread
     * just before the dialog appears, and confirming moves on to the next pending uuid, so
     * warnings appear one at a time.
     */
    private void showCardChangedDialog(final String uuid) {
        int cameraId = this.findCameraIdByUuid(uuid);
        if (cameraId == 0) {
            return;
        }
        String deviceName = this.xmSystem.xmFindDevice(cameraId).getmName();
        final MessageDialog dialog = new MessageDialog(this.activity);
        dialog.setTitle(com.pelrelio.R.string.dialog_title);
        dialog.setMessageText(String.format(this.getResources().getString(com.pelrelio.R.string.ipc_4g_card_changed_cannot_continue_to_use), deviceName));
        dialog.hideCancelButton();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkButton(com.pelrelio.R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                DeviceListFragment.this.showNextChangedCard();
            }
        });
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceListFragment.this.changed4gUuids.put(uuid, true);
                dialog.show();
            }
        });
    }

    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    /**
     * Holds the views of the fragment layout, looked up once from the root view in onViewCreated.
     */
    static class FragmentViews {
        private RelativeLayout tabClick;
        private FrameLayout deleteLayout;
        private AutoFitTextView deleteAll;
        private AutoFitTextView titleText;
        private RelativeLayout addLayout;
        private TextView quitText;
        private ImageView addButton;
        private RelativeLayout netTipLayout;
        private TextView netTipText;
        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView recyclerView;
        private ImageView guideImage;

        public FragmentViews(View view) {
            this.tabClick = (RelativeLayout) view.findViewById(com.pelrelio.R.id.tab_click);
            this.deleteLayout = (FrameLayout) view.findViewById(com.pelrelio.R.id.v2_tv_delete_layout);
            this.deleteAll = (AutoFitTextView) view.findViewById(com.pelrelio.R.id.v2_tv_delete_all);
            this.titleText = (AutoFitTextView) view.findViewById(com.pelrelio.R.id.v2_tv_title);
            this.addLayout = (RelativeLayout) view.findViewById(com.pelrelio.R.id.v2_tv_addlayout);
            this.quitText = (TextView) view.findViewById(com.pelrelio.R.id.tv_quit);
            this.addButton = (ImageView) view.findViewById(com.pelrelio.R.id.v2_tv_addbtn);
            this.netTipLayout = (RelativeLayout) view.findViewById(com.pelrelio.R.id.rl_netormgr_tip);
            this.netTipText = (TextView) view.findViewById(com.pelrelio.R.id.tv_netormgr_tip);
            this.refreshLayout = (SuperSwipeRefreshLayout) view.findViewById(com.pelrelio.R.id.vRefreshLayout);
            this.recyclerView = (RecyclerView) view.findViewById(com.pelrelio.R.id.vAlarmList);
            this.guideImage = (ImageView) view.findViewById(com.pelrelio.R.id.iv_guide);
        }
    }

    /**
     * Online devices sort before offline ones; devices with the same online state are ordered by
     * name with an English collator.
     */
    public static class NameComparator implements Comparator {
        private RuleBasedCollator collator = null;

        public NameComparator() {
            this.collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            DeviceListItem item1 = (DeviceListItem) arg0;
            DeviceListItem item2 = (DeviceListItem) arg1;
            DeviceItem device1 = item1.device;
            DeviceItem device2 = item2.device;
            CollationKey key1 = this.collator.getCollationKey(device1.getDevice().getmName());
            CollationKey key2 = this.collator.getCollationKey(device2.getDevice().getmName());
            if (!device1.isChecked() && device2.isChecked()) {
                return 1;
            }
            if (device1.isChecked() && !device2.isChecked()) {
                return -1;
            }
            if (device1.isChecked() && device2.isChecked()) {
                return this.collator.compare(key1.getSourceString(), key2.getSourceString());
            }
            if (!device1.isChecked() && !device1.isChecked()) {
                return this.collator.compare(key1.getSourceString(), key2.getSourceString());
            }
            return 0;
        }
    }

    /**
     * Runs UI work for the numbered messages sent from worker threads and callbacks. The fragment
     * is reached through a weak reference.
     */
    private static class UiHandler extends WeakHandler<DeviceListFragment> {
        private UiHandler(DeviceListFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(DeviceListFragment fragment, Message msg) {
            switch (msg.what) {
                // Message 100 (and 110 and 113 below) only redraws the list.
                case 100:
                    fragment.adapter.notifyDataSetChanged();
                    break;
                case 101:
                    fragment.showUpgradeDialog((UpgradeInfo) msg.obj, msg.arg1);
                    break;
                case 102: {
                    if (fragment == null) {
                        return;
                    }
                    if (fragment.getActivity() == null) {
                        return;
                    }
                    Activity activity = fragment.getActivity();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    ActivityAnimUtils.slideForward(activity);
                    activity.finish();
                    break;
                }
                case 103:
                    fragment.updateEmptyView();
                    break;
                // Message 104 shows the "manager disconnected, reconnecting" tip, 105 the
                // no-network tip, and 106 hides the tip.
                case 104:
                    fragment.views.netTipLayout.setVisibility(0);
                    fragment.views.netTipText.setText(com.pelrelio.R.string.mgr_disconnected_reconnecting);
                    break;
                case 105:
                    fragment.views.netTipLayout.setVisibility(0);
                    fragment.views.netTipText.setText(com.pelrelio.R.string.your_phone_have_no_net);
                    break;
                case 106:
                    fragment.views.netTipLayout.setVisibility(8);
                    break;
                case 107:
                    fragment.showMgrTimeout();
                    break;
                case 110:
                case 113:
                    fragment.adapter.notifyDataSetChanged();
                    break;
                // Message 115 is the 10-second connect timeout; it only hides the loading dialog.
                case 115:
                    fragment.dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts only to the connectivity-change action; the two Wi-Fi actions registered with it fall
     * through without work.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("android.net.wifi.STATE_CHANGE")
                    && !intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")
                    && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (DeviceListFragment.this.localMode) {
                    DeviceListFragment.this.startLanSearch();
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // Type 0 is TYPE_MOBILE and type 1 is TYPE_WIFI; a missing entry counts as
                // disconnected.
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
                boolean wifiDisconnected = wifiInfo == null || wifiInfo.getState() == NetworkInfo.State.DISCONNECTED
                        || wifiInfo.getState() == NetworkInfo.State.UNKNOWN;
                boolean mobileDisconnected = mobileInfo == null || mobileInfo.getState() == NetworkInfo.State.DISCONNECTED
                        || mobileInfo.getState() == NetworkInfo.State.UNKNOWN;
                // With neither network up, every device is marked offline, the manager connection
                // is closed, and the no-network tip is shown.
                if (wifiDisconnected && mobileDisconnected) {
                    if (DeviceListFragment.this.deviceList != null) {
                        DeviceListFragment.this.deviceList.markAllOffline();
                    }
                    DeviceListFragment.this.xmSystem.xmMgrDisconnect();
                    DeviceListFragment.this.messageHandler.sendEmptyMessage(105);
                }
                if (mobileInfo != null && mobileInfo.isConnected() || wifiInfo != null && wifiInfo.isConnected()) {
                    // The device list may not have loaded yet, so devices is checked before its
                    // size is read.
                    if (DeviceListFragment.this.deviceList != null && DeviceListFragment.this.devices != null && DeviceListFragment.this.devices.size() > 0) {
                        DeviceListFragment.this.deviceList.refreshBrief();
                        if (DeviceListFragment.this.needInitialRefresh && !DeviceListFragment.this.refreshing) {
                            DeviceListFragment.this.needInitialRefresh = false;
                            DeviceListFragment.this.deviceList.rescan();
                        }
                    }
                    // With a network up, the tip shows "reconnecting" when the manager is not
                    // connected outside local mode; otherwise the tip is hidden.
                    if (!DeviceListFragment.this.xmSystem.isXmMgrConnected() && !DeviceListFragment.this.localMode) {
                        XmLog.d("AAAAAEEEEE", "=====ShowMgrDisconnect=====1");
                        DeviceListFragment.this.messageHandler.sendEmptyMessage(104);
                    } else {
                        DeviceListFragment.this.messageHandler.sendEmptyMessage(106);
                    }
                }
                // In local mode a different network name than last time means the phone joined
                // another network, so all devices are marked offline and searched for again.
                if (DeviceListFragment.this.localMode && StringUtil.isNotEmpty(DeviceListFragment.this.lastNetworkName)
                        && !DeviceListFragment.this.lastNetworkName.equals(DeviceListFragment.this.netInfo.getNetworkName())) {
                    DeviceListFragment.this.deviceList.markAllOffline();
                    DeviceListFragment.this.deviceList.rescan();
                }
                // The sticky connectivity broadcast can arrive before onActivityCreated sets netInfo.
                if (DeviceListFragment.this.netInfo != null) {
                    DeviceListFragment.this.lastNetworkName = DeviceListFragment.this.netInfo.getNetworkName();
                }
            }
        }
    }

    /**
     * Passed in message 101's obj so the upgrade dialog knows which device and texts to show.
     */
    private class UpgradeInfo {
        DeviceItem device;
        String title;
        String message;
    }

    /**
     * Each scroll change cancels any guide run still pending and schedules a new one 100 ms later,
     * so the guide waits until scrolling settles. Scrolls are ignored while the guide is running,
     * once it has been shown, or when the fragment is not visible.
     */
    class GuideScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            XmLog.i("ScrollChange", "===onScrollChanged=== " + DeviceListFragment.this.guideRunning);
            if (DeviceListFragment.this.guideRunning) {
                return;
            }
            if (!DeviceListFragment.guideShown && !DeviceListFragment.this.activity.getBooleanPref("sp_key_device_guide", false) && DeviceListFragment.this.isVisible()) {
                DeviceListFragment.this.messageHandler.removeCallbacks(DeviceListFragment.this.guideRunnable);
                DeviceListFragment.this.messageHandler.postDelayed(DeviceListFragment.this.guideRunnable, 100L);
            }
        }
    }
}
