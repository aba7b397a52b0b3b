/*
 * Shows the camera-reset instructions for the screen that started it, chosen by the "fromkey"
 * intent extra ("AP" or "WIFI"), and closes at once if no account is signed in. The next button
 * opens the matching network-setup screen for a result. Certain result codes from that screen are
 * passed upward as 101 and close this one. A logout listener is registered in onCreate and removed
 * in onDestroy, and it backs out of the screen on logout.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceSetNetworkActivity;
import com.pelrelio.activity.addDevice.AddLanDeviceSetApActivity;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.utils.StringUtil;

public class AddDeviceWithoutTipActivity extends BaseActivity implements View.OnClickListener{
	private String fromKey;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示对应界面
		setContentView(R.layout.activity_add_device_without_tip);
		// Finishing here skips listener registration and initViews, but onDestroy still runs,
		// which is why its unregister call sits inside a try/catch.
		if (xmSystem.xmGetCurAccount() == null){
			finish();
			return;
		}
		xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
		fromKey = getIntent().getStringExtra("fromkey");
		initViews();
	}

	/**
	 * 初始化界面组件
	 */
	private void initViews(){
		setTitleRes(R.string.add_camera);
		nextButton = (Button) findViewById(R.id.btn_next);
		// With a missing or empty key there is no next screen to pick, so the page backs out
		// before any click handler is attached.
		if(!StringUtil.isNotEmpty(fromKey)){
			onBackPressed();
			return;
		}
		// Only "AP" changes the layout: it hides the red-light hint and swaps in the AP reset text
		// and button label. "WIFI" keeps the layout defaults.
		if(fromKey.equals("AP")){
			TextView redLignt = (TextView) findViewById(R.id.tv_redlight);
			redLignt.setVisibility(View.GONE);
			TextView reset = (TextView) findViewById(R.id.tv_reset);
			reset.setText(getResources().getString(R.string.poke_camera_reset_ap));
			nextButton.setText(getResources().getString(R.string.next));
		}
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// A key other than "AP" or "WIFI" leaves intent null, so the click does nothing.
				if(fromKey.equals("AP")){
					intent = new Intent(AddDeviceWithoutTipActivity.this,AddLanDeviceSetApActivity.class);
				}else if(fromKey.equals("WIFI")){
					intent = new Intent(AddDeviceWithoutTipActivity.this, AddDeviceSetNetworkActivity.class);
				}
				if (intent != null) {
					AddDeviceWithoutTipActivity.this.startActivityForResult(intent, 200);
					AddDeviceWithoutTipActivity.this.overrideEnterAnim();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_bar_back)
			onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each of these four child result codes becomes the single code 101 for this screen's
		// caller. Any other code leaves this screen open.
		if(resultCode == 1 
				|| resultCode == 2
				|| resultCode == 5
				|| resultCode == 101){
			setResult(101);
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
		}catch (Exception e){}
	}

	private XmSysEvent.LogoutedListener logoutListener = new XmSysEvent.LogoutedListener() {
		@Override
		public void onLogouted(String account, String detail) {
			// The back navigation is posted through uiHandler rather than run directly inside the
			// logout callback.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
		}
	};
}
