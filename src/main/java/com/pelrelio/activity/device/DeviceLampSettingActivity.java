/*
 * Lets the user edit a camera's lamp settings and its alarm sensitivity, then writes both back to
 * the device. Loading is a chain of requests. initViews starts a camera version query that settles
 * combineAlarmSupported. onLoadCancel then reads the lamp parameters, the alarm switch state and,
 * for ordinary motion alarms, the motion parameters; whichever of the version reply and the alarm
 * reply comes last lets the chain go on. Results reach the views through messages 100 (lamp
 * values) and 101 (alarm section) on LampSettingHandler. Tabs, sliders and time dialogs write
 * keyed values into the shared XmLampControl, and saving sends it first, then one alarm write
 * chosen by alarmType.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.TimePickDialog;
import com.pelrelio.widget.TimeSelectListener;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLampControl;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.util.Arrays;

/**
 * 灯光设置（包括感应/定时/常开时间）
 */
public class DeviceLampSettingActivity extends BaseActivity implements TimeSelectListener {

    private static String logTag="DeviceLampSettingActivityTAG";

    /**
     * Camera that every request targets; it stays 0 when the intent carries no "device_camera_id"
     * extra.
     */
    private int cameraId;

    private AutoFitTextView titleNextText;
    private TextView inductionTab;
    private TextView timerTab;
    private TextView openTab;
    private TextView beginTimeText;
    private TextView endTimeText;
    private TextView thresholdLuxText;
    private TextView noMotionBrightnessText;
    private TextView motionBrightnessText;
    private TextView motionDurationText;
    private SeekBar thresholdLuxSeekBar;
    private SeekBar noMotionBrightnessSeekBar;
    private SeekBar motionBrightnessSeekBar;
    private SeekBar motionDurationSeekBar;
    private LinearLayout thresholdLuxLayout;
    private LinearLayout lampLightTimeLayout;
    private LinearLayout noMotionBrightnessLayout;
    private TextView alarmTypeText;

    /**
     * Numbered lamp parameters shared by the loader, the selectors and saveSettings. Keys used
     * here: 1 tab, 2 light threshold, 3 motion brightness, 4 motion duration in seconds, 5
     * no-motion brightness, 6 begin time, 7 end time. Any setter creates it if a tap comes before
     * the load has filled it.
     */
    private XmLampControl lampControl;
    private FrameLayout sensitivityNullLayout;
    private LinearLayout sensitivityLayout;
    /**
     * Its source depends on alarmType: the PIR value mapped to 0..2 for type 2, the combine level
     * for type 5, or the motion detection sense for type 1. The level picker overwrites it with
     * the index the user selects.
     */
    private int sensitivityLevel;//灵敏度
    /**
     * Set only on the type 1 path, after the motion parameters request succeeds; saveSettings
     * updates its detection sense and sends it back.
     */
    private XmMotionParam motionParam;

    private TextView lightingStartText;
    private TextView lightingEndText;

    /**
     * A non-null value tells the version callback that the alarm load has already returned early
     * and must be run again.
     */
    private XmAlarmInfo alarmInfo;

    /**
     * Looked up only while message 101 builds the picker; the type 5 save reads the chosen level
     * from it.
     */
    private LevelScrollView levelScrollView;

    /**
     * Set to true in initViews with no condition; it only feeds the second type 2 rule in
     * resolveAlarmType.
     */
    private boolean lampSupported;
    private boolean pirSupported;
    /**
     * Checked only when the PIR feature is present, so it implies pirSupported.
     */
    private boolean pirVSupported;
    private boolean fireSmartSupported;
    /**
     * True only when the camera has the PIR feature and CameraVersionHelper accepts its version; a
     * failed version query leaves it false.
     */
    private boolean combineAlarmSupported;
    /**
     * Set once the camera version query has answered, with success or error.
     */
    private volatile boolean cameraVersionChecked;

    /**
     * Set by resolveAlarmType when alarm mode slots 0, 1 and 2 hold 1 or 2; nothing in this class
     * sets them back to false.
     */
    private boolean motionAlarmOn;
    private boolean modeOneEnabled;
    private boolean modeTwoEnabled;

    LinearLayout alarmTypeLayout;
    TextView alarmContentText;


    /**
     * Carries delayed retries and UI updates; messages 100 and 101 are handled in
     * LampSettingHandler.
     */
    private LampSettingHandler uiHandler4 = new LampSettingHandler(this);
    //请求异常重试次数
    int retryCount = 0;

