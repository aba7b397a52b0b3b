/*
 * Opens the device settings layout, or finishes at once without showing any content when there is
 * no current account.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class ActivitySettingLowpower extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_device_setting);
    }
}
