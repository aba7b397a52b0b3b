package com.pelrelio.activity.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeUtils;

import java.io.File;
import java.util.List;

/**
 * 报警消息界面适配器,每个设备下的报警消息
 */

@Deprecated
public class AlarmDeviceAdapter extends BaseAdapter {
    /**
     * Lists alarms for one device; checkedAlarms is shared with the caller, which owns what is
     * checked.
     */
    private boolean checkMode = false;
    private List<AlarmHolder> alarms;
    private List<AlarmHolder> checkedAlarms;
    private Activity activity;
    private IXmSystem xmSystem;
    private int alarmType;
    private long startTime;
    private long endTime;
    private INewAlarmDao newAlarmDao;
    /**
     * Kept as a field but overwritten on every getView call, so it is only valid within one call.
     */
    private AlarmViewHolder viewHolder;

    public AlarmDeviceAdapter(List<AlarmHolder> alarms,
                              List<AlarmHolder> checkedAlarms, Activity context, int alarmType) {
        this.alarms = alarms;
        this.checkedAlarms = checkedAlarms;
        this.activity = context;
        this.alarmType = alarmType;

        this.newAlarmDao = DbAccessor.getNewAlarmDao(context);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;

    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;

    }

    @Override
    public int getCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_alarm_info_devices, null);

            viewHolder = new AlarmViewHolder();
            viewHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check_box);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.item_alarm_devicename);
            viewHolder.beginTime = (TextView) convertView.findViewById(R.id.item_alarm_begintime);
            viewHolder.alarmTypeText = (TextView) convertView.findViewById(R.id.item_alarm_type);
            viewHolder.thumbnail = (RoundImgView) convertView.findViewById(R.id.item_alarm_view);
            viewHolder.lockedIcon = (ImageView) convertView.findViewById(R.id.iv_locked);
            viewHolder.newAlarmIcon = (ImageView) convertView.findViewById(R.id.iv_new_alarm);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlarmViewHolder) convertView.getTag();
        }

        // With no alarms getCount is 0, so this path is reached only if getView is called
        // directly.
        if (alarms == null) {
            return convertView;
        }


        // The check-box image is reset first and switched to checked below when the record id is
        // in checkedAlarms.
        if (checkMode) {
            viewHolder.checkBox.setImageResource(R.drawable.nocheck);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.alarm_next);
            viewHolder.checkedIcon.setVisibility(View.GONE);
        }

        final AlarmHolder item = alarms.get(position);
        if (item != null) {
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
            if (checkedAlarms.size() != 0) {
                for (int i = 0; i < checkedAlarms.size(); i++) {
                    // Alarms are matched by record id, not object identity, since the two lists
                    // may hold different holder objects.
                    if (item.getAlarm().getRecordId() == checkedAlarms.get(i).getAlarm().getRecordId()) {
                        viewHolder.checkBox.setImageResource(R.drawable.checked);
                    }
                }
            }

            //查看未读消息
            List<DbXmNewAlarm> list = newAlarmDao.queryAllByTime(alarmType, (int) startTime, (int) endTime);
            if (list == null) {
                // Returning null from getView when the query gives null means no row view for this
                // position.
                return null;
            }

            // Reset first because recycled views may still show the icon from an earlier row.
            viewHolder.newAlarmIcon.setVisibility(View.INVISIBLE);
            for (int i = 0; i < list.size(); i++) {
                if (item.getAlarm().getRecordId() == list.get(i).getRecordId()) {
                    viewHolder.newAlarmIcon.setVisibility(View.VISIBLE);
                }
            }

            //alarm时间
            viewHolder.beginTime.setText("" + TimeUtils.formatTime(item.getAlarm().getBeginTime()));

            //alarm类型
            int type = item.getAlarm().getAlarmType();
            // Unknown types leave the text as it was, which on a recycled view may belong to an
            // earlier row.
            switch (type) {
                case 40:
                    viewHolder.alarmTypeText.setText(R.string.alarm_type_call);
                    break;
                case 3:
                    viewHolder.alarmTypeText.setText(R.string.alarm_type_normal);
                    break;
                case 41:
                    viewHolder.alarmTypeText.setText(R.string.alarm_type_pir);
                    break;
                case 42:
                    viewHolder.alarmTypeText.setText(R.string.alarm_type_fire);
                    break;
                default:
                    break;
            }

            //路径不为空时,锁定则显示锁的图标,否则加载缩略图;路径为空显示默认图
            String path = item.getAlarm().getPath();
            if (StringUtil.isNotEmpty(path)) {
                // A selected (locked) alarm shows the lock icon and no thumbnail load is started
                // for it.
                if (item.isSelected()) {
                    viewHolder.lockedIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lockedIcon.setVisibility(View.GONE);
                    File f = new File(path);
                    ImageLoader.with(activity).load(f).centerCrop().placeholder(activity.getResources().getDrawable(R.drawable.camera_offline_default))
                            .into(viewHolder.thumbnail);
                }

            } else {
                viewHolder.lockedIcon.setVisibility(View.GONE);
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                viewHolder.thumbnail.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_offline_default));
            }

            // xmSystem is set only through setXmSystem; until then device names are not filled in.
            if (xmSystem != null) {
                XmDevice xmDevice = xmSystem.xmFindDevice(item.getAlarm().getCameraId());
                if (xmDevice != null) {
                    viewHolder.deviceName.setText(xmDevice.getmName());
                }
            }
        }

        return convertView;
    }

    public void setXmSystem(IXmSystem xmSystem) {
        this.xmSystem = xmSystem;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that.
     */
    public void setAlarms(List<AlarmHolder> alarms) {
        this.alarms = alarms;
    }

    class AlarmViewHolder {
        private ImageView checkBox;
        private ImageView checkedIcon;
        private ImageView lockedIcon;
        private ImageView newAlarmIcon;  //新消息图标
        private TextView deviceName, alarmTypeText, beginTime;
        private RoundImgView thumbnail;
    }
}
