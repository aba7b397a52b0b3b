/*
 * Guides the user to join the device's own Wi-Fi access point and moves on once the phone is on
 * it. After the view is created, updateTexts fills in the instructions for the configured device
 * type, setListeners wires the back, settings and help buttons, and an ApConnectReceiver is
 * registered for connectivity changes. Three paths check the current SSID with
 * ApSsidMatcher.isApSsid: the receiver opens BindProcessActivity on a match, and onResume and
 * onActivityResult (through tryBind) report onSetupSuccess to the host. The host activity is
 * captured in onAttach as both AddDeviceInfoSource and AddDeviceCallback; it supplies the device
 * type and receives these callbacks.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.util.ApSsidMatcher;
import com.pelrelio.activity.navigation.ActivityLauncher;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.network.ConnectivityRegistrar;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;

public class BindApSelectFragment extends BaseFragment {
    /**
     * Reads the current Wi-Fi SSID. It is created in onViewCreated, so the SSID checks in onResume
     * and tryBind depend on the view having been created first.
     */
    NetworkInfo2 wifiHelper;

    AddDeviceInfoSource deviceHost;
    AddDeviceCallback bindCallback;
    ApConnectReceiver connectReceiver;
    /**
     * Set by updateTexts to the step illustration and the localized device name; deviceName is
     * also passed to the help screen.
     */
    int deviceIcon;
    String deviceName;
    ApSelectViews views;

    /**
     * Fires on every connectivity broadcast but acts only when Wi-Fi is connected and the SSID
     * passes ApSsidMatcher.isApSsid. It then unregisters itself before starting
     * BindProcessActivity, so later broadcasts cannot launch that screen again.
     */
    class ApConnectReceiver extends BroadcastReceiver {
        ApConnectReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.Logger2.d("ApConnectReceiver", "action:" + action);
            AppLog.log("BindApSelectFragment ApConnectReceiver onReceive action:" + action);
            // network type 1 is Wi-Fi
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1).isConnected()) {
                String wifiSSID = BindApSelectFragment.this.wifiHelper.getWifiSsid();
                AppLog.log("BindApSelectFragment ApConnectReceiver onReceive ssid:" + wifiSSID);
                if (ApSsidMatcher.isApSsid(wifiSSID)) {
                    LogUtil.Logger2.d("ApConnectReceiver", "ssid:" + wifiSSID);
                    context.unregisterReceiver(this);
                    Intent it = new Intent(BindApSelectFragment.this.activity, BindProcessActivity.class);
                    // clear top, single top
                    it.setFlags(67108864);
                    it.addFlags(536870912);
                    BindApSelectFragment.this.activity.startActivity(it);
                }
            }
        }
    }

    /**
     * Holds the layout's widgets. bindViews must run before updateTexts or setListeners touch any
     * field.
     */
    class ApSelectViews {
        private ImageButton backButton;
        private TextView connectTip;
        private TextView helpButton;
        private ImageView stepImage;
        private Button settingButton;
        private TextView step1;
        private TextView step2;
        private TextView title;

        ApSelectViews() {
        }

        public void bindViews(View view) {
            this.title = (TextView) view.findViewById(R.id.tv_bar_title);
            this.connectTip = (TextView) view.findViewById(R.id.tv_connect_to_your_wifi);
            this.step1 = (TextView) view.findViewById(R.id.tv_step1);
            this.step2 = (TextView) view.findViewById(R.id.tv_step2);
            this.backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            this.settingButton = (Button) view.findViewById(R.id.btn_go_setting);
            this.helpButton = (TextView) view.findViewById(R.id.tv_help);
            this.stepImage = (ImageView) view.findViewById(R.id.img_step1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement AddDeviceInfoSource, the first cast throws and
        // neither field is set. If only AddDeviceCallback is missing, deviceHost is set and
        // bindCallback stays null. In both cases the exception is only printed.
        try {
            this.deviceHost = (AddDeviceInfoSource) activity;
            this.bindCallback = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ap_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views must be bound before updateTexts and setListeners use them, and
        // wifiHelper must exist before the receiver, which reads the SSID, is registered.
        this.views = new ApSelectViews();
        this.views.bindViews(view);
        this.wifiHelper = new NetworkInfo2(this.activity);
        updateTexts();
        setListeners();
        this.connectReceiver = new ApConnectReceiver();
        ConnectivityRegistrar.register(this.activity, this.connectReceiver);
    }

    private void updateTexts() {
        this.views.title.setText(R.string.select_device_wifi);
        // underline the help text
        this.views.helpButton.getPaint().setFlags(8);
        this.views.helpButton.getPaint().setAntiAlias(true);
        this.deviceName = "";
        // Type 0 picks camera, 1 lamp and 2 socket, and any other value falls back to camera. For
        // example, type 2 gives tips that use the socket name and shows the IoT illustration.
        if (this.deviceHost.getConfig().deviceType == 0) {
            this.deviceName = getResources().getString(R.string.camera);
            this.deviceIcon = R.drawable.wifi_conect_ap_ipc;
        } else if (this.deviceHost.getConfig().deviceType == 1) {
            this.deviceName = getResources().getString(R.string.lamp);
            this.deviceIcon = R.drawable.wifi_conect_ap_iot;
        } else if (this.deviceHost.getConfig().deviceType == 2) {
            this.deviceName = getResources().getString(R.string.socket);
            this.deviceIcon = R.drawable.wifi_conect_ap_iot;
        } else {
            this.deviceName = getResources().getString(R.string.camera);
            this.deviceIcon = R.drawable.wifi_conect_ap_ipc;
        }
        // Each string resource is a format pattern with one argument: the device name for the
        // connect tip and step 1, and the app name for step 2. The step numbers are prefixed in
        // code.
        this.views.connectTip.setText(String.format(getResources().getString(R.string.connect_to_your_camera_wifi), new Object[]{this.deviceName}));
        this.views.step1.setText("1." + String.format(getResources().getString(R.string.step1_open_phone_setting_and_connect_to_camera_wifi), new Object[]{this.deviceName}));
        this.views.step2.setText("2." + String.format(getResources().getString(R.string.step2_connected_suc_and_go_back_app), new Object[]{getResources().getString(R.string.app_name)}));
        this.views.stepImage.setBackgroundResource(this.deviceIcon);
    }

    private void setListeners() {
        this.views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindApSelectFragment.this.bindCallback.onSetupStart();
            }
        });
        this.views.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.goWifiSetting(BindApSelectFragment.this.fragment);
                AppLog.log("BindApSelectFragment SystemActivityUtil goWifiSetting");
                BindApSelectFragment.this.activity.overrideEnterAnim();
            }
        });
        this.views.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(BindApSelectFragment.this.getActivity(), BindApSelectHelpActivity.class);
                // The help screen receives the localized device name chosen in updateTexts under
                // the key deviceTypeKey.
                it.putExtra("deviceTypeKey", BindApSelectFragment.this.deviceName);
                BindApSelectFragment.this.startActivity(it);
                BindApSelectFragment.this.activity.overrideEnterAnim();
            }
        });
    }

    /**
     * Reports onSetupSuccess only when the current SSID is a device access point. Otherwise it
     * does nothing and the user stays on this screen.
     */
    public void tryBind() {
        String wifiSSID = this.wifiHelper.getWifiSsid();
        AppLog.log("BindApSelectFragment onActivityResult goBind ssid:" + wifiSSID);
        if (ApSsidMatcher.isApSsid(wifiSSID)) {
            this.bindCallback.onSetupSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.Logger2.d("1234567", "onActivityResult:BindAp");
        // Any activity result, whatever its request or result code, triggers the SSID check.
        tryBind();
    }

    // continue as soon as the phone is already on the device's access point
    @Override
    public void onResume() {
        super.onResume();
        String wifiSSID = this.wifiHelper.getWifiSsid();
        if (ApSsidMatcher.isApSsid(wifiSSID)) {
            LogUtil.Logger2.d("ApConnectReceiver", "ssid:" + wifiSSID);
            this.bindCallback.onSetupSuccess();
        }
    }

    @Override
    public void onDestroyView() {
        // onReceive unregisters the receiver after a match, so unregistering again here can throw.
        // The catch lets view teardown continue.
        try {
            if (this.connectReceiver != null) {
                this.activity.unregisterReceiver(this.connectReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
