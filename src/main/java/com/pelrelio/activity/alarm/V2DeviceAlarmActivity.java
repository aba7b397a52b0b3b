/*
 * Shows one row per device that has alarms in a time range passed in the intent extras, with its
 * new-alarm count and latest alarm time. Rows are built by reading the device list from the
 * monitor and querying two alarm DAOs. The list is rebuilt when the new-alarm broadcast arrives or
 * the new-alarm DAO reports deletions. Both paths post to uiHandler, and if a rebuild leaves no
 * rows the activity finishes with result 1001. Tapping a row opens V2AlarmDeviceListActivity for
 * that device and the same range. The listener and receiver registered in onCreate are removed in
 * onDestroy.
 */
package com.pelrelio.activity.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.model.RecordInfo;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.nordaren.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备消息界面
 */
@Deprecated
public class V2DeviceAlarmActivity extends BaseActivity implements INewAlarmDao.OnDataDeletedListener {
    /**
     * Both bounds come from intent extras and default to 0 when absent.
     */
    private long beginTime;
    private long endTime;
    private int userId;
    /**
     * The same list instance is given to the adapter, so refreshList clears and refills it in
     * place.
     */
    private List<RecordInfo> alarmItems = new ArrayList<>();
    /**
     * Copied into each row's selected flag by loadAlarmItems.
     */
    private boolean isToday = false;
    private ListView listView;
    private AlarmReceiver receiver;
    private AlarmDeviceAdapter adapter;
    private INewAlarmDao newAlarmDao;
    private IAlarmDao alarmDao;
    private List<DeviceItem> devices;
    private DeviceList monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_device_alarm);
        Intent startIntent = getIntent();
        // Without a current account nothing else is set up, so onDestroy then finds receiver and
        // newAlarmDao null.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        userId = xmSystem.xmGetCurAccount().getmUserId();
        //设置开始结束的时间戳
        beginTime = startIntent.getLongExtra("alarm_begin_time", 0);
        endTime = startIntent.getLongExtra("alarm_end_time", 0);
        // May be null; then devices stays null and the list starts empty.
        monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        // Must run after beginTime and endTime are read, since it compares them.
        onLoadCancel();
        newAlarmDao = DbAccessor.getNewAlarmDao(this);
        alarmDao = DbAccessor.getAlarmDao(this);
        if (monitor != null) {
            devices = monitor.getDevices();//获取设备列表
            // Needs both DAOs assigned just above, because each device row queries them.
            loadAlarmItems();
        }
        initView();
        // Registered after initView so that a deletion callback always finds the adapter that
        // refreshList notifies.
        newAlarmDao.registerOnDataDeleteListener(this);
        receiver = new AlarmReceiver();
        registerAlarmReceiver(receiver, "com.xm.NewAlarmAction");

    }

    /**
     * Appends a row for each device whose alarm count in range is above zero. It never clears
     * alarmItems itself, so callers rebuilding the list must clear it first.
     */
    private void loadAlarmItems() {
        if (devices != null && devices.size() > 0) {
            for (DeviceItem item : devices) {
                RecordInfo recordInfo;
                int id = item.getDevice().getmCameraId();
                recordInfo = new RecordInfo();
                recordInfo.setPath(item.getDevice().getmName());
                recordInfo.setTitle(item.getSerial());
                // This query takes int bounds, so the long timestamps are cast, while the two
                // alarmDao queries take the long values.
                recordInfo.setHeight(newAlarmDao.queryAllCountByCameraIdAndTime(userId, id, (int) beginTime, (int) endTime));//根据camerID,开始和结束时间
                //查询最新消息时间
                long latestTime = alarmDao.queryLatestTimeByCameraId(userId, id, beginTime, endTime);
                // Keeps the token after the first space of the formatted date-time. The formatted
                // string must contain a space, or index 1 throws ArrayIndexOutOfBoundsException.
                recordInfo.setExtra(TimeUtils.formatDateTime(latestTime).split(" ")[1]);
                // width carries the camera id that the row click passes on as device_camera_id.
                recordInfo.setWidth(item.getDevice().getmCameraId());
                recordInfo.setSelected(isToday);
                // The row is built and queried before this check, and is dropped if the device has
                // no alarms in the range.
                if (alarmDao.queryCountByCameraIdAndTime(userId, id, beginTime, endTime) > 0)
                    alarmItems.add(recordInfo);
            }
        }
    }

    /**
     * 判断时间范围是否为今天
     */
    private void onLoadCancel() {
        // isToday becomes true only when both bounds equal the [0][0] and [1][0] entries of
        // getRecentDayBounds. A ParseException leaves it false.
        try {
            if (beginTime == CommonUtils.getRecentDayBounds()[0][0] && endTime == CommonUtils.getRecentDayBounds()[1][0]) {
                isToday = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     */
    private void initView() {
        setTitleRes(R.string.alarm);
        listView = (ListView) findViewById(R.id.lv_alarm_device);
        adapter = new AlarmDeviceAdapter(this, alarmItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(V2DeviceAlarmActivity.this, V2AlarmDeviceListActivity.class);
                intent.putExtra("alarm_begin_time", beginTime);
                intent.putExtra("alarm_end_time", endTime);
                // The click index matches alarmItems because the adapter shows that list in order.
                intent.putExtra("device_camera_id", alarmItems.get(i).getWidth());
                startActivity(intent);
                overrideEnterAnim();
            }
        });
    }


    /**
     * 注册广播
     */
    private void registerAlarmReceiver(BroadcastReceiver receiver, String str) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(str), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 反注册广播
     */
    private void unregisterAlarmReceiver(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /**
     * 告警广播接收器
     */
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored.
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.xm.NewAlarmAction")) {
                // The rebuild is posted to uiHandler so the list and adapter change through that
                // handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        }

    }


    @Override
    public void onNewAlarmDbDeleted(int count) {
        // Deletions trigger the same rebuild as a new-alarm broadcast, also through uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Cleared first because loadAlarmItems only appends.
        alarmItems.clear();
        loadAlarmItems();
        // With no rows left the activity reports 1001 and finishes; the adapter is still notified
        // afterwards.
        if (alarmItems.size() <= 0) {
            setResult(1001);
            finish();
            overrideExitAnim();
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_bar_back) {
            finish();
            overrideExitAnim();
        }
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as for a receiver that is not registered, is
        // swallowed.
        if (receiver != null) {
            try {
                unregisterAlarmReceiver(receiver);
            } catch (Exception e) {
            }

        }
        // Null when onCreate returned early for a missing account.
        if (newAlarmDao != null) {
            newAlarmDao.unregisterOnDataDeleteListener(this);
        }
    }
}
