/*
 * Confirmation step of the Wi-Fi add-device flow: after a current-account check in onCreate, the
 * screen binds its views and routes taps. The next button moves on to network setup and closes
 * this screen, while the underlined tip opens a help screen and keeps this one open.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceSetNetworkActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.addprog.PwAddProgView;

public class AddDeviceUserEnsure extends BaseActivity implements OnClickListener {

	private PwAddProgView progLogoView;
	private Button nextButton;
	private TextView canNotGetTipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_user_ensure);
		// Without a logged-in account there is nothing to add a device to
		if (xmSdk.xmGetCurAccount() == null) {
			finish();
		} else {
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs only when an account exists, so the click handlers are bound only in that case.
	 */
	private void initViews() {
		setBarTitle(R.string.add_camera);
		canNotGetTipView = (TextView) findViewById(R.id.add_device_ensure_can_not_get_tip);
		canNotGetTipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		canNotGetTipView.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btn_user_sure_next);
		nextButton.setOnClickListener(this);
		progLogoView = (PwAddProgView) findViewById(R.id.add_device_prog_logo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_back:
			onBackPressed();
			break;
		case R.id.btn_user_sure_next:
			// Finishing after the start removes this screen from the back stack, so going back
			// from network setup skips it.
			startActivity(new Intent(this, AddDeviceSetNetworkActivity.class));
			overrideEnterAnim();
			finish();
			break;
		case R.id.add_device_ensure_can_not_get_tip:
			// No finish here, so back from the help screen returns to this confirmation step.
			startActivity(new Intent(this, AddDeviceWithoutTipActivity.class));
			overrideEnterAnim();
            break;
		}
	}
}
