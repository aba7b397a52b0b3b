/*
 * Shows an alarm switch list for the signed-in account's own non-IoT cameras and lets the user
 * turn a camera's alarm off or open its alarm type settings. The device list comes from the
 * DeviceList monitor registered under "TAG_DEV_MONITOR". initDeviceList builds one DeviceState per
 * eligible device, and update() later copies the monitor's enabled flags into those same states.
 * loadAlarmStates asks each enabled camera for its firmware version and, based on the features
 * that version supports, reads one of two alarm state formats into the selected flag. List
 * rebuilds and local state changes are posted through a WeakHandler, and the observer registration
 * made in onCreate is removed in onDestroy.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.model.DeviceState;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.nordaren.utils.log.AppLog;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@Deprecated
public class AlarmAreaSetActivity extends BaseActivity implements AlarmSetAdapter.OnAlarmActionListener, ErrHandler,
        Observer {

    /**
     * Latest snapshot from the device monitor; it is replaced on every update() and read only to
     * copy enabled flags.
     */
    private List<DeviceItem> deviceList;
    private ListView alarmListView;
    /**
     * Rows backing the list; only devices with owner type 0 that are not IoT devices are added,
     * and rows are matched to devices by camera id.
     */
    private List<DeviceState> alarmItems;
    /**
     * Replaced by a new instance on each setupListView call; updateAlarmState relies on it being
     * set before it runs.
     */
    private AlarmSetAdapter adapter;
    private LinearLayout noDeviceLayout;
    private DeviceList deviceMonitor;
    /**
     * Created in onCreate before any asynchronous callback is started, so every posted Runnable
     * has a handler to go through.
     */
    private ActivityHandler handler;

    private class ActivityHandler extends WeakHandler<AlarmAreaSetActivity> {

        public ActivityHandler(AlarmAreaSetActivity host) {
            super(host);
        }

        /**
         * Adds nothing beyond the base class; this activity only uses the handler for post().
         */
        @Override
        public void handleMessage(AlarmAreaSetActivity host, Message msg) {
            super.handleMessage(host, msg);

        }
    }


    /**
     * Observer callback from the device monitor; the null check guards the cast below, which
     * assumes the observable is a DeviceMonitor.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o == null) {
            return;
        }

        DeviceMonitor m = (DeviceMonitor) o;
        deviceList = m.getDevices();

        // Only updates enabled flags on existing rows, matched by camera id; devices that were
        // added or removed do not change the row set.
        syncDeviceStates();

        // The reload is posted so that it runs through the handler rather than directly inside the
        // observer notification.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAlarmStates(alarmItems);
            }
        });
    }

    /**
     * Order matters: alarmItems and handler must exist before initDeviceList, which may call
     * loadAlarmStates, and initViews must set noDeviceLayout before initDeviceList can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_area_set);

        //判断是否登录
        if (xmSystem.xmGetCurAccount() == null) {
            // With no current account, the activity closes before any monitor lookup or observer
            // registration happens.
            finish();
            return;
        }

        alarmItems = new ArrayList<>();
        handler = new ActivityHandler(this);

        initViews();

        deviceMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        initDeviceList();

        addErrorHandler(this);

        // The observer is registered after the initial load, so the first list is built from the
        // monitor's contents at creation time.
        if (deviceMonitor != null) {
            deviceMonitor.addObserver(this);
        }

        LogUtil.Logger2.d("AAAAAEEEEE", "this is AlarmAreaSetActivity");
    }

    /**
     * Nested scan costs devices × rows comparisons; when several rows share a camera id, each of
     * them receives the same flag.
     */
    private void syncDeviceStates() {
        if (this.deviceList != null) {
            for (int i = 0; i < this.deviceList.size(); i++) {
                for (int j = 0; j < alarmItems.size(); j++) {
                    if (this.deviceList.get(i).getDevice().getmCameraId() == alarmItems.get(j).getDevice().getmCameraId()) {
                        alarmItems.get(j).setEnabled(deviceList.get(i).isChecked());
                    }
                }
            }
        }
    }

    /**
     * Appends to alarmItems without clearing it, so it depends on running once, as it does from
     * onCreate.
     */
    synchronized private void initDeviceList() {
        AppLog.d("AlarmAreaSetActivity initDeviceList{}", deviceMonitor == null);
        if (deviceMonitor == null) {
            return;
        }

        deviceList = deviceMonitor.getDevices();
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceState state = new DeviceState();
                state.setDevice(deviceList.get(i).getDevice());
                state.setEnabled(deviceList.get(i).isChecked());
                // Devices with a non-zero owner type, or IoT devices, are left out of the alarm
                // list.
                if (state.getDevice().getmOwnerType() != 0 || state.getDevice().isIotDevice()){
                    //子账号和IOT设备报警功能隐藏
                }
                else {
                    alarmItems.add(state);
                }
            }
            // The empty view is shown both when the monitor has no devices and when every device
            // was filtered out above.
            if (alarmItems != null && alarmItems.size() > 0) {
                loadAlarmStates(alarmItems);
            }
            else {
                noDeviceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the list first so rows appear at once, then fetches each enabled camera's alarm state
     * asynchronously and rebuilds the list as each answer arrives. Only the row at the last index
     * dismisses the loading indicator: right away if that row is disabled, otherwise when its own
     * request finishes.
     */
    private void loadAlarmStates(final List<DeviceState> deviceItems) {
        //先初始化展示列表
        setupListView();
        showLoading();

        for (int i = 0; i < deviceItems.size(); i++) {
            // Disabled rows are not queried and keep the selected flag they already have.
            if (!deviceItems.get(i).isEnabled()) {
                if (i == deviceItems.size() - 1) {
                    dismissLoading();
                }

                setupListView();
                continue;
            }

            // Captured so the nested callbacks can update the right row once they complete.
            final int index = i;
            final IXmInfoManager manager = xmSystem.xmGetInfoManager(deviceItems.get(i).getDevice().getmCameraId());
            manager.xmGetCameraVersion(new OnXmListener<String>() {
                @Override
                public void onErr(XmErrInfo err) {
                    // This activity's handle() returns false, so errors here are only logged by
                    // the caller path and the row keeps its previous selected state.
                    handle((int) err.errId, (int) err.errCode);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupListView();
                        }
                    });

                    if (index == deviceItems.size() - 1) {
                        dismissLoading();
                    }
                }

                @Override
                public void onSuc(String version) {
                    handleVersion(version);
                }

                public void handleVersion(String version) {
                    // Firmware with the PTZGuardAndAp feature reports a per-type mode array; older
                    // firmware reports a single on/off state.
                    if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                        manager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                            @Override
                            public void onErr(XmErrInfo err) {
                                handle((int) err.errId, (int) err.errCode);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupListView();
                                    }
                                });

                                if (index == deviceItems.size() - 1) {
                                    dismissLoading();
                                }
                            }

                            @Override
                            public void onSuc(XmAlarmInfo data) {
                                handleAlarmInfo(data);
                            }

                            // A row counts as selected when mode[0] or mode[1] is 1 or 2, or when
                            // mode[3] is 1 or 2 and the camera has the FireSmart feature. For
                            // example, mode [0,2,0,0] selects the row, while [0,0,0,1] on a camera
                            // without FireSmart leaves it unselected. When mode is null, the
                            // selected flag is left unchanged.
                            public void handleAlarmInfo(XmAlarmInfo alarmInfo) {
                                if (alarmInfo.getMode() != null) {
                                    LogUtil.Logger2.d("AAAAACCCCC", deviceItems.get(index).getDevice().getmName() + ","
                                            + alarmInfo.getMode()[0] + ","
                                            + alarmInfo.getMode()[1] + ","
                                            + alarmInfo.getMode()[2] + ","
                                            + alarmInfo.getMode()[3]);
                                }

                                if (alarmInfo.getMode() != null) {
                                    // Reset first, so a camera whose modes are all 0 ends up
                                    // unselected rather than keeping an older value.
                                    deviceItems.get(index).setSelected(false);
                                    if (alarmInfo.getMode()[0] == 1 || alarmInfo.getMode()[0] == 2) {
                                        deviceItems.get(index).setSelected(true);
                                    } else {
                                        if (alarmInfo.getMode()[1] == 1 || alarmInfo.getMode()[1] == 2) {
                                            deviceItems.get(index).setSelected(true);
                                        }
                                    }

                                    if (alarmInfo.getMode()[3] == 1 || alarmInfo.getMode()[3] == 2) {
                                        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceItems.get(index).getDevice().getmCameraId())) {
                                            deviceItems.get(index).setSelected(true);
                                        }
                                    }
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupListView();
                                    }
                                });

                                if (index == deviceItems.size() - 1) {
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        manager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                            @Override
                            public void onErr(XmErrInfo err) {
                                handle((int) err.errId, (int) err.errCode);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupListView();
                                    }
                                });

                                if (index == deviceItems.size() - 1) {
                                    dismissLoading();
                                }
                            }

                            @Override
                            public void onSuc(XmAlarmInfo data) {
                                handleAlarmInfo(data);
                            }

                            public void handleAlarmInfo(XmAlarmInfo alarmInfo) {
                                // Any non-zero state means the alarm is on.
                                deviceItems.get(index).setSelected(alarmInfo.getState() == 0 ? false : true);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupListView();
                                    }
                                });

                                if (index == deviceItems.size() - 1) {
                                    dismissLoading();
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    private void initViews() {
        setTitleRes(R.string.alarm);
        setClickableById(R.id.btn_bar_back);
        noDeviceLayout = (LinearLayout) findViewById(R.id.lay_dev_none);
    }

    /**
     * A new adapter is created over the same alarmItems each time; when the list is empty, the
     * ListView keeps whatever adapter it already had.
     */
    private void setupListView() {
        alarmListView = (ListView) findViewById(R.id.lv_device_alarmset);

        if (alarmItems.size() > 0) {
            adapter = new AlarmSetAdapter(this, alarmItems, this);
            alarmListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onEvent(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Turns a camera's alarm off, using the write format that matches its firmware. FireSmart is
     * checked before PTZGuardAndAp, so firmware that supports both gets the FireSmart payload.
     */
    @Override
    public void onCloseAlarm(final View view, final int camerId) {

        showLoading();
        final IXmInfoManager manager = xmSystem.xmGetInfoManager(camerId);
        manager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                // handle() always returns false here, so every failure shows the generic operation
                // error toast.
                if (!handle((int) err.errId, (int) err.errCode)) {
                    ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc(String version) {
                handleVersion(version);
            }

            public void handleVersion(String version) {
                if (xmSystem.xmGetInfoManager(camerId)
                        .xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, version)) {

                    // FireSmart payload: a 16-entry mode array of zeros plus a 4-entry reserve1
                    // array filled with -1.
                    XmAlarmInfo alarmInfo = new XmAlarmInfo();
                    int[] mode = new int[16];
                    int[] reserve1 = new int[4];
                    Arrays.fill(reserve1, -1);
                    alarmInfo.setMode(mode);
                    alarmInfo.setReserve1(reserve1);

                    xmSystem.xmGetInfoManager(camerId).xmSetSwitchAlarmState(alarmInfo, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            dismissLoading();
                            if (!handle((int) err.errId, (int) err.errCode)) {
                                ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            // On success, the local row is marked off and a broadcast carrying the
                            // camera id lets other screens refresh.
                            updateAlarmState(false, camerId);
                            // 设备修改配置成功后广播通知更新界面
                            Intent intent = new Intent("com.xm.alarmswitchchange");
                            intent.putExtra("cameraId", camerId);
                            sendBroadcast(intent);
                        }
                    });
                } else if (xmSystem.xmGetInfoManager(camerId)
                        .xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                    // PTZGuardAndAp payload: 16 zero modes and no reserve1.
                    XmAlarmInfo info = new XmAlarmInfo();
                    info.setMode(new int[16]);
                    xmSystem.xmGetInfoManager(camerId).xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            dismissLoading();
                            if (!handle((int) err.errId, (int) err.errCode)) {
                                ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            updateAlarmState(false, camerId);
                            // 设备修改配置成功后广播通知更新界面
                            Intent intent = new Intent("com.xm.alarmswitchchange");
                            intent.putExtra("cameraId", camerId);
                            sendBroadcast(intent);
                        }
                    });
                } else {
                    // Older firmware takes a single state value, and 0 means off.
                    xmSystem.xmGetInfoManager(camerId).xmSetAlarmSwitchState(new XmAlarmInfo(0), new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo err) {
                            dismissLoading();
                            if (!handle((int) err.errId, (int) err.errCode)) {
                                ToastUtils.show(AlarmAreaSetActivity.this, R.string.operate_err);
                            }
                        }

                        @Override
                        public void onSuc() {
                            dismissLoading();
                            updateAlarmState(false, camerId);
                            // 设备修改配置成功后广播通知更新界面
                            Intent intent = new Intent("com.xm.alarmswitchchange");
                            intent.putExtra("cameraId", camerId);
                            sendBroadcast(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the alarm type settings screen instead of switching the alarm on directly. The TF card
     * list is fetched first and the version second, because the decision needs both.
     */
    @Override
    public void onOpenAlarm(View view, final int camerId) {

        final IXmInfoManager manager = xmSystem.xmGetInfoManager(camerId);
        if (manager == null) {
            return;
        }

        showLoading();
        manager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
            @Override
            public void onErr(XmErrInfo err) {
                // A failed TF card query only hides the loading indicator and shows no message.
                dismissLoading();
            }

            @Override
            public void onSuc(List<XmTFCard> data) {
                handleTfCards(data);
            }

            public void handleTfCards(final List<XmTFCard> xmTFCards) {

                final IXmInfoManager infoManager = manager;
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        dismissLoading();
                        ToastUtils.show(AlarmAreaSetActivity.this, R.string.connect_timeout);
                    }

                    @Override
                    public void onSuc(String version) {
                        handleVersion(version);
                    }

                    public void handleVersion(String version) {
                        dismissLoading();

                        // Firmware with the MinCloudIPCVersion6 feature may open the settings
                        // without a TF card; other firmware needs at least one reported card,
                        // otherwise the start-alert-failed toast is shown.
                        if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {
                            Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity2.class);
                            intent.putExtra("device_camera_id", camerId);
                            // Request code 101 is the one onActivityResult checks for this
                            // screen's result.
                            startActivityForResult(intent, 101);
                            overrideEnterAnim();
                        } else if (xmTFCards.size() > 0) {
                            Intent intent = new Intent(AlarmAreaSetActivity.this, DeviceAlarmTypeSettingActivity2.class);
                            intent.putExtra("device_camera_id", camerId);
                            startActivityForResult(intent, 101);
                            overrideEnterAnim();
                        } else {
                            ToastUtils.show(AlarmAreaSetActivity.this, R.string.start_alert_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted through the handler; it updates every row with a matching camera id and then
     * refreshes the current adapter.
     */
    private void updateAlarmState(final boolean isOpened, final int camerId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < alarmItems.size(); i++) {
                    if (alarmItems.get(i).getDevice().getmCameraId() == camerId) {
                        alarmItems.get(i).setSelected(isOpened);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResetAlarm(View view, int camerId) {
        // Only devices with owner type 0 may reset; other owners get a permission toast.
        if (xmSystem.xmFindDevice(camerId).getmOwnerType() != 0) {
            ToastUtils.show(getActivityContext(), R.string.you_do_not_have_this_permission);
            return;
        }

        // Reset reuses the open flow; the null view argument is not read there.
        onOpenAlarm(null, camerId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the monitor from calling update() on a destroyed activity.
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100001 for request 1001 closes this screen as well.
        if (requestCode == 1001) {
            if (resultCode == 100001) {
                finish();
            }
        } else if (requestCode == 101) {
            // Result 3 from the alarm type screen carries the chosen alarm type and camera id as
            // extras, each defaulting to 0 when absent.
            if (resultCode == 3) {
                int alarmtype = data.getIntExtra("alarmtype", 0);
                int cameraId = data.getIntExtra("device_camera_id", 0);
            }
        }
    }

    /**
     * Returns false for every error, so callers that check the result always go on to show their
     * own toast.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }


}
