/*
 * Lists DeviceState entries, each with a name, an offline icon and buttons to open, close or reset
 * its alarm. Each button click reports the clicked view and the device's camera id to the listener
 * given at construction. A disabled device shows only the offline icon. An enabled device shows
 * the button group when selected and the open button when not.
 */
package com.pelrelio.activity.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.DeviceState;

import java.util.List;

/**
 * 告警设置适配器
 */

public class AlarmSetAdapter extends BaseAdapter {
    /**
     * Held by reference; clicks read it at click time, so they see any changes made after the row
     * was bound.
     */
    private List<DeviceState> devices;
    private Activity activity;
    /**
     * May be null, in which case every button click is ignored.
     */
    private OnAlarmActionListener listener;


    AlarmSetAdapter(Activity activity, List<DeviceState> devices, OnAlarmActionListener listener) {
        this.devices = devices;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AlarmSetViewHolder holder;

        if (view == null) {
            holder = new AlarmSetViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.listview_alarmset, null);
            holder.layoutGroup = (LinearLayout) view.findViewById(R.id.btn_layout);
            holder.closeButton = (Button) view.findViewById(R.id.btn_close_alarm);
            holder.openButton = (Button) view.findViewById(R.id.btn_open_alarm);
            holder.resetButton = (Button) view.findViewById(R.id.btn_reset_alarm);
            holder.nameView = (TextView) view.findViewById(R.id.tv_device_name);
            holder.offlineIcon = (ImageView) view.findViewById(R.id.net_err);
            view.setTag(holder);
        } else {
            holder = (AlarmSetViewHolder) view.getTag();
        }
        // Listeners are set again on every bind so that a recycled row reports the camera at its
        // current position, not the one it first showed.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The device is looked up when the click happens, using the position captured
                    // when the row was bound.
                    listener.onCloseAlarm(view, devices.get(position).getDevice().getmCameraId());
                }
            }
        });
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOpenAlarm(view, devices.get(position).getDevice().getmCameraId());
                }
            }
        });
        holder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onResetAlarm(view, devices.get(position).getDevice().getmCameraId());
                }
            }
        });
        //设置显示状态
        if (!devices.get(position).isEnabled()) {
            // Every visibility is set on both branches because a recycled row keeps whatever the
            // previous row left.
            holder.openButton.setVisibility(View.GONE);
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.layoutGroup.setVisibility(View.GONE);
        } else {
            // For an enabled device, selection toggles between the button group and the single
            // open button.
            if (devices.get(position).isSelected()) {
                holder.openButton.setVisibility(View.GONE);
                holder.layoutGroup.setVisibility(View.VISIBLE);
            } else {
                holder.layoutGroup.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
            }
            // Hidden for each enabled device, undoing a previous disabled row's icon.
            holder.offlineIcon.setVisibility(View.GONE);
        }
        // The name is set for all rows, enabled or not.
        holder.nameView.setText(devices.get(position).getDevice().getmName());

        return view;
    }

    /**
     * Implemented by the owner of the adapter; each callback gets the tapped button and the camera
     * id of that row's device.
     */
    public interface OnAlarmActionListener {
        void onOpenAlarm(View v, int cameraID);

        void onCloseAlarm(View v, int cameraID);

        void onResetAlarm(View v, int cameraID);
    }

    /**
     * Caches the row's child views so that getView avoids findViewById on recycled rows.
     */
    class AlarmSetViewHolder {
        private LinearLayout layoutGroup;
        private Button openButton;
        private Button closeButton;
        private Button resetButton;
        private TextView nameView;
        private ImageView offlineIcon;

    }
}
