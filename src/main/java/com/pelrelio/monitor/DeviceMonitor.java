/*
 * Keeps an in-memory list of DeviceItem records for the current account in step with the Xm system
 * and the local device database, and pushes each change to observers. start registers
 * system-event, database, connection and broadcast listeners plus a two-minute periodic re-sort,
 * and stop removes them and quits the handler looper. Device lists come from rescan,
 * refreshDeviceList or the JSON cache in preferences, and each then goes through buildDeviceList,
 * mergeDevices, sortDevices, alarm-listener re-registration and notifyChanged in that order. Alarm
 * switch reads and writes first run feature-version checks that choose one of several device
 * calls, and each result updates the item's channel and is reported with notifyDevice. Reads and
 * writes of the devices list synchronize on the static lock, while the observer notifiers
 * synchronize on the instance.
 */
package com.pelrelio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import com.pelrelio.R;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.DeviceItem;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.CopyUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.ActivityStateListener;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The constructor calls start itself, so a new monitor is already listening. Observers can receive
 * four payload kinds: nothing, a DeviceItem, an Integer message or a DeviceState event.
 */
public class DeviceMonitor extends ObservableMonitor implements DeviceList, ActivityStateListener {
    /**
     * Static, so every DeviceMonitor instance serializes on the same object. It guards the devices
     * list and is reentrant, so findDevice can be called from code that already holds it.
     */
    private static final Object lock = new Object();
    /**
     * Replaced wholesale by mergeDevices after a refresh. Items in it are mutated in place by the
     * async callbacks, so observers are mostly handed copies rather than these objects.
     */
    private List<DeviceItem> devices;
    private DeviceEventListener deviceEventListener = new DeviceEventListener();
    private OnXmMgrConnectStateChangeListener connectStateListener = new ConnectStateListener();
    private UpgradeStartReceiver upgradeReceiver = new UpgradeStartReceiver();
    private Context context;
    private IXmSysEventDistributor sysEventDistributor;
    private IDeviceDao deviceDao;
    private IXmSystem xmSystem;
    private InviteMsgListener inviteListener = new InviteMsgListener();
    private boolean started = false;
    /**
     * AlarmRefreshTask ticks every 1000 ms, so 180 ticks is about three minutes after an upgrade
     * start broadcast before the item is marked locked.
     */
    int maxTicks = 180;
    /**
     * One timer per camera id. Entries are added by the upgrade start receiver and stopped and
     * removed by the upgrade result listener.
     */
    private HashMap<Integer, RepeatTimer> upgradeTasks = new HashMap<>();
    private UpgradeListener upgradeListener;
    /**
     * Fires when a camera's AlarmSwitch cache state changes and forces a refresh, so the 60-second
     * throttle in refreshAlarmState does not apply.
     */
    private OnCacheStateChangedListener alarmCacheListener = new OnCacheStateChangedListener() {
        @Override
        public void onCacheStateChanged(int cameraId) {
            Logger2.debug("AAAAAEEEEE", "OnCacheStateChangedListener  onCacheStateChanged  refreshAlarmState");
            onCameraEvent(cameraId, null, false, true);
        }
    };
    /**
     * Started in start with a 120000 ms period. Each tick unregisters the alarm listeners, re-runs
     * the online checks and sort, and registers the listeners again.
     */
    private RepeatTimer periodicTask = new RepeatTimer(true) {
        @Override
        public void onTick() {
            refreshAll();
        }
    };
    /**
     * Receives the in-app alarm switch change broadcast and forces an alarm state refresh for the
     * named camera.
     */
    private BroadcastReceiver alarmSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cameraId = intent.getIntExtra("cameraId", 0);
            Logger2.info("AlarmSwitchOnChange", "onReceive" + " " + "cameraId:" + cameraId);
            // 0 is the default getIntExtra returns when the extra is missing, so a broadcast
            // without a camera id is ignored.
            if (cameraId == 0) {
                return;
            }
            onCameraEvent(cameraId, null, false, true);
        }
    };
    /**
     * Set by stop even when the monitor was never started. onCameraStatus and refreshAlarmState
     * check it and drop new work.
     */
    private boolean stopped = false;
    /**
     * Created in start and set to null in stop. The delayed-retry code in the alarm queries and in
     * checkOnline checks for null, so retries stop once the monitor is stopped.
     */
    private LooperHandlerFactory<DeviceMonitor> handler;
    private long lastRefreshTime = 0;
    private long lastAbsRefreshTime = 0;
    /**
     * Created on first use by sortDevices, updateLastSeen or onDevOnlineChange.
     */
    private NameComparator comparator;
    private int counter = 0;
    /**
     * Per-camera online flags keyed by camera id, written by checkOnline and onDevOnlineChange. It
     * is a plain HashMap and is not guarded by the lock.
     */
    HashMap<Integer, Boolean> onlineStates = new HashMap<>();

    /**
     * Turns system XmDevice records into DeviceItems in input order, joining each with its
     * database row keyed by the current user id and camera id. A camera without a row gets a new
     * one with an empty version, an empty image path, use frequency 0 and screenBand true. That
     * row is written to the database only for non-demo accounts, and each item starts with its
     * second constructor flag false.
     */
    public static List<DeviceItem> buildDeviceList(Context context, List<XmDevice> devices) {
        List<DeviceItem> result = new ArrayList<>();

        IDeviceDao deviceDao = DbAccessor.getDeviceDao(context);

        XmAccount acc = XmSystemImpl.getInstance().xmGetCurAccount();

        DbXmDevice dbDevice;

        for (XmDevice dev : devices) {

            // ids are read here, but duplicates are not skipped
            for (DeviceItem devItem : result) {
                devItem.getDevice().getmCameraId();
                dev.getmCameraId();
            }

            // For example, user 7 and camera 42 looks up the row (7, 42). A demo account gets the
            // unsaved default row again on every call.
            dbDevice = deviceDao.queryByKey(acc.getmUserId(), dev.getmCameraId());

            if (dbDevice == null) {
                dbDevice = new DbXmDevice(acc.getmUserId(), dev.getmCameraId(), "", 0);
                dbDevice.setScreenBand(true);
                if (!acc.isDemo()) {
                    deviceDao.insertOrUpdate(dbDevice);
                }
            }

            // Each item takes the device version, tiny image path, use frequency (narrowed to int)
            // and screenBand flag from the database row.
            result.add(
                    new DeviceItem(
                            dev,
                            false,
                            dbDevice.getDeviceVersion(),
                            dbDevice.getTinyImgFilePath(),
                            (int) dbDevice.getUseFreq(),
                            dbDevice.isScreenBand()
                    )
            );
        }

        return result;
    }

    /**
     * Takes the list through CopyUtils.copy under the lock, and keeps only the application context
     * so the monitor holds no reference to an Activity.
     */
    public DeviceMonitor(List<DeviceItem> devices, Context context) {
        synchronized (lock) {
            this.devices = CopyUtils.copy(devices);
        }

        this.context = context.getApplicationContext();
        Logger2.info("DevMonitor", "XmDeviceMonitor construct " + this.context);
        // start must run before registerAlarmListeners, because it sets xmSystem.
        // registerAlarmListeners does nothing while xmSystem is null.
        start();
        registerAlarmListeners();
    }

    /**
     * Looks up the camera in the current list and attaches the shared alarmCacheListener to its
     * info manager. It does nothing when the camera is unknown or the manager is null.
     */
    private void registerAlarmListener(int cameraId) {
        DeviceItem item = findDevice(cameraId);
        if (item != null) {
            IXmInfoManager devMgr = xmSystem.xmGetInfoManager(item.getDevice().getmCameraId());
            if (devMgr != null) {
                devMgr.xmRegisterCacheStateChangeListener(XmInfoCacheState.AlarmSwitch, alarmCacheListener);
            }
        }
    }

    /**
     * Detaches the shared cache listener. It also checks xmSystem for null, because it can be
     * reached before start has set it.
     */
    private void unregisterAlarmListener(int cameraId) {
        DeviceItem item = findDevice(cameraId);
        if (item != null && xmSystem != null) {
            IXmInfoManager devMgr = xmSystem.xmGetInfoManager(item.getDevice().getmCameraId());
            if (devMgr != null) {
                devMgr.xmUnregisterCacheStateChangeListener(XmInfoCacheState.AlarmSwitch, alarmCacheListener);
            }
        }
    }

    /**
     * Registers the cache listener for every listed camera while holding the lock.
     * registerAlarmListener's own findDevice re-enters the same lock.
     */
    private void registerAlarmListeners() {
        synchronized (lock) {
            if (devices != null && xmSystem != null) {
                for (DeviceItem item : devices) {
                    registerAlarmListener(item.getDevice().getmCameraId());
                }
            }
        }
    }

    /**
     * Runs before each list refresh and when the monitor stops, so listeners are never attached
     * twice to a camera that survives a refresh.
     */
    private void unregisterAlarmListeners() {
        synchronized (lock) {
            if (devices != null) {
                for (DeviceItem item : devices) {
                    unregisterAlarmListener(item.getDevice().getmCameraId());
                }
            }
        }
    }

    /**
     * Repeated calls return early once started is true. The DAO and xmSystem are fetched before
     * any listener is registered, because every registration goes through them.
     */
    @Override
    void start() {
        if (started) {
            return;
        }

        started = true;
        stopped = false;

        deviceDao = DbAccessor.getDeviceDao(context);
        xmSystem = XmSystemImpl.getInstance();
        upgradeListener = new UpgradeListener();
        sysEventDistributor = xmSystem.xmGetSysEventDistributor();
        // The same deviceEventListener object receives device online, IoT online, delete, rename
        // and add events, plus database changes.
        sysEventDistributor.registerOnDevOnlineStateListener(deviceEventListener);
        sysEventDistributor.registerOnIotOnlineStateListener(deviceEventListener);
        sysEventDistributor.registerOnDevDeleteListener(deviceEventListener);
        sysEventDistributor.registerOnDevRenameListener(deviceEventListener);
        sysEventDistributor.registerOnDevAddListener(deviceEventListener);
        deviceDao.registerOnDbChangeListener(deviceEventListener);
        xmSystem.registerOnMgrConnectChangeListener(connectStateListener);

        sysEventDistributor.registerOnInviteUpAckListener(upgradeListener);
        sysEventDistributor.registerOnInviteListener(inviteListener);
        Logger2.info("EventDistri", "=registerOnInviteListener==mInviteMsgLis " + inviteListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelrelio.camera.start.upgrading");
        // Both receivers are registered as not exported, so they take broadcasts sent from inside
        // the app only.
        ContextCompat.registerReceiver(context, upgradeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(context, alarmSwitchReceiver, new IntentFilter("com.xm.alarmswitchchange"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The handler carries every delayed retry. It exists only between start and stop.
        handler = LooperHandlerFactory.create(this);
        // Begins the 120000 ms periodic refreshAll.
        periodicTask.start(120000L, true);
    }

    /**
     * The timer is stopped and stopped is set before the started check, so a monitor that was
     * never started still refuses alarm refreshes afterwards.
     */
    @Override
    void stop() {
        periodicTask.stop();
        stopped = true;

        if (!started) {
            return;
        }

        started = false;
        sysEventDistributor.unregisterOnDevOnlineStateListener(deviceEventListener);
        sysEventDistributor.unregisterOnIotOnlineStateListener(deviceEventListener);
        sysEventDistributor.unregisterOnDevDeleteListener(deviceEventListener);
        sysEventDistributor.unregisterOnDevRenameListener(deviceEventListener);
        sysEventDistributor.unregisterOnDevAddListener(deviceEventListener);
        sysEventDistributor.unregisterOnInviteUpAckListener(upgradeListener);
        deviceDao.unregisterOnDbChangeListener(deviceEventListener);
        xmSystem.unregisterOnMgrConnectChangeListener(connectStateListener);
        context.unregisterReceiver(upgradeReceiver);
        context.unregisterReceiver(alarmSwitchReceiver);

        sysEventDistributor.unregisterOnInviteListener(inviteListener);
        // Clearing pending callbacks and quitting the looper cancels queued retries. Setting the
        // field to null makes later retry paths skip posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
        // Runs last and still uses xmSystem, which stop does not clear.
        unregisterAlarmListeners();
    }

    @Override
    public boolean isReady() {
        return started;
    }

    /**
     * Returns a fresh empty list when no list exists. Otherwise it first removes items the system
     * no longer knows, then returns CopyUtils.copy of the pruned list.
     */
    @Override
    public List<DeviceItem> getDevices() {
        synchronized (lock) {
            if (devices == null) {
                return new ArrayList<>();
            }
            /**
             * 过滤掉不存在的设备
             */
            for (int i = 0; i < devices.size(); i++) {
                DeviceItem item = devices.get(i);
                XmDevice dev = XmSystemImpl.getInstance().xmFindDevice(item.getDevice().getmCameraId());
                if (dev == null) {
                    devices.remove(i);
                    // Steps back after a removal so the element that shifted into index i is
                    // checked. For example, with [A, B, C] and B unknown, B is removed at i = 1, i
                    // goes back to 0, and the loop then reads C at i = 1.
                    i--;
                    AppLog.log("!!!!monitor has a dev but not found in system:{} !!!!!", item.getDevice().getmCameraId());
                }
            }
            return CopyUtils.copy(devices);
        }
    }


    @Override
    public DeviceItem getDeviceByCameraId(int cameraId) {
        synchronized (lock) {
            if (devices == null) {
                return null;
            }

            return CopyUtils.copy(findDevice(cameraId));
        }
    }

    @Override
    public DeviceItem getDeviceByUuid(String uuid) {
        synchronized (lock) {
            if (devices == null) {
                return null;
            }

            return CopyUtils.copy(findDeviceByUuid(uuid));
        }
    }

    /**
     * Writes the alarm switch with a 16-slot mode array and a 4-slot reserve array filled with -1.
     * Enabling sets mode[0] to 2, and disabling leaves mode[0], mode[1] and mode[3] at 0. On
     * success the item's channel becomes 0 for on or 1 for off.
     */
    private void setAlarmSwitchState(int cameraId, boolean flag, ErrHandler errHandler) {
        XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
        int mode[] = new int[16];
        int reserve[] = new int[4];
        if (flag) {
            mode[0] = 2;
        } else {
            mode[0] = 0;
            mode[1] = 0;
            mode[3] = 0;
        }
        Arrays.fill(reserve, -1);
        xmAlarmInfo.setMode(mode);
        xmAlarmInfo.setReserve1(reserve);
        IXmInfoManager devMgr = xmSystem.xmGetInfoManager(cameraId);
        // The live item is captured now and changed later in the callbacks. Observers get copies,
        // while the monitor's own list holds the changed item.
        DeviceItem item = findDevice(cameraId);
        devMgr.xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                if (errHandler != null) {
                    errHandler.handle((int) err.errId, (int) err.errCode);
                }
                // For error code 600013, a channel of 0 is moved to 1, a failure toast is shown
                // and the item is pushed to observers. Other codes reach only the error handler.
                if (err.errCode == 600013) {
                    if (item.getChannel() == 0) {
                        item.setChannel(1);
                    }

                    ToastUtils.show(context, R.string.start_alert_failed);
                    Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====42");
                    notifyDevice(CopyUtils.copy(item));
                }
                // onCameraStatus detached the cache listener before this write, so both callbacks
                // attach it again.
                registerAlarmListener(cameraId);
            }

            @Override
            public void onSuc() {
                if (flag) {
                    item.setChannel(0);
                } else {
                    item.setChannel(1);
                }
                ToastUtils.show(context, R.string.reconnect_camera_suc);
                notifyDevice(CopyUtils.copy(item));
                registerAlarmListener(cameraId);
            }
        });
    }

    /**
     * Reached when the FireSmart version check fails. A valid PTZGuardAndAp version writes the
     * switch alarm state with the same mode layout as setAlarmSwitchState but without a reserve
     * array. Otherwise the older on/off call in setAlarmStateDirect is used.
     */
    private void setAlarmSwitchByFeature(int cameraId, boolean flag, ErrHandler errHandler) {
        DeviceItem item = findDevice(cameraId);
        IXmInfoManager devMgr = xmSystem.xmGetInfoManager(cameraId);
        devMgr.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                boolean isValid = (boolean) o;
                if (isValid) {
                    XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                    int mode[] = new int[16];
                    if (flag) {
                        mode[0] = 2;
                    } else {
                        mode[0] = 0;
                        mode[1] = 0;
                        mode[3] = 0;
                    }
                    xmAlarmInfo.setMode(mode);
                    devMgr.xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            if (errHandler != null) {
                                errHandler.handle((int) err.errId, (int) err.errCode);
                            }
                            if (err.errCode == 600013) {
                                if (item.getChannel() == 0) {
                                    item.setChannel(1);
                                }
                                ToastUtils.show(context, R.string.start_alert_failed);
                                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====40");
                                notifyDevice(CopyUtils.copy(item));
                            }
                            registerAlarmListener(cameraId);
                        }

                        @Override
                        public void onSuc() {
                            if (flag) {
                                item.setChannel(0);
                            } else {
                                item.setChannel(1);
                            }
                            ToastUtils.show(context, R.string.reconnect_camera_suc);
                            notifyDevice(CopyUtils.copy(item));
                            registerAlarmListener(cameraId);
                        }
                    });
                } else {
                    setAlarmStateDirect(cameraId, flag, errHandler);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A failed version check only shows a generic error toast.
                ToastUtils.show(context, R.string.operate_err);
            }
        });

    }

    /**
     * Uses the single-value alarm switch call, with 1 for on and 0 for off. The callbacks set the
     * channel, show toasts and re-register the cache listener the same way the switch-state paths
     * do.
     */
    private void setAlarmStateDirect(int cameraId, boolean flag, ErrHandler errHandler) {
        DeviceItem item = findDevice(cameraId);
        IXmInfoManager devMgr = xmSystem.xmGetInfoManager(cameraId);
        final XmAlarmInfo xmAlarmInfo = new XmAlarmInfo(flag ? 1 : 0);
        devMgr.xmSetAlarmSwitchState(
                xmAlarmInfo,
                new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        Logger2.info("AlarmState", "##setAlarmState onErr" + " " + "cameraId:" + cameraId + " " + "errcode:" + err.errCode);
                        if (errHandler != null) {
                            errHandler.handle((int) err.errId, (int) err.errCode);
                        }

                        if (err.errCode == 600013) {
                            if (item.getChannel() == 0) {
                                item.setChannel(1);
                            }
                            ToastUtils.show(context, R.string.start_alert_failed);
                            Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====38");
                            notifyDevice(CopyUtils.copy(item));
                        }
                        registerAlarmListener(cameraId);
                    }

                    @Override
                    public void onSuc() {
                        Logger2.info("AlarmState", "##setAlarmState onSuc" + " " + "cameraId:" + cameraId + " " + "toState:" + flag);
                        if (flag) {
                            item.setChannel(0);
                        } else {
                            item.setChannel(1);
                        }
                        ToastUtils.show(context, R.string.reconnect_camera_suc);
                        notifyDevice(CopyUtils.copy(item));
                        registerAlarmListener(cameraId);
                    }
                });
    }

    /**
     * Entry point for turning a camera's alarm on or off. It returns early once stopped. The cache
     * listener is detached first, before the unknown-camera check, and each write callback
     * attaches it again.
     */
    @Override
    public void onCameraStatus(final int cameraId, final boolean flag, final ErrHandler errHandler) {
        if (stopped) {
            return;
        }
        unregisterAlarmListener(cameraId);
        if (findDevice(cameraId) == null) {
            return;
        }
        IXmInfoManager devMgr = xmSystem.xmGetInfoManager(cameraId);
        // Decision chain: a valid FireSmart version goes to setAlarmSwitchState. Otherwise
        // setAlarmSwitchByFeature checks PTZGuardAndAp, and if that also fails it falls back to
        // setAlarmStateDirect.
        devMgr.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                final boolean isValid = (boolean) o;
                if (isValid) {
                    setAlarmSwitchState(cameraId, flag, errHandler);
                } else {
                    setAlarmSwitchByFeature(cameraId, flag, errHandler);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                ToastUtils.show(context, R.string.operate_err);
            }
        });
    }

    /**
     * Reads the switch alarm state for cameras with a valid FireSmart version and turns the result
     * into the item's channel (0, 1 or -1).
     */
    private void queryAlarmSwitchRetry(final int cameraId, final ErrHandler errHandler, final boolean showError, final boolean force, final int retry) {
        final DeviceItem item = findDevice(cameraId);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmGetSwitchAlarmState(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleSwitchAlarm((XmAlarmInfo) o);
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A failed read sets the channel to -1 and notifies at once, before any retry.
                item.setChannel(-1);
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====36");
                notifyDevice(CopyUtils.copy(item));

                if (errHandler != null) {
                    errHandler.handle((int) err.errId, (int) err.errCode);
                }
                if (item.isChecked()) {
                    // A retry happens only while the item is checked and the handler exists. It
                    // posts refreshAlarmState after 3000 ms with retry + 1 and no error handler,
                    // so retries 0, 1 and 2 allow at most three attempts in all.
                    if (retry < 2 && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // force is passed through, so an unforced retry can still be
                                // skipped by the 60-second throttle if a read succeeded in
                                // between.
                                refreshAlarmState(cameraId, null, false, force, retry + 1);
                            }
                        }, 3000);
                    }
                }
            }

            // A null alarm or null mode gives -1. Otherwise the channel defaults to 1 and lastSeen
            // is stamped. When PIR is supported and the local camera version allows combined
            // alarms, isPush alone picks 0 or 1. If not, mode[0] or mode[1] equal to 1 or 2 gives
            // 0, and so does mode[3] equal to 1 or 2 on a FireSmart camera. For example, mode [0,
            // 2, 0, 0, …] gives channel 0.
            void handleSwitchAlarm(XmAlarmInfo alarm) {
                if (alarm == null || alarm.getMode() == null) {
                    item.setChannel(-1);
                } else {
                    item.setChannel(1);
                    item.setLastSeen(System.currentTimeMillis());
                    boolean alarmPir = false;
                    boolean isSupportFeature = XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR, item.getDevice().getmCameraId());
                    boolean isValidVersion = CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, XmSystemImpl.getInstance().xmGetInfoManager(item.getDevice().getmCameraId()).xmGetLocalCameraVersion());
                    alarmPir = isSupportFeature && isValidVersion;
                    if (alarmPir) {
                        XmCombineAlarmInfo pirAlarmInfo = new XmCombineAlarmInfo(alarm);
                        if (pirAlarmInfo.isPush()) {
                            item.setChannel(0);
                        } else {
                            item.setChannel(1);
                        }
                    } else {
                        if (alarm.getMode()[0] == 1 || alarm.getMode()[0] == 2 || alarm.getMode()[1] == 1 || alarm.getMode()[1] == 2) {
                            item.setChannel(0);
                        }
                        if ((alarm.getMode()[3] == 1 || alarm.getMode()[3] == 2) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
                            item.setChannel(0);
                        }
                    }
                }
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====35");
                notifyDevice(CopyUtils.copy(item));
            }
        });
    }

    /**
     * Used when the FireSmart version check fails. With a valid PTZGuardAndAp version it reads the
     * switch alarm state and applies the same rules as queryAlarmSwitchRetry. Otherwise it falls
     * back to the older single-value read.
     */
    private void queryAlarmStateWithFeature(final int cameraId, final ErrHandler errHandler, final boolean showError, final boolean force, final int retry) {
        final DeviceItem item = findDevice(cameraId);
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_PTZGuardAndAp, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                final boolean isValid = (boolean) o;
                if (isValid) {
                    infoManager.xmGetSwitchAlarmState(
                            new OnXmListener() {
                                @Override
                                public void onSuc(Object o) {

                                    handleSwitchAlarm((XmAlarmInfo) o);
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    item.setChannel(-1);
                                    Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====33");
                                    notifyDevice(CopyUtils.copy(item));
                                    if (errHandler != null) {
                                        errHandler.handle((int) err.errId, (int) err.errCode);
                                    }
                                    if (item.isChecked()) {
                                        if (retry < 2 && handler != null) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshAlarmState(cameraId, null, false, force, retry + 1);
                                                }
                                            }, 3000);
                                        }
                                    }
                                }

                                // Unlike the handler in queryAlarmSwitchRetry, the PIR branch runs
                                // before the null check, and lastSeen is stamped only in the
                                // mode-array branch.
                                void handleSwitchAlarm(XmAlarmInfo alarm) {
                                    boolean alarmPir;
                                    boolean isSupportFeature = XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.Feature_PIR, item.getDevice().getmCameraId());
                                    boolean isValidVersion = CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, XmSystemImpl.getInstance().xmGetInfoManager(item.getDevice().getmCameraId()).xmGetLocalCameraVersion());
                                    alarmPir = isSupportFeature && isValidVersion;
                                    if (alarmPir) {
                                        XmCombineAlarmInfo pirAlarmInfo = new XmCombineAlarmInfo(alarm);
                                        if (pirAlarmInfo.isPush()) {
                                            item.setChannel(0);
                                        } else {
                                            item.setChannel(1);
                                        }
                                    } else {
                                        if (alarm == null || alarm.getMode() == null) {
                                            item.setChannel(-1);
                                        } else {
                                            if (alarm.getMode()[0] == 1 || alarm.getMode()[0] == 2 || alarm.getMode()[1] == 1 || alarm.getMode()[1] == 2) {
                                                item.setChannel(0);
                                                item.setLastSeen(System.currentTimeMillis());
                                            } else if ((alarm.getMode()[3] == 1 || alarm.getMode()[3] == 2) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
                                                item.setChannel(0);
                                                item.setLastSeen(System.currentTimeMillis());
                                            } else {
                                                item.setChannel(1);
                                                item.setLastSeen(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                    Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====32");
                                    notifyDevice(CopyUtils.copy(item));
                                }
                            });
                } else {
                    queryAlarmSwitchState(cameraId, errHandler, showError, force, retry);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                // A failed version check sets the channel to -1 and notifies, but it does not
                // retry.
                item.setChannel(-1);
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====34");
                notifyDevice(CopyUtils.copy(item));

                if (errHandler != null) {
                    errHandler.handle((int) err.errId, (int) err.errCode);
                }
            }
        });
    }

    /**
     * Older alarm query, reached when neither feature version is valid. Any nonzero state gives
     * channel 0, a zero state gives 1, and a null result gives -1, with the same three-attempt
     * retry on error.
     */
    private void queryAlarmSwitchState(final int cameraId, final ErrHandler errHandler, final boolean showError, final boolean force, final int retry) {
        final DeviceItem item = findDevice(cameraId);
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmGetAlarmSwitchState(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleAlarmSwitch((XmAlarmInfo) o);
            }

            @Override
            public void onErr(XmErrInfo err) {
                Logger2.info("AlarmState", "##refreshAlarmState onErr" + " " + "cameraId:" + cameraId + " " + "errcode:" + err.errCode);
                item.setChannel(-1);
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====31");
                notifyDevice(CopyUtils.copy(item));
                if (errHandler != null) {
                    errHandler.handle((int) err.errId, (int) err.errCode);
                }

                if (item.isChecked()) {
                    if (retry < 2 && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAlarmState(cameraId, null, false, force, retry + 1);
                            }
                        }, 3000);
                    }
                }
            }

            void handleAlarmSwitch(XmAlarmInfo alarm) {
                if (alarm == null) {
                    item.setChannel(-1);
                } else {
                    if (alarm.getState() != 0) {
                        item.setChannel(0);
                        item.setLastSeen(System.currentTimeMillis());
                    } else {
                        item.setChannel(1);
                        item.setLastSeen(System.currentTimeMillis());
                    }
                }
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====30");
                notifyDevice(CopyUtils.copy(item));
            }
        });
    }

    /**
     * Returns without a query when the monitor is stopped, the camera is unknown, the owner type
     * is 2, or the refresh is not forced and the last read was under 60000 ms ago. For example,
     * with lastSeen 30 s ago and force false, nothing is sent.
     */
    private void refreshAlarmState(final int cameraId, final ErrHandler errHandler, final boolean showError, final boolean force, final int retry) {
        Logger2.debug("AAAAAEEEEE", "===refreshAlarmState===" + " " + Logger2.caller());
        if (stopped) {
            return;
        }
        final DeviceItem item = findDevice(cameraId);
        if (item == null || item.getDevice().getmOwnerType() == 2 || (!force && System.currentTimeMillis() - item.getLastSeen() < 60 * 1000)) {
            return;
        }
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        // When errors are to be shown, the cached AlarmSwitch state is reset first, so the query
        // that follows does not reuse it.
        if (showError) {
            infoManager.xmResetCacheState(XmInfoCacheState.AlarmSwitch);
        }
        // A valid FireSmart version goes to queryAlarmSwitchRetry, and any other result goes to
        // queryAlarmStateWithFeature.
        infoManager.xmCheckIsValidFeatureVersion(XmVersionFeature.Version_FireSmart, new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                final boolean isValid = (boolean) o;
                if (isValid) {
                    queryAlarmSwitchRetry(cameraId, errHandler, showError, force, retry);
                } else {
                    queryAlarmStateWithFeature(cameraId, errHandler, showError, force, retry);
                }
            }

            @Override
            public void onErr(XmErrInfo err) {
                item.setChannel(-1);
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====00");
                notifyDevice(CopyUtils.copy(item));

                if (errHandler != null) {
                    errHandler.handle((int) err.errId, (int) err.errCode);
                }
            }
        });
    }

    @Override
    public void onCameraEvent(int cameraId, ErrHandler errHandler, boolean showError, boolean force) {
        // External calls always start at retry 0. Only the internal error paths raise the count.
        refreshAlarmState(cameraId, errHandler, showError, force, 0);
    }

    /**
     * Copies the database row's tiny image path into serial, its use frequency into position and
     * its screenBand flag into connected. Rows for cameras not in the list are ignored.
     */
    private void updateFromDb(DbXmDevice dbDevice) {
        DeviceItem item = findDevice(dbDevice.getCameraId());
        if (item == null) {
            return;
        }

        item.setSerial(dbDevice.getTinyImgFilePath());
        item.setPosition((int) dbDevice.getUseFreq());
        item.setConnected(dbDevice.isScreenBand());
    }

    /**
     * Full network refresh that also stores the server modify time for refreshByAbs. Sign-in is
     * started when the manager is disconnected, but its result is ignored and the list refresh is
     * sent right away.
     */
    public void refreshDeviceList(int lastModifyTime) {
        lastRefreshTime = System.currentTimeMillis();
        // Listeners come off before the list is replaced. The success path and the non-auth error
        // path attach them again.
        unregisterAlarmListeners();
        if (!xmSystem.isXmMgrConnected()) {
            xmSystem.xmMgrSignin(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo err) {
                }

                @Override
                public void onSuc() {
                }
            });
        }
        xmSystem.xmRefreshDeviceList(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                List<XmDevice> devices = (List<XmDevice>) o;
                handleDeviceList(devices);
            }

            void handleDeviceList(List<XmDevice> devices) {
                Logger2.debug("AAAAAEEEEE", "xmRefreshDeviceList=====suc");
                for (XmDevice device : devices) {
                    Logger2.debug("AAAAAAAAA", "uuid:" + device.getmUuid());
                }
                // The stored time is what refreshByAbs compares the server time against on its
                // next call.
                PrefsUtils.putLong(context, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername(), lastModifyTime);
                saveDeviceListLocal(context, devices);
                // The order matters. The cache is written first, then old UI state is merged onto
                // the rebuilt items, then the list is sorted and listeners are attached to the new
                // items, and only then are observers told.
                mergeDevices(buildDeviceList(context, devices));
                sortDevices();
                registerAlarmListeners();
                notifyChanged();
            }

            @Override
            public void onErr(XmErrInfo err) {
                synchronized (lock) {
                    AppLog.log("xmRefreshDeviceList ERR!" + err.errCode);
                    Logger2.debug("AAAAAEEEEE", "xmRefreshDeviceList=====err" + err.errCode);
                    // Codes 1200 and 1202 send message 10000 to observers and leave the alarm
                    // listeners detached. Any other error re-sorts the existing list and attaches
                    // its listeners again.
                    if (err.errCode == 1200 || err.errCode == 1202) {
                        notifyRefreshFailed();
                    } else {
                        if (devices != null) {
                            sortDevices();
                            registerAlarmListeners();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same pipeline as refreshDeviceList, except that the modify time is not stored, so a later
     * refreshByAbs can still choose the network.
     */
    @Override
    public void rescan() {
        Logger2.info("AAAAAEEEEE", "=====refresh=====old" + Logger2.caller());
        lastRefreshTime = System.currentTimeMillis();
        unregisterAlarmListeners();
        if (!xmSystem.isXmMgrConnected()) {
            xmSystem.xmMgrSignin(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo err) {
                }

                @Override
                public void onSuc() {
                }
            });
        }
        xmSystem.xmRefreshDeviceList(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                List<XmDevice> devices = (List<XmDevice>) o;
                handleDeviceList(devices);
            }

            void handleDeviceList(List<XmDevice> devices) {
                Logger2.debug("AAAAAEEEEE", "xmRefreshDeviceList=====suc");
                for (XmDevice device : devices) {
                    Logger2.debug("AAAAAAAAA", "uuid:" + device.getmUuid());
                }
                saveDeviceListLocal(context, devices);
                mergeDevices(buildDeviceList(context, devices));
                sortDevices();
                registerAlarmListeners();
                notifyChanged();
            }

            @Override
            public void onErr(XmErrInfo err) {
                synchronized (lock) {
                    AppLog.log("xmRefreshDeviceList ERR!" + err.errCode);
                    Logger2.debug("AAAAAEEEEE", "xmRefreshDeviceList=====err" + err.errCode);
                    if (err.errCode == 1200 || err.errCode == 1202) {
                        notifyRefreshFailed();
                    } else {
                        if (devices != null) {
                            sortDevices();
                            registerAlarmListeners();
                        }
                    }
                }
            }
        });
    }

    /**
     * Periodic tick. The alarm listeners are detached and attached again around sortDevices, which
     * also restarts the online checks.
     */
    private void refreshAll() {
        unregisterAlarmListeners();
        sortDevices();
        registerAlarmListeners();
    }

    /**
     * Writes the whole list as Gson JSON under a preference key made from a fixed prefix and the
     * current username. Each call overwrites the previous list.
     */
    public static void saveDeviceListLocal(Context context, List<XmDevice> list) {
        Gson gson = new Gson();
        String listJson = gson.toJson(list);
        AppLog.log("XmDeviceMonitor saveListXmDeviceInLocal:" + listJson);
        PrefsUtils.putString(context, "ABS_LAST_MODIFY_DEVICE_LIST" + XmSystemImpl.getInstance().xmGetCurAccount().getmUsername(), listJson);
    }

    /**
     * Returns null when nothing is stored or the stored string is empty. Otherwise it returns a
     * newly parsed list.
     */
    public static List<XmDevice> loadDeviceListLocal(Context context) {
        List<XmDevice> list = null;
        String listJson = PrefsUtils.getString(context, "ABS_LAST_MODIFY_DEVICE_LIST" + XmSystemImpl.getInstance().xmGetCurAccount().getmUsername());
        AppLog.log("XmDeviceMonitor getListXmDeviceFromLocal");
        Logger2.debug("XmDeviceMonitor", "getListXmDeviceFromLocal:" + listJson);
        if (!StringUtil.isNotEmpty(listJson)) {
            return list;
        }
        Gson gson = new Gson();
        list = gson.fromJson(listJson, new TypeToken<List<XmDevice>>() {
        }.getType());
        return list;
    }

    /**
     * Chooses between a network refresh and the local cache by comparing the server modify time
     * with the stored one. Examples: server 150 and local 100 goes to the network; server 100 and
     * local 100 reads the cache; server 0 and local -1 goes to the network; server 0 with any
     * other stored value does nothing.
     */
    public void refreshByAbs() {
        // Calls within 3000 ms of lastAbsRefreshTime are dropped.
        if (System.currentTimeMillis() - lastAbsRefreshTime < 3000) {
            AppLog.log("refreshByABS too fast:" + (System.currentTimeMillis() - lastAbsRefreshTime));
            return;
        }
        XmUserRightABS abs = xmSystem.XmGetUserRightABS();
        // With no server time available, the cached list is the only source.
        if (abs == null) {
            AppLog.log("refreshByABS abs==null");
            loadLocalDevices();
            return;
        }
        long localTime = PrefsUtils.getLong(context, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
        AppLog.log("XmDeviceMonitor localTime:" + localTime + ", XmUserRightABS time:" + abs.getLast_modify_time());
        if (abs.getLast_modify_time() == 0) { //时间戳为0
            if (localTime == -1) { //没存文件，则需要拉下列表
                refreshDeviceList(abs.getLast_modify_time());
            }
        } else {
            //如果当前的时间戳大于本地缓存，则更新本地缓存
            if (abs.getLast_modify_time() > localTime) {
                refreshDeviceList(abs.getLast_modify_time());//联网拉
            } else {
                loadLocalDevices();//读文件
            }
        }
    }

    /**
     * Runs the same merge, sort, register and notify steps as a network refresh. A null cache
     * leaves the current list and observers untouched.
     */
    private void loadLocalDevices() {
        List<XmDevice> list = loadDeviceListLocal(context);
        if (list != null) {
            mergeDevices(buildDeviceList(context, list));
            sortDevices();
            registerAlarmListeners();
            notifyChanged();
        }
    }

    @Override
    public void refreshBrief() {
        refreshByAbs();
    }

    @Override
    public void refresh() {
        rescan();
    }

    /**
     * Integer 10000 is the message observers receive when the device list refresh fails with code
     * 1200 or 1202.
     */
    private void notifyRefreshFailed() {
        Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====24");
        notifyMessage(10000);
    }

    /**
     * Keeps the new list's membership and order, but carries per-camera UI state from matching old
     * items onto the new ones, matched by camera id. New cameras keep their defaults and cameras
     * missing from the new list are dropped. For example, if old camera 5 was checked with channel
     * 0, the rebuilt camera 5 item is checked with channel 0 too.
     */
    private void mergeDevices(List<DeviceItem> devs) {
        synchronized (lock) {
            if (this.devices != null) {
                for (DeviceItem dev : devs) {
                    for (DeviceItem item : this.devices) {
                        if (dev.getDevice().getmCameraId() == item.getDevice().getmCameraId()) {
                            dev.setFavorite(item.isFavorite());
                            dev.setConnected(item.isConnected());
                            dev.setChannel(item.getChannel());
                            dev.setLocked(item.isLocked());
                            dev.setVisible(item.isVisible());
                            dev.setCover(item.getCover());
                            dev.setSerial(item.getSerial());
                            // The item's own name field is also carried over, while the XmDevice
                            // name comes from the new list.
                            dev.setName(item.getName());
                            dev.setChecked(item.isChecked());
                            dev.setPosition(item.getPosition());
                            dev.setLastUpdate(item.getLastUpdate());
                        }
                    }
                }
                this.devices = devs;
            } else {
                this.devices = devs;
            }
        }
    }

    /**
     * Clears the checked flag on every item and notifies while still holding the lock. Nothing is
     * sent when no list exists.
     */
    @Override
    public void markAllOffline() {
        synchronized (lock) {
            if (this.devices != null) {
                for (DeviceItem dev : this.devices) {
                    dev.setChecked(false);
                }

                notifyChanged();
            }
        }
    }

    /**
     * Linear search for the first item with this camera id, or null if none. The loop does not
     * check devices for null, so callers must ensure the list exists.
     */
    private DeviceItem findDevice(int cameraId) {
        synchronized (lock) {
            for (DeviceItem dev : devices) {
                if (dev.getDevice().getmCameraId() == cameraId) {
                    return dev;
                }
            }

            return null;
        }
    }

    /**
     * Matches on the item's device uuid with equals, so every listed device needs a non-null uuid.
     */
    private DeviceItem findDeviceByUuid(String uuid) {
        synchronized (lock) {
            for (DeviceItem dev : devices) {
                if (dev.getDevice().getmUuid().equals(uuid)) {
                    return dev;
                }
            }

            return null;
        }
    }

    /**
     * On the upgrade start broadcast, sets the item's favorite flag to the upgrading extra and
     * notifies. It then starts a fresh one-second AlarmRefreshTask for that camera under its id.
     */
    private class UpgradeStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelrelio.camera.start.upgrading")) {
                int cameraId = intent.getIntExtra("device_camera_id", 0);
                boolean isUpgrading = intent.getBooleanExtra("camera_is_upgrading", false);
                DeviceItem target = findDevice(cameraId);
                if (target != null) {
                    target.setFavorite(isUpgrading);
                    notifyChanged();
                }
                // Any earlier entry is removed from the map before the new task is put.
                if (upgradeTasks.get(cameraId) != null) {
                    upgradeTasks.remove(cameraId);
                }
                AlarmRefreshTask task = new AlarmRefreshTask();
                task.setCameraId(cameraId);
                upgradeTasks.put(cameraId, task);
                task.start(1000L, true);
            }
        }

    }

    /**
     * Each notifier calls setChanged and then notifyObservers with its own payload. They
     * synchronize on the monitor instance, not on the static lock.
     */
    public synchronized void notifyChanged() {
        Logger2.debug("AAAAAEEEEEE", "====mynotifyObservers====1 " + Logger2.caller());
        setChanged();
        notifyObservers();
    }

    private synchronized void notifyDevice(DeviceItem device) {
        Logger2.debug("AAAAAEEEEEE", "====mynotifyObservers====2 " + Logger2.caller());
        setChanged();
        notifyObservers(device);
    }

    private synchronized void notifyMessage(int msg) {
        Logger2.debug("AAAAAEEEEEE", "====mynotifyObservers====3 " + Logger2.caller());
        setChanged();
        notifyObservers(msg);
    }

    private synchronized void notifyEvent(DeviceState event) {
        setChanged();
        notifyObservers(event);
    }

    /**
     * Starts an online check for every item and then sorts in place with NameComparator. It
     * returns false only when no list exists. The null check runs before the lock is taken.
     */
    private boolean sortDevices() {
        if (this.devices == null) {
            return false;
        }

        synchronized (lock) {
            for (DeviceItem device : this.devices) {
                checkOnline(new OnlineCheck(device.getDevice()));
            }

            if (comparator == null) {
                comparator = new NameComparator();
            }
            Collections.sort(this.devices, comparator);
            return true;
        }
    }

    /**
     * Returns false right away while the manager is disconnected. Each call raises retryCount, and
     * the fifth call marks the camera offline and gives up, so a camera is queried at most four
     * times per check. Before any query the camera is marked online.
     */
    private boolean checkOnline(final OnlineCheck check) {
        if (!xmSystem.isXmMgrConnected()) {
            return false;
        }

        ++check.retryCount;
        if (check.retryCount >= 5) {
            onlineStates.put(check.device.getmCameraId(), false);
            return false;
        }
        onlineStates.put(check.device.getmCameraId(), true);
        // For 4G cameras, a mismatch in IMSI or CGSN between the info manager's local parameters
        // and the locally stored card parameters marks the camera offline. This happens only when
        // both sides are present.
        if (XmSystemImpl.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, check.device.getmCameraId())) {
            Xm4GDeviceParam xm4GDeviceParam = XmSystemImpl.getInstance().xmGetInfoManager(check.device.getmCameraId()).XmGet4gDeviceParamsLocal(XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
            Xm4GDeviceParam xm4GDeviceParam1 = CloudStoreUtil.getLocal4GCardParam(context, check.device.getmUuid());
            if (xm4GDeviceParam != null && xm4GDeviceParam1 != null) {
                if (!xm4GDeviceParam.getImsi().equals(xm4GDeviceParam1.getImsi()) || !xm4GDeviceParam.getCgsn().equals(xm4GDeviceParam1.getCgsn())) {
                    onlineStates.put(check.device.getmCameraId(), false);
                }
            }

        }
        // IoT devices read their online state directly. When offline, the check is posted again
        // after 2000 ms with the same OnlineCheck, so the retry count keeps growing.
        if (check.device.isIotDevice()) {
            Logger2.debug("AAAAAEEEEE", check.device.getmCameraId() + " online state:" + xmSystem.xmGetIotOnLineState(check.device.getmCameraId()));
            if (xmSystem.xmGetIotOnLineState(check.device.getmCameraId())) {
                return true;
            } else {
                onlineStates.put(check.device.getmCameraId(), false);
                if (handler == null) {
                    return false;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkOnline(check);
                    }
                }, 2000);
                return false;
            }
        }
        // Other devices return the online-state call's result. Its error callback marks the camera
        // offline and schedules the same two-second retry.
        return xmSystem.xmGetOnlineState(check.device.getmCameraId(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                onlineStates.put(check.device.getmCameraId(), false);
                if (handler == null) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkOnline(check);
                    }
                }, 2000);
            }

            @Override
            public void onSuc() {
            }
        });
    }

    /**
     * Deletes the cached snapshot at cameraDir/<id>.jpg for the current user. It then removes the
     * item under the lock, notifies, and detaches the alarm listener for that id.
     */
    public void deleteDevice(int cameraId) {
        String userName = xmSystem.xmGetCurAccount().getmUsername();
        String path = PathUtil.getCameraDir(userName, cameraId) + File.separator + cameraId + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        AppLog.log("XmDeviceMonitorTAG----------onDelete---{}", cameraId);
        DeviceItem device = findDevice(cameraId);
        if (device != null) {
            synchronized (lock) {
                this.devices.remove(device);
            }
            notifyChanged();
            AppLog.log("XmDeviceMonitorTAG----------onDelete---notify");
        }
        unregisterAlarmListener(cameraId);
    }

    /**
     * Sets the item's visible flag and notifies. Unknown cameras are ignored.
     */
    @Override
    public void onCameraChanged(int cameraId) {
        DeviceItem dev = findDevice(cameraId);
        if (dev == null) {
            return;
        }

        dev.setVisible(true);
        notifyChanged();
    }

    /**
     * Records lastSeen in lastUpdate and clears checked, then re-sorts and notifies.
     * onDevOnlineChange treats any online report within two minutes of this lastUpdate as offline.
     */
    @Override
    public void updateLastSeen(int cameraId, long lastSeen) {
        DeviceItem item = findDevice(cameraId);
        if (item != null) {
            item.setLastUpdate(lastSeen);
            item.setChecked(false);
        }

        if (comparator == null) {
            comparator = new NameComparator();
        }

        synchronized (lock) {
            Collections.sort(devices, comparator);
        }
        notifyChanged();
    }

    /**
     * One object receives both database row events and system device events, so start and stop
     * register and remove it for every event kind.
     */
    private class DeviceEventListener implements IDeviceDao.OnDevDbChangeListener,
            XmSysEvent.DevAddListener,
            XmSysEvent.DevDeleteListener,
            XmSysEvent.DevOnlineStateListener,
            XmSysEvent.DevRenameListener,
            XmSysEvent.IotOnlineStateListener {

        /**
         * Tracks the most recently added camera until it reports online or 10000 ms pass.
         */
        private boolean pending = false;
        private int pendingCameraId = 0;
        private long pendingTime = 0;

        @Override
        public void onDbInsert(DbXmDevice device) {
            // Database inserts and updates copy the row's fields into the listed item and push a
            // copy of it.
            updateFromDb(device);
            DeviceItem dev = findDevice(device.getCameraId());
            if (dev != null) {
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====27");
                notifyDevice(CopyUtils.copy(dev));
            }
        }

        @Override
        public void onDbUpdate(DbXmDevice device) {
            updateFromDb(device);
            DeviceItem dev = findDevice(device.getCameraId());
            if (dev != null) {
                Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====28");
                notifyDevice(CopyUtils.copy(dev));
            }
        }

        @Override
        public void onDbDelete(DbXmDevice device) {
        }

        /**
         * Does the same deletion steps as deleteDevice, then sends DeviceState(1, cameraId) so
         * observers can tell a deletion from a plain list change.
         */
        @Override
        public void onDevDelete(int cameraId) {
            String userName = xmSystem.xmGetCurAccount().getmUsername();
            String path = PathUtil.getCameraDir(userName, cameraId) + File.separator + cameraId + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            AppLog.log("XmDeviceMonitorTAG----------onDelete---{}", cameraId);
            DeviceItem device = findDevice(cameraId);
            if (device != null) {
                synchronized (lock) {
                    DeviceMonitor.this.devices.remove(device);
                }
                notifyChanged();
                AppLog.log("XmDeviceMonitorTAG----------onDelete---notify");
            }
            unregisterAlarmListener(cameraId);

            DeviceState event = new DeviceState(1, cameraId);
            notifyEvent(event);
        }

        /**
         * Renames the XmDevice held by the item, which is the name NameComparator sorts on. The
         * list is not re-sorted here.
         */
        @Override
        public void onDevRename(XmRenameDev renameResult) {
            DeviceItem dev = findDevice(renameResult.getCameraId());
            if (dev != null) {
                dev.getDevice().setmName(renameResult.getNewName());
                dev = findDevice(renameResult.getCameraId());
                if (dev != null) {
                    Logger2.debug("AAAAAEEEEE", "AAAAA" + " " + "====mynotifyObservers====29");
                    notifyDevice(CopyUtils.copy(dev));
                }
            }
        }

        /**
         * Marks the camera as pending and adds an item only if the id is not already listed, so
         * duplicate add events do not create a second entry. It then notifies, starts an online
         * check, attaches the alarm listener and sends DeviceState(0, cameraId).
         */
        @Override
        public void onDevAdd(XmDevice device) {
            pending = true;
            pendingTime = System.currentTimeMillis();
            pendingCameraId = device.getmCameraId();
            synchronized (lock) {
                DeviceItem toCheck = findDevice(device.getmCameraId());
                if (toCheck == null) {
                    devices.add(new DeviceItem(device, false, "", "", 0, false));
                }
            }

            notifyChanged();

            checkOnline(new OnlineCheck(device));
            registerAlarmListener(device.getmCameraId());
            DeviceState event = new DeviceState(0, device.getmCameraId());
            notifyEvent(event);
        }

        /**
         * Resets the camera's flag in onlineStates to false before applying the reported state.
         */
        @Override
        public void onDevOnlineChange(int cameraId, boolean online) {
            if (comparator == null) {
                comparator = new NameComparator();
            }

            DeviceItem item = findDevice(cameraId);
            if (item == null) {
                return;
            }
            onlineStates.put(item.getDevice().getmCameraId(), false);
            // For the pending newly added camera, an offline report within 10 s schedules another
            // online check after 1 s and returns. After 10 s the pending state is cleared and the
            // report is dropped. The first online report clears pending and continues.
            if (pending && cameraId == pendingCameraId) {
                if (!online) {
                    if (System.currentTimeMillis() - pendingTime > 10 * 1000) {
                        pendingTime = 0;
                        pending = false;
                        pendingCameraId = 0;
                        return;
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkOnline(new OnlineCheck(item.getDevice()));
                            }
                        }, 1000);
                        return;
                    }
                } else {
                    pendingTime = 0;
                    pending = false;
                    pendingCameraId = 0;
                }
            }
            // Any report within two minutes of lastUpdate is forced to offline. For example, with
            // lastUpdate 90 s ago and online true, the item stays unchecked and no alarm refresh
            // starts.
            item.setChecked(online);
            //最后一次刷新设备在线状态的时间要大于两分钟
            long current = System.currentTimeMillis();
            if (current - item.getLastUpdate() <= 2 * 60 * 1000) {
                item.setChecked(false);
                online = false;
            }
            if (online) {
                Logger2.debug("AAAAAEEEEE", "  onDevOnlineChange" + " " + " refreshAlarmState");
                // A camera that is still online gets an unforced alarm refresh with showError
                // true, which also resets its cached alarm state.
                DeviceMonitor.this.onCameraEvent(cameraId, null, true, false);
            }
            synchronized (lock) {
                for (DeviceItem dev : devices) {
                    Boolean status = onlineStates.get(dev.getDevice().getmCameraId());
                    if (status != null) {
                        if (status) {
                            break;
                        }
                    }
                }
                // Re-sorts so online cameras move ahead. The live item, not a copy, is then sent
                // to observers.
                Collections.sort(DeviceMonitor.this.devices, comparator);
            }
            notifyDevice(item);
            return;
        }

        /**
         * IoT reports set checked directly, with no pending or two-minute handling, then re-sort
         * and push the live item.
         */
        @Override
        public void onIotOnlineChange(int connectId, boolean online) {
            Logger2.debug("AAAAAEEEEE", "onIotOnlineChange, " + connectId + ", " + online);

            DeviceItem item = findDevice(connectId);
            if (item == null) {
                return;
            }
            item.setChecked(online);

            synchronized (lock) {
                Collections.sort(DeviceMonitor.this.devices, comparator);
            }

            notifyDevice(item);
        }
    }

    /**
     * Carries the device and its retry count across the delayed re-posts of checkOnline. A fresh
     * instance starts again at zero.
     */
    private class OnlineCheck {
        XmDevice device;
        int retryCount;

        OnlineCheck(XmDevice device) {
            this.device = device;
        }
    }

    /**
     * Counts one-second ticks after an upgrade start. From maxTicks onward it marks the item
     * locked on every tick but calls notifyChanged only once, and it keeps running until an
     * upgrade result stops it.
     */
    private class AlarmRefreshTask extends RepeatTimer {
        int tickCount;
        int cameraId;
        boolean notified;

        public AlarmRefreshTask() {
            super(true);
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        @Override
        public void onTick() {
            ++tickCount;
            if (tickCount >= maxTicks) {
                DeviceItem item = findDevice(cameraId);
                if (item != null) {
                    item.setLocked(true);
                }
                if (!notified) {
                    notifyChanged();
                    notified = true;
                }
            }
        }
    }

    /**
     * Both results clear the favorite and locked flags, notify, broadcast the result flag in the
     * upgrade_result intent, and stop and remove that camera's timer. Nothing happens for cameras
     * not in the list.
     */
    private class UpgradeListener implements XmSysEvent.InviteUpAckListener {

        @Override
        public void onUpgradeFailed(int cameraId, int errCode) {
            DeviceItem item = findDevice(cameraId);
            if (item != null) {
                item.setFavorite(false);
                item.setLocked(false);
                notifyChanged();
                Intent i = new Intent();
                i.putExtra("camera_upgrading_result", false);
                i.setAction("com.pelrelio.camera.upgrade_result");
                context.sendBroadcast(i);
                ToastUtils.show(context.getApplicationContext(), R.string.upgrade_failure);
                if (upgradeTasks.get(cameraId) != null) {
                    RepeatTimer task = upgradeTasks.get(cameraId);
                    task.stop();
                    upgradeTasks.remove(cameraId);
                }
            }
        }

        @Override
        public void onUpgradeProgress(int cameraId, int value) {
        }

        @Override
        public void onUpgradeSuccess(int cameraId) {
            DeviceItem item = findDevice(cameraId);
            if (item != null) {
                // Success also clears the cover, which holds the software version set by an
                // invite, and resets all cached states of the camera's info manager.
                item.setCover(null);
                item.setFavorite(false);
                item.setLocked(false);
                notifyChanged();
                Intent i = new Intent();
                i.putExtra("camera_upgrading_result", true);
                i.setAction("com.pelrelio.camera.upgrade_result");
                context.sendBroadcast(i);
                if (xmSystem != null) {
                    IXmInfoManager manager = xmSystem.xmGetInfoManager(cameraId);
                    if (manager != null) {
                        manager.xmResetCacheStates();
                    }
                }
                if (upgradeTasks.get(cameraId) != null) {
                    RepeatTimer task = upgradeTasks.get(cameraId);
                    task.stop();
                    upgradeTasks.remove(cameraId);
                }
            }
        }
    }

    /**
     * Stores a non-empty software version from an invite in the item's cover and notifies. Empty
     * versions and unknown cameras are ignored.
     */
    private class InviteMsgListener implements XmSysEvent.InviteListener {

        @Override
        public void onInvite(XmInvite invite) {
            Logger2.info("XmDeviceMonitorTAG", "---onInvite--" + " " + invite.getmDeviceId() + " " + "version:" + invite.getmSoftwareVersion());
            DeviceItem dev = findDevice(invite.getmDeviceId());
            if (dev != null && !TextUtils.isEmpty(invite.getmSoftwareVersion())) {
                dev.setCover(invite.getmSoftwareVersion());
                notifyChanged();
            }
        }
    }

    /**
     * Every connection change re-sorts the list. While disconnected, checkOnline returns false at
     * once and only the sort takes effect.
     */
    private class ConnectStateListener implements OnXmMgrConnectStateChangeListener {
        @Override
        public void onChange(boolean connected) {
            sortDevices();
        }
    }

    /**
     * Orders checked items before unchecked ones, then by device name using English collation. For
     * example, a checked "Zed" comes before an unchecked "Alpha", and two checked items "beta" and
     * "Alpha" sort Alpha first.
     */
    public static class NameComparator
            implements Comparator {
        private RuleBasedCollator collator = null;

        public NameComparator() {
            // The English collator is cast to RuleBasedCollator, and compare only uses the source
            // strings of the collation keys it builds.
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

        }

        @Override
        public int compare(Object o1, Object o2) {
            DeviceItem obj1 = (DeviceItem) o1;
            DeviceItem obj2 = (DeviceItem) o2;
            CollationKey key1 = collator.getCollationKey(obj1.getDevice().getmName());
            CollationKey key2 = collator.getCollationKey(obj2.getDevice().getmName());

            if (!obj1.isChecked() && obj2.isChecked()) {
                return 1;
            } else if (obj1.isChecked() && !obj2.isChecked()) {
                return -1;
            } else if (obj1.isChecked() && obj2.isChecked()) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else if (!obj1.isChecked() && !obj1.isChecked()) {
                return collator.compare(key1.getSourceString(), key2.getSourceString());
            } else {
                return 0;
            }
        }

    }
}
