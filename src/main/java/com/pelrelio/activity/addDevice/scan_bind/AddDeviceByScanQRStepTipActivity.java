/*
 * Shows a tip screen that leads into the QR scan step. The title bar back button leaves, and the
 * next button opens the scan step screen through Navigator with a result listener, so this screen
 * closes only after that step reports success.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.ConfigParams;
import com.pelrelio.base.BaseActivity;

public class AddDeviceByScanQRStepTipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_scan_qrstep_tip);

        setupViews();
    }

    private void setupViews() {
        setTitleRes(R.string.add_scan_qr);

        //assign clicks
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.vNext);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.btn_bar_back){
            onBackPressed();
        }else if(viewId == R.id.vNext){
            // The scan step's result codes 1 and 2 both become 1 for this screen's caller, and
            // this screen then finishes. Any other code leaves this tip screen open.
            Navigator.openScanStepTip(this, new ConfigParams(0,0,3), new ActivityResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == 1
                            || resultCode == 2){
                        setResult(1);
                        finish();
                    }
                }
            });
        }
    }
}
