/*
 * Lists the sub-devices attached to one base station, chosen by the camera id in the launching
 * intent, and lets the user bind each one or release its channel. Loading runs on NetTask:
 * XmGetBaseStationDevices fills baseStation, then the UI thread refills subDevices in place and
 * notifies the adapter built on that same list. setupRecyclerView has to run before any load
 * because it creates subDevices and adapter; onIdle calls them in that order, and pull-to-refresh
 * reloads later. Row taps and delete icons reach itemListener through SubDeviceAdapter, which
 * picks a bind, a toast or a release dialog from the row's link state.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BaseStationInfoParams;
import com.pelrelio.activity.request.CameraIdParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBaseStationSubDevice;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.net.NetTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySearchSubDevice extends BaseActivity {

    SearchSubDeviceViews viewHolder;
    CameraIdParams cameraIdParams;

    /**
     * This is the adapter's own backing list, so it is only ever cleared, filled or trimmed in
     * place. Reassigning it would leave the adapter showing a stale list.
     */
    List<XmBaseStationSubDevice> subDevices;
    SubDeviceAdapter adapter;

    /**
     * Written by loadSubDevices on a background thread. It stays null until the first load
     * returns. Item-click actions take their camera id from it, while delete takes it from
     * cameraIdParams.
     */
    XmBaseStation baseStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraIdParams = new CameraIdParams();
        // The camera id is read from the extras before any view work, because every later load and
        // action needs it.
        cameraIdParams.fromBundle(getIntent().getExtras());
        setContentView(R.layout.activity_search_base_sub_device);
        viewHolder = new SearchSubDeviceViews(getWindow().getDecorView());
        viewHolder.titleText.setText(R.string.add);

        // Only wires listeners here. The first load waits until onIdle.
        onLoadCancel();
    }

    private void onLoadCancel() {
        viewHolder.refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefresh() {
                // Reloading also clears the refresh spinner once the result reaches the UI thread.
                loadSubDevices();
            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        viewHolder.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ActivitySearchSubDevice.this.finish();
                overrideExitAnim();
            }
        });
    }

    /**
     * Passed to the adapter in setupRecyclerView. It routes each row tap by the sub-device's link
     * state, and each delete tap to a confirmed channel release.
     */
    SubDeviceAdapter.SubDeviceActionListener itemListener = new SubDeviceAdapter.SubDeviceActionListener() {
        @Override
        public void onItemClicked(XmBaseStationSubDevice subDevice) {
            int state = subDevice.getMgrLinkState();

            // State 0 starts a bind, state 1 only shows a toast, and every other value goes to the
            // release dialog. For example, state 2, which the row labels as binding, lands in the
            // release branch.
            if (state == 0) {
                NetTask.submit(new Runnable() {
                    @Override
                    public void run() {

                        // The bind info combines the loaded station's camera id with the row's
                        // channel, type and MAC. The MAC is sent both as the MAC and as the verify
                        // key.
                        XmBaseStationBindInfo bindInfo = new XmBaseStationBindInfo();
                        bindInfo.setCameraId(baseStation.cameraId);
                        bindInfo.setMac(subDevice.getMac());
                        bindInfo.setChannal(subDevice.getChannel());
                        bindInfo.setDeviceType(subDevice.getDeviceType());
                        bindInfo.setVerifyKey(subDevice.getMac());
                        BaseStationInfoParams params = new BaseStationInfoParams(bindInfo);
                        // Whatever result code the bind screen returns is handed straight to this
                        // activity's caller, and this screen closes.
                        Navigator.openBaseStationBind(self, params, new BaseActivity.ActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                ActivitySearchSubDevice.this.setResult(resultCode);
                                ActivitySearchSubDevice.this.finish();
                            }
                        });
                    }
                });
            } else if (state == 1){
                ToastUtils.show(self, R.string.lan_device_added);
            } else {
                //释放
                MessageDialog dialog = new MessageDialog(self);
                dialog.setMessageRes(R.string.battery_bind_state_error);
                dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {

                    }
                }).setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        showLoading();
                        NetTask.submit(new Runnable() {
                            @Override
                            public void run() {

                                // Command 0 with the row's channel, device type and MAC identifies
                                // the channel to release on this station.
                                XmBaseStationReleaseChannelReq req = new XmBaseStationReleaseChannelReq();
                                req.setCameraId(baseStation.cameraId);
                                req.setCommand(0);
                                req.setChannel(subDevice.getChannel());
                                req.setDeviceType(subDevice.getDeviceType());
                                req.setMac(subDevice.getMac());
                                boolean result = XmSystemImpl.getInstance().XmReleaseBaseStationChannal(req);
                                dismissLoading();

                                // On success the whole list is fetched again rather than edited
                                // locally, so every row's state comes fresh from the base station.
                                if (result) {
                                    loadSubDevices();
                                } else {
                                    // The failure toast is posted to the UI thread because this
                                    // code runs on a NetTask thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ToastUtils.show(self, R.string.release_fail);

                                        }
                                    });
                                }
                            }
                        });

                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onDeleteClicked(XmBaseStationSubDevice subDevice) {

            List<DeviceItem> devices = ((DeviceList)MonitorFactory.get("TAG_DEV_MONITOR")).getDevices();
            for (DeviceItem deviceItem : devices) {
                if (deviceItem.getDevice().getmUuid().equals(subDevice.getMac())) {
                    int cameraId = deviceItem.getDevice().getmCameraId();
                }
            }
            // The camera id comes from the intent; 0 means no station is known, so no dialog
            // appears.
            final int cameraId = cameraIdParams.cameraId;
            if (0 == cameraId) {
                return;
            }
            // A final alias so the dialog and background callbacks can capture the row.
            final XmBaseStationSubDevice device = subDevice;
            MessageDialog dialog = new MessageDialog(self);
            dialog.setTitle(R.string.dialog_title);
            dialog.setMessageRes(R.string.release_this_channal);
            dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {

                }
            });
            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {

                    showLoading();
                    // AsyncTask.execute runs the release on a background thread, so the UI thread
                    // is not blocked by the station call.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {


                            XmBaseStationReleaseChannelReq releaseChannelReq = new XmBaseStationReleaseChannelReq();
                            releaseChannelReq.setCameraId(cameraId);
                            releaseChannelReq.setMac(device.getMac());
                            releaseChannelReq.setDeviceType(device.getDeviceType());
                            releaseChannelReq.setChannel(device.getChannel());
                            // The release request is built with the same fields and command 0 as
                            // the release path in onItemClicked.
                            releaseChannelReq.setCommand(0);
                            Logger2.d("releaseChannelReq", "releaseChannelReq:"+
                                    releaseChannelReq.cameraId + ", " +
                                    releaseChannelReq.mac + ", " +
                                    releaseChannelReq.channel + ", " +
                                    releaseChannelReq.deviceType);

                            boolean result = xmSystem.XmReleaseBaseStationChannal(releaseChannelReq);
                            dismissLoading();

                            // On success only this row is removed from the shared list, and the
                            // adapter is notified on the UI thread. The row is matched with
                            // List.remove(Object), which uses equals.
                            if (result) {
                                ActivitySearchSubDevice.this.self.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        subDevices.remove(device);
                                        adapter.notifyDataSetChanged();

                                    }
                                });

                            } else {

                                // showInUiThread is used because this branch runs on the AsyncTask
                                // thread.
                                ToastUtils.showInUiThread(self, R.string.operate_err);
                            }

                        }
                    });
                }
            });

            dialog.show();

        }
    };

    /**
     * The spinner is shown before the load starts, and the list and adapter are created before the
     * load can fill them.
     */
    @Override
    protected void onIdle() {

        viewHolder.refreshLayout.setRefreshing(true);
        setupRecyclerView();
        loadSubDevices();
    }

    private void loadSubDevices() {

        NetTask.submit(new Runnable() {
            @Override
            public void run() {

                // Network call made off the UI thread. It may return null.
                baseStation = XmSystemImpl.getInstance().XmGetBaseStationDevices(cameraIdParams.cameraId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        viewHolder.refreshLayout.setRefreshing(false);
                        // Clearing first means a failed or empty fetch leaves zero rows, so the
                        // empty view is shown instead of stale rows.
                        subDevices.clear();
                        if (null != baseStation && null != baseStation.subDevices) {
                            // The array is copied into the existing list rather than replacing it,
                            // so the adapter keeps pointing at the data it renders.
                            subDevices.addAll(Arrays.asList(baseStation.subDevices));
                        }
                        adapter.notifyDataSetChanged();
                        Logger2.d("subdevice", "" + subDevices.size());
                    }
                });
            }
        });
    }

    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        viewHolder.subList.setLayoutManager(layoutManager);
        subDevices = new ArrayList<>();
        // The adapter is constructed on the same list object that loadSubDevices later clears and
        // refills.
        adapter = new SubDeviceAdapter(self, subDevices, itemListener);
        // Binding must precede the layout-id form of setEmptyView, which inflates the empty layout
        // against the bound RecyclerView.
        adapter.bindToRecyclerView(viewHolder.subList);
        viewHolder.subList.setItemAnimator(new DefaultItemAnimator());
        adapter.setEmptyView(R.layout.layout_item_base_sub_device_empty);
    }

    public static class SearchSubDeviceViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private SuperSwipeRefreshLayout refreshLayout;
        private RecyclerView subList;

        public SearchSubDeviceViews(View root) {
            this.titleBar = root.findViewById(R.id.vTitle);
            this.backButton = root.findViewById(R.id.vLeft);
            this.titleText = root.findViewById(R.id.vMiddle);
            this.refreshLayout = root.findViewById(R.id.vRefreshLayout);
            this.subList = root.findViewById(R.id.vSubList);
        }
    }

    /**
     * BaseQuickAdapter over sub-devices. It overrides holder creation so that every row is a
     * SubDeviceViewHolder, which bindSubDevice depends on when casting.
     */
    public static class SubDeviceAdapter extends BaseQuickAdapter<XmBaseStationSubDevice, BaseViewHolder> {

        Context context;
        SubDeviceActionListener actionListener;

        public SubDeviceAdapter(Context context, List<XmBaseStationSubDevice> data, SubDeviceActionListener listener) {
            super(data);
            this.context = context;
            this.actionListener = listener;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_search_sub_device, parent, false);
            return new SubDeviceViewHolder(convertView);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, final XmBaseStationSubDevice device) {

            bindSubDevice((SubDeviceViewHolder) viewHolder, device);
        }

        /**
         * Holders are recycled, so both click listeners are set again on every bind, each
         * capturing the device for the current position. The row name shows the MAC. States 0, 1
         * and 2 get their own labels, and any other value shows the unknown label.
         */
        void bindSubDevice(SubDeviceViewHolder viewHolder, final XmBaseStationSubDevice device) {
            viewHolder.nameText.setText(device.getMac());
            int state = device.getMgrLinkState();
            if (state == 0) {
                viewHolder.stateText.setText(R.string.battery_bind_wait);
            } else if (state == 1) {
                viewHolder.stateText.setText(R.string.battery_bind_binded);
            } else if (state == 2) {
                viewHolder.stateText.setText(R.string.battery_bind_binding);
            } else {
                viewHolder.stateText.setText(R.string.battery_bind_unknown);
            }
            viewHolder.allItem.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    actionListener.onItemClicked(device);
                }
            });
            viewHolder.deleteButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {

                    actionListener.onDeleteClicked(device);
                }
            });
        }

        /**
         * Implemented by the activity's itemListener. One method handles a whole-row tap and the
         * other the delete icon.
         */
        interface SubDeviceActionListener {
            void onItemClicked(XmBaseStationSubDevice device);
            void onDeleteClicked(XmBaseStationSubDevice device);
        }
    }

    /**
     * Holds the tappable row container, the name and state labels, and the delete icon, all looked
     * up once per inflated row.
     */
    public static class SubDeviceViewHolder extends BaseViewHolder {

        private LinearLayout allItem;
        private TextView nameText;
        private TextView stateText;
        private ImageView deleteButton;

        public SubDeviceViewHolder(View root) {
            super(root);
            allItem = root.findViewById(R.id.vAll);
            nameText = root.findViewById(R.id.vName);
            stateText = root.findViewById(R.id.vState);
            deleteButton = root.findViewById(R.id.img_delete);
        }
    }

}
