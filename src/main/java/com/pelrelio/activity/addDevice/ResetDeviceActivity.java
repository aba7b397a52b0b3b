/*
 * Shows the reset-camera instructions and, on the next button, opens the bind-method chooser. When
 * the chooser ends with result code 101 or 1, this screen passes the same code to its own caller
 * and closes.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.LogUtil;

public class ResetDeviceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device);
        setupViews();
    }

    private void setupViews() {
        setTitleRes(R.string.reset_camera);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.btn_next);
    }

    /**
     * Back behaves as usual. Next opens the chooser instead of finishing, so this screen stays
     * beneath it until a result arrives.
     */
    @Override
    protected void onEvent(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_next:
                onLoadCancel();
                break;
        }
    }

    /**
     * Starts the chooser with a fresh BindParams(0). Any result code other than 101 or 1 is only
     * logged, which leaves the user on this screen.
     */
    private void onLoadCancel() {
        BindParams config = new BindParams(0);
        Navigator.openBindChooseWay(self, config, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                LogUtil.d("ResetDeviceActivityTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                switch (resultCode) {
                    case 101:
                        // Passes the chooser's code upward unchanged before closing, so the screen
                        // that opened this one sees the same outcome.
                        setResult(101);
                        finish();
                        overrideExitAnim();
                        break;
                    case 1:
                        setResult(1);
                        finish();
                        overrideExitAnim();
                        break;
                }
            }
        });
    }
}
