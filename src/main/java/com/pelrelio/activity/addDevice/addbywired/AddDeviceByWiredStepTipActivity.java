/*
 * Lists the wired-camera setup steps and routes clicks through onEvent, which switches on the ids
 * registered in initViews. Next opens AddDeviceByWiredTipActivity with request code 200. Only
 * result 101 from that request is passed back to this screen's caller, and this screen then
 * closes.
 */
package com.pelrelio.activity.addDevice.addbywired;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * 功能：提示用户有线摄像机快速接入步骤
 */
@Deprecated
public class AddDeviceByWiredStepTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_by_wired_step_tip);
		initViews();
	}
	
	/**
	 * 初始化界面组件
	 */
	private void initViews() {
		setTitleRes(R.string.network_configuration);
		// These two ids are the only cases onEvent handles, so a new button needs an entry in both
		// places.
		setClickableById(R.id.btn_bar_back);
		setClickableById(R.id.btn_next);
	}
	
	@Override
	protected void onEvent(int eventId) {
		switch(eventId){
			case R.id.btn_bar_back:
				AddDeviceByWiredStepTipActivity.this.onBackPressed();
				break;
			case R.id.btn_next:
				startActivityForResult(new Intent(this, AddDeviceByWiredTipActivity.class), 200);
				overrideEnterAnim();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 200){/*AddDeviceByWiredTipActivity*/
			// Other result codes for request 200 leave this page open so the user can retry.
			if(resultCode == 101){
				setResult(101);
				onBackPressed();
			}
		}
	}
}
