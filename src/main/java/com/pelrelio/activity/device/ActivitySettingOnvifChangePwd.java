/*
 * Lets the user set a new ONVIF password on the camera named in the intent extras, for the fixed
 * user "admin". A tap on confirm checks the two entries first. It then runs the device call on a
 * NetTask worker and returns to the UI thread to hide the loading indicator and either close the
 * screen or report the failure.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.request.CameraInfoParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.net.NetTask;
import com.nordaren.utils.ToastUtils;

public class ActivitySettingOnvifChangePwd extends BaseActivity {

	/**
	 * Camera identity read from the launching intent's extras in onCreate; its cameraId picks the
	 * device that receives the password.
	 */
	CameraInfoParams deviceParams;
	OnvifChangePwdViews views;

	/**
	 * Holds the layout's views, looked up once from the decor view, so it can only be built after
	 * setContentView.
	 */
	private static class OnvifChangePwdViews {
		private ImageButton backButton;
		private FrameLayout rightContainer;
		private AutoFitTextView nextButton;
		private AutoFitTextView title;
		private TextView userText;
		private PasswordText pwdInput;
		private PasswordText confirmPwdInput;
		private TextView confirmText;

		public OnvifChangePwdViews(View mContent) {
			backButton = (ImageButton) mContent.findViewById(R.id.btn_bar_back);
			rightContainer = (FrameLayout) mContent.findViewById(R.id.tv_bar_right_container);
			nextButton = (AutoFitTextView) mContent.findViewById(R.id.btn_common_title_next);
			title = (AutoFitTextView) mContent.findViewById(R.id.tv_bar_title);
			userText = (TextView) mContent.findViewById(R.id.vUser);
			pwdInput = (PasswordText) mContent.findViewById(R.id.vPwd0);
			confirmPwdInput = (PasswordText) mContent.findViewById(R.id.vPwd1);
			confirmText = (TextView) mContent.findViewById(R.id.vConfirm);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		(deviceParams = new CameraInfoParams()).fromBundle(getIntent().getExtras());

		setContentView(R.layout.activity_setting_onvif_change_pwd);
		views = new OnvifChangePwdViews(getWindow().getDecorView());
		views.title.setText(R.string.change_onvif_pwd);
		// The user name is fixed display text; only the password is sent to the device.
		views.userText.setText(getResources().getString(R.string.user) + ":admin");
		bindClickListeners();
	}

	private void bindClickListeners() {
		views.backButton.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSafeClick(View v) {
				finish();
				overrideExitAnim();
			}
		});
		views.confirmText.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSafeClick(View v) {
				final String password = views.pwdInput.getText().toString();
				String confirm = views.confirmPwdInput.getText().toString();
				// Length is checked before the match, so "abc" typed twice fails here with the
				// length message.
				if (password.length() < 6) {
					ToastUtils.show(self, R.string.pwd_null);
				} else if (!password.equals(confirm)) {
					ToastUtils.show(self, R.string.the_password_does_not_match);
				} else {
					showLoading();
					NetTask.execute(new Runnable() {

						@Override
						public void run() {
							// XmSetDeviceOnvifPassword is called synchronously, which is why it
							// runs inside NetTask; password is final so this worker can read it.
							final boolean success = XmSystemImpl.getInstance().xmGetInfoManager(deviceParams.cameraId).XmSetDeviceOnvifPassword(password);
							// Toasts, finish and the loading indicator touch the UI, so the result
							// is handed back to the main thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissLoading();
									if (success) {
										ToastUtils.show(self, R.string.reset_psw_success);
										finish();
										overrideExitAnim();
									} else {
										ToastUtils.show(self, R.string.set_fail);
									}
								}
							});
						}
					});
				}

			}
		});
	}
}
