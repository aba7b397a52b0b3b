/*
 * Shows the troubleshooting screen for connecting to a device's own hotspot during setup. It reads
 * a device type name from the launching intent and fills it into each step of the help text.
 * onCreate sets the layout before initViews looks up the text views, and that order must hold or
 * the lookups find nothing.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 连接设备热点配置WiFi，帮助说明
 */

public class BindApSelectHelpActivity extends BaseActivity {

    TextView faqText;
    TextView cannotFindWifiText;
    TextView step1Text;
    TextView step1SubText;
    TextView step2Text;
    TextView rebootPhoneText;
    /**
     * Device type name filled into each formatted help string; it comes from the "deviceTypeKey"
     * intent extra.
     */
    String deviceType;//选择设备类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_help);
        deviceType = getIntent().getExtras().getString("deviceTypeKey");
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.having_trouble);
        // The toolbar back button does the same as the system back key.
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        faqText = findViewById(R.id.tv_step_faq);
        cannotFindWifiText = findViewById(R.id.tv_cannot_find_wifi);
        step1Text = findViewById(R.id.tv_step1);
        step1SubText = findViewById(R.id.tv_step1_1);
        step2Text = findViewById(R.id.tv_step2);
        rebootPhoneText = findViewById(R.id.tv_reboot_phone);

        faqText.setText(String.format(getResources().getString(R.string.have_trouble_when_install_the_camera),deviceType));
        cannotFindWifiText.setText(String.format(getResources().getString(R.string.can_not_find_the_ap_wifi_in_list),deviceType));
        step1Text.setText(String.format(getResources().getString(R.string.check_your_camera_wifi_info),deviceType));
        // deviceType is passed twice so this string can name the device in two places.
        step1SubText.setText(String.format(getResources().getString(R.string.make_sure_the_camera_is_put_near_the_wifi),deviceType,deviceType));
        step2Text.setText(String.format(getResources().getString(R.string.if_you_not_find_the_ap_wifi_again_you_need_reset_your_camera),deviceType));
        // The last tip is the same for every device type, so it is not formatted.
        rebootPhoneText.setText(getResources().getString(R.string.if_failed_again_you_need_reboot_your_phone));
    }


}
