/*
 * Lets the user pick where a camera stores its recordings, then sends that choice to the camera.
 * onCreate reads the camera id and current mode from the intent, sets up the title bar, and starts
 * two async requests. The version query decides which list entries exist and builds the list on
 * the UI thread. The cloud order query sets hasCloudPlan, which gates the cloud entries. The mode
 * field is shared by all steps: rows read it for the check mark, clicks change it through
 * selectMode, and the confirm button sends it through saveRecordMode.
 */
package com.pelrelio.activity.device.setting_store_location;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pw.brvah.adapter.delegate.AdapterDelegate;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceStorageLocationSettingActivity extends BaseActivity {

    /**
     * Views looked up from the content view in onCreate, before any listener or callback reads
     * them.
     */
    TitleViews titleViews;
    /**
     * Currently selected mode; it starts from the intent and changes on row clicks until confirm
     * sends it.
     */
    private int mode;
    private int cameraId;

    /**
     * Mode as received, kept unchanged so confirm can tell whether the user is switching to TF
     * from another mode.
     */
    private int initialMode;
    /**
     * Stays false until the cloud order request succeeds with a nonzero provider id, so cloud rows
     * clicked before then only show a toast.
     */
    private boolean hasCloudPlan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_storage_location_setting);
        titleViews = new TitleViews(getWindow().getDecorView());

        // Both extras default to 0 when absent.
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        mode = getIntent().getIntExtra("mode",0);
        initialMode = mode;
        // Only sets the title and confirm button texts.
        onLoadCancel();
        initListeners();
        checkVersionSupport();
        loadCloudOrder();
    }

    private void checkVersionSupport() {
        // The camera version string decides which entries are offered; on error the list falls
        // back to TF only.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersionParall(new OnXmListener() {
            @Override
            public void onErr(XmErrInfo info) {
                //只能开启TF
                refreshLocationList(false,false);
            }
            @Override
            public void onSuc(Object data) {
                String sver = (String) data;
                // Three tiers: both features give all three entries, the minimum cloud version
                // gives TF and cloud, and anything else gives TF alone.
                if(CameraVersionHelper.isBothTfCloudAlarmAvailable(sver)){
                    //开启ALL
                    refreshLocationList(true,true);
                }else if(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.minCloudIpcVersion6, sver)){
                    //开启TF和云
                    refreshLocationList(true,false);
                }else{
                    //只能开启TF
                    refreshLocationList(false,false);
                }
            }
        });
    }

    /**
     * TF (mode 0) is always first, cloud (1) is added only when hasLocal is true, and TF/cloud (3)
     * only when both flags are true; for example (true, false) yields modes [0, 1], and hasMixed
     * is ignored when hasLocal is false.
     */
    private List<StoreLocationItem> buildLocationItems(boolean hasLocal,boolean hasMixed) {
        List<StoreLocationItem> data = new ArrayList<>();
        Resources resources = getResources();
        data.add(new StoreLocationItem(0,resources.getString(R.string.dev_record_storagelocation_tf)));
        if (hasLocal){
            data.add(new StoreLocationItem(1, resources.getString(R.string.dev_record_storagelocation_cloud)));
            if (hasMixed)
                data.add(new StoreLocationItem(3, resources.getString(R.string.dev_record_storagelocation_tf) + "/" + resources.getString(R.string.dev_record_storagelocation_cloud)));
        }
        return data;


    }

    StoreLocationAdapter storeLocationAdapter;

    private void refreshLocationList(boolean hasLocal,boolean hasMixed) {
        // The adapter and RecyclerView are set up inside runOnUiThread so the views are touched on
        // the UI thread whatever thread the callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<StoreLocationItem> data = buildLocationItems(hasLocal,hasMixed);
                storeLocationAdapter = new StoreLocationAdapter(data, new AdapterDelegate<StoreLocationItem, StoreLocationViewHolder>() {

                    @Override
                    public void bindViewHolder(StoreLocationViewHolder viewHolder, final StoreLocationItem item) {
                        viewHolder.labelText.setText(item.label);
                        // Mode 2 has no row of its own, so with mode 2 the TF row (0) gets the
                        // check mark.
                        int sMode = mode;
                        // mode 2 is shown as the TF card entry
                        if(mode== 2)
                            sMode=0;
                        // INVISIBLE rather than GONE keeps the icon's space, so labels stay
                        // aligned across rows.
                        if (sMode == item.mode)
                            viewHolder.checkIcon.setVisibility(View.VISIBLE);
                        else
                            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                        viewHolder.itemLayout.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // Clicking the already selected row does nothing; with mode 2 the
                                // TF row differs from mode, so clicking it switches mode to 0.
                                if (mode!= item.mode) {
                                    if(item.mode==0){
                                        selectMode(0);
                                    }else if(item.mode==1){
                                        // Cloud modes need an active plan; without one the toast
                                        // is shown and mode stays as it was.
                                        if(hasCloudPlan) {
                                            selectMode(1);
                                        }else{
                                            ToastUtils.show(DeviceStorageLocationSettingActivity.this,R.string.dev_not_buy_cloud);
                                        }
                                    }else if(item.mode==3){
                                        if(hasCloudPlan) {
                                            selectMode(3);
                                        }else{
                                            ToastUtils.show(DeviceStorageLocationSettingActivity.this,R.string.dev_not_buy_cloud);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public StoreLocationViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        View view = getLayoutInflater().inflate(R.layout.layout_item_store_location, parent, false);
                        StoreLocationViewHolder viewHolder = new StoreLocationViewHolder(view);
                        return viewHolder;
                    }
                });
                // selectMode below needs storeLocationAdapter, which is assigned just above.
                QuickRecycleBinder.setup(self, titleViews.locationList, storeLocationAdapter);
                titleViews.locationList.addItemDecoration(new ListDivider(self, LinearLayoutManager.VERTICAL));
                // Redraws the rows so the incoming mode shows its check mark.
                selectMode(mode);
            }
        });

    }

    /**
     * Holds the title bar and list views, each looked up once by id from the root view.
     */
    private static class TitleViews {
        private RelativeLayout titleBar;
        private ImageButton backButton;
        private AutoFitTextView titleText;
        private TextView confirmButton;

        private RecyclerView locationList;


        public TitleViews(View root) {
            titleBar = root.findViewById(R.id.vTitle);
            backButton = root.findViewById(R.id.vLeft);
            titleText = root.findViewById(R.id.vMiddle);
            confirmButton = root.findViewById(R.id.vRight);
            locationList = root.findViewById(R.id.vList);
        }

    }

    private void onLoadCancel() {
        titleViews.titleText.setText(R.string.dev_record_storagelocation);
        titleViews.confirmButton.setText(R.string.done);
    }

    private void initListeners() {
        titleViews.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        // Sends mode to the camera. The extra confirmation dialog appears only when the device is
        // known, the camera lacks the VFI_SUPPORT_ALARM_INDEX feature, and the user is moving to
        // TF from another mode.
        titleViews.confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DeviceMonitor deviceMonitor = (DeviceMonitor) MonitorFactory.get("TAG_DEV_MONITOR");
                // With no monitor or no matching device, the feature check is skipped and the mode
                // is saved directly.
                if (deviceMonitor == null)
                    saveRecordMode(mode);
                else {
                    DeviceItem deviceItem=deviceMonitor.getDeviceByCameraId(cameraId);
                    if (deviceItem == null) {
                        saveRecordMode(mode);
                        return;
                    }
                    String mDevPara = deviceItem.getDevice().getmDevPara();
                    if (!XmSystemImpl.getInstance().xmGetInfoManager(cameraId)
                            .xmCheckVersionFeatureIndependent(XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX, mDevPara)) {
                        // For example, initialMode 1 and mode 0 shows the dialog, and so does
                        // initialMode 2 with mode 0; closing the dialog without OK saves nothing.
                        if (mode == 0 && initialMode != 0) {
                            MessageDialog dialog = new MessageDialog(self);
                            dialog.hideTitleLines();
                            dialog.setMessageRes(R.string.tip_store_loc_change);
                            dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    saveRecordMode(mode);
                                }
                            });
                            dialog.show();
                        }else {
                            saveRecordMode(mode);
                        }
                    } else {
                        saveRecordMode(mode);
                    }
                }
            }
        });
    }

    /**
     * Shows loading while the order is fetched, and each outcome dismisses it; a nonzero cloud
     * provider id counts as a plan.
     */
    private void loadCloudOrder() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetCloudOrderIndo(new OnXmListener() {
            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                hasCloudPlan=false;
            }


            @Override
            public void onSuc(Object data) {
                dismissLoading();
                XmCloudeOrderInfo info = (XmCloudeOrderInfo) data;
                LogUtil.Logger2.debug("AAAAAEEEEE", "XmCloudeOrderInfo:" + info.getCloud_provider_id() + "," + info.getOrder_end_time() + "," + info.getOrder_end_time() + "," + info.getStorage_mode() + ",userid:" + info.getUser_id()+",devicesid:" + info.getDevice_id()+",mCameraId:"+cameraId);
                if (info.getCloud_provider_id()!=0) {
                    hasCloudPlan = true;
                } else {
                    hasCloudPlan = false;
                }

            }
        });
    }

    /**
     * Only updates the field and redraws the rows; nothing reaches the camera until confirm.
     */
    private void selectMode(int vMode){
        mode = vMode;
        storeLocationAdapter.notifyDataSetChanged();
    }

    /**
     * On error the dialog closes and the screen stays open with the selection kept. On success the
     * saved mode is returned as the "mode" extra with result code 5 and the screen closes.
     */
    private void saveRecordMode(final int vMode) {
        showLoading();
        XmRecordStorageLocation xmRecordStorageLocation = new XmRecordStorageLocation();
        xmRecordStorageLocation.setMode(vMode);
        xmSystem.xmGetInfoManager(cameraId).xmSetRecordStorageLocation(xmRecordStorageLocation, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                LogUtil.Logger2.debug("AAAAA", "onErr  xmSetRecordStorageLocation:" + cameraId);
            }

            @Override
            public void onSuc() {
                dismissLoading();
                Intent intent = new Intent();
                intent.putExtra("mode", vMode);
                // The result is set before onBackPressed so the caller receives it when this
                // activity finishes.
                setResult(5, intent);
                onBackPressed();
                LogUtil.Logger2.debug("AAAAA", "onSuc  xmSetRecordStorageLocation:" + cameraId);
            }
        });
    }


}