    /**
     * 1 ordinary motion, 2 PIR with levels, 4 PIR without levels, 5 combine alarm pushed, 6
     * combine alarm not pushed; resolveAlarmType sets it and the save step branches on it.
     */
    private int alarmType = 0;//UI展示的报警类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lamp_setting);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // finish only marks the activity for closing; this method still goes on to initViews and
        // the load.
        if (cameraId == 0) {
            finish();
        }

        // Must run before the load, because it starts the version query whose reply sets
        // cameraVersionChecked.
        initViews();
        onLoadCancel();
    }

    /**
     * Each call shows loading and restarts the chain from the lamp parameters. It runs from
     * onCreate, from retries, and from the version callback when the alarm reply arrived first.
     * Every success step nests the next request, so the requests always run in order and never in
     * parallel.
     */
    private void onLoadCancel() {
        LogUtil.Logger2.d(logTag,"initDate");

        showLoading();
        xmSystem.xmGetInfoManager(cameraId).xmGetIPCledCommomparas(new OnXmListener() {
            @Override
            public void onSuc(Object enty) {
                onLampControlLoaded((XmLampControl)enty);
            }

            @Override
            public void onErr(XmErrInfo err) {
                // Waits 2 s, then either reruns the whole chain once or gives up and closes the
                // screen.
                uiHandler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryCount < 1) {
                            onLoadCancel();
                            retryCount++;
                        } else {
                            dismissLoading();
                            finish();
                        }
                    }
                }, 2000);
            }

            public void onLampControlLoaded(XmLampControl lampControl) {
                LogUtil.Logger2.d(logTag,"xmGetIPCledCommomparas suc");

                DeviceLampSettingActivity.this.lampControl = lampControl;
                // Lamp values are applied to the views by message 100 in LampSettingHandler.
                uiHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler4.sendEmptyMessage(100);
                    }
                });

                // The alarm state is read only after the lamp parameters succeed.
                xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener() {
                    @Override
                    public void onSuc(Object enty) {
                        onAlarmInfoLoaded((XmAlarmInfo) enty);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        LogUtil.Logger2.d(logTag,"xmGetSwitchAlarmState err"+err.errCode);
                        uiHandler4.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retryCount < 1) {
                                    onLoadCancel();
                                    retryCount++;
                                } else {
                                    dismissLoading();
                                    finish();
                                }
                            }
                        }, 2000);
                    }

                    public void onAlarmInfoLoaded(XmAlarmInfo alarmInfo) {
                        LogUtil.Logger2.d(logTag,"xmGetSwitchAlarmState suc");
                        dismissLoading();
                        DeviceLampSettingActivity.this.alarmInfo = alarmInfo;
                        // The version callback restarts the load if it answers after this point.
                        if (!cameraVersionChecked) return;
                        // With no mode array the chain stops here, with loading dismissed and no
                        // alarm section built.
                        if (alarmInfo.getMode() == null) return;
                        if (alarmInfo.getMode()[0] == 1 || alarmInfo.getMode()[0] == 2) {
                            motionAlarmOn = true;
                        }
                        // resolveAlarmType reads combineAlarmSupported, which is settled here
                        // because the version query has already answered.
                        alarmType = (int) resolveAlarmType(alarmInfo);
                        LogUtil.Logger2.d(logTag,"needShowAlarmType:" + alarmType);
                        if (alarmType == 2) {//pir
                            if (alarmInfo.getReserve1() != null) {

                                // Maps the raw PIR value to three levels: 85 gives 2, 50 gives 1,
                                // 20 gives 0. The bounds 71 and 31 match the 99, 70 and 30 that
                                // saveSettings writes, so a saved level reads back unchanged.
                                int pir = alarmInfo.getReserve1()[1];
                                LogUtil.Logger2.d(logTag,"xmGetSwitchAlarmState PIR Reserve1=" + pir);
                                if (pir >= 71) {
                                    sensitivityLevel = 2;
                                } else if (pir >= 31) {
                                    sensitivityLevel = 1;
                                } else {
                                    sensitivityLevel = 0;
                                }

                                uiHandler4.sendEmptyMessage(101);
                            }
                        } else if (alarmType == 4 || alarmType == 6) {
                            uiHandler4.sendEmptyMessage(101);
                        } else if (alarmType == 5) {
                            //组合
                            XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(alarmInfo);
                            // The level is kept as the device stores it; message 101 shifts it
                            // down by minSignal for display.
                            sensitivityLevel = xmCombineAlarmInfo.getCombineAlarmLevel();
                            uiHandler4.sendEmptyMessage(101);
                        } else {
                            // Ordinary motion alarms keep their sensitivity in the motion
                            // parameters, so one more request is made. On error the chain is
                            // restarted like the other requests.
                            xmSystem.xmGetInfoManager(cameraId).xmGetMotionParams(new OnXmListener() {
                                @Override
                                public void onSuc(Object enty) {
                                    onMotionParamLoaded((XmMotionParam) enty);
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    LogUtil.Logger2.d(logTag,"xmGetMotionParams err"+err.errCode);
                                    uiHandler4.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (retryCount < 1) {
                                                onLoadCancel();
                                                retryCount++;
                                            } else {
                                                dismissLoading();
                                                finish();
                                            }
                                        }
                                    }, 2000);
                                }

                                public void onMotionParamLoaded(XmMotionParam xmMotionParam) {
                                    motionParam = xmMotionParam;
                                    // Detection sense is used directly as the picker index for
                                    // type 1.
                                    sensitivityLevel = motionParam.getDetectionSense();
                                    uiHandler4.sendEmptyMessage(101);
                                }
                            });
                        }


                    }
                });
            }

        });
    }

    /**
     * Mode slots 0, 1 and 2 must exist, since they are read without a length check. When the
     * combine alarm is supported, the result is 5 or 6 by its push state. Otherwise the PIR rules
     * are checked in order and 1 is the fallback. Example: pirSupported true, pirVSupported false,
     * mode {1, 0, ...} sets motionAlarmOn, so both type 4 rules fail and 1 is returned. With
     * pirVSupported true and mode[1] = 2, the result is 2.
     */
    private int resolveAlarmType(XmAlarmInfo alarmInfo) {
        if (alarmInfo.getMode()[0] == 1 || alarmInfo.getMode()[0] == 2) {
            motionAlarmOn = true;
        }
        if (alarmInfo.getMode()[1] == 1 || alarmInfo.getMode()[1] == 2) {
            modeOneEnabled = true;
        }
        if (alarmInfo.getMode()[2] == 1 || alarmInfo.getMode()[2] == 2) {
            modeTwoEnabled = true;
        }

        int needShowAlarmType = 0;
        // Combine support takes priority over every PIR rule.
        if (combineAlarmSupported) {
            XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(alarmInfo);
            if (xmCombineAlarmInfo.isPush()) {
                //组合报警已开启
                needShowAlarmType = 5;
            } else {
                needShowAlarmType = 6;
            }
        } else {
            if (pirVSupported && modeOneEnabled) {
                needShowAlarmType = 2;
            } else if (lampSupported && !motionAlarmOn && pirVSupported && !modeOneEnabled) {
                needShowAlarmType = 2;
            } else if (pirSupported && !pirVSupported && modeOneEnabled) {//pir 无灵敏度调节
                needShowAlarmType = 4;
            } else if (pirSupported && !pirVSupported && !motionAlarmOn && !modeOneEnabled) {//pir 无灵敏度调节
                needShowAlarmType = 4;
            } else {
                needShowAlarmType = 1;
            }
        }
        return needShowAlarmType;
    }

    /**
     * Binds the views and wires the four sliders so that they map between slider progress and
     * shown units. It reads the feature flags and starts the camera version query that gates the
     * alarm part of the load.
     */
    private void initViews() {
        setTitleRes(R.string.ipc_led_ctrl_title);

        lightingStartText = (TextView) findViewById(R.id.vTimeOfLightingStart);
        lightingEndText = (TextView) findViewById(R.id.vTimeOfLightingEnd);
        String s = getResources().getString(R.string.s);
        // These labels show the two ends of the motion duration slider, 30 s and 600 s.
        lightingStartText.setText("30" + s);
        lightingEndText.setText("600" + s);


        titleNextText = (AutoFitTextView) setClickableById(R.id.btn_common_title_next);
        titleNextText.setText(R.string.done);//保存
        titleNextText.setVisibility(View.VISIBLE);
        setClickableById(R.id.btn_bar_back);

        inductionTab = (TextView) setClickableById(R.id.tvbtn_induction);
        timerTab = (TextView) setClickableById(R.id.tvbtn_timer);
        openTab = (TextView) setClickableById(R.id.tvbtn_open);
        beginTimeText = (TextView) setClickableById(R.id.tv_begin);
        endTimeText = (TextView) setClickableById( R.id.tv_end);
        thresholdLuxText = (TextView) findViewById(R.id.tv_threshold_lux);
        noMotionBrightnessText = (TextView) findViewById(R.id.tv_no_motion_brightness);
        motionBrightnessText = (TextView) findViewById(R.id.tv_motion_brightness);
        motionDurationText = (TextView) findViewById(R.id.tv_motion_duration);
        thresholdLuxSeekBar = (SeekBar) findViewById(R.id.seekbar_threshold_lux);
        noMotionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_no_motion_brightness);
        motionBrightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_brightness);
        motionDurationSeekBar = (SeekBar) findViewById(R.id.seekbar_motion_duration);
        // Progress 0..99 is stored raw; 99 is shown as 100%.
        thresholdLuxSeekBar.setMax(99);
        thresholdLuxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Label updates are posted through the handler, so they also follow the
                // programmatic setProgress calls in message 100.
                uiHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        thresholdLuxText.setText((progress == 99 ? 100 : progress) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                // The value is written into lampControl only when the finger lifts, so dragging
                // and message 100 restores change only the label.
                setThresholdLux(seekBar.getProgress());
            }
        });
        // Progress 0..30 stands for 10..40%; for example 15 shows 25%.
        noMotionBrightnessSeekBar.setMax(30);
        noMotionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        noMotionBrightnessText.setText((progress + 10) + "%");
                    }
                });

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setNoMotionBrightness(seekBar.getProgress());
            }
        });
        // Progress 0..80 stands for 20..100%; for example 35 shows 55%.
        motionBrightnessSeekBar.setMax(80);
        motionBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        motionBrightnessText.setText((progress + 20) + "%");
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                setMotionBrightness(seekBar.getProgress());
            }
        });
        // Progress 0..570 stands for 30..600 s; for example 90 shows and stores 120 s.
        motionDurationSeekBar.setMax(570);
        motionDurationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                uiHandler4.post(new Runnable() {
                    @Override
                    public void run() {
                        motionDurationText.setText((progress + 30) + getResources().getString(R.string.s));
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStartTrackingTouch:");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.Logger2.d("seekbar_threshold_lux", "onStopTrackingTouch:" + String.valueOf(seekBar.getProgress()));
                // The 30 s offset is added here, while the brightness setters add their own
                // offsets.
                setMotionDuration(seekBar.getProgress() + 30);
            }
        });
        thresholdLuxLayout = (LinearLayout) findViewById(R.id.ll_threshold_lux);
        lampLightTimeLayout = (LinearLayout) findViewById(R.id.ll_lamp_light_time);
        noMotionBrightnessLayout = (LinearLayout) findViewById(R.id.ll_no_motion_brightness);

        alarmTypeText = (TextView) findViewById(R.id.tv_alarm_type);

        alarmTypeLayout = (LinearLayout) findViewById(R.id.ll_alarm_type);

        lampSupported = true;
        // PIR and PIR_V decide between types 2 and 4 in resolveAlarmType.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)) {
            pirSupported = true;
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, cameraId)) {
                pirVSupported = true;
            }
        }
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, cameraId)) {
            fireSmartSupported = true;
        }
        showLoading();
        // This loading indicator overlaps the one shown by onLoadCancel; each callback dismisses
        // its own.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object enty) {
                onCameraVersionLoaded((String) enty);
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                // A failed query counts as no combine support, so the load can still finish.
                combineAlarmSupported = false;
                cameraVersionChecked = true;
                // A non-null alarmInfo means the alarm callback has already stopped at the
                // cameraVersionChecked test, so the chain reruns from the start, lamp parameters
                // included.
                if (alarmInfo != null) {
                    uiHandler4.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadCancel();
                        }
                    });
                }
            }

            public void onCameraVersionLoaded(String cameraVersion) {
                dismissLoading();
                boolean hasPir = xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId);
                boolean versionSupported = CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, cameraVersion);
                // Both the PIR feature and a supported version are required.
                combineAlarmSupported = hasPir && versionSupported;
                cameraVersionChecked = true;
                if (alarmInfo != null) {
                    uiHandler4.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadCancel();
                        }
                    });
                }
            }
        });


        sensitivityLayout = (LinearLayout) findViewById(R.id.ll_sensitivity);
        sensitivityNullLayout = (FrameLayout) findViewById(R.id.fl_sensitivity_null);
        alarmContentText = findViewById(R.id.tv_ipc_led_ctrl_alarm_content);
    }

    /**
     * Routes title bar, time field and tab clicks.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction;
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_common_title_next:
                showLoading();
                // Loading is dismissed by the callbacks in saveSettings.
                saveSettings();
                break;
            case R.id.tv_begin:
                DialogFragment timePickDialogBegin = TimePickDialog
                        .newInstance(1);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                timePickDialogBegin.show(transaction, "start");
                break;
            case R.id.tv_end:
                DialogFragment timePickDialogEnd = TimePickDialog
                        .newInstance(2);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                timePickDialogEnd.show(transaction,"start");
                break;
            case R.id.tvbtn_induction:
                selectTab(0);
                break;
            case R.id.tvbtn_timer:
                selectTab(1);
                break;
            case R.id.tvbtn_open:
                selectTab(2);
                break;
        }
    }

    /**
     * The lamp parameters are written first, then one alarm write chosen by alarmType. The screen
     * closes only after the last write succeeds. Each failure shows an error toast after 2 s and
     * leaves the screen open, so the user can save again.
     */
    private void saveSettings() {
        xmSystem.xmGetInfoManager(cameraId).xmSetIPCledCommomparas(lampControl, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo err) {
                uiHandler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(DeviceLampSettingActivity.this, R.string.operate_err);
                        dismissLoading();
                    }
                }, 2000);
            }

            @Override
            public void onSuc() {
                // Types 4 and 6 have no level to save, so the lamp write ends the save.
                if (alarmType == 4 || alarmType == 6) {
                    ToastUtils.show(DeviceLampSettingActivity.this, R.string.set_suc);
                    dismissLoading();
                    finish();
                    overrideExitAnim();
                } else {
                    if (alarmType == 2) {//PIR 需要增加xmSetSwitchAlarmState

                        XmAlarmInfo xmAlarmInfo = new XmAlarmInfo();
                        // A new alarm info is built here rather than reusing alarmInfo. Only
                        // reserve1[1] carries the level; the other slots are filled with 100 and
                        // -1.
                        int[] mode = new int[16];
                        Arrays.fill(mode, 100);
                        int[] reserve1 = new int[4];
                        Arrays.fill(reserve1, -1);
                        // Level 0 writes 30, 2 writes 99, and 1 or any other value writes 70.
                        reserve1[1] = sensitivityLevel == 0 ? 30 : (sensitivityLevel == 2 ? 99 : 70);
                        xmAlarmInfo.setMode(mode);
                        xmAlarmInfo.setReserve1(reserve1);

                        xmSystem.xmGetInfoManager(cameraId).xmSetSwitchAlarmState(xmAlarmInfo, new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo err) {
                                LogUtil.Logger2.d(logTag,"xmSetSwitchAlarmState  ERR");
                                uiHandler4.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(DeviceLampSettingActivity.this, R.string.operate_err);
                                        dismissLoading();
                                    }
                                }, 2000);
                            }

                            @Override
                            public void onSuc() {
                                LogUtil.Logger2.d(logTag,"xmSetSwitchAlarmState  suc");
                                ToastUtils.show(DeviceLampSettingActivity.this, R.string.set_suc);
                                dismissLoading();
                                finish();
                                overrideExitAnim();
                            }
                        });
                    } else if (alarmType == 5) {//组合报警
                        if (alarmInfo != null) {
                            XmCombineAlarmInfo xmCombineAlarmInfo = new XmCombineAlarmInfo(alarmInfo);
                            // Message 101 set the picker to the stored level minus minSignal 1,
                            // and adding 1 here undoes that shift: stored 3, shown index 2, saved
                            // 3.
                            xmCombineAlarmInfo.setCombineAlarmLevel((byte) (levelScrollView.getCurrentLevel() + 1));
                            xmSystem.xmGetInfoManager(cameraId).xmSetCombineAlarmState(xmCombineAlarmInfo, new OnXmSimpleListener() {
                                /**
                                 * 设置报警信息 错误回调
                                 *
                                 * @param err   错误信息
                                 */
                                @Override
                                public void onErr(XmErrInfo err) {
                                    LogUtil.Logger2.d(logTag,"xmSetCombineAlarmState  ERR");
                                    uiHandler4.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(DeviceLampSettingActivity.this, R.string.operate_err);
                                            dismissLoading();
                                        }
                                    }, 2000);
                                }

                                /**
                                 * 设置报警信息 成功回调
                                 */
                                @Override
                                public void onSuc() {
                                    LogUtil.Logger2.d(logTag,"xmSetCombineAlarmState  suc");
                                    ToastUtils.show(DeviceLampSettingActivity.this, R.string.set_suc);
                                    dismissLoading();
                                    finish();
                                    overrideExitAnim();
                                }
                            });
                        }
                    } else {//灵敏度
                        // motionParam loads only for type 1, after the motion parameters request
                        // succeeded. Without it there is no level to send, so the lamp write ends
                        // the save as for types 4 and 6.
                        if (motionParam == null) {
                            ToastUtils.show(DeviceLampSettingActivity.this, R.string.set_suc);
                            dismissLoading();
                            finish();
                            overrideExitAnim();
                            return;
                        }
                        // The picker index goes straight into the loaded motion parameters, which
                        // are then written back whole.
                        motionParam.setDetectionSense(sensitivityLevel);
                        xmSystem.xmGetInfoManager(cameraId).xmSetMotionParams(new OnXmSimpleListener() {
                            @Override
                            public void onErr(XmErrInfo err) {
                                LogUtil.Logger2.d(logTag,"xmSetMotionParams  ERR");
                                uiHandler4.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(DeviceLampSettingActivity.this, R.string.operate_err);
                                        dismissLoading();
                                    }
                                }, 2000);
                            }

                            @Override
                            public void onSuc() {
                                LogUtil.Logger2.d(logTag,"xmSetMotionParams  suc");
                                ToastUtils.show(DeviceLampSettingActivity.this, R.string.set_suc);
                                dismissLoading();
                                finish();
                                overrideExitAnim();
                            }
                        }, motionParam);
                    }
                }

            }
        });
    }

    /**
     * Writes the tab into key 1 and shows the rows for that mode. Tab 0 shows the light threshold.
     * Tab 1 shows the time range and no-motion brightness. Any other value shows no-motion
     * brightness only.
     */
    private void selectTab(int tab) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        lampControl.addSingleLampPara(1, tab);


        if (tab == 0) {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.VISIBLE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.GONE);
        } else if (tab == 1) {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.VISIBLE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        } else {
            inductionTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            timerTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
            openTab.setBackgroundColor(getResources().getColor(R.color.color_blue));
            thresholdLuxLayout.setVisibility(View.GONE);
            lampLightTimeLayout.setVisibility(View.GONE);
            noMotionBrightnessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The raw progress 0..99 is stored, not the shown percent.
     */
    private void setThresholdLux(int value) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        lampControl.addSingleLampPara(2, value);
    }

    private void setNoMotionBrightness(int value) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        // Adding 10 turns progress back into a percent, which XmLedBright converts to the device
        // scale.
        lampControl.addSingleLampPara(5, XmLedBright.tranBrightnessApp2Ipc(value + 10));
    }

    private void setMotionBrightness(int value) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        // Adding 20 turns progress back into a percent before the device conversion.
        lampControl.addSingleLampPara(3, XmLedBright.tranBrightnessApp2Ipc(value + 20));
    }

    private void setMotionDuration(int value) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        // The value is already in seconds because the caller added the offset.
        lampControl.addSingleLampPara(4, value);
    }

    @Override
    public void onTimeSelected(int entrance, int hhmm) {
        // Entrance 1 sets key 6, the begin time, and entrance 2 sets key 7, the end time; other
        // entrances are ignored.
        switch (entrance) {
            case 1:
                setLampTime(6, hhmm);
                break;
            case 2:
                setLampTime(7, hhmm);
                break;
        }
    }

    private void setLampTime(int entrance, int value) {
        if (lampControl == null) {
            lampControl =new XmLampControl();
        }
        // The picked hhmm value is stored as given and formatted only for the label.
        lampControl.addSingleLampPara(entrance, value);

        String time = CommonUtils.formatHourMinute(value);
        if (entrance == 6) {
            beginTimeText.setText(time);
        }
        if (entrance == 7) {
            endTimeText.setText(time);
        }

    }

    /**
     * A WeakHandler subclass that applies loaded data to the views. Message 100 restores the lamp
     * values and message 101 builds the alarm section from alarmType and sensitivityLevel.
     */
    private class LampSettingHandler extends WeakHandler<DeviceLampSettingActivity> {

        public LampSettingHandler(DeviceLampSettingActivity base) {
            super(base);
        }

        @Override
        public void handleMessage(DeviceLampSettingActivity base, Message msg) {
            switch (msg.what) {
                case 100:
                    if (lampControl == null) {
                        return;
                    }

                    // selectTab also writes key 1 again with the value just loaded.
                    selectTab(lampControl.getValue(1));
                    thresholdLuxSeekBar.setProgress(lampControl.getValue(2));
                    // The device brightness is converted to a percent and clamped to 10..40 before
                    // the offset is removed; a converted 55 becomes 40 and progress 30.
                    int noMotionBrightnessPercent = Math.min(Math.max(10, XmLedBright.tranBrightnessIpc2App(lampControl.getValue(5))), 40);
                    noMotionBrightnessSeekBar.setProgress(noMotionBrightnessPercent - 10);
                    int motionBrightnessPercent = Math.min(Math.max(20, XmLedBright.tranBrightnessIpc2App(lampControl.getValue(3))), 100);
                    motionBrightnessSeekBar.setProgress(motionBrightnessPercent - 20);
                    // A stored duration under 30 gives a negative progress, which SeekBar clamps
                    // to 0.
                    motionDurationSeekBar.setProgress(lampControl.getValue(4) - 30);
                    beginTimeText.setText(CommonUtils.formatHourMinute(lampControl.getValue(6)));
                    endTimeText.setText(CommonUtils.formatHourMinute(lampControl.getValue(7)));
                    break;

                case 101:
                    // Type 4 shows the PIR label with the empty sensitivity placeholder instead of
                    // a picker.
                    if (alarmType == 4) {
                        //pir 无灵敏度
                        LogUtil.Logger2.d("AAAAAEEEEE","needShowAlarmType==NeedShowAlarmTypePirNoSensitivity");
                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        alarmTypeText.setText(R.string.alarm_type_pir);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityNullLayout.setVisibility(View.VISIBLE);
                    } else if(alarmType ==6){
                        alarmTypeLayout.setVisibility(View.GONE);
                        alarmTypeText.setText(R.string.alarm_combine);
                        alarmContentText.setVisibility(View.GONE);
                        sensitivityLayout.setVisibility(View.GONE);
                        sensitivityNullLayout.setVisibility(View.GONE);
                    } else {
                        LogUtil.Logger2.d(logTag,"needShowAlarmType2:" + alarmType);
                        // lv and minSignal configure the picker: type 1 uses 5 and 0, type 2 uses
                        // 2 and 1, type 5 uses 4 and 1.
                        int minSignal = 0;
                        int lv = 0;
                        if (alarmType == 1) {
                            alarmTypeText.setText(R.string.alarm_type_normal);
                            lv = 5;
                        }
                        if (alarmType == 2) {//pir
                            //  0低 1中 2 高
                            lv = 2;
                            minSignal = 1;
                            alarmTypeText.setText(R.string.alarm_type_pir);
                        }

                        if (alarmType == 5) {
                            alarmTypeText.setText(R.string.alarm_combine);
                            alarmContentText.setVisibility(View.GONE);
                            lv = 4;
                            minSignal = 1;
                        }
                        LogUtil.Logger2.d(logTag,"lv:" + lv);
                        alarmTypeLayout.setVisibility(View.VISIBLE);
                        // This is the only place levelScrollView is assigned, so the type 5 save
                        // relies on this message having run.
                        levelScrollView = (LevelScrollView) findViewById(R.id.mLevel_pick_alarm);
                        levelScrollView.setMinLevel(minSignal);
                        levelScrollView.setLevel(lv);
                        // combineAlarmSupported only leads to types 5 or 6, so in this branch the
                        // shift applies to type 5 alone; a combine level of 3 shows as index 2.
                        levelScrollView.setCurrentLevel(combineAlarmSupported ? sensitivityLevel - minSignal : sensitivityLevel);
                        levelScrollView.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                            @Override
                            public void onLevelSelected(int index) {
                                // The raw picker index is stored; saves for types 1 and 2 send it,
                                // while the type 5 save reads the picker itself.
                                sensitivityLevel = index;
                            }
                        });
                    }
                    break;
            }
        }
    }


}
