/*
 * Shows the screen reached when network configuration fails. It offers a retry through the
 * bind-method chooser and a link to the wireless-mode manual. The retry button's label depends on
 * how many entries ScanningQRCodeActivity2.scanDataList holds. Leaving with the back key reports
 * result 1 to the caller, while the exits handled in onClick close without setting a result.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;

public class AddDeviceConfigFailuredActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout tip5gLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the screen closes before any layout is set.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setupViews();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Code 4 is the back key; it sets result 1 and closes. Returning true for every key-up,
        // back or not, marks each one handled.
        if (keyCode == 4) {
            setResult(1);
            finish();
            overrideExitAnim();
        }
        return true;
    }

    /**
     * Sets the up views.
     */
    private void setupViews() {
        setContentView(R.layout.activity_add_device_config_failured);
        setTitleRes(R.string.add_device_set_camera);

        Button tryAgainBtn = (Button) findViewById(R.id.add_device_config_err_tryagain);
        tryAgainBtn.setOnClickListener(this);
        // Fewer than two scanned entries gives the try-again label; a null list or two or more
        // entries gives the try-other-way label. For example, size 1 shows try again and size 3
        // shows try other way.
        if(ScanningQRCodeActivity2.scanDataList !=null && ScanningQRCodeActivity2.scanDataList.size() < 2){
            tryAgainBtn.setText(R.string.add_fail_try_again);
        }else{
            tryAgainBtn.setText(R.string.try_other_way);
        }
        tip5gLayout = (LinearLayout) findViewById(R.id.tip_5g);

        TextView more = (TextView) setClickableById(R.id.tv_more);
        more.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        more.setTextColor(getResources().getColor(R.color.color_btn_ios));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_config_err_tryagain:
                BindParams bindParams = new BindParams(0);
                // The chooser receives "Ao" as the way that failed last.
                bindParams.setFailedWayAtLast("Ao");
                // After opening the chooser this screen finishes without waiting for the chooser's
                // result.
                Navigator.openBindChooseWay(self, bindParams, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == 1) {
                            finish();
                        }
                    }
                });
                finish();
                break;
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            // The manual link opens ActivityManual at the Wireless_mode entry and returns early,
            // so this screen stays open beneath it.
            case R.id.tv_more:
                Intent manualIntent = new Intent(this, ActivityManual.class);
                manualIntent.putExtra("index","Wireless_mode");
                startActivity(manualIntent);
                overrideEnterAnim();
                return;
        }
        // Retry and back both reach this point and close with the exit animation.
        finish();
        overrideExitAnim();
    }
}
