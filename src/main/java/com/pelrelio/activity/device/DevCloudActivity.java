/*
 * Shows a camera's cloud-storage status screen. On create it looks up the device by the camera id
 * passed in the intent, builds the header views, and fetches the cloud order. A checked device is
 * read through the info manager; any other device is asked from the server. Every fetch path that
 * succeeds ends by posting MSG_CLOUD_ACTIVE or MSG_CLOUD_NOT_ACTIVE to OrderHandler, which updates
 * the validity text, zone label, playback row and switch enablement. The switch listener re-reads
 * the order before pushing a new enable state, and reverts the switch on any refusal.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.AgreementTextActivity;
import com.pelrelio.activity.more.ActivityCloudStoragePurchase;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindTypeParams;
import com.pelrelio.activity.play.CloudPlayBackActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.image.ImageLoader;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.widget.img.RoundImgView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.util.PrefsStore;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLogger;

import java.io.File;

/**
 *
 * 云存储首页
 *
 */
public class DevCloudActivity extends BaseActivity implements ErrHandler, PermissionCallback {

	/**
	 * Filled by ViewUtils.inject in onCreate from the ViewInject ids, so every injected view is
	 * null before that call.
	 */
	@ViewInject(R.id.dev_img)
	private FrameLayout devImageContainer;
	
	@ViewInject(R.id.tv_name)
	private TextView tvName;
	
	@ViewInject(R.id.tv_content)
	private TextView tvContent;
	
	@ViewInject(R.id.tv_buy)
	private TextView tvBuy;

	@ViewInject(R.id.cloud_switch)
	private PwSwitch cloudSwitch;

	@ViewInject(R.id.cloud_zone_state)
	private TextView cloudZoneState;

	@ViewInject(R.id.rev_gotoPlayback)
	private RelativeLayout gotoPlaybackLayout;

	/**
	 * Obtained once in onCreate and used by the switch listener and loadCloudOrder, while
	 * onLoadCancel and updateCloudOrderFromServer ask xmSystem for the manager again on each call.
	 */
	private IXmInfoManager infoManager;

	private DeviceItem deviceInfo;
	/**
	 * Read from the device_camera_id extra, defaulting to 0, and forwarded to the purchase,
	 * playback and alarm-delete screens.
	 */
	private int cameraId;

	/**
	 * Mirrors the last order message: true after MSG_CLOUD_ACTIVE, false after
	 * MSG_CLOUD_NOT_ACTIVE.
	 */
	private boolean cloudActive = false;
	private static final int MSG_CLOUD_NOT_ACTIVE = 1001;
	private static final int MSG_CLOUD_ACTIVE = 1003;
	private int retryCount = 0;
	/**
	 * Created before setupViews because setupViews can start a fetch whose callbacks call
	 * sendOrderMessage.
	 */
	private OrderHandler orderHandler;

