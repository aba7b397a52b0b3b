/*
 * Step for configuring a wired device through its access point. The next button checks the
 * connected Wi-Fi SSID: only a name with the expected prefix opens AddDeviceByWiredTipActivity
 * with add_by_ap set, and any other network brings up a dialog that leads to the system Wi-Fi
 * settings. A result of 101 from the tip screen is passed back to this screen's caller and the
 * screen closes.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.utils.NetworkInfo2;

/**
 * 有线配置AP热点界面
 */
public class AddLanDeviceSetApActivity extends BaseActivity {
    private NetworkInfo2 wifiHelper;

    private MessageDialog changeApDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lan_device_set_ap);
        wifiHelper = new NetworkInfo2(this);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.network_configuration);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.btn_next);
    }

    /**
     * Request code 101 is the one onActivityResult checks.
     */
    private void onLoadCancel() {
        Intent intent = new Intent(this, AddDeviceByWiredTipActivity.class);
        intent.putExtra("add_by_ap", true);
        startActivityForResult(intent, 101);
        overrideEnterAnim();
    }

    @Override
    protected void onEvent(int eventId) {
        switch (eventId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;

            case R.id.btn_next:
                onNextClicked();
                break;
        }
    }

    private void onNextClicked() {
        if (wifiHelper != null) {
            // The SSID must begin with this exact prefix; a network name with the prefix and any
            // suffix passes, while any other name shows the dialog.
            if (wifiHelper.getSsid().startsWith("IPC365_AP-")) {
                onLoadCancel();
            } else {
                showChangeApDialog();
            }
        }
    }

    private void showChangeApDialog() {
        // Built once and reused; setCancelable(false) stops the back key from dismissing it.
        if (changeApDialog == null) {
            changeApDialog = new MessageDialog(this);
            changeApDialog.setCancelable(false);
            changeApDialog.setMessageRes(R.string.change_ap);
            changeApDialog.setOkButton(R.string.go_to_settings, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    AddLanDeviceSetApActivity.this.startActivity(wifiSettingIntent);
                    overrideEnterAnim();
                }
            });
        }
        changeApDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 101 with resultCode 101 is forwarded; any other result leaves this
        // screen open for another try.
        if(requestCode == 101) {
            if(resultCode == 101) {
                setResult(101);
                onBackPressed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
