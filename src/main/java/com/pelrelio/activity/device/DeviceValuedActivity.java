/*
 * Deprecated value-added-service screen with a title, a back button and one entry row. The row
 * opens the cloud-storage purchase screen for this camera with the echoshow flag set. The other
 * layout views are only looked up in initViews.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.base.BaseActivity;

@Deprecated
public class DeviceValuedActivity extends BaseActivity  {

    private LinearLayout echoShowLayout;
    private LinearLayout effectiveTimeLayout;
    private TextView echoShowOpenText;
    private TextView effectiveTimeText;

    private int cameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_valued);
        // Defaults to 0 when the extra is missing, and is passed on unchanged to the purchase
        // screen.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.value_added_service);
        setClickableById(R.id.btn_bar_back);
        echoShowLayout = (LinearLayout) setClickableById(R.id.ll_echo_show);
        effectiveTimeLayout=(LinearLayout) findViewById(R.id.ll_echo_show_effective_time);
        echoShowOpenText = (TextView) findViewById(R.id.tv_echo_show_open);
        effectiveTimeText = (TextView) findViewById(R.id.tv_effective_time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bar_back) {
            onBackPressed();
        } else if (id == R.id.ll_echo_show) {
            Intent intent = new Intent(this, ActivityCloudStoragePurchase.class);
            intent.putExtra("device_camera_id",cameraId);
            intent.putExtra("echoshow",true);
            // Request code 1000; the result arrives in onActivityResult, whose body is empty.
            startActivityForResult(intent,
                    1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
