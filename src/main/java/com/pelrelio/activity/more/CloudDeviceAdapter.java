/*
 * Feeds a list of DeviceItem rows to a list widget, where each row shows a thumbnail and the
 * device's name. getView reuses rows through a ViewHolder kept in the view tag. On every call it
 * rebuilds the thumbnail from two facts about the item: whether it is checked and whether its
 * serial string is empty. A non-empty serial is treated as a file path and loaded through
 * ImageLoader, while an empty one falls back to a bundled camera drawable.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.widget.img.RoundImgView;

import java.io.File;
import java.util.List;

/**
 * 云服务购买界面，该行界面数据适配类
 */
public class CloudDeviceAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so changes to it show only after the adapter is
     * told its data changed.
     */
    private List<DeviceItem> devices; // 资源集合
    private Context context;

    public CloudDeviceAdapter(Context context, List<DeviceItem> deviceList) {
        super();
        this.context = context;
        this.devices = deviceList;
    }

    /**
     * return list.size<br>
     * Method: {@link BaseAdapter#getCount()}
     */
    public int getCount() {
        return devices.size();
    }

    /**
     * return data at position<br>
     * Method: {@link BaseAdapter#getItem(int)}
     */
    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * return position<br>
     * Method: {@link BaseAdapter#getItemId(int)}
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * create view
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_cloud, null);

            holder.thumbnail = (FrameLayout) convertView.findViewById(R.id.dev_thumbnail_fram);
            holder.nameView = (TextView) convertView.findViewById(R.id.dev_name);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (devices.get(position).isChecked()) {
            if (TextUtils.isEmpty(devices.get(position).getSerial())) {
                // Every branch clears the frame before adding a new image view, so a recycled row
                // never keeps the thumbnail of the item it showed before.
                holder.thumbnail.removeAllViews();
                ImageView img = new ImageView(context);
                img.setImageResource(R.drawable.camera_online_default);
                // A checked item without a serial gets the online drawable tinted with
                // color_primary through SRC_IN.
                img.setColorFilter(context.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbnail.addView(img);
            } else {
                File file = new File(devices.get(position).getSerial());

                holder.thumbnail.removeAllViews();
                RoundImgView imgShow = new RoundImgView(context);
                ImageLoader.with(context).load(file).into(imgShow);
                holder.thumbnail.addView(imgShow);

            }
        } else {
            if (TextUtils.isEmpty(devices.get(position).getSerial())) {
                holder.thumbnail.removeAllViews();
                ImageView img = new ImageView(context);
                // An unchecked item without a serial gets the offline drawable, untinted; with a
                // serial, the same drawable serves as the loading placeholder.
                img.setImageResource(R.drawable.camera_offline_default);
                holder.thumbnail.addView(img);
            } else {
                File file = new File(devices.get(position).getSerial());

                holder.thumbnail.removeAllViews();
                RoundImgView imgShow = new RoundImgView(context);
                ImageLoader.with(context).load(file)
                        .placeholder(context.getResources().getDrawable(R.drawable.camera_offline_default)).into(imgShow);

                holder.thumbnail.addView(imgShow);

            }

        }
        holder.nameView.setText(devices.get(position).getDevice().getmName());

        return convertView;
    }

    class ViewHolder {
        private FrameLayout thumbnail; // 缩略图
        private TextView nameView; // 设备名称
    }
}
