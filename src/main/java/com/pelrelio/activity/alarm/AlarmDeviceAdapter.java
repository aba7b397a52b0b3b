/*
 * Binds a list of RecordInfo rows to list items that show a device image, the device name, the
 * latest alarm time and a new-alarm count. RecordInfo fields are reused for these values: path
 * holds the name, height the count, extra the time text and title the image file path. getView
 * inflates a row only when there is no view to recycle, and caches the row's child views in a
 * holder stored as the view's tag.
 */
package com.pelrelio.activity.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.RecordInfo;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.img.RoundImgView;

import java.io.File;
import java.util.List;

public class AlarmDeviceAdapter extends BaseAdapter {
    /**
     * Held by reference, so the owner can refill this list and call notifyDataSetChanged without
     * passing a new list.
     */
    private List<RecordInfo> alarmItems;
    private Activity activity;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private AlarmDeviceViewHolder currentHolder;


    AlarmDeviceAdapter(Activity activity, List<RecordInfo> alarmItems) {
        this.activity = activity;
        this.alarmItems = alarmItems;
    }

    @Override
    public int getCount() {
        return alarmItems.size();
    }

    @Override
    public Object getItem(int i) {
        return alarmItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_device_alarm, null);
            currentHolder = new AlarmDeviceViewHolder();
            currentHolder.thumbnail = (RoundImgView) view.findViewById(R.id.item_device_view);
            currentHolder.nameView = (TextView) view.findViewById(R.id.tv_device_name);
            currentHolder.timeView = (TextView) view.findViewById(R.id.tv_alarm_time);
            currentHolder.newCountView = (TextView) view.findViewById(R.id.tv_newalarm_count);
            view.setTag(currentHolder);
        } else {
            // A recycled view already carries its holder from the inflate branch, so no lookups
            // are repeated.
            currentHolder = (AlarmDeviceViewHolder) view.getTag();
        }
        // A null entry binds nothing and returns the view as it is.
        if (alarmItems.get(position) != null) {
            // Made visible again first because a recycled view may have been hidden for an earlier
            // row with no new alarms.
            currentHolder.newCountView.setVisibility(View.VISIBLE);
            RecordInfo item = alarmItems.get(position);
            currentHolder.nameView.setText(item.getPath());
            // A height of 3 shows "3" followed by the new_alarm_information string, and zero or
            // below hides the label.
            int count = item.getHeight();
            if (count > 0) {
                currentHolder.newCountView.setText(item.getHeight() + activity.getResources().getString(R.string.new_alarm_information));
            } else {
                currentHolder.newCountView.setVisibility(View.INVISIBLE);
            }
            // The image is then loaded from the file named by the title, centre-cropped, with
            // camera_offline_default shown until it loads.
            currentHolder.timeView.setText(item.getExtra());
            //显示头像
            ImageLoader.with(activity)
                    .load(new File(item.getTitle()))
                    .centerCrop()
                    .placeholder(R.drawable.camera_offline_default)
                    .into(currentHolder.thumbnail);
        }
        return view;
    }

    class AlarmDeviceViewHolder {
        private RoundImgView thumbnail;          //头像
        private TextView nameView;         //设备名称
        private TextView timeView;         //消息时间
        private TextView newCountView;
    }
}
