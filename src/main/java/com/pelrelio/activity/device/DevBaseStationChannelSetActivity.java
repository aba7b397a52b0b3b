/*
 * Lets the user choose a base station wireless channel from 1 to 14 for one camera and writes it
 * to the device. onLoadCancel reads the current channel through XmSystemImpl and marks it in a
 * list built by ChannelAdapter. Tapping a row stores its index in selectedChannel and rebuilds the
 * adapter so the check mark moves. The title-bar done button runs on NetTask: it reads the station
 * state again, overwrites value 0 with the chosen channel, saves it, and finishes with the channel
 * as the result for the caller.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.log.Logger;
import com.nordaren.utils.net.NetTask;

public class DevBaseStationChannelSetActivity extends BaseActivity {
    private Context context;
    private int cameraId;
    private ListView listView;
    private ChannelAdapter channelAdapter;
    /**
     * Zero-based row index of the chosen channel, one less than the channel number. It stays -1
     * when the device state could not be read at startup.
     */
    int selectedChannel = -1;


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_dev_base_station_channel_set);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // A camera id of 0 means no camera was passed in the intent, so the screen is closed.
        if (cameraId == 0) {
            finish();
        }
        context = this;
        // Must run before setupListeners, which uses the listView assigned here.
        onLoadCancel();
        setupListeners();
    }

    private void setupListeners() {
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView next = (TextView) findViewById(R.id.btn_common_title_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetTask.submit(new Runnable() {
                                   @Override
                                   public void run() {
                                       showLoading();
                                       // The latest state is fetched, and only value 0 is replaced
                                       // before it is written back.
                                       XmBaseStationControl control = XmSystemImpl.getInstance().XmGetBaseStationState(cameraId);
                                       // Without a state nothing is written, no result is set and
                                       // the screen stays open.
                                       if (control == null) {
                                           dismissLoading();
                                           return;
                                       }
                                       // Turns the row index back into a channel number, so row 5
                                       // becomes channel 6.
                                       control.setValue(0, selectedChannel + 1);
                                       XmSystemImpl.getInstance().XmSetBaseStationState(cameraId, control);
                                       dismissLoading();
                                       Intent intent = new Intent();
                                       intent.putExtra("channel", selectedChannel + 1);
                                       // The caller receives result code 5 with the channel number
                                       // in the "channel" extra.
                                       setResult(5, intent);
                                       finish();
                                   }
                               }
                );

            }
        });
        //点击选择信道
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Logger.info("position", "position:" + position);
                // Applies the new selection through uiHandler. A fresh adapter replaces the old
                // one, so every row is redrawn against the new index.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedChannel = position;
                        channelAdapter = new ChannelAdapter(context, selectedChannel);
                        listView.setAdapter(channelAdapter);
                    }
                });
            }
        });
    }


    //初始化视图和当前信道
    private void onLoadCancel() {
        setTitleRes(R.string.wifi_channel_index);
        ((TextView) findViewById(R.id.btn_common_title_next)).setText(R.string.done);
        ((TextView) findViewById(R.id.btn_common_title_next)).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        XmBaseStationControl control = XmSystemImpl.getInstance().XmGetBaseStationState(cameraId);
        if (control != null) {
            // The device numbers channels from 1 and the rows start at 0, so a stored 6 selects
            // row 5.
            selectedChannel = control.getValue(0) - 1;
        }
        channelAdapter = new ChannelAdapter(context, selectedChannel);
        listView.setAdapter(channelAdapter);
    }


    class ChannelAdapter extends BaseAdapter {
        /**
         * Row to show as checked. A value of -1, or any other index outside the list, leaves every
         * row unchecked.
         */
        private int selectedIndex;

        Context context;
        /**
         * Row i shows channel i+1, which keeps the index arithmetic in the activity consistent.
         */
        int[] channels = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

        public ChannelAdapter(Context context, int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.context = context;
        }

        class ChannelViewHolder {
            ImageView checkIcon;
            TextView channelText;
        }

        @Override
        public int getCount() {
            return channels.length;
        }

        @Override
        public Object getItem(int index) {
            return channels[index];
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ChannelViewHolder viewHolder = null;
            // Each row is inflated once and then recycled; the holder stored in the tag saves
            // repeated view lookups.
            if (convertView == null) {
                viewHolder = new ChannelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_base_station_channel, null);
                viewHolder.channelText = (TextView) convertView.findViewById(R.id.textview);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.img_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChannelViewHolder) convertView.getTag();
            }
            viewHolder.channelText.setText("" + channels[index]);
            // Visibility is set in both branches because a recycled row may still show the check
            // mark from its earlier position.
            if (selectedIndex == index) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
