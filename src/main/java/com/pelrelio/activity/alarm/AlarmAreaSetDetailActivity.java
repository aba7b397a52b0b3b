/*
 * Edits a camera's motion-alarm settings: a daily hour window, a detection level, and fire and PIR
 * levels where the device supports them. onCreate reads the camera id, a serialized XmMotionParam
 * and two sensitivity levels from the intent, and builds the views only when that param is
 * present. Preset buttons, a custom hour picker and the detection picker write straight into the
 * shared motionParam, while the fire and PIR pickers update plain int fields. Unless the intent
 * marks the screen as combined, loadAlarmState asks the camera for its version and alarm state to
 * show or hide pickers, and also configures the level pickers. Either save path sends motionParam
 * to the device and finishes; the title-bar path may then also push the fire and PIR levels.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the NumberPicker.Formatter, so the hour pickers and the custom-range label share the
 * same two-digit format(). As ErrHandler its handle always returns false, so every device error
 * falls through to the generic operate_err toast.
 */
public class AlarmAreaSetDetailActivity extends BaseActivity implements NumberPicker.Formatter, ErrHandler {

    private View popupView;

    private Button nightButton;

    private Button dayButton;

    private Button allDayButton;

    private Button defaultButton;

    private TextView nightTimeText;

    private TextView dayTimeText;

    private TextView allDayTimeText;

    private TextView defaultTimeText;

    private ImageView nightImage;

    private ImageView dayImage;

    private ImageView allDayImage;

    private ImageView defaultImage;

    private PopupWindow timePickerPopup;

    private LevelScrollView detectionLevelPicker;

    private AutoFitTextView titleNextButton;

    private ActivityHandler handler;

    /**
     * Holds the four time-mode buttons in the order day, night, all day, custom; highlightButton
     * walks this list to recolor them.
     */
    private List<Button> timeButtons;

    /**
     * Falls back to 0 when the intent carries no id; the same id selects the info manager and is
     * passed to every feature check.
     */
    private int deviceCameraId;

    /**
     * PIR level index, read from the intent and then updated by the PIR picker; saveAlarmSettings
     * maps it to 30, 70 or 99 before sending.
     */
    private int pirSensitivity;

    /**
     * Fire level index, read from the intent and updated by the fire picker; it is sent unchanged
     * as reserve1[0].
     */
    private int fireSensitivity;

    private IXmInfoManager infoManager;

    private XmAlarmInfo alarmInfo;

    /**
     * Set to true only in loadAlarmState, and only when both PIR features are present. It gates
     * PIR picker visibility and whether reserve1[1] is filled on save, so on a combined screen it
     * stays false.
     */
    private boolean pirSupported = false;

    /**
     * Set to true only in loadAlarmState when FireSmart is supported. It gates fire picker
     * visibility and reserve1[0] on save, and stays false when loadAlarmState is skipped.
     */
    private boolean fireSupported = false;

    /**
     * Read from the intent; when true, initViews skips loadAlarmState, which also skips the
     * level-picker setup and the support flags.
     */
    private boolean combined = false;

    /**
     * The single param object sent on save, mutated in place by the time buttons, the custom
     * picker and the detection picker before any device call.
     */
    private XmMotionParam motionParam;

    /**
     * Hours from 0 to 24. begin may exceed end, as in the night preset 18 to 8.
     */
    private int beginTime, endTime;

    private LevelScrollView fireLevelPicker;

    private LevelScrollView pirLevelPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current account the screen closes before the layout is inflated; the return
        // keeps the rest of setup from running.
        if (null == xmSystem.xmGetCurAccount()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_alarm_area_set_detail);
        handler = new ActivityHandler(this);
        deviceCameraId = getIntent().getIntExtra("device_camera_id", 0);
        timeButtons = new ArrayList<>();
        infoManager = xmSystem.xmGetInfoManager(deviceCameraId);
        // The param may be absent; in that case no views are wired and the screen shows only the
        // bare layout.
        motionParam = (XmMotionParam) getIntent().getSerializableExtra("param");
        fireSensitivity = getIntent().getIntExtra("FireSensitivity", 0);
        pirSensitivity = getIntent().getIntExtra("PIRSensitivity", 0);

