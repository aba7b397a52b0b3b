/*
 * Shows and changes a camera's ONVIF/RTSP switch and, while it is on, the camera's static IP
 * address. onCreate shows a loading indicator and chains asynchronous steps through
 * GpsPromptCallback. checkVersion decides whether the password link may appear, checkOnvifState
 * reads the switch, and only when it is on does fetchNetworkConfig load the network settings and
 * pin them if needed. The fields networkConfig and onvifSupported are written from worker or
 * device callbacks and read by refreshNetworkView and updateOnvifState, which run through
 * runOnUiThread. The button under the IP field swaps between the retrieve and modify listeners,
 * depending on whether a config with network info is held.
 */
package com.pelrelio.activity.device;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.CameraInfoParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.gpsprompt.GpsPromptCallback;
import com.pelrelio.myutil.IpUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmNetworkInfo;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmNetConfigListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.net.NetTask;

public class ActivitySettingRtsp extends BaseActivity {

	CameraInfoParams deviceParams;
	RtspViews views;
	/**
	 * Set by checkVersion and left false if the version query fails, which hides the password link
	 * even while ONVIF is on.
	 */
	boolean onvifSupported = false;
	/**
	 * Last known device network settings, or null when unknown; null makes refreshNetworkView
	 * offer retrieve instead of modify.
	 */
	XmDeviceNetworkConfig networkConfig;

	private static class RtspViews {
		private ImageButton backButton;
		private FrameLayout rightContainer;
		private AutoFitTextView nextButton;
		private AutoFitTextView title;
		private LinearLayout layRename;
		private PwSwitch onvifSwitch;
		private TextView changeOnvifPwdText;
		private LinearLayout ipSettingLayout;
		private TextView maskText;
		private EditText ipAddressInput;
		private TextView failTipText;
		private TextView changeOrGetButton;

