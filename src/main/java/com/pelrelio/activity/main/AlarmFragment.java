/*
 * Shows one chosen day's alarm records for the user's own cameras as an expandable list of camera
 * rows, two-hour slot rows and alarm rows, with type filtering, day picking, playback and
 * deletion. refreshAlarms and refreshDevice run an AlarmManager per camera on a thread pool.
 * IndexLoadCallback posts each result to the UI thread, where DeviceGroup.filterAlarms buckets
 * files by TimeSlots and DeviceList.sortDevices orders the groups. deviceObserver keeps the shared
 * devices, deviceMap and deviceList in step with the DeviceMonitor. Deletion edits local cloud
 * index files in rebuildAlarmGroups; reloadAlarms then uploads them camera by camera on an
 * IndexHandler thread and refreshes.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.alarm.biz.AlarmManager;
import com.pelrelio.alarm.biz.IndexAlarmFileCallback;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.model.XmIndexAlarmFile;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceState;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.AlarmSorter;
import com.pelrelio.myutil.BitmapUtils;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.DnsUtils;
import com.pelrelio.myutil.FileUtils;
import com.pelrelio.myutil.PolicyUtils;
import com.pelrelio.myutil.collect.MapUtils;
import com.pelrelio.myutil.image.BitmapTransform;
import com.pelrelio.myutil.image.ImageLoader;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.myutil.date.CalendarUtil;
import com.pelrelio.myutil.date.TimeConverter;
import com.pelrelio.myutil.date.TimeFormatter;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.calendarview.CustomCalendarView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description :告警
 */
public class AlarmFragment extends BaseFragment implements AlarmCallback, PermissionCallback {