        combined = getIntent().getBooleanExtra("INTENT_KEY_IS_COMBINE", false);
        LogUtil.Logger2.d("AAAAA", "AlarmAreaSetDetailActivity FireSensitivity:" + fireSensitivity);

        if (motionParam != null) {
            initViews();
        }
        // Registers this activity's handle(), which declines every error.
        addErrorHandler(this);


        LogUtil.Logger2.d("AAAAAEEEEE", "this is AlarmAreaSetDetailActivity");
    }

    private void initViews() {
        setTitleRes(R.string.alarm);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.btn_alarm_set);
        setClickableById(R.id.next);

        // The fixed preset labels match the hour pairs assigned in the click handlers below: day
        // 8–18, night 18–8, all day 0–24.
        dayTimeText = (TextView) findViewById(R.id.alarm_time_day_info);
        dayTimeText.setText("08:00 - 18:00");
        nightTimeText = (TextView) findViewById(R.id.alarm_time_night_info);
        nightTimeText.setText("18:00 - 08:00");
        allDayTimeText = (TextView) findViewById(R.id.alarm_time_all_day_info);
        allDayTimeText.setText("00:00 - 24:00");
        // The activity itself is the click listener here; onEvent maps this id to
        // saveAlarmSettings, the full save path.
        titleNextButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setText(getResources().getString(R.string.done));
        titleNextButton.setOnClickListener(this);

        dayButton = (Button) findViewById(R.id.btn_day);
        nightButton = (Button) findViewById(R.id.btn_night);
        allDayButton = (Button) findViewById(R.id.btn_all_day);
        defaultButton = (Button) findViewById(R.id.btn_default);
        defaultTimeText = (TextView) findViewById(R.id.tv_default);
        dayImage = (ImageView) findViewById(R.id.iv_day);
        nightImage = (ImageView) findViewById(R.id.iv_night);
        allDayImage = (ImageView) findViewById(R.id.iv_allday);
        defaultImage = (ImageView) findViewById(R.id.iv_default);

        detectionLevelPicker = (LevelScrollView) findViewById(R.id.mLevel_pick);

        // The list order sets the iteration order in highlightButton and must contain every time
        // button, or that button is never recolored.
        timeButtons.add(dayButton);
        timeButtons.add(nightButton);
        timeButtons.add(allDayButton);
        timeButtons.add(defaultButton);

        // A preset writes its hours into motionParam at once; nothing reaches the device until a
        // save button is pressed.
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginTime = 8;
                endTime = 18;
                setTimeRange(beginTime, endTime);
                highlightButton(dayButton);
                highlightImage(dayImage);
            }
        });

        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginTime = 18;
                endTime = 8;
                setTimeRange(beginTime, endTime);
                highlightButton(nightButton);
                highlightImage(nightImage);
            }
        });

        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginTime = 0;
                endTime = 24;
                setTimeRange(beginTime, endTime);
                highlightButton(allDayButton);
                highlightImage(allDayImage);
            }
        });

        // Custom only opens the picker; the hours change only when the picker's confirm button is
        // pressed, so cancelling keeps the previous range.
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightButton(defaultButton);
                highlightImage(defaultImage);
                showTimePicker();
            }
        });
        // Reflects the incoming param's hours before any user choice. The picker popup is built
        // afterwards, and it must exist before the custom button is tapped.
        onLoadCancel();
        if (!combined) {
            loadAlarmState();
        }
        initTimePicker();
    }

    /**
     * Maps the incoming hour pair to a mode, for example begin 8, end 18 highlights day, and begin
     * 6, end 22 falls to custom with the label "06:00 -22:00".
     */
    private void onLoadCancel() {
        if (motionParam == null) {
            return;
        }
        if (motionParam.getBeginTime() == 8 && motionParam.getEndTime() == 18) {


            highlightButton(dayButton);
            highlightImage(dayImage);

        } else if (motionParam.getBeginTime() == 18 && motionParam.getEndTime() == 8) {
            highlightButton(nightButton);
            highlightImage(nightImage);
        } else if (motionParam.getBeginTime() == 0 && motionParam.getEndTime() == 24) {
            highlightButton(allDayButton);
            highlightImage(allDayImage);
        } else if (motionParam.getBeginTime() == 8 && motionParam.getEndTime() == 18) {
            highlightButton(nightButton);
            highlightImage(nightImage);
        } else {
            highlightButton(defaultButton);
            highlightImage(defaultImage);
            defaultTimeText.setVisibility(View.VISIBLE);
            defaultTimeText.setText(format(motionParam.getBeginTime()) + ":00 -" + format(motionParam.getEndTime()) + ":00");

        }
    }

    /**
     * Gives the chosen button the normal color and every other listed button the disable color.
     * Whenever the custom button is not the chosen one, its range label is hidden, so picking day,
     * for example, greys custom and hides its text.
     */
    private void highlightButton(Button button) {
        for (int i = 0; i < timeButtons.size(); i++) {
            if (timeButtons.contains(button)) {
                if (timeButtons.get(i).equals(button)) {
                    button.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                } else {
                    if (timeButtons.get(i).equals(defaultButton))
                        defaultTimeText.setVisibility(View.INVISIBLE);
                    timeButtons.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        }
    }


    /**
     * Swaps each of the four icons to its plain or highlighted drawable so exactly the passed one
     * is highlighted; an image outside the four leaves every icon unchanged.
     */
    private void highlightImage(ImageView image) {
        if (image.equals(dayImage)) {
            dayImage.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
            allDayImage.setBackground(getResources().getDrawable(R.drawable.allday));
            nightImage.setBackground(getResources().getDrawable(R.drawable.night));
            defaultImage.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (image.equals(allDayImage)) {
            dayImage.setBackground(getResources().getDrawable(R.drawable.day));
            allDayImage.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
            nightImage.setBackground(getResources().getDrawable(R.drawable.night));
            defaultImage.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (image.equals(nightImage)) {
            dayImage.setBackground(getResources().getDrawable(R.drawable.day));
            allDayImage.setBackground(getResources().getDrawable(R.drawable.allday));
            nightImage.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
            defaultImage.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (image.equals(defaultImage)) {
            dayImage.setBackground(getResources().getDrawable(R.drawable.day));
            allDayImage.setBackground(getResources().getDrawable(R.drawable.allday));
            nightImage.setBackground(getResources().getDrawable(R.drawable.night));
            defaultImage.setBackground(getResources().getDrawable(R.drawable.customhighlight));
        }
    }

    /**
     * Writes only into motionParam; the beginTime and endTime fields are assigned by the callers
     * before this runs.
     */
    private void setTimeRange(int beginTime, int endTime) {
        if (motionParam != null) {
            motionParam.setBeginTime(beginTime);
            motionParam.setEndTime(endTime);
        }
    }

    /**
     * Builds the popup once per screen; the two pickers keep their last values between openings
     * because the same view is reused.
     */
    private void initTimePicker() {
        popupView = LayoutInflater.from(this).inflate(R.layout.timerpicker_popupwindoe, null);
        timePickerPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final NumberPicker startPicker = (NumberPicker) popupView.findViewById(R.id.timepicker_start);
        final NumberPicker endPicker = (NumberPicker) popupView.findViewById(R.id.timepicker_end);
        Button btConfirm = (Button) popupView.findViewById(R.id.time_set_sure);
        Button btDismiss = (Button) popupView.findViewById(R.id.time_set_cancel);
        btDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without touching the hours; the dismiss listener below still
                // restores the window alpha.
                if (timePickerPopup.isShowing()) {
                    timePickerPopup.dismiss();
                }
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picked values are taken as they are, so start 22 and end 6 give the label "22:00
                // -06:00" and a window with begin greater than end.
                beginTime = startPicker.getValue();
                endTime = endPicker.getValue();
                setTimeRange(beginTime, endTime);
                defaultTimeText.setVisibility(View.VISIBLE);
                defaultTimeText.setText(format(beginTime) + ":00 -" + format(endTime) + ":00");
                if (timePickerPopup.isShowing()) {
                    timePickerPopup.dismiss();
                }

            }
        });

        // Both pickers span 0 to 24, which includes the 24 used as the end of the all-day preset.
        startPicker.setMaxValue(24);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(24);
        endPicker.setMinValue(0);
        // With this activity as formatter, single-digit hours show as "00" to "09".
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);
        // A focusable popup takes touch and back-key input, while outside touches are not set to
        // dismiss it, leaving the two buttons to close it.
        timePickerPopup.setFocusable(true);
        timePickerPopup.setOutsideTouchable(false);
        timePickerPopup.update();
        // showTimePicker dims the window to 0.7; this listener restores full opacity on every
        // dismiss, whether from confirm or cancel.
        timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The level picker only supplies a window token for showAtLocation; the popup is centered with
     * a 20-pixel vertical offset, then the activity window is dimmed until dismissal.
     */
    private void showTimePicker() {
        timePickerPopup.showAtLocation(detectionLevelPicker, Gravity.CENTER, 0, 20);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.alpha = 0.7f;
        getWindow().setAttributes(p);
    }

    /**
     * Shows loading, then asks for the camera version to pick which alarm-state query to use. The
     * level-picker setup after the request runs right away, without waiting for any reply.
     */
    private void loadAlarmState() {
        showLoading();
        final IXmInfoManager manager = xmSystem.xmGetInfoManager(deviceCameraId);
        manager.xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object t) {
                handleVersion((String) t);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
            }

            public void handleVersion(String version) {
                // Cameras whose version has the PTZGuardAndAp feature report a mode array; other
                // versions report a single state through xmGetAlarmSwitchState.
                if (manager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, version)) {
                    manager.xmGetSwitchAlarmState(new OnXmListener() {
                        @Override
                        public void onSuc(Object t) {
                            handleAlarmInfo((XmAlarmInfo) t);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            dismissLoading();
                        }

                        public void handleAlarmInfo(final XmAlarmInfo info) {
                            dismissLoading();
                            alarmInfo = info;
                            // Visibility changes are posted to uiHandler so they run apart from
                            // the callback that delivered the result.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing mode array leaves every picker as the synchronous
                                    // setup left it.
                                    if (info.getMode() == null) {
                                        return;
                                    }

                                    // Mode entries 0, 1 and 3 drive the detection, PIR and fire
                                    // pickers respectively; a value of 0 or 3 hides the picker and
                                    // its title.
                                    if (info.getMode()[0] == 0 || info.getMode()[0] == 3) {
                                        detectionLevelPicker.setVisibility(View.GONE);
                                        findViewById(R.id.iv_level_title).setVisibility(View.GONE);

                                    } else {
                                        detectionLevelPicker.setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);
                                    }

                                    if (info.getMode()[1] == 0 || info.getMode()[1] == 3) {
                                        pirLevelPicker.setVisibility(View.GONE);
                                        findViewById(R.id.tv_pir).setVisibility(View.GONE);

                                    } else {
                                        // A PIR or fire picker is re-shown only if the matching
                                        // support flag was set by the setup code in
                                        // loadAlarmState.
                                        if (pirSupported) {
                                            pirLevelPicker.setVisibility(View.VISIBLE);
                                            findViewById(R.id.tv_pir).setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (info.getMode()[3] == 0 || info.getMode()[3] == 3) {
                                        fireLevelPicker.setVisibility(View.GONE);
                                        findViewById(R.id.tv_fire).setVisibility(View.GONE);
                                    } else {
                                        if (fireSupported) {
                                            fireLevelPicker.setVisibility(View.VISIBLE);
                                            findViewById(R.id.tv_fire).setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                            });
                        }
                    });
                } else {
                    manager.xmGetAlarmSwitchState(new OnXmListener() {
                        @Override
                        public void onSuc(Object t) {
                            handleAlarmInfo((XmAlarmInfo) t);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            dismissLoading();
                        }

                        public void handleAlarmInfo(final XmAlarmInfo info) {
                            dismissLoading();
                            alarmInfo = info;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // State 1 shows the detection picker. State 2 hides it only on
                                    // PIR-capable cameras, and any other state leaves the
                                    // visibility unchanged.
                                    if (info.getState() == 1) {
                                        detectionLevelPicker.setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_level_title).setVisibility(View.VISIBLE);
                                    }
                                    if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, deviceCameraId)) {
                                        if (info.getState() == 2) {
                                            detectionLevelPicker.setVisibility(View.GONE);
                                            findViewById(R.id.iv_level_title).setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });


        // The detection picker starts at the incoming param's detection sense; each selection
        // writes back into motionParam, so both save paths send it.
        detectionLevelPicker.setLevel(5);
        if (motionParam != null) {
            detectionLevelPicker.setCurrentLevel(motionParam.getDetectionSense());
        }
        detectionLevelPicker.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                motionParam.setDetectionSense(level);
            }
        });


        TextView tvFire = (TextView) findViewById(R.id.tv_fire);
        fireLevelPicker = (LevelScrollView) findViewById(R.id.mLevel_pick_fire);
        // The fire picker is shown and wired only when the camera has the FireSmart feature;
        // otherwise the picker and its label are hidden.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, deviceCameraId)) {
            fireSupported = true;
            tvFire.setVisibility(View.VISIBLE);
            fireLevelPicker.setVisibility(View.VISIBLE);
            fireLevelPicker.setLevel(3);
            fireLevelPicker.setCurrentLevel(fireSensitivity);
            fireLevelPicker.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelected(int level) {
                    fireSensitivity = level;
                }
            });
        } else {
            tvFire.setVisibility(View.GONE);
            fireLevelPicker.setVisibility(View.GONE);
        }
        TextView tvPir = (TextView) findViewById(R.id.tv_pir);
        pirLevelPicker = (LevelScrollView) findViewById(R.id.mLevel_pick_pir);

        // PIR needs both the PIR and PIR_V features; when it is missing, the picker and its label
        // are hidden and pirSupported stays false.
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, deviceCameraId) && xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR_V, deviceCameraId)) {
            pirSupported = true;
            pirLevelPicker.setMinLevel(1);
            pirLevelPicker.setLevel(2);
            pirLevelPicker.setCurrentLevel(pirSensitivity);
            LogUtil.Logger2.d("AlarmAreaSetDetailActivityTAG", "PIRSensitivity:" + pirSensitivity);
            pirLevelPicker.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
                @Override
                public void onLevelSelected(int level) {
                    pirSensitivity = level;

                }
            });
        } else {
            tvPir.setVisibility(View.GONE);
            pirLevelPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Back leaves without saving. Done runs the full save including fire and PIR levels, and next
     * sends only motionParam.
     */
    @Override
    protected void onEvent(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_common_title_next:
                saveAlarmSettings();
                break;
            case R.id.next:
                saveMotionParams();
                break;
            default:
                break;
        }
    }

    /**
     * Chains device calls: send motionParam, then read the camera version, then on
     * FireSmart-capable versions send the fire and PIR levels through xmSetSwitchAlarmState. Each
     * step's error hides loading and shows operate_err, because handle returns false.
     */
    private void saveAlarmSettings() {

        showLoading();
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                if (!handle((int) errInfo.errId, (int) errInfo.errCode))
                    ToastUtils.showToast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
            }

            @Override
            public void onSuc() {
                infoManager.xmGetCameraVersion(new OnXmListener() {
                    @Override
                    public void onSuc(Object t) {
                        handleVersion((String) t);
                    }

                    @Override
                    public void onErr(XmErrInfo errInfo) {
                        dismissLoading();
                        if (!handle((int) errInfo.errId, (int) errInfo.errCode))
                            ToastUtils.showToast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                    }

                    public void handleVersion(String version) {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_FireSmart, version)) {
                            XmAlarmInfo info = new XmAlarmInfo();
                            // All 16 mode slots are set to 100, and every reserve1 slot not filled
                            // below is set to -1.
                            int[] mode = new int[16];
                            Arrays.fill(mode, 100);
                            info.setMode(mode);
                            int[] reserve1 = new int[4];
                            Arrays.fill(reserve1, -1);
                            if (fireSupported) {
                                reserve1[0] = fireSensitivity;
                            }
                            // PIR level is sent to the device as a sensitivity value
                            if (pirSupported) {
                                // Maps the PIR level index to the value sent: 0 gives 30, 1 gives
                                // 70, and any other index, for example 2, gives 99.
                                if (pirSensitivity == 0) {
                                    reserve1[1] = 30;
                                } else if (pirSensitivity == 1) {
                                    reserve1[1] = 70;
                                } else {
                                    reserve1[1] = 99;
                                }
                            }
                            info.setReserve1(reserve1);
                            infoManager.xmSetSwitchAlarmState(info, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    dismissLoading();
                                    if (!handle((int) errInfo.errId, (int) errInfo.errCode))
                                        ToastUtils.showToast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
                                }

                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    // Posted through the activity handler so the toast and finish
                                    // run on the thread that created it rather than in the device
                                    // callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivityContext(), R.string.reconnect_camera_suc);
                                            finish();
                                            overrideExitAnim();
                                        }
                                    });
                                }
                            });

                        } else {
                            // On versions without FireSmart the motion params are already saved,
                            // so the screen finishes without sending fire or PIR levels.
                            dismissLoading();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getActivityContext(), R.string.reconnect_camera_suc);
                                    finish();
                                    overrideExitAnim();
                                }
                            });
                        }
                    }
                });
            }
        }, motionParam);
    }

    /**
     * Sends only motionParam, without a loading indicator, and finishes on success; fire and PIR
     * levels are not sent on this path.
     */
    private void saveMotionParams() {
        infoManager.xmSetMotionParams(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                if (!handle((int) errInfo.errId, (int) errInfo.errCode))
                    ToastUtils.showToast(AlarmAreaSetDetailActivity.this, R.string.operate_err);
            }

            @Override
            public void onSuc() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getActivityContext(), R.string.reconnect_camera_suc);
                        finish();
                        AlarmAreaSetDetailActivity.this.overrideExitAnim();
                    }
                });
            }
        }, motionParam);
    }

    /**
     * Pads values below 10 with a leading zero: 8 gives "08" and 18 stays "18". It is used by both
     * pickers and by the custom-range label.
     */
    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);

        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * Empty override, so results from started activities are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Returning false declines every error, so each caller shows the generic operate_err toast.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    /**
     * Here the handler is only used through post(); onMessage adds nothing beyond the base class.
     */
    private class ActivityHandler extends WeakHandler<AlarmAreaSetDetailActivity> {
        public ActivityHandler(AlarmAreaSetDetailActivity t) {
            super(t);
        }

        @Override
        public void onMessage(AlarmAreaSetDetailActivity t, Message msg) {
            super.onMessage(t, msg);
        }
    }
}