		public RtspViews(View mContent) {
			backButton = (ImageButton) mContent.findViewById(R.id.btn_bar_back);
			rightContainer = (FrameLayout) mContent.findViewById(R.id.tv_bar_right_container);
			nextButton = (AutoFitTextView) mContent.findViewById(R.id.btn_common_title_next);
			title = (AutoFitTextView) mContent.findViewById(R.id.tv_bar_title);
			layRename = (LinearLayout) mContent.findViewById(R.id.lay_rename);
			onvifSwitch = (PwSwitch) mContent.findViewById(R.id.vSwitch);
			changeOnvifPwdText = (TextView) mContent.findViewById(R.id.vChangeOnvifPwd);
			ipSettingLayout = (LinearLayout) mContent.findViewById(R.id.vSettingIp);
			maskText = (TextView) mContent.findViewById(R.id.vIpMask);
			ipAddressInput = (EditText) mContent.findViewById(R.id.vIpAddress);
			failTipText = (TextView) mContent.findViewById(R.id.vGetFailTip);
			changeOrGetButton = (TextView) mContent.findViewById(R.id.vChangeOrGet);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_rtsp);
		views = new RtspViews(getWindow().getDecorView());
		(deviceParams = new CameraInfoParams()).fromBundle(getIntent().getExtras());
		// Sets the title and link style and hides the IP section until updateOnvifState reports
		// ONVIF as on.
		onLoadCancel();
		bindListeners();
		showLoading();
		// Each step starts the next through onProceed, and onCancel is never acted on.
		// checkOnvifState dismisses the loading indicator itself when ONVIF is off or unreadable,
		// so the innermost dismissal runs only after a network fetch.
		checkVersion(new GpsPromptCallback() {

			@Override
			public void onProceed() {
				checkOnvifState(new GpsPromptCallback() {

					@Override
					public void onProceed() {
						fetchNetworkConfig(new GpsPromptCallback() {

							@Override
							public void onProceed() {
								dismissLoadingOnUiThread();
							}

							@Override
							public void onCancel() {
							}
						});
					}

					@Override
					public void onCancel() {
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Reads the device network config, stores it and redraws the view. Every path calls
	 * callback.onProceed: an error, a null result, a failed clone, a failed or successful write,
	 * or a config already static. Callers can therefore rely on it to release their loading state.
	 */
	private void fetchNetworkConfig(final GpsPromptCallback callback) {
		xmSystem.xmGetInfoManager(deviceParams.cameraId).xmGetDeviceNetConfig(new OnXmListener() {

			@Override
			public void onSuc(Object obj) {
				handleNetworkConfig((XmDeviceNetworkConfig) obj);
			}

			@Override
			public void onErr(XmErrInfo error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On error the held config is kept unchanged and the view is redrawn from
						// it.
						refreshNetworkView();
					}
				});
				callback.onProceed();
			}

			public void handleNetworkConfig(final XmDeviceNetworkConfig networkConfigResult) {
				networkConfig = networkConfigResult;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshNetworkView();
					}
				});
				
				if (networkConfig == null) {
					callback.onProceed();
					return;
				}
				// A camera still on DHCP is switched to a static address equal to its current IP.
				// The change goes through a copy, so networkConfig keeps the values read until the
				// device answers.
				if (networkConfig.getDhcpEnable()) {
					//指定ip进行设置
					XmDeviceNetworkConfig sendConfig = null;
					try {
						sendConfig = networkConfig.clone();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (sendConfig == null) {
						callback.onProceed();
						return;
					}
					// IP为当前IP
					int curIp = networkConfig.getIp();
					sendConfig.setDhcpEnable(0);
					sendConfig.setIp(curIp);
					final XmDeviceNetworkConfig savedConfig = sendConfig;
					xmSystem.xmGetInfoManager(deviceParams.cameraId).xmSetDeviceNetConfig(sendConfig, new OnXmNetConfigListener() {

						@Override
						public void onErr(XmErrInfo error) {
							ToastUtils.show(self, R.string.set_fail);
							callback.onProceed();
						}

						@Override
						public void onSuc(final XmDeviceNetworkConfig networkConfig) {
							if (networkConfig == null) {
								ToastUtils.show(self, R.string.set_fail);
								callback.onProceed();
							} else {
								// On a conflict the held config only takes the conflict state, so
								// the view keeps the old address and shows the conflict tip; any
								// other result adopts the sent static copy.
								int ipState = networkConfig.getIpState();
								 if (ipState == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
									 // IP冲突
									 ActivitySettingRtsp.this.networkConfig.setIpState(ipState);
								 } else {
									 ActivitySettingRtsp.this.networkConfig = savedConfig;
								 }
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										refreshNetworkView();
										
									}
								});
								callback.onProceed();
							}	
						}
					});
				} else {
					callback.onProceed();
				}
			}
		});
	}
	
	/**
	 * Called only inside runOnUiThread. With no config or no network info the fields are cleared
	 * and the button retrieves. Otherwise the mask and IP are shown and the tip puts an IP
	 * conflict before a DHCP notice, e.g. a conflicted config with dhcp_enable 1 shows only
	 * ip_conflict.
	 */
	private void refreshNetworkView() {
		if (networkConfig == null) {
			views.maskText.setText("");
			views.ipAddressInput.setText("");
			views.failTipText.setVisibility(View.GONE);
			views.changeOrGetButton.setText(R.string.retrieve);
			views.changeOrGetButton.setOnClickListener(retrieveClickListener);
		} else {
			XmNetworkInfo info = networkConfig.getNetInfo();
			if (info == null) {
				views.maskText.setText("");
				views.ipAddressInput.setText("");
				views.failTipText.setVisibility(View.GONE);
				views.changeOrGetButton.setText(R.string.retrieve);
				views.changeOrGetButton.setOnClickListener(retrieveClickListener);
			} else {
				String mask = IpUtils.intToIp(info.getMask());
				views.maskText.setText(mask);
				String ip = IpUtils.intToIp(info.getIp());
				views.ipAddressInput.setText(ip);
				int dhcpEnable = info.getDhcp_enable(); 
				if (networkConfig.getIpState() == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
					// IP冲突
					views.failTipText.setVisibility(View.VISIBLE);
					views.failTipText.setText(R.string.ip_conflict);
				} else if (dhcpEnable == 1) {
					views.failTipText.setVisibility(View.VISIBLE);
					views.failTipText.setText(R.string.ip_not_static);
				} else {
					views.failTipText.setVisibility(View.GONE);
				}
				views.changeOrGetButton.setText(R.string.modify);
				views.changeOrGetButton.setOnClickListener(modifyClickListener);
			}		
		}
	}

	/**
	 * Compares the camera version string with CameraVersionHelper.vrTspVersion; both success and
	 * error continue the chain.
	 */
	private void checkVersion(final GpsPromptCallback callback) {
		xmSystem.xmGetInfoManager(deviceParams.cameraId).xmGetCameraVersionParall(new OnXmListener() {
			
			@Override
			public void onSuc(Object obj) {
				handleVersion((String) obj);
			}
			
			@Override
			public void onErr(XmErrInfo error) {
				callback.onProceed();
			}
			
			public void handleVersion(final String version) {
				if (CameraVersionHelper.isFeatureSupported(CameraVersionHelper.vrTspVersion, version)) {
					onvifSupported = true;
				} else {
					onvifSupported = false;
				}
				callback.onProceed();
			}
		});
	}

	private void onLoadCancel() {
		views.title.setText(deviceParams.cameraName);
		views.changeOnvifPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		views.changeOnvifPwdText.getPaint().setAntiAlias(true);
		views.ipSettingLayout.setVisibility(View.GONE);
	}

	private void bindListeners() {
		views.backButton.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSafeClick(View v) {
				finish();
				overrideExitAnim();
			}
		});
		// Flipping the switch sends the new state at once; setOnvifEnabled shows its own loading
		// indicator and this callback hides it.
		views.onvifSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {

			@Override
			public void onStateChanged(boolean onOff) {
				setOnvifEnabled(onOff, new GpsPromptCallback() {
					
					@Override
					public void onProceed() {
						dismissLoadingOnUiThread();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
		views.changeOnvifPwdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.openSettingOnvifChangePwd(self, deviceParams);
			}
		});
	}
	
	/**
	 * Runs on a NetTask worker because XmGetDeviceOnvifState is called synchronously. Only state 1
	 * continues to the network fetch. Any other state, or a null reply, dismisses the loading
	 * indicator without calling the callback.
	 */
	private void checkOnvifState(final GpsPromptCallback callback) {
		NetTask.execute(new Runnable() {

			@Override
			public void run() {
				XmRtspSetting setting = xmSystem.xmGetInfoManager(deviceParams.cameraId).XmGetDeviceOnvifState();
				if (setting == null) {
					dismissLoadingOnUiThread();
					return;
				}
				int onvifState = setting.state;
				updateOnvifState(onvifState);
				if (onvifState == 1) {
					callback.onProceed();
				} else {
					dismissLoadingOnUiThread();
				}
			}
		});
	}
	
	/**
	 * After a failed write the switch is redrawn in the opposite state, e.g. turning on and
	 * failing leaves it off. On success, turning on clears networkConfig and reads it again, while
	 * turning off passes the held config to disableDhcp. Every branch ends in callback.onProceed.
	 */
	private void setOnvifEnabled(final boolean onOff, final GpsPromptCallback callback) {
		showLoading();
		NetTask.execute(new Runnable() {

			@Override
			public void run() {
				XmRtspSetting rtspSetting = new XmRtspSetting();
				rtspSetting.state = onOff ? 1 : 0;
				boolean onSuc = xmSystem.xmGetInfoManager(deviceParams.cameraId).XmSetDeviceOnvifState(rtspSetting);
				if (!onSuc) {
					rtspSetting.state = onOff ? 0 : 1;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.show(self, R.string.set_fail);
						}
					});
					updateOnvifState(rtspSetting.state);
					callback.onProceed();
				} else {
					updateOnvifState(rtspSetting.state);
					if (onOff) {
						networkConfig = null;
						fetchNetworkConfig(new GpsPromptCallback() {
							
							@Override
							public void onProceed() {
								callback.onProceed();
							}

							@Override
							public void onCancel() {
							}
						});
					} else {
						disableDhcp(new GpsPromptCallback() {
							
							@Override
							public void onProceed() {
								callback.onProceed();
							}

							@Override
							public void onCancel() {
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Sends a copy of the held config with DHCP turned back on and, once accepted, clears
	 * networkConfig so the next fetch reloads it. With networkConfig null the clone call throws,
	 * the catch absorbs it and the callback proceeds without a request.
	 */
	private void disableDhcp(final GpsPromptCallback callback) {
		XmDeviceNetworkConfig sendConfig = null;
		try {
			sendConfig = networkConfig.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sendConfig == null) {
			callback.onProceed();
			return;
		}
		sendConfig.setDhcpEnable(1);
		xmSystem.xmGetInfoManager(deviceParams.cameraId).xmSetDeviceNetConfig(sendConfig, new OnXmNetConfigListener() {

			@Override
			public void onErr(XmErrInfo error) {
				callback.onProceed();
			}

			@Override
			public void onSuc(final XmDeviceNetworkConfig networkConfig) {
				
				ActivitySettingRtsp.this.networkConfig = null;
				callback.onProceed();
				
			}
		});
		
	}
	
	private void dismissLoadingOnUiThread() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissLoading();
			}
		});
	}

	/**
	 * Posts to the UI thread. The password link needs both ONVIF on and onvifSupported, while the
	 * IP section follows the switch alone.
	 */
	private void updateOnvifState(final int onvifState) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean on = onvifState == 1;
				views.onvifSwitch.setState(on);
				if (onvifSupported) {
					views.changeOnvifPwdText.setVisibility(on ? View.VISIBLE : View.GONE);
				} else {
					views.changeOnvifPwdText.setVisibility(View.GONE);
				}
				if (on) {
					views.ipSettingLayout.setVisibility(View.VISIBLE);
				} else {
					views.ipSettingLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Set on the button by refreshNetworkView only while a config with network info is held.
	 */
	View.OnClickListener modifyClickListener = new SafeClickListener() {

		@Override
		public void onSafeClick(View v) {
			showLoading();
			XmDeviceNetworkConfig sendConfig = null;
			try {
				sendConfig = networkConfig.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sendConfig == null) {
				dismissLoadingOnUiThread();
				return;
			}
			// A parse result of 0 is treated as an unusable entry.
			int ip = IpUtils.ipToInt(views.ipAddressInput.getText().toString());
			if (ip == 0) {
				ToastUtils.show(self, R.string.psw_format_error);
				dismissLoadingOnUiThread();
			} else {
				int maskTmp = networkConfig.getMask();
				int netTmp = Integer.reverseBytes(networkConfig.getIp() & maskTmp);
				int broadTmp = netTmp + ~Integer.reverseBytes(maskTmp);
				boolean valid = true;
				int ipTmp = Integer.reverseBytes(ip);
				if (ipTmp < netTmp + 2 || ipTmp > broadTmp - 1) {
					valid = false;
				}
				if (valid) {
					sendConfig.setDhcpEnable(0);
					sendConfig.setIp(ip);
					sendConfig.resetResultData();
					final XmDeviceNetworkConfig savedConfig = sendConfig;
					xmSystem.xmGetInfoManager(deviceParams.cameraId).xmSetDeviceNetConfig(sendConfig, new OnXmNetConfigListener() {

						@Override
						public void onErr(XmErrInfo error) {
							ToastUtils.show(self, R.string.set_fail);
							dismissLoadingOnUiThread();
						}

						@Override
						public void onSuc(final XmDeviceNetworkConfig networkConfig) {
							if (networkConfig == null) {
								ToastUtils.show(self, R.string.set_fail);
							} else {
								int ipState = networkConfig.getIpState(); 
								 // Same rule as the first pinning: a conflict only marks the held
								 // config, and success adopts the sent copy and confirms it with a
								 // toast.
								 if (ipState == XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT) {
									 ActivitySettingRtsp.this.networkConfig.setIpState(ipState);
								 } else {
									 ActivitySettingRtsp.this.networkConfig = savedConfig;
									 ToastUtils.show(self, R.string.set_suc);
								 }
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshNetworkView();
									dismissLoadingOnUiThread();
								}
							});
						}
					});
				} else {
					ToastUtils.show(self, R.string.not_valid_ip);
					dismissLoadingOnUiThread();
				}
			}
		}
	};
	
	/**
	 * Set on the button while no usable config is held; it reads the config again and hides the
	 * loading indicator once fetchNetworkConfig proceeds.
	 */
	View.OnClickListener retrieveClickListener = new SafeClickListener() {

		@Override
		public void onSafeClick(View v) {
			showLoading();
			fetchNetworkConfig(new GpsPromptCallback() {
				
				@Override
				public void onProceed() {
					dismissLoadingOnUiThread();
				}

				@Override
				public void onCancel() {
				}
			});
		}
	};
}