    /**
     * Reacts to DeviceMonitor notifications whose argument is a DeviceState, whose getCount
     * carries a camera id. An idle state replaces that camera: the old entry leaves devices,
     * deviceMap, deviceList and the adapter, then the camera's current item from the monitor is
     * added back as a refreshing group and reloaded. An active state only removes the camera.
     * removeStaleDevices also calls update directly, with states it builds itself.
     */
    private Observer deviceObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // A null Observable is ignored; removeStaleDevices passes a fresh Observable, so its
            // calls get through.
            if (o == null)
                return;
            if (deviceMonitor == null) {
                return;
            }
            // Payloads that are not a DeviceState are ignored.
            if (!(arg instanceof DeviceState))
                return;
            DeviceState state = (DeviceState) arg;
            if (state.isIdle()) {
                // getCount is read as the camera id of the changed device, here and in the removal
                // branch below.
                final int cameraId = state.getCount();

                // Both collections are set by loadDevices; before it has run there is nothing to
                // replace.
                if (devices == null || deviceMap == null) {
                    return;
                }
                List<DeviceItem> newDevList = deviceMonitor.getDevices();
                // With an empty monitor list the update returns before touching anything, so even
                // the old entry for this camera stays.
                if (newDevList == null || newDevList.isEmpty()) {
                    return;
                }
                // Removes the first entry with this camera id; the break right after the removal
                // ends the for-each before it advances over the changed list.
                for (DeviceItem item : devices) {
                    if (cameraId != item.getDevice().getmCameraId()) {
                        continue;
                    }
                    LogUtil.d("FragmentAlarmV3TAG", "mDevList.remove:" + item.getDevice().getmUuid());
                    deviceMap.remove(cameraId);
                    devices.remove(item);
                    if (deviceList != null) {
                        final DeviceGroup inner;
                        try {
                            inner = deviceList.getDevice(cameraId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // A failed lookup or a missing group ends the update after the device
                        // already left devices and deviceMap; the re-add further down is then
                        // skipped.
                        if (inner == null) {
                            return;
                        }
                        deviceList.removeDevice(cameraId);
                        // Adapter changes are posted to the UI thread. The group is collapsed
                        // first so its slot and alarm rows leave the list before the group row
                        // itself is removed at that position.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int pos = alarmAdapter.indexOfItem(inner);
                                alarmAdapter.collapse(pos,false,false);
                                alarmAdapter.remove(pos);
                                alarmAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    break;
                }
                // Looks the camera up in the monitor's current list; no match means the device is
                // gone and it stays removed.
                DeviceItem newDev = null;
                for (DeviceItem item : newDevList) {
                    if (cameraId == item.getDevice().getmCameraId()) {
                        LogUtil.d("FragmentAlarmV3TAG", "mDevList.add:" + item.getDevice().getmUuid());
                        newDev = item;
                        break;
                    }
                }
                if (newDev == null) {
                    return;
                }
                devices.add(newDev);
                deviceMap.put(cameraId, newDev);
                // The new group starts as refreshing, so its row shows the waiting text until
                // refreshDevice's result arrives.
                final DeviceGroup devGrp = new DeviceGroup(newDev);
                devGrp.setRefreshing(true);
                // An empty DeviceList is created when no group list was built because there were
                // no devices at first.
                if (deviceList == null) {
                    deviceList = new DeviceList(null);
                }
                deviceList.addDevice(devGrp);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row is appended at the end of the adapter, then refreshDevice loads
                        // its alarms for selectedDate.
                        alarmAdapter.addData(devGrp);
                        refreshDevice(cameraId);
                    }
                });
            }
            else if (state.isActive()) {
                LogUtil.d("mDevStateObserver", "Delete device");
                // Removal only: the device leaves the map, the list, the groups and the adapter,
                // and nothing is added back.
                int cameraId = state.getCount();
                if (deviceMap != null && deviceMap.containsKey(cameraId)) {
                    DeviceItem removeItem = deviceMap.get(cameraId);
                    // A map entry holding null counts as nothing to remove.
                    if (removeItem == null) {
                        return;
                    }
                    deviceMap.remove(cameraId);
                    devices.remove(removeItem);
                    if (deviceList == null) {
                        return;
                    }
                    DeviceGroup inner;
                    try {
                        inner = deviceList.getDevice(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (inner == null) {
                        return;
                    }
                    deviceList.removeDevice(cameraId);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int pos = alarmAdapter.indexOfItem(inner);
                            alarmAdapter.collapse(pos,false,false);
                            alarmAdapter.remove(pos);
                            alarmAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };
    /**
     * Fetched from MonitorFactory under the tag TAG_DEV_MONITOR; several methods fetch it again,
     * and onActivityCreated registers deviceObserver on it.
     */
    private DeviceMonitor deviceMonitor;
    /**
     * Created on first use by showRealTimeDialog and reused, with its buttons rebound on each
     * show.
     */
    private MessageDialog realTimeDialog;
    /**
     * Handles message 1001, the message onAlarmUpdated sends to workHandler, and forwards it to
     * handleAlarm.
     */
    private AlarmMessageCallback alarmMessageCallback = new AlarmMessageCallback();
    /**
     * Cameras this page lists: the monitor's devices minus shared, IoT and base-station ones, as
     * filtered by loadDevices.
     */
    private List<DeviceItem> devices;
    /**
     * Local alarm store: onDeviceOpen reads the latest alarm time from it and removeDbAlarms
     * deletes alarms from it.
     */
    private IAlarmDao alarmDao;
    /**
     * onResult sends message 101 here when the storage permission request is denied.
     */
    private Handler uiHandler5 = new MainHandler(this);
    private CaptureReceiver captureReceiver = new CaptureReceiver();
    /**
     * Day being shown. showDatePopup replaces it; IndexLoadCallback compares its cloned request
     * day against it to drop results for a day no longer shown.
     */
    private Calendar selectedDate;
    /**
     * Camera id to DeviceItem for the entries of devices, rebuilt on every loadDevices call.
     */
    private Map<Integer, DeviceItem> deviceMap;
    /**
     * Background thread for the index upload chain; started by reloadAlarms and quit on message
     * 1101 or in onDestroyView.
     */
    private HandlerThread indexThread;
    // 文件索引线程handler
    private Handler indexHandler;
    /**
     * Distinct camera ids of the files handled by the last rebuildAlarmGroups; IndexHandler walks
     * them with currentIndex.
     */
    private List<Integer> cameraIds;

    private MessageDialog deleteDialog;
    /**
     * Files chosen for deletion. The delete button refills it, and deleteSelectedAlarms and
     * removeDbAlarms take entries out, so it shrinks as deletion proceeds.
     */
    private List<XmIndexAlarmFile> alarmFiles;

    // 前一次获取索引失败的时候，尝试重新获取，记录重试次数
    private int credentialRetryCount = 0;
    /**
     * Starting from 0 this allows 2 retries, so up to 3 credential requests per camera.
     */
    private final int maxCredentialRetry = 2;

    // 上一次上传索引失败,尝试重新更新,记录更新次数
    private int uploadRetryCount = 0;
    /**
     * Same bound for uploads: at most 3 attempts per camera before the chain moves on.
     */
    private final int maxUploadRetry = 2;

    /**
     * Alarm type codes to keep; empty means no filtering. showFilterPopup fills it, and
     * applyFilter and onIndexList apply it.
     */
    private Set<Integer> alarmTypeFilter = new HashSet<>();

    /**
     * Formats the header date as year/month/day in the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * The host activity when it implements ActionCallback; told through onTriggered after a
     * deletion.
     */
    private ActionCallback hostCallback;
    /**
     * Position in cameraIds for the upload chain: -1 until reloadAlarms sets 0, then advanced by
     * loadNextIndex.
     */
    private int currentIndex = -1;
    private DeleteReceiver deleteReceiver;

    /**
     * Created in setupRecyclerView, so it is null when onViewCreated stopped early for lack of an
     * account.
     */
    AlarmAdapter alarmAdapter;
    /**
     * Top-level device groups with a camera id index; null until buildAdapterItems finds devices
     * or deviceObserver adds one.
     */
    DeviceList deviceList;
    /**
     * Backing list handed to AlarmAdapter; AlarmAdapter.indexOfItem resolves row positions by
     * searching it.
     */
    ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> adapterItems;
    /**
     * Wraps the adapter's empty view; isDeviceListEmpty and checkStoragePermission set its
     * message.
     */
    EmptyViewHolder emptyHolder;
    HeaderViewHolder views;

    /**
     * Callbacks the adapter's row click handlers call: alarm tap, device refresh, device play and
     * entering selection mode.
     */
    AlarmActionListener actionListener = new AlarmActionListener() {
        @Override
        public void onAlarmClick(final AlarmItem alarm) {
            // Scans the monitor's devices for the alarm's camera. A checked device plays at once;
            // otherwise the camera's cloud order decides. continue keeps scanning, so every
            // matching entry acts.
            for (DeviceItem device : deviceMonitor.getDevices()) {
                if (device.getDevice().getmCameraId() == alarm.getAlarmFile().getCameraId()) {
                    if (device.isChecked()) {
                        playAlarm(alarm.getAlarmFile());
                        continue;
                    }
                    // 设备未勾选时，根据云存储订单决定是否回放
                    XmSystemImpl.getInstance()
                        .xmGetInfoManager(alarm.getAlarmFile().getCameraId())
                        .xmUpdateCloudInfoFromServerByOfflineDev(new OnXmListener() {
                            @Override
                            public void onSuc(Object o) {
                                handleCloudOrder((XmCloudeOrderInfo) o);
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                ToastUtils.showLong(activity, R.string.equipment_offline);
                            }

                            public void handleCloudOrder(XmCloudeOrderInfo cloudOrderInfo) {
                                // A provider id of 0 does nothing, not even a toast. Otherwise the
                                // order end time, in seconds, must lie after now: end 1,000
                                // against now 900 plays, end 900 against now 1,000 shows the
                                // offline toast.
                                if (cloudOrderInfo.getCloud_provider_id() != 0) {
                                    // Current time in whole seconds since the epoch, the unit the
                                    // order end time is compared in.
                                    int currentTime = (int) (System.currentTimeMillis() / 1000L);
                                    if (cloudOrderInfo.getOrder_end_time() > currentTime) {
                                        playAlarm(alarm.getAlarmFile());
                                    }
                                    else {
                                        ToastUtils.showLong(activity, R.string.equipment_offline);
                                    }
                                }
                            }
                        });
                }
            }
        }

        @Override
        public void onDeviceRefresh(final DeviceGroup devGrp) {
            // A group already loading is skipped, so repeated taps do not start a second load for
            // it.
            if (devGrp.isRefreshing()) {
                return;
            }
            refreshDevice(devGrp.getDevice().getDevice().getmCameraId());
        }

        @Override
        public void onDeviceOpen(final DeviceGroup devGrp) {
            // An offline device gets the toast, but the method still goes on to try playback.
            boolean isOnline = devGrp.getDevice().isChecked();
            if (!isOnline) {
                ToastUtils.showLong(activity, R.string.equipment_offline);
            }
            // Only today's view checks the local store for alarms newer than the list shows; any
            // other day plays the first listed alarm directly.
            boolean isToday = CalendarUtil.isSameDay(selectedDate, Calendar.getInstance());
            if (isToday) {
                // A failure reading the account or device leaves cameraId 0, and a 0 user or
                // camera id ends the method.
                int userId = 0;
                int cameraId;
                try {
                    userId = XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
                    cameraId = devGrp.getDevice().getDevice().getmCameraId();
                }
                catch (Exception e) {
                    cameraId = 0;
                }
                if (userId == 0 || cameraId == 0) {
                    return;
                }
                // The store query works in zone-shifted seconds: local midnight plus the zone and
                // DST offset, divided by 1000. With an offset of 3,600,000 ms and midnight at M
                // ms, start is (M + 3,600,000) / 1000 and end is one second before the next day's
                // shifted start.
                int offset = selectedDate.get(Calendar.ZONE_OFFSET) + selectedDate.get(Calendar.DST_OFFSET);
                Calendar begin = CalendarUtil.startOfDay(selectedDate);
                long offsetMillis = offset;
                long start = (begin.getTimeInMillis() + offsetMillis) / 1000L;
                CalendarUtil.nextDay(begin);
                long end = (begin.getTimeInMillis() + offsetMillis) / 1000L - 1L;

                // Multiplying by 1000 and subtracting the offset turns the stored shifted seconds
                // back into milliseconds before the comparison with getEndTimeMillis.
                long latestAlarmTime = alarmDao.queryLatestTimeByCameraId(userId, cameraId, start, end) * 1000L - offsetMillis;

                AlarmItem firstAlarm = null;
                try {
                    // First alarm of the first slot group; filterAlarms adds slot groups from the
                    // latest slot backwards, so this comes from the latest slot that has alarms.
                    // No groups or no items leave it null and nothing plays.
                    firstAlarm = devGrp.getSubItem(0).getSubItem(0);
                }
                catch (Exception e) {

                }
                if (firstAlarm != null) {
                    // 告警列表未及时刷新，提示跳转实时视频
                    if (latestAlarmTime > firstAlarm.getAlarmFile().getEndTimeMillis()) {
                        // Example: a stored latest alarm at 5,000,000 ms while the listed one ends
                        // at 4,000,000 ms raises the dialog; confirm opens live view for this
                        // camera, cancel does nothing.
                        final int targetCameraId = cameraId;
                        MessageDialog dialog = new MessageDialog(activity);
                        dialog
                            .setMessageRes(R.string.alarm_not_refresh_go_real_play)
                            .setCancelButton(
                                R.string.cancel,
                                new CancelCallback() {
                                    @Override
                                    public void onCancel() {

                                    }
                                })
                            .setOkButton(R.string.confirm, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    openRealTimePlay(targetCameraId);
                                }
                            });
                        dialog.show();
                        return;
                    }
                    playAlarm(firstAlarm.getAlarmFile());
                }
            }
            else {
                // For other days no store check is made; the first listed alarm plays if there is
                // one.
                AlarmItem firstAlarm = null;
                try {
                    firstAlarm = devGrp.getSubItem(0).getSubItem(0);
                }
                catch (Exception e) {

                }
                if (firstAlarm != null) {
                    playAlarm(firstAlarm.getAlarmFile());
                }
            }
        }

        @Override
        public void onDeviceToggle(final DeviceGroup devGrp) {
            // Enters selection mode for this group's alarms through refreshGroup.
            refreshGroup(devGrp);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered as permission listener here and removed again in onDestroyView.
        activity.addPermissionListener((Object) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_v3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a logged-in account the host activity closes and the rest of setup is skipped,
        // so alarmAdapter and emptyHolder stay null.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        views = new HeaderViewHolder(view);

        views.titleText.setText(R.string.alarm);
        selectedDate = Calendar.getInstance();
        // Created once; the field outlives onDestroyView, so a recreated view reuses it.
        if (alarmDao == null) {
            Context context = getActivity().getApplicationContext();
            alarmDao = DbAccessor.getAlarmDao(context);
        }
        if (getActivity() != null && getActivity() instanceof ActionCallback) {
            hostCallback = (ActionCallback) getActivity();
        }

        // alarmMessageCallback handles the 1001 message that onAlarmUpdated later sends to
        // workHandler.
        resetWorkHandlerWithConfig(alarmMessageCallback);

        alarmFiles = new ArrayList<>();

        // Order matters: loadDevices fills devices before setupRecyclerView builds rows from it,
        // and setupRecyclerView creates alarmAdapter and emptyHolder before refreshAlarms writes
        // to them.
        loadDevices();
        registerDeleteReceiver();
        views.dateText.setText(dateFormat.format(selectedDate.getTime()));
        setupRecyclerView(activity);
        bindListeners();

        try {
            IntentFilter filter = new IntentFilter("com.HDIPC360.new_capture");
            // The capture receiver is registered on getContext() but unregistered on getActivity() in onDestroyView(). The try
            // blocks on both sides keep a failure there from breaking setup or teardown.
            ContextCompat.registerReceiver(getContext(), captureReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception e) {
        }

        // The first load clears and collapses each group before loading.
        refreshAlarms(true);
    }

    /**
     * 启动索引线程
     */
    private void startIndexThread() {
        // Each call starts a new HandlerThread; indexHandler posts to its looper, so IndexHandler
        // messages and the start of each camera's upload run on it.
        indexThread = new HandlerThread("mUpIndexThread");
        indexThread.start();
        indexHandler = new IndexHandler(indexThread.getLooper());
    }

    /**
     * 关闭索引线程
     */
    private void stopIndexThread() {
        // quit stops the looper and drops pending messages. The catch covers indexThread being
        // null when reloadAlarms never ran before onDestroyView.
        try {
            if (indexThread.isAlive()) {
                indexThread.quit();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Starts the upload chain for one camera: builds the selected day's date string, index file
     * name and local index directory, then requests cloud credentials. A null id or an empty file
     * name skips straight to the next camera.
     */
    private void loadCloudIndex(Integer integer) {
        if (integer == null) {
            loadNextIndex();
            return;
        }

        final int cameraId = integer;

        // Time.set(second, minute, hour, monthDay, month, year) pins the selected day's first and
        // last second, 00:00:00 and 23:59:59.
        final Time inputTime = new Time();
        inputTime.set(selectedDate.getTimeInMillis());

        final Time dayBegin = new Time();
        final Time dayEnd = new Time();

        dayBegin.set(0, 0, 0, inputTime.monthDay, inputTime.month, inputTime.year);
        dayEnd.set(59, 59, 23, inputTime.monthDay, inputTime.month, inputTime.year);
        String refreshTime = CommonUtils.formatDateCompact(inputTime.toMillis(false));
        String indexFileName = PolicyUtils.getDayIndexFileName(refreshTime);
        if (!TextUtils.isEmpty(indexFileName)) {
            // The local index lives in a directory per user name, camera and day string; the same
            // day string later forms the remote path in uploadIndexFile.
            String dirPath = PathUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId, refreshTime)
                + File.separator;

            final String indexPath = dirPath + indexFileName;

            // Reset per camera so each one gets its own retry budget.
            credentialRetryCount = 0;
            requestCloudCredential(refreshTime, indexPath, dirPath, dayBegin, dayEnd, inputTime, cameraId);
        }
        else {
            loadNextIndex();
        }
    }

    /**
     * 加载设备数据
     */
    private void loadDevices() {

        // Rebuilds devices and deviceMap from the monitor. Shared, IoT and base-station devices
        // are dropped, so they get no rows and no alarm loading.
        deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            devices = deviceMonitor.getDevices();
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }

        // Walks from the end so removing index i does not shift entries still to visit; with 3
        // entries, removing index 1 leaves index 0 in place for the next step.
        int i = devices.size() - 1;
        while (i >= 0) {
            DeviceItem device = devices.get(i);
            if (device.getDevice().isShared()) {
                devices.remove(i);
            }
            else if (device.getDevice().isIotDevice()) {
                devices.remove(i);
            }
            else if (device.getDevice().isBaseStationDevice()){
                devices.remove(i);
            }
            i--;
        }
        if (devices != null) {
            // Duplicate camera ids keep the last device in the map.
            deviceMap = new HashMap<>();
            for (DeviceItem device : devices) {
                deviceMap.put(device.getDevice().getmCameraId(), device);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers deviceObserver; onDestroyView detaches it again.
        super.onActivityCreated(savedInstanceState);
        deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            deviceMonitor.addObserver(deviceObserver);
        }
    }

    @Override
    public void onResult(boolean success, int what) {
        // 109 is the request code every storage permission request in this class uses; only a
        // denial reacts.
        if (what == 109 && !success) {
            uiHandler5.sendEmptyMessage(101);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 请求云存储凭证，失败时重试
     */
    private void requestCloudCredential(final String refreshTime, final String indexPath, final String dirPath, final Time dayBegin, final Time dayEnd, final Time inputTime, final int cameraId) {
        // Asks the camera's info manager for cloud credentials for the selected day. Errors retry
        // after 1 s until credentialRetryCount reaches maxCredentialRetry, then the chain moves on
        // through loadNextIndex; success resets the upload counter and starts the upload with an
        // empty DNS override.
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudCredentialInfo(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleCredential((XmCloudCredentialInfo) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (credentialRetryCount < maxCredentialRetry) {
                    credentialRetryCount++;
                    // Retries are posted to uiHandler, so later attempts start from that handler's
                    // thread rather than the index thread.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestCloudCredential(
                                refreshTime, indexPath, dirPath, dayBegin, dayEnd, inputTime, cameraId
                            );
                        }
                    }, 1000L);
                }
                else {
                    loadNextIndex();
                }
            }

            public void handleCredential(XmCloudCredentialInfo xmCloudCredentialInfo) {
                uploadRetryCount = 0;
                uploadIndexFile(xmCloudCredentialInfo, refreshTime, indexPath, dirPath, dayBegin, dayEnd, cameraId, "");
            }
        }, inputTime);
    }

    /**
     * 上传索引文件,失败时重试,错误码为6或7时切换dns
     */
    private void uploadIndexFile(final XmCloudCredentialInfo credential, final String datePath, final String indexPath, final String dirPath, final Time dayBegin, final Time dayEnd, final int cameraId, final String dns) {
        // Uploads the local index at indexPath to the remote path datePath plus the day's index
        // file name. Each callback path either retries, at most twice, 1 s later, or calls
        // loadNextIndex, on success and after the last failure alike.
        final String absIndex = datePath + "/" + PolicyUtils.getDayIndexFileName(datePath);
        xmSystem.xmUploadCloudIndexFile(cameraId, credential, absIndex, indexPath, dns, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                if (uploadRetryCount < maxUploadRetry) {
                    // Codes 6 and 7 rotate the DNS server for the login country first; other codes
                    // retry without rotating, and every retry passes the current server from
                    // getDnsServer.
                    if (xmErrInfo.errCode == 6L || xmErrInfo.errCode == 7L) {
                        DnsUtils.rotateDnsServer(activity, xmSystem.xmGetUserLoginCountry());
                    }
                    uploadRetryCount += 1;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadIndexFile(
                                credential, datePath, indexPath, dirPath, dayBegin, dayEnd, cameraId, DnsUtils.getDnsServer(activity, xmSystem.xmGetUserLoginCountry())
                            );
                        }
                    }, 1000L);
                }
                else {
                    loadNextIndex();
                }
            }

            @Override
            public void onSuc() {
                loadNextIndex();
            }
        });
    }

    /**
     * 加载列表中的下一个Index
     */
    private void loadNextIndex() {
        // Advances the upload chain by one camera. indexHandler must exist, so reloadAlarms has to
        // have started the thread.
        currentIndex++;
        Message msg = indexHandler.obtainMessage(1100);
        indexHandler.sendMessage(msg);
    }

    /**
     * 刷新当前所选日期的alarm数据
     */
    public void refreshAlarms(boolean triggerLoading) {
        // Reloads every listed camera. With no devices the empty view shows the no-alarm text;
        // without storage permission it shows the permission text and requests it with code 109,
        // and onResult only reacts to a denial.
        if (isDeviceListEmpty()) {
            return;
        }

        if (checkStoragePermission()) {
            queryAlarmsForDevices(triggerLoading);
        }
        else {
            activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109);
        }
    }

    /**
     * 收集全部设备的告警
     */
    private void queryAlarmsForDevices(final boolean triggerLoading) {
        // Order: removeStaleDevices drops groups for cameras the monitor no longer has,
        // loadDevices re-reads the list, TF card status is queried, then each camera is marked
        // refreshing on the UI thread and loaded on the thread pool.
        removeStaleDevices();
        loadDevices();
        refreshTFCardStatus();
        for (final DeviceItem device : devices) {
            final int cameraId = device.getDevice().getmCameraId();

            // 更新设备勾选状态
            DeviceGroup group = deviceList == null ? null : deviceList.getDevice(cameraId);
            // A device without a group in deviceList has no checked state to update here.
            if (group != null) {
                group.getDevice().setChecked(device.isChecked());
            }

            // The callback gets a clone of the selected day, so a later change of selectedDate
            // does not alter the day isSearchDayShown checks against.
            final IndexLoadCallback callback =
                new IndexLoadCallback(cameraId, (Calendar) selectedDate.clone());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceGroup innerDevGrp;
                    try {
                        innerDevGrp = deviceList.getDevice(cameraId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (innerDevGrp == null) {
                        return;
                    }
                    // triggerLoading wipes the group: its items are cleared and its type set to 3
                    // until a result arrives. Without it the old alarm rows stay visible while the
                    // reload runs.
                    if (triggerLoading) {
                        // 更新配置前需要先折叠。
                        int index = alarmAdapter.indexOfItem(innerDevGrp);
                        alarmAdapter.collapse(index,false,false);
                        innerDevGrp.clearItems();
                        innerDevGrp.setItemType(3);
                    }
                    innerDevGrp.setRefreshing(true);
                    alarmAdapter.notifyDataSetChanged();
                }
            });

            ThreadPoolHolder.execute(new Runnable() {
                @Override
                public void run() {
                    // AlarmManager loads the day's alarm index off the UI thread and reports to
                    // callback.
                    XmAccount xmAccount = XmSystemImpl.getInstance().xmGetCurAccount();
                    AlarmManager manager = new AlarmManager(
                            activity, xmAccount.getmUserId(), xmAccount.getmUsername(), device, selectedDate, callback);
                    manager.loadAlarms();
                }
            });
        }
    }

    /**
     * Builds a state for each group whose camera is missing from the monitor's list and feeds them
     * to deviceObserver after the scan; removing inside the index loop would shift
     * deviceList.devices under it. Does nothing when deviceList or the monitor list is null.
     */
    private void removeStaleDevices() {
        if (deviceList == null) {
            return;
        }
        List<DeviceItem> newData = null;
        deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            newData = deviceMonitor.getDevices();
        }
        if (newData == null) {
            return;
        }
        List<DeviceState> deviceStates = new ArrayList<>();
        for (int i = 0; i < deviceList.devices.size(); i++) {
            LogUtil.d("updateAlarmDataItems", "updateAlarmDataItems:" + deviceList.devices.get(i).device.getDevice().getmUuid());
            int cameraId = deviceList.devices.get(i).device.getDevice().getmCameraId();
            boolean isExist = false;
            for (int k = 0; k < newData.size(); k++) {
                if (deviceList.devices.get(i).getDevice().getDevice().getmCameraId() == newData.get(k).getDevice().getmCameraId()) {
                    isExist = true;
                }
            }
            if (!isExist) {
                LogUtil.d("updateAlarmDataItems", "updateAlarmDataItems delete:" + deviceList.devices.get(i).device.getDevice().getmUuid());
                deviceStates.add(new DeviceState(1, cameraId));
            }
        }
        for (DeviceState state : deviceStates) {
            deviceObserver.update(new Observable(), state);
        }
    }

    /**
     * Single-camera counterpart of refreshAlarms, with the same empty-list and permission checks.
     */
    public void refreshDevice(int cameraId) {
        if (isDeviceListEmpty()) {
            return;
        }
        if (checkStoragePermission()) {
            refreshSingleDevice(cameraId);
        }
        else {
            activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109);
        }
    }

    /**
     * Sets each group's haveTFCard from whether its TF card query returns a non-empty list; an
     * error counts as no card. The device rows use the flag to show or hide the storage location
     * label.
     */
    private void refreshTFCardStatus() {
        ThreadPoolHolder.execute(new Runnable() {
            @Override
            public void run() {
                // One TF card query is sent per group. Each reply updates the group it was
                // sent for, on the UI thread.
                for (int i = 0; i < deviceList.devices.size(); i++) {
                    final int cameraId = deviceList.devices.get(i).device.getDevice().getmCameraId();
                    final DeviceGroup tfGroup = deviceList.devices.get(i);
                    XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetTFCard(new OnXmListener() {
                        @Override
                        public void onSuc(Object o) {
                            handleTFCards((List<XmTFCard>) o);
                        }
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                            LogUtil.d("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmErrInfo.errCode);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tfGroup.setHaveTFCard(false);
                                    alarmAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        public void handleTFCards(List<XmTFCard> xmTFCards) {
                            boolean isHaveTFCard = false;
                            if (xmTFCards != null && xmTFCards.size() > 0) {
                                isHaveTFCard = true;
                            }
                            LogUtil.d("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + isHaveTFCard);
                            final boolean isHaveTFCardFinal = isHaveTFCard;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tfGroup.setHaveTFCard(isHaveTFCardFinal);
                                    alarmAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 刷新单个设备的数据
     */
    private void refreshSingleDevice(int cameraId) {
        // loadDevices rebuilds deviceMap first; a camera outside the filtered list is ignored.
        // Unlike the triggerLoading path, the group's current rows are kept and only marked
        // refreshing.
        loadDevices();
        final DeviceItem device = deviceMap.get(cameraId);
        if (device == null) {
            return;
        }
        final int id = device.getDevice().getmCameraId();

        final IndexLoadCallback callback = new IndexLoadCallback(id, (Calendar) selectedDate.clone());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceGroup innerDevGrp;
                try {
                    innerDevGrp = deviceList.getDevice(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (innerDevGrp == null) {
                    return;
                }
                innerDevGrp.setRefreshing(true);
                alarmAdapter.notifyDataSetChanged();
            }
        });
        ThreadPoolHolder.execute(new Runnable() {
            @Override
            public void run() {
                XmAccount xmAccount = XmSystemImpl.getInstance().xmGetCurAccount();
                AlarmManager manager = new AlarmManager(
                        activity, xmAccount.getmUserId(), xmAccount.getmUsername(), device, selectedDate, callback
                );
                manager.loadAlarms();
            }
        });
    }


    /**
     * 筛选告警类型
     */
    private void applyFilter() {
        // Re-groups already loaded files for the current alarmTypeFilter without reloading. For
        // each group it saves whether the group and its first slot group were open, collapses and
        // clears the group, filters allFiles again and reopens what was open.
        if (deviceList == null || deviceList.devices == null) {
            return;
        }
        for (DeviceGroup group : deviceList.devices) {
            boolean isGroupExpanded = group.isExpanded();

            DeviceGroup devGrp = group;
            AlarmDayGroup dayGrp = (AlarmDayGroup) group.getSubItem(0);
            boolean isAlarmTimeExpanded = (dayGrp != null) && dayGrp.isExpanded();

            int pos = alarmAdapter.indexOfItem(devGrp);
            alarmAdapter.collapse(pos,false,false);
            devGrp.clearItems();

            // filterAlarms returns at once when allFiles is null or empty, so a group that never
            // loaded stays empty.
            devGrp.filterAlarms(devGrp.allFiles, alarmTypeFilter);
            if (isGroupExpanded) {
                pos = alarmAdapter.indexOfItem(group);
                alarmAdapter.expand(pos,false,false);
                dayGrp = (AlarmDayGroup) group.getSubItem(0);
                // Only the first slot group's open state is restored; other slot groups come back
                // closed.
                if (dayGrp != null && isAlarmTimeExpanded) {
                    alarmAdapter.expand(alarmAdapter.indexOfItem(dayGrp),false,false);
                }
            }
        }
        // Re-sorted because the filtered last alarm time is a sort key.
        deviceList.sortDevices();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * When true, also sets the empty view's text to the no-alarm message.
     */
    private boolean isDeviceListEmpty() {
        boolean res = devices == null || devices.isEmpty();
        if (res) {
            emptyHolder.emptyText.setText(R.string.no_alarm);
        }
        return res;
    }

    /**
     * When false, also sets the empty view's text to the missing-permission message.
     */
    private boolean checkStoragePermission() {
        boolean res = PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Storage);
        if (!res) {
            emptyHolder.emptyText.setText(R.string.no_storage_permisson);        }
        return res;
    }

    /**
     * Starts a new index thread and walks cameraIds from position 0; message 1100 on IndexHandler
     * drives it from there.
     */
    public void reloadAlarms() {
        startIndexThread();
        currentIndex = 0;
        Message msg = indexHandler.obtainMessage(1100);
        indexHandler.sendMessage(msg);
    }

    /**
     * Offers live view when no recording was found; the shared dialog's OK is rebound on each call
     * so it opens the camera passed now.
     */
    private void showRealTimeDialog(final int cameraId) {
        if (realTimeDialog == null) {
            realTimeDialog = new MessageDialog(activity);
        }
        realTimeDialog.setOkButton(R.string.realTime, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                openRealTimePlay(cameraId);
            }
        }).setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
            }
        }).setMessageRes(R.string.recoed_searching_result_none);
        realTimeDialog.show();
    }

    /**
     * Posted to uiHandler; V2DevicePlayActivity receives the camera id as extra ID.
     */
    private void openRealTimePlay(final int cameraId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
                intent.putExtra("ID", cameraId);
                startActivity(intent);
                activity.overrideEnterAnim();
            }
        });
    }

    /**
     * Debounces alarm notifications: a pending 1001 is dropped before a new one is queued, so a
     * burst yields one refresh carrying the last alarm. needRefresh delays it by 100 ms; a null
     * alarm later refreshes every camera, a given one only its camera.
     */
    @Override
    public void onAlarmUpdated(boolean needRefresh, DbXmAlarm alarm) {
        if (workHandler == null)
            return;

        workHandler.removeMessages(1001);
        Message msg = workHandler.obtainMessage(1001);
        long delayMillis = 0L;

        if (needRefresh) {
            delayMillis = 100L;
        }
        if (alarm != null) {
            msg.obj = alarm;
        }
        workHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Runs from message 1001. Ignored when the fragment is not attached or the shown day is not
     * today, since the notification belongs to today's list.
     */
    private void handleAlarm(DbXmAlarm msgAlarm) {
        // 非当前页面，忽略
        if (!isAdded()) {
            return;
        }
        Calendar today = Calendar.getInstance();
        // 非今日，忽略
        if (!CalendarUtil.isSameDay(selectedDate, today)) {
            return;
        }

        if (msgAlarm == null) {
            refreshAlarms(false);
        }
        else {
            refreshDevice(msgAlarm.getCameraId());
        }
    }

    @Override
    public void onResume() {
        // alarmAdapter is null when onViewCreated closed the activity early; the catch absorbs
        // that.
        super.onResume();
        try{
            alarmAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Nothing ticked means no dialog.
     */
    private void confirmDeleteSelected() {
        if (alarmFiles.isEmpty()) {
            return;
        }
        showDeleteConfirm();
    }

    /**
     * Leaves selection mode, then shows a half-screen-wide list under the type filter header. The
     * header is tinted blue with the push arrow while the popup is open and restored on dismiss.
     */
    private void showFilterPopup() {
        collapseAll();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        final List<String> choices = new ArrayList<>();
        choices.add(getResources().getString(R.string.alarm_type_normal));
        choices.add(getResources().getString(R.string.alarm_type_pir));
        choices.add(getResources().getString(R.string.alarm_type_call));

        listView.setAdapter(new SimpleTextAdapter(getContext(), choices));
        final PopupWindow popup = new PopupWindow(listView, dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(resources.getDrawable(R.drawable.rect_corner_stroke1));

        views.actText.setTextColor(Color.BLUE);
        views.actIcon.setImageResource(R.drawable.push);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.actText.setTextColor(getResources().getColor(R.color.color_primary_black));
                views.actIcon.setImageResource(R.drawable.pull);
            }
        });
        popup.showAsDropDown(views.filterActLayout);
        // Maps the tapped position to filter codes: 0 clears the filter, 1 keeps types 101 and 3,
        // 2 keeps 102 and 41, 3 keeps 104 and 40; positions above 0 label the header with
        // choices[position - 1].
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // Cleared first so each choice replaces the previous filter instead of adding to
                // it.
                alarmTypeFilter.clear();
                if (position == 0) {
                    views.actText.setText(R.string.All_Activities);
                }
                else {
                    String choice = choices.get(position - 1);
                    views.actText.setText(choice);

                    if (position == 1) {
                        alarmTypeFilter.add(101);
                        alarmTypeFilter.add(3);
                    }
                    else if (position == 2) {
                        alarmTypeFilter.add(102);
                        alarmTypeFilter.add(41);
                    }
                    else if (position == 3) {
                        alarmTypeFilter.add(104);
                        alarmTypeFilter.add(40);
                    }
                }
                // Applies to loaded files at once; later loads pick up the filter in onIndexList.
                applyFilter();
            }
        });
    }

    /**
     * Leaves selection mode and shows a full-width calendar below the header, opened on
     * selectedDate, with Sunday-first weekday labels.
     */
    private void showDatePopup() {
        collapseAll();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final CustomCalendarView calendarView = new CustomCalendarView(getContext(), selectedDate);
        Resources resources = getResources();
        List<String> weekDays = new ArrayList<>();
        weekDays.add(resources.getString(R.string.sunday));
        weekDays.add(resources.getString(R.string.monday));
        weekDays.add(resources.getString(R.string.tuesday));
        weekDays.add(resources.getString(R.string.wednesday));
        weekDays.add(resources.getString(R.string.thursday));
        weekDays.add(resources.getString(R.string.friday));
        weekDays.add(resources.getString(R.string.saturday));

        calendarView.setWeekStr(weekDays);

        final PopupWindow popup = new PopupWindow(calendarView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
        calendarView.setOnClickListener(new CustomCalendarView.CalendarClickListener() {
            @Override
            public void onPrevious() {
                calendarView.changeMonth(-1);
            }

            @Override
            public void onNext() {
                calendarView.changeMonth(1);
            }

            @Override
            public void onItemClick(int year, String month) {
            }

            @Override
            public void onDayClick(Calendar c) {
                popup.dismiss();
                // TimeSlots is reset to the new day before refreshAlarms, because filterAlarms
                // buckets results by those static slot starts; refreshAlarms(true) then clears the
                // groups while loading.
                selectedDate = c;
                TimeSlots.initSlots(selectedDate);
                views.dateText.setText(dateFormat.format(selectedDate.getTime()));
                refreshAlarms(true);
            }

            @Override
            public void onMonthChanged(Calendar c) {
            }
        });

        views.dateText.setTextColor(Color.BLUE);
        views.dateIcon.setImageResource(R.drawable.push);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                views.dateText.setTextColor(getResources().getColor(R.color.color_primary_black));
                views.dateIcon.setImageResource(R.drawable.pull);
            }
        });
        popup.showAsDropDown(views.anchor);
    }

    /**
     * 显示删除确认的对话框
     */
    private void showDeleteConfirm() {
        // Permission is checked when the user confirms; without it the request is made and nothing
        // is deleted.
        deleteDialog = activity.createDialog(
            R.string.reminder, R.string.are_you_sure_you_want_to_delete_these_items,
            null, null, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // 这里判断存储权限
                    if (PermissionHelper.hasPermission(activity, PermissionHelper.PermissionType.Storage)) {
                        deleteSelectedAlarms();
                    }
                    else {
                        activity.requestPermission(activity, PermissionHelper.PermissionType.Storage, 109);
                    }
                }
            }, null
        );
        deleteDialog.show();
    }

    /**
     * 删除选中的条目
     */
    private void deleteSelectedAlarms() {
        // Classifies the chosen files by matchRange against today's bounds. Any status 2 aborts
        // with a toast. If every file is status 1, a toast ends it too. A mix asks the user and on
        // confirm drops the status-1 files before rebuilding; with no status-1 file the rebuild
        // starts at once. Example: 5 chosen, 2 of status 1, leads to the dialog and then 3 rebuilt
        // files.
        if (alarmFiles == null || alarmFiles.isEmpty()) {
            return;
        }
        final long[] range = new long[2];
        // range holds today's bounds from TimeConverter; the confirm callback below reuses the
        // same array.
        TimeConverter.fillDayBoundsWithOffset(Calendar.getInstance(), range);
        boolean isContainBlockedToday = false;

        int cloudCount = 0;

        // 是否包含不允许删除的
        for (XmIndexAlarmFile alarmFile : alarmFiles) {
            int status = alarmFile.matchRange(range);
            if (status == 1) {
                cloudCount += 1;
            }
            else if (status == 2) {
                isContainBlockedToday = true;
                // One status-2 file is enough, so the scan stops there.
                break;
            }
        }
        if (isContainBlockedToday) {
            ToastUtils.showShort(activity, R.string.lutec_can_not_delete_today_cloud_alarm);
            return;
        }
        if (cloudCount == alarmFiles.size()) {
            ToastUtils.showShort(activity, R.string.lutec_select_item_not_contain_cloud_alarm);
            return;
        }
        if (cloudCount > 0 ) {
            deleteDialog = activity.createDialog(
                R.string.reminder, R.string.lutec_only_support_delete_cloud_alarm,
                null, null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        for (int i = alarmFiles.size() - 1; i >= 0; i--) {
                            if (alarmFiles.get(i).matchRange(range) == 1) {
                                alarmFiles.remove(i);
                            }
                        }
                        // Removal reuses the range from before the dialog, so it drops the same
                        // files that were counted.
                        rebuildAlarmGroups();
                    }
                }, null
            );
            deleteDialog.show();
            return;
        }
        else {
            rebuildAlarmGroups();
            return;
        }
    }

    /**
     * Applies a deletion: removes thumbnails, deletes store-backed alarms from the database,
     * merges touching ranges of the rest per camera, edits each camera's local cloud index for the
     * selected day, starts reloadAlarms to upload the edited indexes, and notifies the host.
     */
    private void rebuildAlarmGroups() {
        if (cameraIds == null) {
            cameraIds = new ArrayList<>();
        }
        else {
            cameraIds.clear();
        }

        // Thumbnails go first, while alarmFiles still holds the store-backed files that
        // removeDbAlarms takes out next.
        deleteThumbnails(alarmFiles);
        // After this call only files without a database record remain in alarmFiles.
        removeDbAlarms(alarmFiles);

        // The merge below compares each file only with the last merged range, so it depends on
        // this ordering.
        AlarmSorter.sort(alarmFiles, true);

        // 构建List<IndexFile> by camera
        Map<Integer, List<XmIndexAlarmFile>> grouped = new HashMap<>();
        for (XmIndexAlarmFile alarmFile : alarmFiles) {
            MapUtils.putIntoList(grouped, alarmFile.getCameraId(), alarmFile);
        }

        Set<Integer> cameraIdSet = new HashSet<>();
        for (int id : grouped.keySet()) {
            cameraIdSet.add(id);
        }
        // IndexHandler later uploads one index per id in cameraIds.
        cameraIds.addAll(cameraIdSet);

        // 构建合并后的List<IndexFile> by camera
        Map<Integer, List<XmIndexAlarmFile>> mergedGroup = new HashMap<>();
        for (int cameraId : grouped.keySet()) {
            if (!mergedGroup.containsKey(cameraId)) {
                mergedGroup.put(cameraId, new ArrayList<XmIndexAlarmFile>());
            }
            List<XmIndexAlarmFile> group = grouped.get(cameraId);
            List<XmIndexAlarmFile> merged = mergedGroup.get(cameraId);
            // Joins a file to the previous range when its begin equals that range's end. Example:
            // [100,160], [160,220], [300,360] become [100,220] and [300,360]. Copies are merged,
            // so the files in alarmFiles stay unchanged.
            for (int i = 0; i < group.size(); i++) {
                XmIndexAlarmFile alarmFile = group.get(i);
                if (i == 0) {
                    XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                    newFile.setBeginTime(alarmFile.getBeginTime());
                    newFile.setEndTime(alarmFile.getEndTime());
                    newFile.setCameraId(alarmFile.getCameraId());
                    merged.add(newFile);
                }
                else {
                    XmIndexAlarmFile lastMergedFile = merged.get(merged.size() - 1);
                    // 可合并
                    if (alarmFile.getBeginTime() == lastMergedFile.getEndTime()) {
                        lastMergedFile.setEndTime(alarmFile.getEndTime());
                    }
                    // 不可合并
                    else {
                        XmIndexAlarmFile newFile = new XmIndexAlarmFile();
                        newFile.setBeginTime(alarmFile.getBeginTime());
                        newFile.setEndTime(alarmFile.getEndTime());
                        newFile.setCameraId(alarmFile.getCameraId());
                        merged.add(newFile);
                    }
                }
            }
        }

        for (int cameraId : mergedGroup.keySet()) {
            List<XmIndexAlarmFile> filesForCamera = mergedGroup.get(cameraId);
            for (XmIndexAlarmFile alarmFile : filesForCamera) {
                // Each merged range is cut from the selected day's local index, with the day start
                // from fillDayBoundsWithOffset.
                String selectStr = CommonUtils.formatDateCompact(selectedDate.getTimeInMillis());
                String dirPath = PathUtil.getCloudIndexDir(xmSystem.xmGetCurAccount().getmUsername(), alarmFile.getCameraId(), selectStr)
                    + File.separator;
                String indexFileName = PolicyUtils.getDayIndexFileName(selectStr);
                String indexPath = dirPath + File.separator + indexFileName;
                long[] timeRange = new long[2];
                TimeConverter.fillDayBoundsWithOffset(selectedDate, timeRange);
                xmSystem.xmModifyCloudIndexFile(alarmFile.getBeginTime(), alarmFile.getEndTime(), indexPath, timeRange[0]);
            }
        }

        // 刷新List
        collapseAll();

        // reloadAlarms hands the uploads to the index thread, so the toast and onTriggered below
        // run before they finish.
        reloadAlarms();

        if (hostCallback != null) {
            hostCallback.onTriggered();
        }
        ToastUtils.showShort(activity, R.string.delete_cloud_success);
    }

    /**
     * 删除数据库中对应的告警，并从列表中移除
     * @param alarmFiles 待删除告警
     */
    private void removeDbAlarms(List<XmIndexAlarmFile> alarmFiles) {
        // Removes from the given list each file backed by a database alarm and deletes those
        // alarms in one batch. The backwards loop keeps indexes valid while removing. A null list
        // does nothing.
        if (alarmFiles == null) {
            return;
        }
        List<DbXmAlarm> deletingAlarms = new ArrayList<>();
        for (int i = alarmFiles.size() - 1; i >= 0; i--) {
            DbXmAlarm alarmInDb = alarmFiles.get(i).getAlarm();
            if (alarmInDb != null) {
                deletingAlarms.add(alarmInDb);
                alarmFiles.remove(i);
            }
        }
        if (!deletingAlarms.isEmpty()) {
            alarmDao.remove(deletingAlarms);
        }
    }

    /**
     * Deletes each file's thumbnail from the per-user, per-camera thumbnail directory.
     */
    private void deleteThumbnails(List<XmIndexAlarmFile> alarmFiles) {
        for (int i = 0; i < alarmFiles.size(); i++) {
            XmIndexAlarmFile alarmFile = alarmFiles.get(i);
            // The thumbnail name is the alarm begin time in milliseconds plus ".jpg". This matches
            // the name rendererContent loads, which uses getBeginTimeMillis.
            long begin = TimeConverter.fromSeconds(alarmFile.getBeginTime()) ;
            int cameraId = alarmFile.getCameraId();
            FileUtils.deleteFile(
                PathUtil.getThumbnailDir(XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), cameraId)
                    + File.separator
                    + begin + ".jpg");
        }
    }

    /**
     * Undoes onViewCreated and onActivityCreated: receivers are unregistered with failures caught,
     * the permission listener removed, the index thread stopped and deviceObserver detached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(deleteReceiver);
        }
        catch (Exception e) {
        }
        try {
            activity.removePermissionListener(this);
            getActivity().unregisterReceiver(captureReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        activity.removePermissionListener(this);
        stopIndexThread();
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(deviceObserver);
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; unregistered in onDestroyView.
     */
    private void registerDeleteReceiver() {
        deleteReceiver = new DeleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ALARM_DELETE_ACTION");
        ContextCompat.registerReceiver(getActivity(), deleteReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Refreshes on the UI thread without clearing the current rows.
     */
    private void refreshAfterDelete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAlarms(false);
            }
        });
    }

    /**
     * 打开回放页面
     */
    private void playAlarm(XmIndexAlarmFile alarmFile) {
        // 查找设备,如果拿不到设备,不播放,设备在列表中,才能打开回放
        DeviceMonitor deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
        // Plays only cameras the monitor still knows. Store-backed alarms first ask the device for
        // recordings around the alarm; files from a cloud index open playback directly.
        if (deviceMonitor == null) {
            return;
        }
        DeviceItem targetDev = deviceMonitor.getDeviceByCameraId(alarmFile.getCameraId());
        if (targetDev == null) {
            return;
        }
        final XmIndexAlarmFile file = alarmFile;
        DbXmAlarm alarm = alarmFile.getAlarm();
        if (alarm != null) {
            Calendar cal = Calendar.getInstance();
            // Store times are zone-shifted seconds, so the offset is subtracted and 20 s added on
            // each side. Example: begin 100,000 s with offset 3,600,000 ms gives a start of
            // 100,000,000 − 3,600,000 − 20,000 = 96,380,000 ms.
            int timeZoneOff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            long beginMillis = alarm.getBeginTime() * 1000L;
            long offsetMillis = timeZoneOff;
            long endMillis = alarm.getEndTime() * 1000L - offsetMillis;
            Time start = new Time();
            start.set(beginMillis - offsetMillis - 20000L);
            Time end = new Time();
            end.set(endMillis + 20000L);
            final OnXmListener listener = new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    handleRemoteFiles((List<XmRemoteFile>) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoading();
                            ToastUtils.showShort(activity, R.string.record_searching_fail);
                        }
                    });
                }

                public void handleRemoteFiles(final List<XmRemoteFile> xmRemoteFiles) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoading();
                            // No recording in the window offers live view instead; otherwise
                            // playback opens. Both paths hide the loading indicator first.
                            if (xmRemoteFiles.size() == 0) {
                                showRealTimeDialog(file.getCameraId());
                            }
                            else {
                                openPlayback(file);
                            }
                        }
                    });
                }
            };

            activity.showLoading();
            xmSystem.xmGetRemoteDeviceListFromNet(alarm.getCameraId(), start, end, listener);
        }
        else {
            openPlayback(alarmFile);
        }
    }

    /**
     * 打开回放，如果当前为sd卡告警，则以sd卡模式打开，如果为云，则以云模式打开
     */
    private void openPlayback(XmIndexAlarmFile alarmFile) {
        // 查找设备,如果拿不到设备,不播放,设备在列表中,才能打开回放
        DeviceMonitor deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
        // Launches V2DevicePlayActivity in playback mode with the camera, its DeviceItem and the
        // alarm's time range.
        if (deviceMonitor == null) {
            return;
        }
        final int cameraId = alarmFile.getCameraId();
        DeviceItem targetDev = deviceMonitor.getDeviceByCameraId(cameraId);
        if (targetDev == null) {
            return;
        }

        Intent intent = new Intent(getContext(), V2DevicePlayActivity.class);
        intent.putExtra("ID", cameraId);
        intent.putExtra("DEVINFORMATION", targetDev);
        long beginTime;
        long endTime;
        // Index files hold plain seconds and go through fromSeconds; store-backed alarms hold
        // zone-shifted seconds and go through toLocalMillis.
        if (alarmFile.getAlarm() == null) {
            beginTime = TimeConverter.fromSeconds(alarmFile.getBeginTime());
            endTime = TimeConverter.fromSeconds(alarmFile.getEndTime());
        }
        else {
            beginTime = TimeConverter.toLocalMillis(alarmFile.getBeginTime());
            endTime = TimeConverter.toLocalMillis(alarmFile.getEndTime());
        }
        intent.putExtra("RemoteBeginTime", beginTime);
        intent.putExtra("RemoteEndTime", endTime);
        intent.putExtra("NeedPlayBack", true);
        intent.putExtra("NeedPlayCloud", alarmFile.getFileType() == 1);
        intent.putExtra("from_alarm", true);
        // alarm_type: file type 0 or 3 gives 2, 1 gives 1, any other gives 0.
        int playVideoType;
        if (alarmFile.getFileType() == 0) {
            playVideoType = 2;
        } else if (alarmFile.getFileType() == 1) {
            playVideoType = 1;
        } else if (alarmFile.getFileType() == 3) {
            playVideoType = 2;
        } else {
            playVideoType = 0;
        }
        intent.putExtra("alarm_type", playVideoType);
        startActivity(intent);
        activity.overrideEnterAnim();
    }

    public void setupRecyclerView(Context context) {
        // Orientation 1 is vertical. TimeSlots is set up before rows are built so later grouping
        // has slot starts; emptyHolder wraps the empty view only after setEmptyView has created
        // it.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(1);
        manager.setSmoothScrollbarEnabled(true);
        views.alarmList.setLayoutManager(manager);
        TimeSlots.initSlots(selectedDate);
        adapterItems = buildAdapterItems();
        alarmAdapter = new AlarmAdapter(adapterItems, actionListener, selectedDate);
        alarmAdapter.bindToRecyclerView(views.alarmList);
        views.alarmList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        alarmAdapter.setEmptyView(R.layout.layout_item_alarm_empty);
        emptyHolder = new EmptyViewHolder(alarmAdapter.getEmptyView());
    }

    /**
     * 进入删除选择模式
     */
    private void refreshGroup(DeviceGroup devGrp) {
        // One group holds selection mode at a time: every group leaves it, then this group enters,
        // its slot groups and alarms become tickable, it is expanded in the adapter and the delete
        // bar shows.
        for (DeviceGroup group : deviceList.devices) {
            group.deselectAll();
        }
        devGrp.selectAll();
        alarmAdapter.expand(alarmAdapter.indexOfItem(devGrp), false, false);
        views.showDeleteBar();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 退出删除选择模式
     */
    private void collapseAll() {
        // Leaves selection mode in every group, clearing ticks, and hides the delete bar; the
        // rows' open state is left as it is.
        if (deviceList == null || deviceList.devices == null) {
            return;
        }
        for (DeviceGroup group : deviceList.devices) {
            group.deselectAll();
        }
        views.hideDeleteBar();
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Ticks every alarm of the first group found in selection mode.
     */
    private void selectAllInEditingGroup() {
        for (DeviceGroup group : deviceList.devices) {
            if (group.isSelected()) {
                group.expandItems();
                break;
            }
        }
    }

    private void bindListeners() {
        views.filterActLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showFilterPopup();
            }
        });
        views.dateLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showDatePopup();
            }
        });
        views.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner stops at once; each group shows its own loading state instead.
                views.refreshLayout.setRefreshing(false);
                refreshAlarms(false);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        views.deleteCancel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                collapseAll();
            }
        });
        views.deleteSelectAll.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                selectAllInEditingGroup();
                alarmAdapter.notifyDataSetChanged();
            }
        });
        views.deleteSelect.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // alarmFiles is replaced with the ticked alarms before the confirmation.
                List<XmIndexAlarmFile> selected = collectSelectedFiles();
                alarmFiles.clear();
                alarmFiles.addAll(selected);
                confirmDeleteSelected();
            }
        });
    }

    /**
     * 收集处于选择模式的设备中被勾选的告警
     */
    private List<XmIndexAlarmFile> collectSelectedFiles() {
        // Returns the ticked alarms, read through isExpanded on AlarmItem, of the first group in
        // selection mode; empty when no group is in it or it has no slot groups.
        List<XmIndexAlarmFile> result = new ArrayList<>();
        DeviceGroup editingGroup = null;
        for (DeviceGroup group : deviceList.devices) {
            if (group.isSelected()) {
                editingGroup = group;
                break;
            }
        }
        if (editingGroup == null) {
            return result;
        }
        List<AlarmDayGroup> dayGroups = editingGroup.getSubItems();
        if (dayGroups == null) {
            return result;
        }
        for (AlarmDayGroup dayGroup : dayGroups) {
            List<AlarmItem> items = dayGroup.getSubItems();
            if (items == null) {
                continue;
            }
            for (AlarmItem item : items) {
                if (item.isExpanded()) {
                    result.add(item.getAlarmFile());
                }
            }
        }
        return result;
    }

    /**
     * Builds one top-level row per device, marked refreshing, plus a DeviceList over the same
     * groups, sorted; TF card status is requested once groups exist. With no devices it returns an
     * empty list and deviceList is left as it was.
     */
    private ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> buildAdapterItems() {
        ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> items = new ArrayList<>();
        ArrayList<DeviceGroup> groups = new ArrayList<>();
        if (devices != null && !devices.isEmpty()) {
            for (DeviceItem device : devices) {
                DeviceGroup group = new DeviceGroup(device);
                group.setRefreshing(true);
                groups.add(group);
                items.add(group);
            }
            deviceList = new DeviceList(groups);
            deviceList.sortDevices();
            refreshTFCardStatus();
        }
        return items;
    }

    private static class MainHandler extends WeakHandler<AlarmFragment> {
        public MainHandler(AlarmFragment page) {
            super(page);
        }

        @Override
        public void handleMessage(AlarmFragment page, Message msg) {
            switch (msg.what) {
            }
        }
    }

    /**
     * 告警文件下载回调
     */
    class IndexLoadCallback implements IndexAlarmFileCallback {
        /**
         * Receives one camera's load result for the day it was created with. onStatus and onResult
         * store the storage location and cloud support; onIndexList, onComplete or onFailure then
         * update the camera's group on the UI thread, provided isSearchDayShown still holds.
         */
        int cameraId;
        Calendar searchDay;
        int storeLocation = 0;
        boolean supportCloud = false;

        public IndexLoadCallback(int cameraId, Calendar searchDay) {
            LogUtil.d("IOnBizAlarmResult", "OnBizAlarmResult");
            this.cameraId = cameraId;
            this.searchDay = searchDay;
        }

        @Override
        public void onStatus(int code) {
            LogUtil.d("IOnBizAlarmResult", "onStoreLocationConfirm" + code);
            this.storeLocation = code;
        }

        @Override
        public void onResult(boolean isSupportCloud) {
            LogUtil.d("IOnBizAlarmResult", "setSupportCloud");
            this.supportCloud = isSupportCloud;
        }

        @Override
        public void onIndexList(final List<XmIndexAlarmFile> result) {
            LogUtil.d("IOnBizAlarmResult", "onSuc");
            // Results for a day the user has left are dropped.
            if (!isSearchDayShown()) {
                return;
            }

            AppLog.log("download index onSuc:alarm count:" + cameraId + ":" + result.size());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Selection mode is left first because the group's items are rebuilt below.
                    collapseAll();
                    DeviceGroup innerDevGrp;
                    try {
                        innerDevGrp = deviceList.getDevice(cameraId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (innerDevGrp == null) {
                        return;
                    }
                    // Open states are saved so the rebuilt group reopens as before; only the first
                    // slot group's state is kept.
                    boolean isDevExpand = innerDevGrp.isExpanded();
                    AlarmDayGroup dayGrp = (AlarmDayGroup) innerDevGrp.getSubItem(0);
                    boolean isAlarmTimeExpand = (dayGrp != null) && dayGrp.isExpanded();

                    int pos = alarmAdapter.indexOfItem(innerDevGrp);
                    alarmAdapter.collapse(pos,false,false);
                    innerDevGrp.setRestoreLocation(storeLocation);
                    innerDevGrp.setRefreshing(false);
                    // Type 2 picks the device-with-alarms row layout.
                    innerDevGrp.setItemType(2);
                    innerDevGrp.clearItems();

                    // filterAlarms does nothing on an empty result, so the group then has no
                    // items.
                    innerDevGrp.filterAlarms(result, alarmTypeFilter);
                    deviceList.sortDevices();

                    if (isDevExpand) {
                        pos = alarmAdapter.indexOfItem(innerDevGrp);
                        alarmAdapter.expand(pos,false,false);
                        dayGrp = (AlarmDayGroup) innerDevGrp.getSubItem(0);
                        if (dayGrp != null && isAlarmTimeExpand) {
                            alarmAdapter.expand(alarmAdapter.indexOfItem(dayGrp),false,false);
                        }
                    }
                    alarmAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onComplete() {
            LogUtil.d("IOnBizAlarmResult", "onEmpty");
            if (!isSearchDayShown()) {
                return;
            }
            AppLog.log("download index onEmpty:" + cameraId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collapseAll();
                    DeviceGroup innerDevGrp;
                    try {
                        innerDevGrp = deviceList.getDevice(cameraId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (innerDevGrp == null) {
                        return;
                    }
                    int pos = alarmAdapter.indexOfItem(innerDevGrp);
                    alarmAdapter.collapse(pos,false,false);
                    // Type 1 picks the no-new-alarm layout; supportCloud is applied only here, for
                    // that layout's cloud tip.
                    innerDevGrp.setItemType(1);
                    innerDevGrp.setRestoreLocation(storeLocation);
                    innerDevGrp.setRefreshing(false);
                    innerDevGrp.setSupportCloud(supportCloud);
                    deviceList.sortDevices();
                    alarmAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onFailure(final long errCode, final String errMsg) {
            LogUtil.d("IOnBizAlarmResult", "onErr" + LogUtil.getStackInfo());
            if (!isSearchDayShown()) {
                return;
            }
            AppLog.log("download index onErr:" + cameraId + ":" + errCode + ":" + errMsg);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collapseAll();
                    DeviceGroup innerDevGrp;
                    try {
                        innerDevGrp = deviceList.getDevice(cameraId);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (innerDevGrp == null) {
                        return;
                    }
                    int pos = alarmAdapter.indexOfItem(innerDevGrp);
                    alarmAdapter.collapse(pos,false,false);
                    // Type 3 makes the row show the failure text when online, or the offline text.
                    innerDevGrp.setItemType(3);
                    innerDevGrp.setRestoreLocation(storeLocation);
                    innerDevGrp.setRefreshing(false);
                    deviceList.sortDevices();
                    alarmAdapter.notifyDataSetChanged();
                }
            });
        }

        public boolean isSearchDayShown() {
            LogUtil.d("IOnBizAlarmResult", "isSearchDayShow");
            // 如果所选日期不等于查询日期，则为无效查询
            return CalendarUtil.isSameDay(searchDay, selectedDate);
        }
    }

    /**
     * Forwards message 1001, with its optional DbXmAlarm, to handleAlarm.
     */
    private class AlarmMessageCallback implements LooperHandlerFactory.LooperHandlerCallback {
        @Override
        public boolean handleMessage(Object sender, Message msg) {
            switch (msg.what) {
                case 1001: {
                    DbXmAlarm alarm = null;
                    if (msg.obj != null) {
                        alarm = (DbXmAlarm) msg.obj;
                    }
                    handleAlarm(alarm);
                }
                break;
            }
            return false;
        }
    }

    /**
     * 索引更新线程Handler
     */
    class IndexHandler extends Handler {
        /**
         * Runs the upload chain on indexThread. 1100 hands cameraIds[currentIndex] to
         * loadCloudIndex, or sends 1101 once the index passes the end; 1101 quits the thread,
         * refreshes the list and hides the loading indicator. Example: ids [7, 9] run 7, then 9,
         * then close.
         */
        public IndexHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1100: {
                    LogUtil.d("123", "currentPos:" + currentIndex + ",size=" + cameraIds.size());
                    if (currentIndex >= cameraIds.size()) {
                        indexHandler.sendEmptyMessage(1101);
                    }
                    else {
                        Integer integer = cameraIds.get(currentIndex);
                        LogUtil.d("123", "xmGetInfoManager begin:" + System.currentTimeMillis());
                        loadCloudIndex(integer);
                    }
                }
                break;

                case 1101: {
                    LogUtil.d("123", "MSG_CLOSE_PROGRESS begin:" + System.currentTimeMillis());
                    stopIndexThread();
                    refreshAlarms(false);
                    activity.dismissLoading();
                }
                break;
            }
        }
    }

    private class CaptureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.HDIPC360.new_capture")) {
            }
        }
    }

    /**
     * Device groups in display order plus a camera id index; addDevice and removeDevice update
     * both.
     */
    public static class DeviceList {
        SparseArray<DeviceGroup> indexById;
        List<DeviceGroup> devices;

        public DeviceList(List<DeviceGroup> devices) {
            this.devices = devices;
            if (devices == null) {
                this.devices = new ArrayList<>();
            }
            buildIndex();
        }

        /**
         * Duplicate camera ids keep the last group in the index, while the list keeps both.
         */
        private void buildIndex() {
            if (devices == null) {
                return;
            }
            if (indexById == null) {
                indexById = new SparseArray<>();
            }
            for (DeviceGroup group : devices) {
                indexById.put(group.getCameraId(), group);
            }
        }

        public void addDevice(DeviceGroup group) {
            this.devices.add(group);
            this.indexById.put(group.getCameraId(), group);
        }

        /**
         * null when the camera has no group.
         */
        public DeviceGroup getDevice(int cameraId) {
            if (indexById == null) {
                return null;
            }
            return indexById.get(cameraId);
        }

        public void removeDevice(int cameraId) {
            // An unknown camera id leaves both structures unchanged.
            DeviceGroup toRemoved = indexById.get(cameraId);
            if (toRemoved == null) {
                return;
            }
            indexById.remove(cameraId);
            devices.remove(toRemoved);
        }

        /**
         * Orders groups by type, 2 first, then 1, then the rest; within a type, larger
         * lastAlarmTime first. Example: A (type 2, 500), B (type 1), C (type 2, 900) sort to C, A,
         * B. Collections.sort is stable, so equal groups keep their order.
         */
        public void sortDevices() {
            if (devices == null || devices.isEmpty()) {
                return;
            }
            Collections.sort(devices, new Comparator<DeviceGroup>() {
                @Override
                public int compare(DeviceGroup o1, DeviceGroup o2) {
                    int o1Type = o1.getItemType();
                    int o2Type = o2.getItemType();
                    if (o1Type == o2Type) {
                        // The two long times are compared directly to give the comparison's sign.
                        return Long.compare(o2.getLastAlarmTime(), o1.getLastAlarmTime());
                    }
                    else if (o1Type == 2) {
                        return -1;
                    }
                    else if (o2Type == 2) {
                        return 1;
                    }
                    else if (o1Type == 1) {
                        return -1;
                    }
                    else if (o2Type == 1) {
                        return 1;
                    }
                    else {
                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Implemented by actionListener and called from AlarmAdapter's click handlers.
     */
    interface AlarmActionListener {
        /**
         * 点击告警
         */
        void onAlarmClick(AlarmItem alarm);

        /**
         * 刷新
         */
        void onDeviceRefresh(DeviceGroup group);

        /**
         * 打开播放
         */
        void onDeviceOpen(DeviceGroup group);

        /**
         * 点击删除图标，进入删除选择模式
         */
        void onDeviceToggle(DeviceGroup group);
    }

    /**
     * Binds the list's view types: 1 and 3 are device rows without alarms, 2 a device row with
     * alarms, 10 a two-hour slot row and 20 an alarm row. isToday is computed once from the day
     * passed at construction.
     */
    public class AlarmAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
        boolean isToday = false;
        AlarmActionListener listener;
        Calendar selectedDate;

        public AlarmAdapter(List<com.chad.library.adapter.base.entity.MultiItemEntity> data, AlarmActionListener listener, Calendar calendar) {
            super(data);
            this.listener = listener;
            this.selectedDate = calendar;
            this.isToday = CalendarUtil.isSameDay(selectedDate, Calendar.getInstance());
        }

        @Override
        protected com.chad.library.adapter.base.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            com.chad.library.adapter.base.BaseViewHolder holder = null;
            switch (viewType) {
                case 1: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
                    holder = new DeviceNoNewViewHolder(view);
                }
                break;

                case 2: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_alarm_device_new, parent, false);
                    holder = new DeviceNewViewHolder(view);
                }
                break;

                case 3: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_alarm_device_no_new, parent, false);
                    holder = new DeviceNoNewViewHolder(view);
                }
                break;

                case 10: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_alarm_time, parent, false);
                    holder = new TimeViewHolder(view);
                }
                break;

                case 20: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_alarm_content, parent, false);
                    holder = new AlarmViewHolder(view);
                }
                break;
            }
            // Unknown types fall back to the base adapter's default holder.
            if (holder == null) {
                return super.onCreateDefViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, com.chad.library.adapter.base.entity.MultiItemEntity item) {
            String extraLog = "";
            if (item instanceof DeviceGroup) {
                extraLog = ((DeviceGroup) item).getDevice().getDevice().getmUuid()
                    + ", "
                    + ((DeviceGroup) item).getDevice().getDevice().getmCameraId();
            }
            AppLog.log("convert holder.getItemViewType:" + holder.getItemViewType() + ", " + extraLog);
            switch (holder.getItemViewType()) {
                case 1: {
                    rendererNoNewAlarmView((DeviceNoNewViewHolder) holder, (DeviceGroup) item);
                }
                break;

                case 2: {
                    rendererAlarmView((DeviceNewViewHolder) holder, (DeviceGroup) item);
                }
                break;

                case 3: {
                    rendererEmptyView((DeviceNoNewViewHolder) holder, (DeviceGroup) item);
                }
                break;

                case 10: {
                    TimeViewHolder timeHolder = (TimeViewHolder) holder;
                    final AlarmDayGroup dayGrp = (AlarmDayGroup) item;

                    // Slot row: the arrow follows expansion. In selection mode the icon shows a
                    // tick when at least one child is ticked; otherwise a grey clock icon.
                    if (dayGrp.isExpanded()) {
                        timeHolder.arrowIcon.setImageResource(R.drawable.alarm_down);
                    }
                    else {
                        timeHolder.arrowIcon.setImageResource(R.drawable.alarm_next);
                    }
                    timeHolder.startText.setText(dayGrp.getTitle());
                    timeHolder.endText.setText(dayGrp.getSubtitle());
                    // Shows the child count, or an empty string when the slot has no child list.
                    timeHolder.countText.setText("" + (dayGrp.getSubItems() != null ? (Object) Integer.valueOf(dayGrp.getSubItems().size()) : ""));
                    if (dayGrp.isSelected()) {
                        timeHolder.iconView.clearColorFilter();
                        if (dayGrp.areAllChildrenSelected()) {
                            timeHolder.iconView.setImageResource(R.drawable.checked);
                        }
                        else {
                            timeHolder.iconView.setImageResource(R.drawable.nocheck);
                        }
                    }
                    else {
                        timeHolder.iconView.setImageResource(R.drawable.icon_time);
                        timeHolder.iconView.setColorFilter(mContext.getResources().getColor(R.color.color_primary_grey));
                    }

                    // Icon tap in selection mode: if any child is ticked all are unticked, else
                    // all are ticked.
                    timeHolder.iconLayout.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (dayGrp.isSelected()) {
                                if (dayGrp.areAllChildrenSelected()) {
                                    dayGrp.collapseChildren();
                                }
                                else {
                                    dayGrp.expandChildren();
                                }
                                AlarmAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });

                    // Row tap opens or closes the slot.
                    timeHolder.allLayout.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            int pos = indexOfItem(dayGrp);
                            if (dayGrp.isExpanded()) {
                                AlarmAdapter.this.collapse(pos);
                            }
                            else {
                                AlarmAdapter.this.expand(pos);
                            }
                        }
                    });
                }
                break;

                case 20: {
                    rendererContent((AlarmViewHolder) holder, (AlarmItem) item);
                }
                break;
            }
        }

        /**
         * Alarm row: type label, start time, thumbnail, tick or motion icon, storage icon, and a
         * tap that ticks in selection mode or plays otherwise.
         */
        private void rendererContent(final AlarmViewHolder holder, final AlarmItem item) {
            final XmIndexAlarmFile alarm = item.getAlarmFile();

            // An unknown type (-1) or a failing lookup shows the normal type label.
            int type = -1;
            try {
                type = XmIndexAlarmFile.getAlarmTypeNameRes(alarm.getAlarmType());
                if (type == -1) {
                    holder.typeText.setText(R.string.alarm_type_normal);
                }
                else {
                    holder.typeText.setText(type);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                holder.typeText.setText(R.string.alarm_type_normal);
            }

            long time = alarm.getBeginTimeMillis();
            holder.timeText.setText(TimeFormatter.formatTime(time));
            try {
                Drawable placeholder = mContext.getResources().getDrawable(R.drawable.alarm_default);
                placeholder.setColorFilter(mContext.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);

                // Loads from the user and camera thumbnail directory with a tinted placeholder;
                // the existence check only feeds the log.
                String thumbnailPath = PathUtil.getThumbnailDir(
                    XmSystemImpl.getInstance().xmGetCurAccount().getmUserId(), alarm.getCameraId()
                ) + File.separator + time + ".jpg";

                boolean isFileExist = FileExistUtils.fileExists(thumbnailPath);
                LogUtil.d(TAG, "FileUtils.isFileExist:" + isFileExist);
                ImageLoader
                    .with(mContext)
                    .load(new File(thumbnailPath))
                    .placeholder(placeholder)
                    .into(holder.thumbnail);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Selection mode shows the tick state; otherwise a grey motion icon.
            if (item.isSelected()) {
                holder.checkIcon.clearColorFilter();
                if (item.isExpanded()) {
                    holder.checkIcon.setImageResource(R.drawable.checked);
                }
                else {
                    holder.checkIcon.setImageResource(R.drawable.nocheck);
                }
            }
            else {
                holder.checkIcon.setImageResource(R.drawable.human_motion_iron);
                holder.checkIcon.setColorFilter(mContext.getResources().getColor(R.color.color_primary_grey));

            }
            // File type 1 gets the cloud icon; 0, 3 and any other type get the SD icon.
            int storeType = item.getAlarmFile().getFileType();
            if (storeType == 0) {
                holder.storageIcon.setImageResource(R.drawable.sd_icon);
            }
            else if (storeType == 1) {
                holder.storageIcon.setImageResource(R.drawable.cloud_icon);
            }
            else if (storeType == 3){
                holder.storageIcon.setImageResource(R.drawable.sd_icon);
            }
            else {
                holder.storageIcon.setImageResource(R.drawable.sd_icon);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap in selection mode toggles the tick and refreshes both this row and its
                    // slot row, whose tick icon depends on its children.
                    if (item.isSelected()) {
                        item.toggleExpanded();
                        notifyItemChanged(getParentPosition(item));
                        notifyItemChanged(indexOfItem(item));
                    }
                    else {
                        listener.onAlarmClick(item);
                    }
                }
            });
        }

        /**
         * Row for a device with no listed alarms. Visibility is reset to VISIBLE first because
         * recycled holders may carry hidden views. Locations 0, 1, 2 and others show the TF label
         * only with a TF card; 3 shows the mixed label.
         */
        private void rendererNoNewAlarmView(
            final DeviceNoNewViewHolder holder,
            final DeviceGroup devGrp
        ) {
            Resources resources = mContext.getResources();
            holder.nameText.setText(devGrp.getDevice().getDevice().getmName());
            int restoreLocation = devGrp.getRestoreLocation();
            holder.restoreIcon.setVisibility(View.VISIBLE);
            holder.restoreText.setVisibility(View.VISIBLE);
            if (restoreLocation == 2) {
                LogUtil.d(TAG, devGrp.device.getDevice().getmCameraId()+":"+devGrp.isHaveTFCard());
                if (devGrp.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                } else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }
            else if (restoreLocation == 1) {
                LogUtil.d(TAG, devGrp.device.getDevice().getmCameraId()+":"+devGrp.isHaveTFCard());
                if (devGrp.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                }else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }
            else if (restoreLocation == 3) {
                holder.restoreIcon.setImageResource(R.drawable.mix_icon);
                holder.restoreText.setText(resources.getString(R.string.dev_record_storagelocation_tf) + "/" + resources.getString(R.string.dev_record_storagelocation_cloud));

            } else {
                LogUtil.d(TAG, devGrp.device.getDevice().getmCameraId()+":"+devGrp.isHaveTFCard());
                if (devGrp.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                }else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }
            if (devGrp.isRefreshing()) {
                holder.infoText.setText(R.string.please_wait);
            }
            else {
                // Info text: online with cloud support, location 0 or 1, today and no TF card
                // shows the cloud tip; other online cases show the no-alarm text; offline hides
                // the refresh icon and location.
                AppLog.log("rendererNoNewAlarmView " + devGrp.getDevice().getDevice().getmUuid()
                    + " isSupportCloud:"+ devGrp.supportCloud
                    + ", restoreLocation:" + restoreLocation
                    + ", isCurrentDay" + isToday
                    + ", isHaveTFCard():" + devGrp.isHaveTFCard());
                // 如果设备在线
                if (devGrp.getDevice().isChecked()) {
                    // 支持云，当前为设备储存，且为当天，且无TF卡
                    if (devGrp.supportCloud && (restoreLocation == 1 || restoreLocation == 0) && isToday && !devGrp.isHaveTFCard()) {
                        holder.infoText.setText(R.string.tip_no_store_go_buy_cloud);
                    }
                    else {
                        holder.infoText.setText(R.string.no_alarm);
                    }
                }
                else {
                    holder.infoText.setText(R.string.equipment_offline);
                    holder.refreshIcon.setVisibility(View.INVISIBLE);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }

            holder.refreshIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onDeviceRefresh(devGrp);
                }
            });
        }

        /**
         * Row for a failed load: location hidden; wait text while loading, otherwise the failure
         * text when online or the offline text with the refresh icon hidden.
         */
        private void rendererEmptyView(DeviceNoNewViewHolder holder, final DeviceGroup devGrp) {
            holder.restoreIcon.setVisibility(View.INVISIBLE);
            holder.restoreText.setVisibility(View.INVISIBLE);
            holder.nameText.setText(devGrp.getDevice().getDevice().getmName());
            if (devGrp.isRefreshing()) {
                holder.infoText.setText(R.string.please_wait);
            }
            else {
                if (devGrp.getDevice().isChecked()) {
                    holder.infoText.setText(R.string.search_alarm_fail);
                }
                else {
                    holder.infoText.setText(R.string.equipment_offline);
                    holder.refreshIcon.setVisibility(View.INVISIBLE);
                }
            }
            holder.refreshIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onDeviceRefresh(devGrp);
                }
            });
        }

        /**
         * Row for a device with alarms: rounded thumbnail from the path in getSerial, name,
         * loading label, arrow, storage label, delete icon, count and last alarm time, plus tap
         * handlers.
         */
        private void rendererAlarmView(final DeviceNewViewHolder holder, final DeviceGroup devGroup) {
            if (devGroup == null) {
                return;
            }
            Resources resources = mContext.getResources();
            final DeviceItem devItem = devGroup.getDevice();
            try {
                Drawable placeholder = mContext.getResources().getDrawable(R.drawable.camera_online_default);
                placeholder.setColorFilter(mContext.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                ImageLoader
                    .with(mContext)
                    .load(new File(devItem.getSerial()))
                    .placeholder(placeholder)
                    .transform(new BitmapTransform() {
                        @Override
                        public Bitmap transform(Bitmap origin) {
                            // The original bitmap is recycled once the rounded copy exists, since
                            // only the copy is returned.
                            Bitmap rounded = BitmapUtils.toRoundBitmap(origin);
                            origin.recycle();
                            return rounded;
                        }

                        @Override
                        public String key() {
                            return "";
                        }
                    })
                    .into(holder.thumbnail);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            holder.nameText.setText(devItem.getDevice().getmName());
            if (devGroup.isRefreshing()) {
                holder.refreshingText.setText(R.string.refreshing);
            }
            else {
                holder.refreshingText.setText("");
            }

            if (devGroup.isExpanded()) {
                holder.arrowIcon.setImageResource(R.drawable.alarm_down);
            }
            else {
                holder.arrowIcon.setImageResource(R.drawable.alarm_next);
            }

            int restoreLocation = devGroup.getRestoreLocation();
            holder.restoreIcon.setVisibility(View.VISIBLE);
            holder.restoreText.setVisibility(View.VISIBLE);
            // Location 2 shows cloud, 3 mixed, and 1, 0 or others the TF label only when a TF card
            // was found.
            if (restoreLocation == 2) {
                holder.restoreIcon.setImageResource(R.drawable.cloud_icon);
                holder.restoreText.setText(R.string.dev_record_storagelocation_cloud);
                AppLog.log("storage cloud 1" + devGroup.getDevice().getDevice().getmUuid());
            }
            else if (restoreLocation == 1) {
                LogUtil.d(TAG, devGroup.device.getDevice().getmCameraId()+":"+devGroup.isHaveTFCard());
                if (devGroup.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                }else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }
            else if (restoreLocation == 3) {
                holder.restoreIcon.setImageResource(R.drawable.mix_icon);
                holder.restoreText.setText(resources.getString(R.string.dev_record_storagelocation_tf) + "/" + resources.getString(R.string.dev_record_storagelocation_cloud));

            }
            else if (restoreLocation == 0){
                LogUtil.d(TAG, devGroup.device.getDevice().getmCameraId()+":"+devGroup.isHaveTFCard());
                if (devGroup.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                }else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }
            else {
                LogUtil.d(TAG, devGroup.device.getDevice().getmCameraId()+":"+devGroup.isHaveTFCard());
                if (devGroup.isHaveTFCard()) {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                }else {
                    holder.restoreIcon.setImageResource(R.drawable.sd_icon);
                    holder.restoreText.setText(R.string.dev_record_storagelocation_tf);
                    holder.restoreIcon.setVisibility(View.INVISIBLE);
                    holder.restoreText.setVisibility(View.INVISIBLE);
                }
            }

            // The delete icon (selection mode, onDeviceToggle) shows where the day's alarms can be
            // deleted: the phone's stored alarms (0) and cloud alarms (2, 3); TF-card alarms alone (1)
            // cannot be deleted.
            if (restoreLocation == 2) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            else if (restoreLocation == 1) {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            else if (restoreLocation == 0){
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }

            int count = devGroup.getAlarmCount();
            holder.totalText.setText("" + count);
            // A last time of 0 means no filtered alarm and shows as empty.
            String sLastAlarmTime = devGroup.getLastAlarmTime() > 0L ? TimeFormatter.formatTime(devGroup.getLastAlarmTime()) : "";
            holder.lastTimeText.setText(sLastAlarmTime);

            // Header tap opens or closes the group; play goes to onDeviceOpen and the delete icon
            // to onDeviceToggle.
            holder.aboveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = indexOfItem(devGroup);
                    if (devGroup.isExpanded()) {
                        collapse(pos);
                    }
                    else {
                        expand(pos);
                    }
                }
            });

            holder.refreshIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onDeviceRefresh(devGroup);
                }
            });

            holder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceOpen(devGroup);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceToggle(devGroup);
                }
            });
        }

        /**
         * Position of item in adapterItems, or -1 when it is absent or the list is empty.
         */
        private int indexOfItem(com.chad.library.adapter.base.entity.MultiItemEntity item) {
            if (item == null || adapterItems == null || adapterItems.isEmpty()) {
                return -1;
            }
            return adapterItems.indexOf(item);
        }
    }

    /**
     * Looks up the child views of a device display row once, by id.
     */
    public static class DeviceDisplayViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        public LinearLayout rootLayout;
        public RelativeLayout playLayout;
        public ImageView shakeGuideThumbnail;
        public RelativeLayout thumbLayout;
        public FrameLayout thumbnailFrame;
        public LinearLayout detailLayout;
        public TextView nameText;
        public TextView fromUserText;
        public TextView onlineText;
        public ImageView onlineIcon;
        public ImageView deleteIcon;
        public ImageView icon4G;
        public RelativeLayout infoLayout;
        public ImageView anotherServerIcon;
        public LinearLayout ctrlLayout;
        public ImageView shakeMachineIcon;
        public FrameLayout valueAddFrame;
        public ImageView valueAddIcon;
        public ImageView valueAddPoint;
        public AutoFitTextView valueAddPrompt;
        public FrameLayout cloudFrame;
        public ImageView cloudPoint;
        public AutoFitTextView cloudPrompt;
        public ImageView alarmSwitchIcon;
        public ImageView shareIcon;
        public ImageView settingIcon;
        public FrameLayout ctrl2Frame;
        public RelativeLayout ctrl2Layout;
        public ImageView ledSettingIcon;
        public ImageView ledTimerIcon;
        public FrameLayout frame1;
        public ImageView ledInductionIcon;
        public FrameLayout frame2;
        public ImageView ledOpenIcon;
        public FrameLayout frame3;
        public ImageView ledCloseIcon;

        public DeviceDisplayViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.dev_display_root);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.dev_play);
            shakeGuideThumbnail = (ImageView) itemView.findViewById(R.id.iv_shake_guide_thumbnail);
            thumbLayout = (RelativeLayout) itemView.findViewById(R.id.thumb_rly);
            thumbnailFrame = (FrameLayout) itemView.findViewById(R.id.dev_thumbnail_fram);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.dev_display_detail);
            nameText = (TextView) itemView.findViewById(R.id.dev_name);
            fromUserText = (TextView) itemView.findViewById(R.id.dev_from_user);
            onlineText = (TextView) itemView.findViewById(R.id.dev_online_text);
            onlineIcon = (ImageView) itemView.findViewById(R.id.dev_online_img);
            deleteIcon = (ImageView) itemView.findViewById(R.id.vDelete);
            icon4G = (ImageView) itemView.findViewById(R.id.v4G);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.dev_display_info);
            anotherServerIcon = (ImageView) itemView.findViewById(R.id.iv_another_server);
            ctrlLayout = (LinearLayout) itemView.findViewById(R.id.dev_display_ctrl);
            shakeMachineIcon = (ImageView) itemView.findViewById(R.id.dev_shakemashine);
            valueAddFrame = (FrameLayout) itemView.findViewById(R.id.fl_dev_valueadd);
            valueAddIcon = (ImageView) itemView.findViewById(R.id.dev_valueadd);
            valueAddPoint = (ImageView) itemView.findViewById(R.id.img_valueadd_point);
            valueAddPrompt = (AutoFitTextView) itemView.findViewById(R.id.vValueaddPrompt);
            cloudFrame = (FrameLayout) itemView.findViewById(R.id.rl_dev_cloud);
            cloudPoint = (ImageView) itemView.findViewById(R.id.img_cloud_point);
            cloudPrompt = (AutoFitTextView) itemView.findViewById(R.id.vCloudPrompt);
            alarmSwitchIcon = (ImageView) itemView.findViewById(R.id.dev_alarm_switch);
            shareIcon = (ImageView) itemView.findViewById(R.id.dev_share);
            settingIcon = (ImageView) itemView.findViewById(R.id.dev_setting);
            ctrl2Frame = (FrameLayout) itemView.findViewById(R.id.fl_dev_display_ctrl2);
            ctrl2Layout = (RelativeLayout) itemView.findViewById(R.id.dev_display_ctrl2);
            ledSettingIcon = (ImageView) itemView.findViewById(R.id.img_led_ctrl_setting);
            ledTimerIcon = (ImageView) itemView.findViewById(R.id.img_led_ctrl_timer);
            frame1 = (FrameLayout) itemView.findViewById(R.id.fl_1);
            ledInductionIcon = (ImageView) itemView.findViewById(R.id.img_led_ctrl_induction);
            frame2 = (FrameLayout) itemView.findViewById(R.id.fl_2);
            ledOpenIcon = (ImageView) itemView.findViewById(R.id.img_led_ctrl_open);
            frame3 = (FrameLayout) itemView.findViewById(R.id.fl_3);
            ledCloseIcon = (ImageView) itemView.findViewById(R.id.img_led_ctrl_close);
        }
    }

    /**
     * Holds the fragment's header, list and delete bar views.
     */
    static class HeaderViewHolder {
        private AutoFitTextView titleText;

        private LinearLayout filterHead;
        private LinearLayout anchor;
        private LinearLayout filterActLayout;
        private TextView actText;
        private ImageView actIcon;
        private LinearLayout dateLayout;
        private TextView dateText;
        private ImageView dateIcon;

        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView alarmList;

        private FrameLayout deleteLayout;
        private LinearLayout deleteCancel;
        private LinearLayout deleteSelectAll;
        private LinearLayout deleteSelect;

        public HeaderViewHolder(View view) {
            titleText = view.findViewById(R.id.vTitleText);

            filterHead = view.findViewById(R.id.vFilterHead);
            anchor = view.findViewById(R.id.vAnchor);
            filterActLayout = view.findViewById(R.id.vFilterAct);
            actText = view.findViewById(R.id.tvAct);
            actIcon = view.findViewById(R.id.ivAct);
            dateLayout = view.findViewById(R.id.vFilterDate);
            dateText = view.findViewById(R.id.tvDate);
            dateIcon = view.findViewById(R.id.ivDate);

            refreshLayout = view.findViewById(R.id.vRefreshLayout);
            alarmList = view.findViewById(R.id.vAlarmList);

            deleteLayout = view.findViewById(R.id.vDeleteLayout);
            deleteCancel = view.findViewById(R.id.vDeleteCancel);
            deleteSelectAll = view.findViewById(R.id.vDeleteSelectAll);
            deleteSelect = view.findViewById(R.id.vDeleteSelect);
        }

        public void showDeleteBar() {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        /**
         * GONE takes the bar out of layout, so the list regains its space.
         */
        public void hideDeleteBar() {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Message view inside the adapter's empty layout.
     */
    static class EmptyViewHolder {
        private TextView emptyText;

        public EmptyViewHolder(View view) {
            emptyText = view.findViewById(R.id.vEmptyMsg);
        }
    }

    /**
     * Views of the device-with-alarms row, type 2.
     */
    static class DeviceNewViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        private LinearLayout allLayout;
        private TextView nameText;
        private TextView restoreText;
        private TextView totalText;
        private TextView lastTimeText;
        private ImageView refreshIcon;
        private LinearLayout playLayout;
        private ImageView restoreIcon;
        private LinearLayout aboveLayout;
        private ImageView arrowIcon;
        private TextView refreshingText;
        private ImageView thumbnail;
        private ImageView deleteIcon;

        public DeviceNewViewHolder(View itemView) {
            super(itemView);
            allLayout = (LinearLayout) itemView.findViewById(R.id.vAll);
            nameText = (TextView) itemView.findViewById(R.id.vDeviceName);
            restoreText = (TextView) itemView.findViewById(R.id.vRestoreLocation);
            totalText = (TextView) itemView.findViewById(R.id.vTotalAlarm);
            lastTimeText = (TextView) itemView.findViewById(R.id.vLastAlarmTime);
            refreshIcon = (ImageView) itemView.findViewById(R.id.vRefresh);
            playLayout = (LinearLayout) itemView.findViewById(R.id.vPlay);
            restoreIcon = (ImageView) itemView.findViewById(R.id.vRestoreIcon);
            aboveLayout = (LinearLayout) itemView.findViewById(R.id.vLayoutAbove);
            arrowIcon = (ImageView) itemView.findViewById(R.id.vArrow);
            refreshingText = (TextView) itemView.findViewById(R.id.vIsRefresh);
            thumbnail = (ImageView) itemView.findViewById(R.id.vCameraThumbnail);
            deleteIcon = (ImageView) itemView.findViewById(R.id.vDelete);
        }
    }

    /**
     * Views shared by the type 1 and type 3 device rows.
     */
    static class DeviceNoNewViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        private LinearLayout allLayout;
        private TextView nameText;
        private TextView restoreText;
        private ImageView refreshIcon;
        private ImageView restoreIcon;
        private TextView infoText;

        public DeviceNoNewViewHolder(View itemView) {
            super(itemView);
            allLayout = (LinearLayout) itemView.findViewById(R.id.vAll);
            nameText = (TextView) itemView.findViewById(R.id.vDeviceName);
            restoreText = (TextView) itemView.findViewById(R.id.vRestoreLocation);
            refreshIcon = (ImageView) itemView.findViewById(R.id.vRefresh);
            restoreIcon = (ImageView) itemView.findViewById(R.id.vRestoreIcon);
            infoText = (TextView)itemView.findViewById(R.id.vInfo);
        }
    }

    /**
     * ALARM_DELETE_ACTION triggers a refresh that keeps the current rows.
     */
    private class DeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ALARM_DELETE_ACTION")) {
                refreshAfterDelete();
            }
        }
    }

    /**
     * Views of an alarm row, type 20.
     */
    static class AlarmViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        private LinearLayout itemLayout;
        private ImageView checkIcon;
        private TextView typeText;
        private ImageView storageIcon;
        private TextView timeText;
        private ImageView thumbnail;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItem);
            checkIcon = (ImageView) itemView.findViewById(R.id.vIcon);
            typeText = (TextView) itemView.findViewById(R.id.vAlarmType);
            storageIcon = (ImageView) itemView.findViewById(R.id.vStorageType);
            timeText = (TextView) itemView.findViewById(R.id.vTime);
            thumbnail = (ImageView) itemView.findViewById(R.id.vImg);
        }
    }

    /**
     * Views of a two-hour slot row, type 10.
     */
    static class TimeViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
        private LinearLayout allLayout;
        private TextView startText;
        private TextView endText;
        private TextView countText;
        private ImageView arrowIcon;
        private ImageView iconView;
        private LinearLayout iconLayout;

        public TimeViewHolder(View itemView) {
            super(itemView);
            allLayout = (LinearLayout) itemView.findViewById(R.id.vAll);
            startText = (TextView) itemView.findViewById(R.id.vStartTime);
            endText = (TextView) itemView.findViewById(R.id.vEndTime);
            countText = (TextView) itemView.findViewById(R.id.vAlarmCount);
            arrowIcon = (ImageView) itemView.findViewById(R.id.vArrow);
            iconView = (ImageView) itemView.findViewById(R.id.vIcon);
            iconLayout = (LinearLayout) itemView.findViewById(R.id.vIconLayout);
        }
    }

    /**
     * Second-level row grouping the alarms of one two-hour slot. selected marks selection mode;
     * its AlarmItems carry the ticks.
     */
    public static class AlarmDayGroup extends com.chad.library.adapter.base.entity.AbstractExpandableItem<AlarmItem> implements com.chad.library.adapter.base.entity.MultiItemEntity {
        // 选中
        boolean selected = false;

        // 时间段开始
        String title;

        // 时间段结束
        String subtitle;

        public AlarmDayGroup(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Enters selection mode for the slot and its items without ticking them.
         */
        public void selectAll() {
            selected = true;
            List<AlarmItem> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmItem item : list) {
                item.select();
            }
        }

        /**
         * Leaves selection mode; AlarmItem.deselect also clears each tick.
         */
        public void deselectAll() {
            selected = false;
            List<AlarmItem> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmItem item : list) {
                item.deselect();
            }
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Returns true as soon as one child is ticked; false without children.
         */
        public boolean areAllChildrenSelected() {
            List<AlarmItem> list = getSubItems();
            if (list == null) {
                return false;
            }
            for (AlarmItem child : list) {
                if (child.isExpanded()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Unticks every child.
         */
        public void collapseChildren() {
            List<AlarmItem> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmItem item : list) {
                item.collapse();
            }
        }

        /**
         * Ticks every child.
         */
        public void expandChildren() {
            List<AlarmItem> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmItem item : list) {
                item.expand();
            }
        }

        /**
         * Type 10 selects the slot row layout; level 1 sits under the device group.
         */
        @Override
        public int getItemType() {
            return 10;
        }

        @Override
        public int getLevel() {
            return 1;
        }
    }

    /**
     * Static two-hour slots shared by every DeviceGroup, anchored at the start of the selected
     * day. Slot i begins at dayStart + i × 7,200,000 ms for i from 0 to 11, so slot 11 covers
     * 22:00 to 24:00.
     */
    public static class TimeSlots {
        static int sliceCount;
        static Map<Integer, Long> sliceStarts = new ConcurrentHashMap<>();

        public static void initSlots(Calendar startDate) {
            long zoneStart = CalendarUtil.startOfDay(startDate).getTimeInMillis();
            // sliceCount is the last index, 11, not the number of slots.
            sliceCount = 11;
            for (int i = 0; i <= sliceCount; i++) {
                // i * 7200 * 1000 is int arithmetic; its largest value, 79,200,000, fits in an int
                // before joining the long day start.
                sliceStarts.put(i, i * 7200 * 1000 + zoneStart);
            }
        }

        public static int getSliceCount() {
            return sliceCount;
        }

        public static long getSliceStart(int index) {
            long res = 0L;
            try {
                // An unknown index unboxes null and throws; the catch turns that into 0.
                res = sliceStarts.get(index);
            }
            catch (Exception e) {
            }
            return res;
        }

        public static long getSliceEnd(int index) {
            return getSliceStart(index) + 7200000L;
        }
    }

    /**
     * Alarm row item. selected marks selection mode; expanded is the tick that
     * collectSelectedFiles reads.
     */
    public static class AlarmItem implements com.chad.library.adapter.base.entity.MultiItemEntity {
        // 是否处于选择模式
        boolean selected = false;

        boolean expanded = false;

        XmIndexAlarmFile alarmFile;

        public AlarmItem(XmIndexAlarmFile alarmFile) {
            this.alarmFile = alarmFile;
        }

        public XmIndexAlarmFile getAlarmFile() {
            return alarmFile;
        }

        public void select() {
            selected = true;
        }

        /**
         * Leaving selection mode also clears the tick.
         */
        public void deselect() {
            selected = false;
            collapse();
        }

        public boolean isSelected() {
            return selected;
        }

        public void expand() {
            expanded = true;
        }

        public void collapse() {
            expanded = false;
        }

        public void toggleExpanded() {
            expanded = !expanded;
        }

        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public int getItemType() {
            return 20;
        }
    }

    /**
     * Top-level row for one camera, holding its day's alarms in slot groups. Its own expanded
     * field is the selection-mode flag read by isSelected; list expansion comes from the base
     * class.
     */
    public static class DeviceGroup extends com.chad.library.adapter.base.entity.AbstractExpandableItem<AlarmDayGroup> implements com.chad.library.adapter.base.entity.MultiItemEntity {
        /**
         * Last unfiltered, sorted result, kept so applyFilter can re-filter without reloading.
         */
        List<XmIndexAlarmFile> allFiles;
        List<XmIndexAlarmFile> filteredFiles = new ArrayList<>();
        /**
         * Adapter view type: 3 until a load finishes, then 2 with alarms, 1 when empty, 3 on
         * failure.
         */
        int itemType = 3;
        boolean refreshing = false;
        /**
         * Storage location code from IndexLoadCallback.onStatus; 1 until then.
         */
        int restoreLocation = 1;
        int alarmCount = 0;
        long lastAlarmTime = 0L;
        boolean expanded = false;
        boolean supportCloud = false;
        boolean haveTFCard = false;
        DeviceItem device;

        public DeviceGroup(DeviceItem device) {
            this.device = device;
        }

        public DeviceItem getDevice() {
            return device;
        }

        public void setSupportCloud(boolean supportCloud) {
            this.supportCloud = supportCloud;
        }

        public int getRestoreLocation() {
            return restoreLocation;
        }

        public void setRestoreLocation(int restoreLocation) {
            this.restoreLocation = restoreLocation;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

        public int getAlarmCount() {
            return alarmCount;
        }

        public boolean isHaveTFCard() {
            return haveTFCard;
        }

        public void setHaveTFCard(boolean haveTFCard) {
            this.haveTFCard = haveTFCard;
        }

        /**
         * 0 when the device or its inner device is missing.
         */
        public int getCameraId() {
            int id = 0;
            try {
                id = device.getDevice().getmCameraId();
            }
            catch (Exception e) {

            }
            return id;
        }

        /**
         * Sorts the result, stores it, applies the type filter, sets count and last alarm time,
         * then buckets the filtered files into slot groups from slot 11 backwards. A null or empty
         * input leaves the group as it was.
         */
        public void filterAlarms(List<XmIndexAlarmFile> unfiltered, Set<Integer> alarmTypeFilter) {
            if (unfiltered == null || unfiltered.isEmpty() ) {
                return;
            }
            AlarmSorter.sort(unfiltered, false);

            this.allFiles = unfiltered;

            applyTypeFilter(alarmTypeFilter);
            alarmCount = filteredFiles.size();
            if (filteredFiles != null && !filteredFiles.isEmpty()) {
                lastAlarmTime = filteredFiles.get(0).getBeginTimeMillis();
            }
            else {
                lastAlarmTime = 0L;
            }

            // 从最后一个时间段开始，按时间段把告警分组
            int i = TimeSlots.getSliceCount();
            long start_time = TimeSlots.getSliceStart(i);
            Calendar nowDate = Calendar.getInstance();
            // The current zone and DST offset goes to getBeginTimeMillis for the comparison with
            // slot starts.
            int timeZoneOff = nowDate.get(Calendar.ZONE_OFFSET) + nowDate.get(Calendar.DST_OFFSET);
            AlarmDayGroup grp = null;
            // A file starting at or after the current slot start joins that slot, whose group is
            // made on its first file; otherwise the slot steps back. Example: 23:10, 22:30, 13:05
            // give slot 11 two alarms and slot 6 one; slots 10 to 7 get no group. Files before
            // slot 0 are dropped.
            for (int k = 0; k < filteredFiles.size();) {
                XmIndexAlarmFile alarmFile = filteredFiles.get(k);
                if (alarmFile.getBeginTimeMillis((long) timeZoneOff) >= start_time) {
                    // 如果存在该组，就加进去，如果不存在就创建一个
                    long end_time = TimeSlots.getSliceEnd(i);
                    if (grp == null) {
                        grp = new AlarmDayGroup(TimeFormatter.formatTime(start_time), TimeFormatter.formatTime(end_time));
                        addSubItem(grp);
                    }
                    grp.addSubItem(new AlarmItem(alarmFile));
                    k++;
                }
                else {
                    // 切换到上一个时间段
                    i--;
                    if (i < 0) {
                        return;
                    }
                    start_time = TimeSlots.getSliceStart(i);
                    grp = null;
                }
            }
        }

        /**
         * Rebuilds filteredFiles from allFiles: everything when the filter is null or empty, else
         * only files whose alarm type is in it. allFiles must be set first.
         */
        public void applyTypeFilter(Set<Integer> alarmTypeFilter) {
            filteredFiles.clear();
            if (alarmTypeFilter == null || alarmTypeFilter.isEmpty()) {
                filteredFiles.addAll(this.allFiles);
                return;
            }
            for (XmIndexAlarmFile alarmFile : allFiles) {
                if (alarmTypeFilter.contains(alarmFile.getAlarmType())) {
                    filteredFiles.add(alarmFile);
                }
            }
        }

        public long getLastAlarmTime() {
            return lastAlarmTime;
        }

        /**
         * Drops the slot groups from the base class's child list.
         */
        public void clearItems() {
            if (mSubItems != null) {
                mSubItems.clear();
            }
        }

        /**
         * 进入选择模式，使该组全部条目可勾选
         */
        public void selectAll() {
            // Enters selection mode and makes every slot and alarm tickable, without ticking.
            expanded = true;
            List<AlarmDayGroup> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmDayGroup child : list) {
                child.selectAll();
            }
        }

        /**
         * Leaves selection mode and clears every tick below.
         */
        public void deselectAll() {
            expanded = false;
            List<AlarmDayGroup> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmDayGroup child : list) {
                child.deselectAll();
            }
        }

        public boolean isSelected() {
            return expanded;
        }

        /**
         * Ticks every alarm in every slot group.
         */
        public void expandItems() {
            List<AlarmDayGroup> list = getSubItems();
            if (list == null) {
                return;
            }
            for (AlarmDayGroup child : list) {
                child.expandChildren();
            }
        }

        /**
         * Level 0 marks the top of the expandable tree.
         */
        @Override
        public int getLevel() {
            return 0;
        }
    }

}
