/*
 * Lets the user set the normal motion alarm, the PIR human-detection alarm and the fire alarm for
 * one camera, each with its own sound on/off choice, and opens the alarm-area screen. onCreate
 * reads the device id, and init wires the views, runs synchronous feature checks and then asks the
 * SDK for the camera version. The version picks one of two protocols: a mode-array form
 * (onFirmware true) or an older single-state form. Each one has its own fetch and save method. SDK
 * callbacks post messages to AlarmHandler, which updates the views and sets the activity result.
 * Every switch or sound change saves the whole configuration at once through saveAlarmSettings.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.pelrelio.widget.checkBox.option.CheckGroup2;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.HandlerUtil;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements ErrHandler so SDK error ids can be passed to handle(). The sound flags, onFirmware
 * and alarmType are shared between the save methods and AlarmHandler.
 */
public class DeviceAlarmTypeSettingActivity2 extends BaseActivity implements ErrHandler {
	/**
	 * Message codes for AlarmHandler. The PIR and fire codes only show or hide their groups, the
	 * SAVE codes set the activity result, and the GET codes load device state into the switches.
	 */
	private static final int HANDLER_PIR_SUC = 101;
	private static final int HANDLER_PIR_FAIL = 102;

	private static final int HANDLER_FIRE_SUC = 103;
	private static final int HANDLER_FIRE_FAIL = 104;
	private static final int HANDLER_SAVE_SUC = 105;
	private static final int HANDLER_GET_SUC = 106;
	/**
	 * The ALT codes belong to the older single-state protocol path.
	 */
	private static final int HANDLER_SAVE_SUC_ALT = 107;
	private static final int HANDLER_GET_SUC_ALT = 108;
	private static final int HANDLER_FAIL = 109;
	private static final int HANDLER_PIR_V_SUC= 110;
	private PwSwitch alarm_switch, pir_alarm_switch, fire_alarm_switch;
	/**
	 * True selects the mode-array protocol and shows the per-alarm sound rows. checkFireSetting
	 * may set it first, and the camera-version answer then overwrites it.
	 */
	private boolean onFirmware=false;//是否支持协议v1
	/**
	 * Set by checkFireSetting; HANDLER_GET_SUC reads the fire mode from the device only when this
	 * is true.
	 */
	private boolean onFire=false;
	private LinearLayout group_pir_alarm;
	private LinearLayout group_fire_alarm;
	private CheckGroup pir_alarm_sound_checkbox;
	private AutoFitTextView btn_common_title_next;
	private CheckGroup2 optionsNormal, optionsPir, optionsFire;
	/**
	 * Sound choice per alarm kind, where index 0 of the matching CheckGroup means on. The save
	 * methods encode these into the mode array.
	 */
	private boolean onSound = false, onPirSound = false, onFireSound = false;
	private CheckGroup alarm_sound_checkbox, fire_alarm_sound_checkbox;
	/**
	 * Shared labels for all three sound groups, so index 0 is "on" and index 1 is "off"
	 * everywhere.
	 */
	private ArrayList<CharSequence> itemNames;
	LinearLayout ll_normal_alarm_sound_switch;
	LinearLayout ll_pir_alarm_sound_switch;
	LinearLayout ll_fire_alarm_sound_switch;
	LinearLayout ll_alarm_more;
	/**
	 * Read from the intent with a default of 0 and passed to every SDK call.
	 */
	private int deviceCameraId;
	/**
	 * Empty until the camera version arrives; saveAlarmSwitchState checks the fire version feature
	 * against it.
	 */
	private String version = "";

