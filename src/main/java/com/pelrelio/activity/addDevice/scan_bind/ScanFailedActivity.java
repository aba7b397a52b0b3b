/*
 * Shows the raw text of a QR code that could not be used, read from the "Scan_Result" extra. When
 * an "appname" extra is given, it also shows a line pointing to another app by appending that name
 * to a fixed prompt. Both extras default to an empty string when absent.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class ScanFailedActivity extends BaseActivity {

    TextView scanContentText;
    TextView otherAppText;
    String scanResult;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_failed);
        scanResult = getIntent().getExtras().getString("Scan_Result", "");
        appName = getIntent().getExtras().getString("appname", "");
        if(TextUtils.isEmpty(scanResult))
            finish();
        setupViews();
    }

    private void setupViews() {
        setTitleRes(R.string.scan_result);
        setClickableById(R.id.btn_bar_back);
        scanContentText = (TextView) findViewById(R.id.tv_scan_content);
        scanContentText.setText(scanResult);
        otherAppText = (TextView) findViewById(R.id.tv_other_app);
        // The other-app line is filled only when a name was passed; otherwise tv_other_app keeps
        // the text from the layout.
        if (!appName.equals("")) {
            otherAppText.setText(getResources().getString(R.string.download_other_app) + appName);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_bar_back) {
            onBackPressed();
        }
    }
}
