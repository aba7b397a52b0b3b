/*
 * Shows a static help screen for a wired camera that cannot be found on the network, closing at
 * once if no account is signed in. Its only wired control is the title-bar back button, which goes
 * back and then applies the exit transition.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 有线摄像机 -> 确认设备不能被搜索到
 */
public class AddDeviceByWiredCannotSearchActivity extends BaseActivity{
	private ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_by_wired_can_not_search);
		if (xmSystem.xmGetCurAccount() == null){
			finish();
			return;
		}
		initViews();
	}
	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.btn_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The exit animation is applied right after going back, so leaving this page uses
				// the app's exit transition.
				AddDeviceByWiredCannotSearchActivity.this.onBackPressed();
				AddDeviceByWiredCannotSearchActivity.this.overrideExitAnim();
			}
		});
	}

}