	/**
	 * Created at field initialisation, so it exists before init() sends the feature-check
	 * messages.
	 */
	private AlarmHandler alarmHandler = new AlarmHandler(this);
	/**
	 * Set by checkPirSetting; in this class they are only logged.
	 */
	private  boolean isSuportPir=false,isSuportPirAlarmV=false;
	/**
	 * Written by both save methods and copied into arg1 of the success message. 1 means normal, 2
	 * means PIR and 0 means neither; the new protocol adds 10 when fire is on, e.g. 11.
	 */
	private int alarmType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_alarm_type_setting2);
		itemNames=new ArrayList<>();
		deviceCameraId = getIntent().getIntExtra("device_camera_id", 0);
		init();
	}

	private void init() {
		setTitleRes(R.string.alarm_type_setting);
		// alarm_switch 普通报警
		// pir_alarm_switch 人体检测
		// fire_alarm_switch 火灾检测
		group_pir_alarm = (LinearLayout) findViewById(R.id.group_pir_alarm); //PIR
		group_fire_alarm = (LinearLayout) findViewById(R.id.group_fire_alarm);//防火

		// The Done button is hidden because changes are saved as they happen; onEvent still
		// handles it.
		btn_common_title_next = (AutoFitTextView) setClickableById(R.id.btn_common_title_next);
		btn_common_title_next.setVisibility(View.GONE);
		btn_common_title_next.setText(getResources().getString(R.string.done));
		btn_common_title_next.setOnClickListener(this);
		setClickableById(R.id.btn_bar_back);

		alarm_switch = (PwSwitch) findViewById(R.id.normal_alarm_switch);
		pir_alarm_switch = (PwSwitch) findViewById(R.id.pir_alarm_switch);
		fire_alarm_switch = (PwSwitch)findViewById(R.id.fire_alarm_switch);
		pir_alarm_sound_checkbox = (CheckGroup) findViewById(R.id.pir_alarm_sound_checkbox);
		alarm_sound_checkbox = (CheckGroup) findViewById(R.id.normal_alarm_sound_checkbox);
		fire_alarm_sound_checkbox = (CheckGroup) findViewById(R.id.fire_alarm_sound_checkbox);
		
		itemNames.add(getResources().getString(R.string.alarm_switch_on));
		itemNames.add(getResources().getString(R.string.alarm_switch_off));
		
		optionsNormal = new CheckGroup2(true);
		optionsPir = new CheckGroup2(true);
		optionsFire = new CheckGroup2(true);
		optionsNormal.addItems(itemNames);
		optionsPir.addItems(itemNames);
		optionsFire.addItems(itemNames);
		
		// All three sound groups start on index 1 (off) until the device state arrives in
		// HANDLER_GET_SUC.
		optionsPir.selectIndices(new Integer[]{1});
		optionsPir.deselect(0);
		optionsNormal.selectIndices(new Integer[]{1});
		optionsNormal.deselect(0);
		optionsFire.selectIndices(new Integer[]{1});
		optionsFire.deselect(0);
		
		pir_alarm_sound_checkbox.setOptionWrapper(optionsPir);
		alarm_sound_checkbox.setOptionWrapper(optionsNormal);
		fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);
		
		ll_normal_alarm_sound_switch = (LinearLayout) findViewById(R.id.ll_normal_alarm_sound_switch);
		ll_pir_alarm_sound_switch = (LinearLayout) findViewById(R.id.ll_pir_alarm_sound_switch);
		ll_fire_alarm_sound_switch = (LinearLayout) findViewById(R.id.ll_fire_alarm_sound_switch);
		ll_alarm_more = (LinearLayout) setClickableById(R.id.ll_alarm_more);
		
		// Each switch passes a kind code to onAlarmSwitchChanged: 1 normal, 2 PIR, 3 fire.
		alarm_switch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
			@Override
			public void onStateChanged(boolean open) {
				onAlarmSwitchChanged(1, open);
			}
		});
		pir_alarm_switch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
			@Override
			public void onStateChanged(boolean open) {
				onAlarmSwitchChanged(2, open);
			}
		});
		fire_alarm_switch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
			@Override
			public void onStateChanged(boolean open) {
				onAlarmSwitchChanged(3, open);
			}
		});
		// Index 0 means sound on. Each change saves the full configuration, not just this flag.
		alarm_sound_checkbox.setOnChangeListener(new CheckGroup.OnChangeListener() {
			
			@Override
			public void onChanged(AdapterView<?> parent, View view, int checkedId) {
				if (checkedId == 0) {
					onSound = true;
				}else{
					onSound = false;
				}
				saveAlarmSettings();
			}
		});
		pir_alarm_sound_checkbox.setOnChangeListener(new CheckGroup.OnChangeListener() {
			
			@Override
			public void onChanged(AdapterView<?> parent, View view, int checkedId) {
				if (checkedId == 0) {
					onPirSound = true;
				}else{
					onPirSound = false;
				}
				saveAlarmSettings();
			}
		});
		fire_alarm_sound_checkbox.setOnChangeListener(new CheckGroup.OnChangeListener() {
			
			@Override
			public void onChanged(AdapterView<?> parent, View view, int checkedId) {
				if (checkedId == 0) {
					onFireSound = true;
				}else{
					onFireSound = false;
				}
				saveAlarmSettings();
			}
		});
		// The feature checks run before the version fetch, so an onFirmware value set by
		// checkFireSetting is only a default that the version answer replaces.
		checkPirSetting();
		checkFireSetting();
		//获取设备版本
		getDeviceVersion();
	}

	/**
	 * Keeps normal and PIR alarms exclusive by turning the other switch off when one opens. Sound
	 * rows show only under the new protocol; fire is independent. Example: opening PIR with
	 * onFirmware true hides the normal sound row, shows the PIR row and sets alarm_switch off. It
	 * then refreshes the area entry and saves.
	 */
	private void onAlarmSwitchChanged(int alarmType, boolean open) {
		if (alarmType == 1) {//normal
			if (open) {//open
				ll_pir_alarm_sound_switch.setVisibility(View.GONE);
				if (onFirmware) {//show normal alarm sound switch
					ll_normal_alarm_sound_switch.setVisibility(View.VISIBLE);
				}
				pir_alarm_switch.setState(false);
			} else {//close 
				ll_normal_alarm_sound_switch.setVisibility(View.GONE);
			}
		} else if (alarmType == 2) {//pir
			if (open) {//open
				ll_normal_alarm_sound_switch.setVisibility(View.GONE);
				if (onFirmware) {//show pir alarm sound switch
					ll_pir_alarm_sound_switch.setVisibility(View.VISIBLE);
				}
				alarm_switch.setState(false);
			} else {//close
				ll_pir_alarm_sound_switch.setVisibility(View.GONE);
			}
		} else if (alarmType == 3) {//fire
			if (open) {//open
				ll_fire_alarm_sound_switch.setVisibility(View.VISIBLE);
			} else {//close
				ll_fire_alarm_sound_switch.setVisibility(View.GONE);
			}
		}
		onLoadCancel();
		saveAlarmSettings();
	}
	
	/**
	 * Shows the alarm-area entry while at least one of the three switches is on and hides it
	 * otherwise.
	 */
	private void onLoadCancel() {
		LogUtil.Logger2.d("AAAAAEEEEE", "normal_switch:"+alarm_switch.getState()
				+", pir_switch:"+pir_alarm_switch.getState()+", fire_switch:"+fire_alarm_switch.getState());
		if(alarm_switch.getState() || fire_alarm_switch.getState() ||pir_alarm_switch.getState()){//show ll_alarm_more
			LogUtil.Logger2.d("AAAAAEEEEE", "ll_alarm_more ===> VISIBLE");
			ll_alarm_more.setVisibility(View.VISIBLE);
		}else{//hide ll_alarm_more
			LogUtil.Logger2.d("AAAAAEEEEE", "ll_alarm_more ===> GONE");
			ll_alarm_more.setVisibility(View.GONE);
		}
	}
	// 检测PIR功能
	private void checkPirSetting() {
		// The feature checks are synchronous; the visibility change is queued on alarmHandler
		// instead of being applied here. PIR_SUC and PIR_V_SUC both show the same group.
		if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, deviceCameraId)) {
			isSuportPir=true;
			if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, deviceCameraId)){
				isSuportPirAlarmV=true;
				alarmHandler.sendEmptyMessage(HANDLER_PIR_V_SUC);
			}else{
				isSuportPirAlarmV=false;
				alarmHandler.sendEmptyMessage(HANDLER_PIR_SUC);
			}

		} else {
			isSuportPir=false;
			alarmHandler.sendEmptyMessage(HANDLER_PIR_FAIL);
		}
		LogUtil.Logger2.d("DeviceAlarmTypeSettingActivity2TAG","isSuportPirAlarm:"+isSuportPir+", isSuportPirAlarmV:"+isSuportPirAlarmV);
	}

	// 检测防火功能
	private void checkFireSetting(){
		// Fire support also sets onFirmware to true; this holds only if the version request fails,
		// since a successful answer overwrites it.
		if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceCameraId)) {
			onFire=true;		
			alarmHandler.sendEmptyMessage(HANDLER_FIRE_SUC);			
			onFirmware=true;
			LogUtil.Logger2.d("AAAAA", "support Feature_FireSmart");
		} else {
			onFire=false;
			alarmHandler.sendEmptyMessage(HANDLER_FIRE_FAIL);					
			LogUtil.Logger2.d("AAAAA", "not support Feature_FireSmart");
		}
	}
	
	//获取设备版本
	private void getDeviceVersion() {
		// The loading indicator stays up until either callback dismisses it.
		showLoading();
		// Final so both callbacks can reuse the same manager for the version-feature test.
		final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
		infoManager.xmGetCameraVersion(new OnXmListener<String>() {
			@Override
			public void onSuc(String a) {
				dismissLoading();
				version = a;
				LogUtil.Logger2.d("AAAAA", "version:"+version);
				// The version decides the protocol, and the matching fetch is posted to
				// alarmHandler. If the request fails, no fetch runs and the switches keep their
				// initial off state.
				boolean isEffectInterface = infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version);
				if (isEffectInterface) {//新协议
					LogUtil.Logger2.d("AAAAA", "new version > V3.05.70");
					onFirmware = true;
					alarmHandler.post(new Runnable() {
						@Override
						public void run() {
							fetchAlarmSwitchState();
						}
					});
				} else {//老协议
					onFirmware = false;
					alarmHandler.post(new Runnable() {
						@Override
						public void run() {
							fetchAlarmSwitchStateAlt();
						}
					});	
				}
			}

			@Override
			public void onErr(XmErrInfo a) {
				dismissLoading();
				LogUtil.Logger2.d("AAAAA", "xmGetWifi onErr");
			}
		});
	}
	
	//获取报警状态, 新协议
	private void fetchAlarmSwitchState() {
		// The new protocol reports a mode array: index 0 is normal, 1 is PIR and 3 is fire. The
		// three values go into arg1, arg2 and obj (boxed to Integer, which HANDLER_GET_SUC casts
		// back).
		showLoading();
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
		infoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
			@Override
			public void onSuc(XmAlarmInfo xmAlarmInfo) {
				dismissLoading();
				Message m = alarmHandler.obtainMessage();
				m.what = HANDLER_GET_SUC;
				LogUtil.Logger2.d("AAAAAEEEEE", 
						"XmAlarmInfo:"+xmAlarmInfo.getMode()[0]+","
						+xmAlarmInfo.getMode()[1]+","+xmAlarmInfo.getMode()[3]);
				m.arg1 = xmAlarmInfo.getMode()[0];
				m.arg2 = xmAlarmInfo.getMode()[1];
				m.obj = xmAlarmInfo.getMode()[3];
				alarmHandler.sendMessage(m);
			}

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				dismissLoading();
				LogUtil.Logger2.d("AAAAA", "xmGetSwitchAlarmState err");
			}
		});
	}
	//获取报警状态, 老协议
	private void fetchAlarmSwitchStateAlt() {
		showLoading();
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
		infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
			@Override
			public void onSuc(XmAlarmInfo xmAlarmInfo) {
				dismissLoading();
				Message m = alarmHandler.obtainMessage();
				m.what = HANDLER_GET_SUC_ALT;
				// The older protocol reports one state: 1 means normal, 2 means PIR, and anything
				// else leaves both switches off.
				m.arg1 = xmAlarmInfo.getState();
				alarmHandler.sendMessage(m);
			}

			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				dismissLoading();
				LogUtil.Logger2.d("AAAAA", "xmGetAlarmSwitchState err");
			}
		});
	}

	// 保存报警状态，新协议
	private void saveAlarmSwitchState() {
		// An active kind is encoded as 1 with sound or 2 without; the idle branch writes 3 with
		// sound or 0 without. Example: normal on with sound gives mode[0]=1 and alarmType 1, and
		// mode[1] stays 0. With fire shown and on but silent, mode[3]=2 and alarmType becomes 11.
		XmAlarmInfo info = new XmAlarmInfo();
		// Sixteen slots; only indexes 0, 1 and 3 are written, so the rest are sent as 0.
		int mode[] = new int[16];
		if (alarm_switch.getState()) {
			alarmType = 1;
			mode[0] = onSound?1:2;			
		} else if (pir_alarm_switch.getState()) {
			alarmType = 2;
			mode[1] = onPirSound?1:2;
		}else{
			alarmType = 0;		
			mode[0] = onSound?3:0;						 		
			mode[1] = onPirSound?3:0;
		}
				
		// Fire counts only when its group is visible, which needs fire support, and its switch is
		// on. Adding 10 lets one result value carry both the fire state and the normal/PIR choice.
		if (group_fire_alarm.getVisibility() == View.VISIBLE && fire_alarm_switch.getState()) {
			alarmType += 10;
			mode[3] = onFireSound?1:2;
		}else{				
			mode[3] = onFireSound?3:0;	
		}
		LogUtil.Logger2.d("AAAAA", "mode:"+mode[0]+","+mode[1]+","+mode[3]);
		info.setMode(mode);
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
		//支持火警参数的版本，reserve1 全部置为 -1
		if(infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart,version)){ 
			int[] reserve = new int[4];
			Arrays.fill(reserve,-1);
			info.setReserve1(reserve );
		}
		showLoading();
		infoManager.xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				dismissLoading();
				handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
				alarmHandler.sendEmptyMessage(HANDLER_FAIL);
			}

			@Override
			public void onSuc() {
				dismissLoading();
				Message message=alarmHandler.obtainMessage(HANDLER_SAVE_SUC);
				message.arg1=alarmType;				
				alarmHandler.sendMessage(message);
			}
		});
	}

	// 保存设置, 老协议
	private void saveAlarmSwitchStateAlt() {
		// The older protocol carries no sound or fire data, only one state. The PIR test runs
		// second, so if both switches were on, state and alarmType end as 2.
		LogUtil.Logger2.d("AAAAA", "btn_common_title_next===3");
		XmAlarmInfo info = new XmAlarmInfo();
		int state = 0;
		alarmType = 0;
		if (alarm_switch.getState()) {
			state = 1;
			alarmType = 1;
		}
		if (pir_alarm_switch.getState()) {
			state = 2;
			alarmType = 2;
		}
		info.setState(state);
		LogUtil.Logger2.d("AAAAA", "btn_common_title_next===3.1 state:"+state);
		IXmInfoManager infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
		infoManager.xmSetAlarmSwitchState(info, new OnXmSimpleListener() {
			@Override
			public void onErr(XmErrInfo xmErrInfo) {
				LogUtil.Logger2.d("AAAAA", "btn_common_title_next===3.2");
				handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);
				alarmHandler.sendEmptyMessage(HANDLER_FAIL);
			}

			@Override
			public void onSuc() {
				LogUtil.Logger2.d("AAAAA", "btn_common_title_next===3.3");
				//将alarmType传递给DeviceSettingActivity
				Message message=alarmHandler.obtainMessage(HANDLER_SAVE_SUC_ALT);				
				message.arg1=alarmType;
				// arg2 is unused by AlarmHandler for this code.
				message.arg2=0;
				alarmHandler.sendMessage(message);
			}
		});
	}

	@Override
	protected void onEvent(int id) {
		switch (id) {
		case R.id.btn_common_title_next:// 保存报警设置
			LogUtil.Logger2.d("AAAAA", "btn_common_title_next===1");
			if (onFirmware) {
				saveAlarmSwitchState();
			} else {
				saveAlarmSwitchStateAlt();
			}
			break;
		case R.id.ll_alarm_more:// 进入报警区域标记界面
			openAlarmAreaSetting(deviceCameraId);
			break;
		case R.id.btn_bar_back://返回
			onBackPressed();
			break;
		
		}
	}
	
	/**
	 * The single dispatch point used by every switch and sound change; it picks the save method by
	 * protocol.
	 */
	private void saveAlarmSettings() {
		if (onFirmware) {
			saveAlarmSwitchState();
		} else {
			saveAlarmSwitchStateAlt();
		}
	}
	
	/**
	 * Fetches the motion parameters, then opens the area detail screen. It goes there directly
	 * when the device lacks fire support and does not have both PIR and PIR_V. Otherwise it first
	 * fetches the switch state to pass sensitivities.
	 */
	private void openAlarmAreaSetting(final int devId) {
		final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(devId);
		showLoading();
		infoManager.xmGetMotionParams(new OnXmListener<XmMotionParam>() {
			@Override
			public void onSuc(XmMotionParam param) {
				// These logs read region indices 0 to 4 and panoranic indices 0 to 3, so shorter
				// arrays would throw here.
				AppLog.log("XmMotionParam param regin{}", 
						param.getRegion()[0]+"--"+param.getRegion()[1]+"--"+param.getRegion()[2]+"--"+param.getRegion()[3]
							+" "+param.getRegion()[4]+" "+param.getRegion()[4]);
				AppLog.log("XmMotionParam param getPanoranic{}", 
						param.getPanoranic()[0]+"--"+param.getPanoranic()[1]+"--"+param.getPanoranic()[2]+"--"+param.getPanoranic()[3]);
				LogUtil.Logger2.info("Demo", "XmMotionParam"+param.getRegion()[0]+"--"+param.getRegion()[1]+"--"+param.getRegion()[2]+"--"+param.getRegion()[3]);
				//不支持防火且不支持PIR_V, 直接跳转到 AlarmAreaSetDetailActivity
				if(!xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, devId) 
						&& ( !xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, devId) || !xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V,devId)) ){					
					dismissLoading();
					Intent it = new Intent(DeviceAlarmTypeSettingActivity2.this, AlarmAreaSetDetailActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("param", param);
					bd.putInt("device_camera_id", devId);
					it.putExtras(bd);
					startActivity(it);
					overrideEnterAnim();

				}else{
					infoManager.xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
						@Override
						public void onSuc(XmAlarmInfo info2) {
							dismissLoading();
							// When reserve1 is null, loading is dismissed but no screen opens.
							if(info2.getReserve1()!=null){
								LogUtil.Logger2.d("AAAAA", "AlarmAreaSetActivity Reserve1:"+info2.getReserve1()[0]);
								Intent it = new Intent(DeviceAlarmTypeSettingActivity2.this, AlarmAreaSetDetailActivity.class);
								Bundle bd = new Bundle();
								bd.putSerializable("param", param);
								bd.putInt("device_camera_id", devId);
								// The fire sensitivity is passed through unchanged from
								// reserve1[0].
								if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, devId) ){
									bd.putInt("FireSensitivity", info2.getReserve1()[0]);
								}
								if(xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, devId) 
										&& xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V,devId)){
									LogUtil.Logger2.d("DeviceAlarmTypeSettingActivity2TAG","info2.getReserve1()[1]:"+info2.getReserve1()[1]);
									// reserve1[1] is mapped to three levels: 80 gives 2, 50 gives
									// 1 and 10 gives 0, with thresholds at 71 and 31.
									int level=0;
									if(info2.getReserve1()[1]>=71){
										level=2;
									}else if(info2.getReserve1()[1]>=31){
										level=1;
									}

									bd.putInt("PIRSensitivity",level );
								}
								
								it.putExtras(bd);
								startActivity(it);
								overrideEnterAnim();
							}
						}
						
						@Override
						public void onErr(XmErrInfo errinfo) {				
							dismissLoading();
							handle((int) errinfo.errId, (int) errinfo.errCode);
						}
					});					
				}
			}

			@Override
			public void onErr(XmErrInfo a) {
				dismissLoading();
				handle((int) a.errId, (int) a.errCode);			
			}
		});
	}

	@Override
	public boolean handle(int errId, int errCode) {
		return false;
	}

	/**
	 * An inner class, so it reads the activity's fields directly. It also keeps its own weak
	 * reference, which the result and toast cases dereference.
	 */
	class AlarmHandler extends HandlerUtil.WeakHandler<DeviceAlarmTypeSettingActivity2> {
		WeakReference<DeviceAlarmTypeSettingActivity2> activityRef;

		public AlarmHandler(DeviceAlarmTypeSettingActivity2 t) {
			super(t);
			activityRef = new WeakReference<DeviceAlarmTypeSettingActivity2>(t);
		}

		@Override
		public void onHandleMessage(DeviceAlarmTypeSettingActivity2 baseActivity,
				Message msg) {
			switch (msg.what) {
			case HANDLER_PIR_SUC://支持pir
				LogUtil.Logger2.d("DeviceAlarmTypeSettingActivity2TAG","HANDLER_PIR_SUC");
				group_pir_alarm.setVisibility(View.VISIBLE);
				break;
			case HANDLER_PIR_FAIL://不兼容pir服务
				LogUtil.Logger2.d("DeviceAlarmTypeSettingActivity2TAG","HANDLER_PIR_FAIL");
				group_pir_alarm.setVisibility(View.GONE);
				break;
			case HANDLER_PIR_V_SUC:
				LogUtil.Logger2.d("DeviceAlarmTypeSettingActivity2TAG","HANDLER_PIR_V_SUC");
				group_pir_alarm.setVisibility(View.VISIBLE);
				break;
			case HANDLER_FIRE_SUC://兼容防火功能
				group_fire_alarm.setVisibility(View.VISIBLE);
				break;
			case HANDLER_FIRE_FAIL://不兼容防火功能
				group_fire_alarm.setVisibility(View.GONE);
				break;
			case HANDLER_SAVE_SUC:
			case HANDLER_SAVE_SUC_ALT:{ 
				// Sets result code 3 with the alarm type and device id after every successful
				// save, so the latest save is what the caller receives.
				Intent intent = new Intent(activityRef.get(), DeviceSettingActivity.class);
				intent.putExtra("alarmtype", msg.arg1);
				intent.putExtra("device_camera_id", deviceCameraId);
				activityRef.get().setResult(3, intent);
				break;
			}

			case HANDLER_FAIL:
				ToastUtils.show(activityRef.get(), R.string.operate_err);
				break;

			// Both switches are reset first, then at most one is turned on from the single state
			// value.
			case HANDLER_GET_SUC_ALT:
				alarm_switch.setState(false);
				pir_alarm_switch.setState(false);
				if (msg.arg1 == 1) {// 普通报警
					alarm_switch.setState(true);
				}
				if (msg.arg1 == 2) {// 人体检测报警
					pir_alarm_switch.setState(true);
				}
				onLoadCancel();
				break;
			case HANDLER_GET_SUC:
				// Under the encoding used by saveAlarmSwitchState, 1 or 2 marks the active kind.
				// Normal is tested first, so it wins if both report active.
				if (msg.arg1 == 1 || msg.arg1 == 2) {// 普通报警
					alarm_switch.setState(true);
					pir_alarm_switch.setState(false);
				}else if(msg.arg2 == 1 || msg.arg2 == 2){//人体检测报警
					alarm_switch.setState(false);
					pir_alarm_switch.setState(true);
				} else{
					alarm_switch.setState(false);
					pir_alarm_switch.setState(false);
				}
				
				// 1 and 3 carry sound, and 2 and 0 are silent, matching the save encoding.
				onSound = msg.arg1 == 1 || msg.arg1 == 3;// 是否开启声音
				onPirSound = msg.arg2 == 1 || msg.arg2 == 3;// 人体检测声音
				// The selected index is the inverse of the flag: sound on selects 0 and deselects
				// 1.
				optionsNormal.selectIndices(new Integer[]{onSound?0:1});
				optionsNormal.deselect(onSound?1:0);				
				optionsPir.selectIndices(new Integer[]{onPirSound?0:1});
				optionsPir.deselect(onPirSound?1:0);

				alarm_sound_checkbox.setOptionWrapper(optionsNormal);
				pir_alarm_sound_checkbox.setOptionWrapper(optionsPir);
				
				// Sound rows are shown only for the switch that is on and only under the new
				// protocol.
				if (alarm_switch.getState()) {// 普通报警
					if(onFirmware){
						ll_normal_alarm_sound_switch.setVisibility(View.VISIBLE);
					}
				}
				if (pir_alarm_switch.getState()) {// pir报警
					if(onFirmware){
						ll_pir_alarm_sound_switch.setVisibility(View.VISIBLE);
					}
				}
				if(onFire){
					// Fire mode follows the same four values. Example: 3 turns the switch off and
					// hides the row but keeps sound selected, so a later save writes 3 again.
					if(((Integer)msg.obj).intValue()==0){//关闭, 无声音
						fire_alarm_switch.setState(false);
						onFireSound=false;					
						optionsFire.selectIndices(new Integer[]{1});
						optionsFire.deselect(0);
						fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);
					}else if(((Integer)msg.obj).intValue()==1){//开启, 有声音
						fire_alarm_switch.setState(true);
						ll_fire_alarm_sound_switch.setVisibility(View.VISIBLE);
						onFireSound=true;
						optionsFire.selectIndices(new Integer[]{0});
						optionsFire.deselect(1);
						fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);					
					}else if(((Integer)msg.obj).intValue()==2){//开启, 无声音
						fire_alarm_switch.setState(true);
						ll_fire_alarm_sound_switch.setVisibility(View.VISIBLE);
						onFireSound=false;
						optionsFire.selectIndices(new Integer[]{1});
						optionsFire.deselect(0);
						fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);					
					}else if(((Integer)msg.obj).intValue()==3){//关闭, 有声音
						fire_alarm_switch.setState(false);
						ll_fire_alarm_sound_switch.setVisibility(View.GONE);
						onFireSound=true;
						optionsFire.selectIndices(new Integer[]{0});
						optionsFire.deselect(1);
						fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);					
					}
				}else{//不兼容防火时
					// Without fire support, the fire controls are forced to off and silent, so a
					// save writes mode[3] as 0.
					fire_alarm_switch.setState(false);
					onFireSound=false;					
					optionsFire.selectIndices(new Integer[]{1});
					optionsFire.deselect(0);
					fire_alarm_sound_checkbox.setOptionWrapper(optionsFire);
				}
				onLoadCancel();
				break;
			}
		}
	}
}