	private DeviceList deviceMonitor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cloud);
		ViewUtils.inject(this);
		cameraId = getIntent().getIntExtra("device_camera_id", 0);
		// Without the device monitor, or without a device matching cameraId, the screen closes at
		// once, so later code can rely on deviceInfo being non-null.
		deviceMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
		if (null == deviceMonitor) {
			finish();
			overrideExitAnim();
			return;
		}
		deviceInfo = deviceMonitor.getDeviceByCameraId(cameraId);
		if(deviceInfo == null){
			finish();
			overrideExitAnim();
			return;
		}
		infoManager = xmSystem.xmGetInfoManager(cameraId);
		orderHandler = new OrderHandler(this);
		// Lets onResult receive the outcome of the storage permission request raised by
		// gotoPlayback; the listener is removed in onDestroy.
		addPermissionListener(this);
		setupViews();
	}

	@Override
	protected void onDestroy() {
		removePermissionListener(this);
		super.onDestroy();
	}

	/**
	 * Registers the click targets handled in onClick, fills the thumbnail, name and cloud switch,
	 * then starts the first order fetch.
	 */
	private void setupViews() {
		setTitleText(getResources().getString(R.string.cloud_main));
		setClickableById(R.id.rev_order_form);
		setClickableById(R.id.btn_bar_back);
		setClickableById(R.id.rev_gotoPlayback);
		setClickableById(R.id.rev_buy);
		setClickableById(R.id.rev_introduce);
		setClickableById(R.id.vDeleteAlarm);

		// The serial string is used as a file path. A thumbnail appears only when that file
		// exists, otherwise the container stays empty; the tinted default icon is used only when
		// the serial is empty.
		if(!TextUtils.isEmpty(deviceInfo.getSerial())){
			File imgDir = new File(deviceInfo.getSerial());
			RoundImgView imgView = new RoundImgView(this);
			if(imgDir.exists()){
				ImageLoader.with(this).load(imgDir).into(imgView);
				devImageContainer.addView(imgView);
			}
		}else{
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.camera_online_default);
			imgView.setColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
			devImageContainer.addView(imgView);
		}

		tvName.setText(deviceInfo.getDevice().getmName());

		cloudSwitch.setIsDrawText(false);
		// The state parameter is the value the user just toggled to. Unless the device is checked
		// and its order has a non-zero provider id, the switch is set back to the opposite value.
		cloudSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
			@Override
			public void onStateChanged(final boolean state) {
				DeviceItem item = deviceInfo;
				// An unchecked device cannot change its cloud state, and the toast reports it as
				// offline.
				if (!item.isChecked()) {
					cloudSwitch.setState(!state);
					ToastUtils.show(DevCloudActivity.this, R.string.offline);
				} else {
					infoManager.xmGetCloudOrderIndo(new OnXmListener<XmCloudeOrderInfo>() {
						@Override
						public void onSuc(XmCloudeOrderInfo orderInfo) {
							// A provider id of 0 is treated as no cloud order, so the toggle is
							// undone without a message.
							if (orderInfo.getCloud_provider_id() != 0) {
								showLoading();
								if(infoManager!=null){
									infoManager.xmSetCloudState(new OnXmSimpleListener() {
										@Override
										public void onSuc() {
											// Invalidates the cached order so it no longer holds
											// the enable state from before the toggle.
											infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
											dismissLoading();
										}

										@Override
										public void onErr(XmErrInfo errInfo) {
											dismissLoading();
											handle((int) errInfo.errId, (int) errInfo.errCode);
											cloudSwitch.setState(!state);
										}
									}, state);
								}else{
									cloudSwitch.setState(!state);
									ToastUtils.show(DevCloudActivity.this, R.string.cloud_tip_not_have);
								}
							} else {
								cloudSwitch.setState(!state);
							}
						}

						@Override
						public void onErr(XmErrInfo errInfo) {
							cloudSwitch.setState(!state);
							handle((int) errInfo.errId, (int) errInfo.errCode);
						}
					});
				}
			}
		});

		// Checked devices go through loadCloudOrder; all others go through onLoadCancel, which
		// asks the server directly.
		if (deviceInfo.isChecked()) {
			loadCloudOrder();
		} else {
			onLoadCancel();
		}
	}

	/**
	 * Shows loading until the server answers. A non-zero provider id posts MSG_CLOUD_ACTIVE with
	 * the order, and zero posts MSG_CLOUD_NOT_ACTIVE. On error only handle is called, so the
	 * status views keep their layout defaults.
	 */
	private void onLoadCancel() {
		showLoading();
		xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
			@Override
			public void onSuc(XmCloudeOrderInfo orderInfo) {
				dismissLoading();
				if (orderInfo.getCloud_provider_id() != 0) {
					sendOrderMessage(MSG_CLOUD_ACTIVE, orderInfo);
				} else {
					sendOrderMessage(MSG_CLOUD_NOT_ACTIVE, orderInfo);
				}
			}

			@Override
			public void onErr(XmErrInfo errInfo) {
				dismissLoading();
				handle((int) errInfo.errId, (int) errInfo.errCode);
			}
		});
	}

	/**
	 * Returns false for every error id and code, so a failed fetch changes no view beyond what its
	 * own callback does.
	 */
	@Override
	public boolean handle(int errid, int errcode) {
		return false;
	}

	/**
	 * Request 109 is the storage permission request from gotoPlayback. Only a grant relaunches
	 * playback; a denial does nothing.
	 */
	@Override
	public void onResult(boolean success, int requestId) {
		if (requestId == 109 && success) {
			gotoPlayback();
		}
	}

	/**
	 * A non-zero provider id posts MSG_CLOUD_ACTIVE right away. Otherwise
	 * updateCloudOrderFromServer takes over with loading still shown, and dismisses it in each of
	 * its branches. This method also runs again after a purchase returns result 1.
	 */
	private void loadCloudOrder() {
		showLoading();
		// With no manager there is nothing to query, so loading is dismissed and the status views
		// stay unchanged.
		if(infoManager==null){
			dismissLoading();
			return;
		}
		if (deviceInfo.isChecked()) {
			infoManager.xmGetCloudOrderIndo(new OnXmListener<XmCloudeOrderInfo>() {
				@Override
				public void onSuc(XmCloudeOrderInfo orderInfo) {
					AppLog.log("===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc");
					Log.e("xmGetCloudOrderIndo","onSuc:providerid "+orderInfo.getCloud_provider_id()+"cloundenalbe "+orderInfo.getCloud_enable_state()+"start time"+orderInfo.getOrder_start_time());
					if (orderInfo.getCloud_provider_id() != 0) {
						dismissLoading();
						sendOrderMessage(MSG_CLOUD_ACTIVE, orderInfo);
					} else {
						updateCloudOrderFromServer();
					}
				}

				@Override
				public void onErr(XmErrInfo errInfo) {
					dismissLoading();
					handle((int) errInfo.errId, (int) errInfo.errCode);
					XmLogger.info("AAAAA","xmGetCloudOrderIndo:"+errInfo.errCode);
					AppLog.log("===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{}", Long.valueOf(errInfo.errCode));
				}
			});
		} else {
			// This branch reads the order from the server, keyed by the value PathUtil derives
			// from the camera id, instead of reading it through the device.
			String imei = PathUtil.getDeviceKey(cameraId);
			infoManager.xmGetCloudOrderFromServer(imei, new OnXmListener<XmCloudeOrderInfo>() {
				@Override
				public void onSuc(XmCloudeOrderInfo orderInfo) {
					AppLog.log("===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc");
					Log.e("xmGetCloudOrderIndo","onSuc:providerid "+orderInfo.getCloud_provider_id()+"cloundenalbe "+orderInfo.getCloud_enable_state()+"start time"+orderInfo.getOrder_start_time());
					if (orderInfo.getCloud_provider_id() != 0) {
						dismissLoading();
						sendOrderMessage(MSG_CLOUD_ACTIVE, orderInfo);
					} else {
						updateCloudOrderFromServer();
					}
				}

				@Override
				public void onErr(XmErrInfo errInfo) {
					dismissLoading();
					handle((int) errInfo.errId, (int) errInfo.errCode);
					XmLogger.info("AAAAA","xmGetCloudOrderIndo:"+errInfo.errCode);
					AppLog.log("===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{}", Long.valueOf(errInfo.errCode));
				}
			});
		}
	}

	/**
	 * Activation needs two steps to succeed: the server refresh and the publish to the camera. For
	 * example, a server provider id of 0 posts NOT_ACTIVE with null, while a non-zero server id
	 * followed by a publish result of 0 posts NOT_ACTIVE with that result. Every branch dismisses
	 * loading.
	 */
	private void updateCloudOrderFromServer() {
		xmSystem.xmGetInfoManager(cameraId).xmUpdateCloudInfoFromServer(new OnXmListener<XmCloudeOrderInfo>() {
			@Override
			public void onSuc(XmCloudeOrderInfo orderInfo) {
				AppLog.log("===DevCloudActivityAAAAA=== xmUpdateCloudInfoFromServer suc");
				if (orderInfo.getCloud_provider_id() != 0) {
					xmSystem.xmGetInfoManager(cameraId).xmMakeSeverPublishOrderToIPC(new OnXmListener<XmCloudeOrderInfo>() {
						@Override
						public void onSuc(final XmCloudeOrderInfo result) {
							AppLog.log("===DevCloudActivityAAAAA=== xmMakeSeverPublishOrderToIPC suc");
							if (result.getCloud_provider_id() != 0) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										dismissLoading();
										sendOrderMessage(MSG_CLOUD_ACTIVE, result);
									}
								});
							} else {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										dismissLoading();
										sendOrderMessage(MSG_CLOUD_NOT_ACTIVE, result);
									}
								});
							}
						}

						@Override
						public void onErr(XmErrInfo errInfo) {
							XmLogger.info("AAAAA","xmMakeSeverPublishOrderToIPC:"+errInfo.errCode);
							dismissLoading();
							// MSG_CLOUD_NOT_ACTIVE never reads msg.obj, so null is enough here.
							sendOrderMessage(MSG_CLOUD_NOT_ACTIVE, null);
							AppLog.log("===DevCloudActivityAAAAA=== xmMakeSeverPublishOrderToIPC err:{}", Long.valueOf(errInfo.errCode));
						}
					});
				} else {
					dismissLoading();
					sendOrderMessage(MSG_CLOUD_NOT_ACTIVE, null);
				}
			}

			@Override
			public void onErr(XmErrInfo errInfo) {
				XmLogger.info("AAAAA","xmUpdateCloudInfoFromServer:"+errInfo.errCode);
				dismissLoading();
				sendOrderMessage(MSG_CLOUD_NOT_ACTIVE, null);
				handle((int) errInfo.errId, (int) errInfo.errCode);
				AppLog.log("===DevCloudActivityAAAAA=== xmUpdateCloudInfoFromServer err:{}", Long.valueOf(errInfo.errCode));
			}
		});
	}

	/**
	 * Applies order results to the views. Being static, it reaches the activity only through the
	 * argument that WeakHandler passes to handleMessage.
	 */
	private static class OrderHandler extends WeakHandler<DevCloudActivity> {
		public OrderHandler(DevCloudActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(DevCloudActivity activity, Message msg) {
			super.handleMessage(activity, msg);
			switch (msg.what) {
				case MSG_CLOUD_ACTIVE:
					activity.cloudActive = true;
					activity.tvContent.setVisibility(View.VISIBLE);
					// Every sender of MSG_CLOUD_ACTIVE passes an order it has already
					// dereferenced, so obj is non-null here.
					XmCloudeOrderInfo orderInfo = (XmCloudeOrderInfo) msg.obj;
					activity.showValidity(orderInfo.getOrder_end_time());
					activity.cloudSwitch.setState(orderInfo.getCloud_enable_state());
					activity.cloudZoneState.setText(R.string.cloud_zone_using);
					activity.gotoPlaybackLayout.setEnabled(true);
					activity.cloudSwitch.setEnabled(true);
					break;
				case MSG_CLOUD_NOT_ACTIVE:
					activity.cloudActive = false;
					activity.tvContent.setVisibility(View.GONE);
					// tvBuy is overwritten with the no-service tip. In the active branch,
					// showValidity sets tvBuy only when the order has not expired.
					activity.tvBuy.setText(R.string.cloud_tip_not_have);
					activity.cloudZoneState.setText(R.string.cloud_zone_unusing);
					activity.gotoPlaybackLayout.setEnabled(false);
					activity.cloudSwitch.setEnabled(false);
					break;
			}
		}
	}

	/**
	 * valid is the order end time in seconds. It is turned into milliseconds for the date text and
	 * compared with now in seconds. An expired order returns early, leaving tvBuy and tvContent
	 * untouched. Example: 90000 seconds left gives 90000/3600 = 25 hours, so day 1 and hour 25 %
	 * 24 = 1.
	 */
	private void showValidity(long valid) {
		Time switchOrderDate = new Time();
		valid = valid*1000;
		switchOrderDate.set(valid);
		long now = System.currentTimeMillis()/1000;
		long validS = valid/1000;
		if(now>validS){
			return;
		}
		tvBuy.setText(getString(R.string.cloud_term_of_validity)+ ":" + CommonUtils.formatDate(valid));
		long day = (validS-now) / 60 / 60 / 24;
		long hour = (validS-now) / 60 / 60 % 24;
		// More than 1300 days left is shown as permanent instead of as a day and hour count.
		if(day > 1300){
			tvContent.setText(R.string.cloud_service_is_permanently_valid);
		}else{
			tvContent.setText(String.format(getString(R.string.cloud_limit_time), day, hour));
		}
	}

	/**
	 * Routes every order result through orderHandler, so all view changes for an order happen in
	 * handleMessage; obj carries the order or null.
	 */
	private void sendOrderMessage(int what, Object value) {
		Message msg = orderHandler.obtainMessage();
		msg.what = what;
		msg.obj = value;
		msg.sendToTarget();
	}

	/**
	 * Both purchase rows open the same screen with request code 100 and differ only in
	 * sp_key_cloud_sign: 0 from rev_buy, 2 from rev_order_form.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_back:
			finish();
			overrideExitAnim();
			break;
			case R.id.rev_buy:
				Intent buyIntent = new Intent(this, ActivityCloudStoragePurchase.class);
				buyIntent.putExtra("device_camera_id", cameraId);
				buyIntent.putExtra("sp_key_cloud_sign", 0);
				startActivityForResult(buyIntent, 100);
				overrideEnterAnim();
				break;
			case R.id.rev_gotoPlayback:
				gotoPlayback();
				break;
			case R.id.rev_introduce:
				Intent intentText = new Intent(this, AgreementTextActivity.class);
				intentText.putExtra("from_key", "cloudterms");
				startActivity(intentText);
				overrideEnterAnim();
				break;
			case R.id.rev_order_form:
				Intent orderIntent = new Intent(this, ActivityCloudStoragePurchase.class);
				orderIntent.putExtra("device_camera_id", cameraId);
				orderIntent.putExtra("sp_key_cloud_sign", 2);
				startActivityForResult(orderIntent, 100);
				overrideEnterAnim();
				break;

			case R.id.vDeleteAlarm:{
				BindTypeParams params = new BindTypeParams();
				params.cameraId = cameraId;
				// The result listener is empty, so nothing on this screen changes after returning
				// from alarm deletion.
				Navigator.openCloudAlarmDelete(self, params, new BaseActivity.ActivityResultListener() {
					@Override
					public void onResult(int requestId, int resultId, Intent data) {

					}
				});
			}
		}
	}

	/**
	 * Without storage permission this raises request 109, and onResult calls this method again on
	 * a grant. The playid extra from this screen's own intent, default 0, is passed through
	 * together with the cloud playback flags.
	 */
	private void gotoPlayback() {
		if (!PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Storage)) {
			requestPermission(this, PermissionHelper.PermissionType.Storage, 109);
		} else {
			Intent intent = new Intent(this, CloudPlayBackActivity.class);
			intent.putExtra("ID", cameraId);
			intent.putExtra("playid",
					getIntent().getIntExtra("playid", 0));

			intent.putExtra("NeedPlayCloud",true);
			intent.putExtra("CloudPlayBackActivity",true);
			startActivity(intent);
			overrideEnterAnim();
		}
	}
	
	/**
	 * Logs the stored is_buy_first flag for this camera after a purchase returns.
	 */
	private void logBuyFirstState(){
		XmLogger.info("AAAAA", "checkIsBuyCloudToday=====is_buy_first_"+XmSystemImpl.getInstance().xmGetCurAccount().getmUserId() + "_"+ cameraId + ",===" + PrefsStore.getBoolean("is_buy_first_" + cameraId));
		PrefsStore.getBoolean("is_buy_first_"+XmSystemImpl.getInstance().xmGetCurAccount().getmUserId() + "_"+ cameraId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the purchase screen resets the cached CloudOrder state before
		// loadCloudOrder, so the reload does not read the order from before the purchase.
		if(requestCode==100 && resultCode==1){
			XmLogger.debug("AAAAAEEEEE", "onActivityResult");
			infoManager.xmResetCacheState(XmInfoCacheState.CloudOrder);
			loadCloudOrder();
			logBuyFirstState();
		}
	}

	}
