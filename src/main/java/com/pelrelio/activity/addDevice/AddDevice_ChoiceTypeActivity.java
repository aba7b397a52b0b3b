/*
 * Screen listing the kinds of device that can be added; picking one starts the matching bind flow
 * and hands a success result back to the screen that opened this one. buildDeviceTypes creates the
 * list items, DeviceTypeAdapter renders them as two view types and reports clicks through
 * OnTypeActionListener, and typeListener maps each type code to a flow launched through Navigator
 * with an ActivityResultListener. A result of 1 from a flow is usually forwarded with setResult(1)
 * before the screen closes. The QR path first asks for camera permission and keeps its bind type
 * in a field across that request, and a logout listener registered in onCreate and removed in
 * onDestroy backs out of the screen.
 */
package com.pelrelio.activity.addDevice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.main.devicelist.DeviceListFragment;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.AddModeParams;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.common.recycleview.ListDivider;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleAdapter;
import com.pelrelio.widget.quick_recycle_adapter.QuickRecycleBinder;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDevice_ChoiceTypeActivity extends BaseActivity {


    /**
     * Leaving the screen is posted to uiHandler so onBackPressed runs on the UI thread whichever
     * thread reports the logout.
     */
    private XmSysEvent.LogoutedListener logoutListener = new XmSysEvent.LogoutedListener() {
        @Override
        public void onLogouted(String userName, String authData) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });

        }
    };

    /**
     * Maps item type codes to flows: 0 opens the IPC choose-way flow, 10 and 11 open the bind
     * manual with bind way 1 or 2, 110 opens base-station selection, and 200 goes through the
     * camera permission check to QR scanning. Any other code is ignored.
     */
    DeviceTypeAdapter.OnTypeActionListener typeListener = new DeviceTypeAdapter.OnTypeActionListener() {
        @Override
        public void onTypeClick(int type) {
            switch (type) {
                case 0://smart ipc
                    goBindIpc();
                    break;
                case 10:
                    startBind(1);
                    break;
                case 11:
                    startBind(2);
                    break;
                case 110:
                    goBind4g();
                    break;
                case 200://smart ipc 4G, scan qrcode to bind
                    bindByQrPermission();
                    break;

            }
        }

        @Override
        public void onManualClick() {
            // Called from the warning item's underlined link; opens the manual at the
            // "Wireless_mode" index with the enter animation.
            Intent intent = new Intent(self, ActivityManual.class);
            intent.putExtra("index", "Wireless_mode");
            startActivity(intent);
            overrideEnterAnim();
        }
    };

    @Override
    protected void onStart() {
        LogUtil.Logger2.d("AddDevice_ChoiceTypeActivity", "===onStart===");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        LogUtil.Logger2.d("AddDevice_ChoiceTypeActivity", "===onRestart===");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        LogUtil.Logger2.d("AddDevice_ChoiceTypeActivity", "===onResume===");
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Logger2.d("AddDevice_ChoiceTypeActivity", "===onCreate===");
        setContentView(R.layout.activity_add_device__choice_type);
        initViews();
        // Wires the title bar's back button, so it must run after initViews, which creates
        // titleBar.
        onLoadCancel();
        // Registered once the views exist and removed again in onDestroy.
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);

    }

    AddDevice_ChoiceTypeActivity.TitleBarViews titleBar;

    /**
     * Looks up the title bar and list views once from the decor view so initViews and onLoadCancel
     * can share them.
     */
    private static class TitleBarViews {
        private RelativeLayout titleBar;
        private ImageButton leftButton;
        private AutoFitTextView middleText;
        private RecyclerView typeList;

        public TitleBarViews(View root) {
            titleBar = (RelativeLayout) root.findViewById(R.id.vTitle);
            leftButton = (ImageButton) root.findViewById(R.id.vLeft);
            middleText = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            typeList = (RecyclerView) root.findViewById(R.id.vList);
        }

    }

    private void initViews() {
        titleBar = new AddDevice_ChoiceTypeActivity.TitleBarViews(getWindow().getDecorView());
        titleBar.middleText.setText(R.string.device_type);

        List<MultiItemEntity> types = buildDeviceTypes();

        DeviceTypeAdapter adapter = new DeviceTypeAdapter(types, typeListener);
        QuickRecycleBinder.setup(self, titleBar.typeList, adapter);

        titleBar.typeList.addItemDecoration(new ListDivider(self, 1));
    }


    private void onLoadCancel() {
        titleBar.leftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed so it does not interrupt teardown
            // after super.onDestroy.
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses two view types: 0 for DeviceTypeItem rows and 1 for the WarningItem. Each item's
     * getItemType, onCreateDefViewHolder and convert must agree on these numbers, because convert
     * casts both the holder and the item by that type.
     */
    public static class DeviceTypeAdapter extends QuickRecycleAdapter<MultiItemEntity, BaseViewHolder> {

        public DeviceTypeAdapter(List<MultiItemEntity> data, OnTypeActionListener actionListener) {
            super(data);
            this.actionListener = actionListener;
        }


        OnTypeActionListener actionListener;

        public static class DeviceTypeItem implements MultiItemEntity {
            int type;
            int iconRes;
            int titleRes;

            public DeviceTypeItem(int type, int iconRes, int titleRes) {
                this.type = type;
                this.iconRes = iconRes;
                this.titleRes = titleRes;
            }

            @Override
            public int getItemType() {
                // Must match case 0 in onCreateDefViewHolder, which builds a DeviceTypeHolder for
                // it.
                return 0;
            }
        }

        public static class WarningItem implements MultiItemEntity {


            public WarningItem() {

            }

            @Override
            public int getItemType() {
                // Must match case 1 in onCreateDefViewHolder, which builds a WarningHolder for it.
                return 1;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            // Branches on the holder's view type, so a type number that does not match its item
            // class would make the casts below fail.
            switch (helper.getItemViewType()) {
                case 0://device type item
                    bindDeviceType((DeviceTypeHolder) helper, (DeviceTypeItem) item);
                    break;
                case 1://5G warning item
                    bindWarning((WarningHolder) helper, (WarningItem) item);
                    break;
            }
        }

        private void bindWarning(WarningHolder holder, WarningItem item) {
            holder.settingManual.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    actionListener.onManualClick();
                }
            });
        }

        private void bindDeviceType(DeviceTypeHolder holder, final DeviceTypeItem item) {
            holder.icon.setImageResource(item.iconRes);
            holder.name.setText(item.titleRes);

            holder.itemLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Passes this row's type code, which typeListener switches on to pick the bind
                    // flow.
                    actionListener.onTypeClick(item.type);
                }
            });
        }


        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View view = null;
            // A view type other than 0 or 1 leaves holder null.
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_type, parent, false);
                    view.setTag(0);
                    holder = new DeviceTypeHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_type_5g_warning, parent, false);
                    view.setTag(1);
                    holder = new WarningHolder(view);
                    break;
            }
            return holder;
        }

        public static class DeviceTypeHolder extends BaseViewHolder {
            private LinearLayout itemLayout;
            private ImageView icon;
            private TextView name;

            public DeviceTypeHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.vAll);
                icon = (ImageView) itemView.findViewById(R.id.vIcon);
                name = (TextView) itemView.findViewById(R.id.vName);
            }
        }

        public static class WarningHolder extends BaseViewHolder {
            private TextView tip;
            private TextView settingManual;
            private ImageView image;

            public WarningHolder(View itemView) {
                super(itemView);
                tip = (TextView) itemView.findViewById(R.id.tv_5g_tip);
                settingManual = (TextView) itemView.findViewById(R.id.vGoSettingManual);
                // Underlines the manual link text and turns on anti-aliasing for it.
                settingManual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                settingManual.getPaint().setAntiAlias(true);
                image = (ImageView) itemView.findViewById(R.id.img_5g);
            }

        }

        public interface OnTypeActionListener {
            void onTypeClick(int type);

            void onManualClick();
        }
    }

    private List<MultiItemEntity> buildDeviceTypes() {
        // Insertion order is display order: smart camera first, then the 4G option if added, then
        // the warning item last.
        List<MultiItemEntity> list = new ArrayList<>();
        /**
         * 智能摄像机
         */
        list.add(new DeviceTypeAdapter.DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));

        /**
         * 4g
         */
        if (DeviceListFragment.countryCode.toUpperCase().equals("CN")){
            // The QR-bind 4G option, type 200, is added only when DeviceListFragment.countryCode
            // equals "CN" ignoring case.
            list.add(new DeviceTypeAdapter.DeviceTypeItem(200, R.drawable.pw_smart_4g, R.string.smart_4g_ipc));
        }

        list.add(new DeviceTypeAdapter.WarningItem());

        return list;
    }

    private void startBind(int bindWay) {
        BindParams params = new BindParams(bindWay, 6);
        ActivityResultListener listener = new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Only result 1 is forwarded; any other result leaves this screen open on the
                // list.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
            }
        };
        Navigator.openBindManual(self, params, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used in checkCameraPermission. Scanning continues only if the
        // camera permission was granted; otherwise the user stays on the list.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goBindIpcByScanQR();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /***
     * 检查相机权限
     */
    private void checkCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};

        // If permission is already granted, scanning starts at once; otherwise it resumes from
        // onRequestPermissionsResult once the user answers.
        int permission = ContextCompat.checkSelfPermission(this, permissions[0]);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 100/*自定义请求码*/);

        } else {
            goBindIpcByScanQR();
        }
    }

    /**
     * 二维码扫码绑定
     */
    private void goBindIpcByScanQR() {
        AppLog.log("AddDevice_ChoiceTypeActivity goBindIpcByScanQR");

        BindParams bindParams = new BindParams();
        // bindType was set by bindByQrPermission before the permission check, so the value
        // survives the permission dialog; for the type-200 item it is 2.
        bindParams.setReservedInt(bindType);
        Navigator.openBindScanChooseWayWithParams(self, bindParams, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                AppLog.log("AddDevice_ChoiceTypeActivity goBindIpcByScanQR requestCode:" + requestCode + ", resultCode:" + resultCode);

                if (resultCode == 1) {
                    setResult(1);
                    finish();
                    overrideExitAnim();
                }
            }
        });
    }


    private void goBindIpc() {
        // Clears the static scan results held by ScanningQRCodeActivity2 so the IPC flow does not
        // start with data from an earlier scan.
        ScanningQRCodeActivity2.scanDataList = null;
        BindParams bindParams = new BindParams(0);
        AppLog.log("AddDevice_ChoiceTypeActivity BindDeviceType.IPC request");

        Navigator.openBindChooseWay(self, bindParams, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                AppLog.log("AddDevice_ChoiceTypeActivity BindDeviceType.IPC requestCode:" + requestCode + ", resultCode:" + resultCode);

                // Results 1 and 101 are both passed up unchanged and close this screen with the
                // exit animation; any other code leaves it open.
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        overrideExitAnim();
                        break;
                    case 101:
                        setResult(101);
                        finish();
                        overrideExitAnim();
                        break;
                }
            }
        });
    }

    private void goBind4g() {
        AddModeParams params = new AddModeParams(4);
        Navigator.openBindSelectBaseStation(self, params, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Results 1 and 10 both close the screen, but unlike the other flows this one sets
                // no result for the caller.
                switch (resultCode) {
                    case 1:
                        finish();
                        break;

                    case 10:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Starts at 0 and is set to 2 only by bindByQrPermission, with no reset afterwards.
     */
    private int bindType = 0;

    private void bindByQrPermission() {
        bindType = 2;
        checkCameraPermission();
    }
}
