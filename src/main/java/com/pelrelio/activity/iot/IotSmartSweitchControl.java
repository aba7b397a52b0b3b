/*
 * Shows the activity_iot_smart_sweitch_control layout and nothing more: it reads no extras and
 * sets no handlers.
 */
package com.pelrelio.activity.iot;

import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class IotSmartSweitchControl extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_smart_sweitch_control);
    }
}
