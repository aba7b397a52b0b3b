/*
 * Lets the user view and change a camera's combined alarm setting: a push switch, a sound switch
 * and a level picker, plus a link to the alarm area screen. onCreate binds the views, then reads
 * the current state from the device. After that, each switch or level change writes the whole
 * setting back through saveCombineAlarm. The load and every save end in onLoadCancel, which copies
 * alarmInfo into the views or closes the screen when the data is unusable. alarmInfo holds the
 * last state the device confirmed, and both back paths report its push flag to the caller as the
 * activity result.
 */
package com.pelrelio.activity.device.setting_alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.alarm.AlarmAreaSetDetailActivity;
import com.pelrelio.activity.request.CameraIdParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

public class DeviceCombineAlarmSettingActivity extends BaseActivity {

    /**
     * Camera id read from the launching intent's extras; every device call in this screen is
     * addressed with it.
     */
    private CameraIdParams cameraArgs;
    private CombineAlarmViews views;
    /**
     * Last setting loaded from or accepted by the device; null until the first load succeeds, and
     * a failed save leaves it unchanged so the views can be rolled back to it.
     */
    private XmCombineAlarmInfo alarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_alarm_setting);

        // Views are looked up from the decor view, so setContentView has to run before this.
        views = new CombineAlarmViews(getWindow().getDecorView());
        cameraArgs = new CameraIdParams(getIntent().getExtras());

        // The picker's minimum is set before the load starts, so onLoadCancel's index conversion
        // already uses it when data arrives.
        initLevelViews();
        bindListeners();
        loadAlarmState();
    }

    /**
     * Fetches the alarm state asynchronously; success and error both move to the UI thread before
     * touching views or alarmInfo.
     */
    private void loadAlarmState() {
        showLoading();
        XmSystemImpl.getInstance().xmGetInfoManager(cameraArgs.cameraId)
                .xmGetSwitchAlarmState(new OnXmListener() {
                    @Override
                    public void onSuc(Object result) {
                        handleAlarmInfo((XmAlarmInfo) result);
                    }

                    void handleAlarmInfo(final XmAlarmInfo alarmInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // The raw device info is wrapped as combine-alarm data;
                                // onLoadCancel then decides whether it is usable.
                                DeviceCombineAlarmSettingActivity.this.alarmInfo
                                        = new XmCombineAlarmInfo(alarmInfo);
                                onLoadCancel();
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.showToast(self, R.string.iot_get_fail);
                                // Without the current state there is nothing to edit, so a read
                                // failure closes the screen.
                                finish();
                                overrideExitAnim();
                            }
                        });
                    }
                });
    }

    /**
     * Applies alarmInfo to the switches and level picker, or closes the screen when it is null,
     * its level is 0 or checkDataMode fails. It runs after the load, after a successful save and
     * after a failed save, so after each of these the views match alarmInfo.
     */
    private void onLoadCancel() {
        if (alarmInfo == null) {
            finish();
            overrideExitAnim();
            return;
        }
        byte level = alarmInfo.getCombineAlarmLevel();
        if (level == 0) {
            finish();
            overrideExitAnim();
            return;
        }
        if (!alarmInfo.checkDataMode()) {
            finish();
            overrideExitAnim();
            return;
        }
        boolean isPush = alarmInfo.isPush();
        boolean isSound = alarmInfo.isSound();
        views.pushSwitch.setState(isPush);
        views.soundSwitch.setState(isSound);
        int baseLevel = views.levelScroll.getMinLevel();
        // The picker holds an index counted from its minimum, so the device level is shifted down.
        // Level 3 with min 1 selects index 2, and saveCombineAlarm adds the minimum back.
        views.levelScroll.setCurrentLevel(level - baseLevel);
        // Logs the first two entries of the reserve array for diagnostics only; nothing else reads
        // them.
        LogUtil.Logger2.d("CombineAlarm", "Reserve2:" + alarmInfo.getReserve2()[0] + ","
                + alarmInfo.getReserve2()[1]);
    }

    private void initLevelViews() {
        views.titleText.setText(R.string.alarm_type_setting);
        // Min level 1 is the offset used to convert between device levels and picker indexes in
        // both directions.
        views.levelScroll.setMinLevel(1);
        views.levelScroll.setLevel(4);
    }

    private void bindListeners() {
        // Returns the last confirmed push flag as isOpen, with the enum ordinal as result code,
        // then closes.
        views.leftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isOpen", alarmInfo.isPush());
                setResult(ActivityResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
                finish();
                overrideExitAnim();
            }
        });
        views.pushSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean checked) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turning push off also turns sound off, so sound is never left on without
                        // push.
                        if (!checked) {
                            views.soundSwitch.setState(false);
                        }
                        // Every change sends the full setting (level, push and sound), not just
                        // the switch that moved.
                        saveCombineAlarm();
                    }
                });
            }
        });
        views.soundSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean checked) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turning sound on forces push on, the other half of the same rule.
                        if (checked) {
                            views.pushSwitch.setState(true);
                        }
                        saveCombineAlarm();
                    }
                });
            }
        });
        views.levelScroll.setOnSelectListener(new LevelScrollView.OnLevelSelectListener() {
            @Override
            public void onLevelSelected(int selectedLevel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveCombineAlarm();
                    }
                });
            }
        });
        // Opens the area editor; motion params are fetched first and passed along.
        views.timeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openAlarmArea();
            }
        });
    }

    /**
     * Loads motion parameters. On success it starts AlarmAreaSetDetailActivity with them, the
     * camera id and a flag marking combine mode. On error only a toast is shown and this screen
     * stays open.
     */
    private void openAlarmArea() {
        showLoading();
        xmSystem.xmGetInfoManager(cameraArgs.cameraId).xmGetMotionParams(new OnXmListener() {
            @Override
            public void onSuc(Object result) {
                handleMotionParam((XmMotionParam) result);
            }

            void handleMotionParam(final XmMotionParam param) {
                dismissLoading();
                Intent intent = new Intent(self, AlarmAreaSetDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("param", param);
                bundle.putInt("device_camera_id", cameraArgs.cameraId);
                bundle.putBoolean("INTENT_KEY_IS_COMBINE", true);
                intent.putExtras(bundle);
                startActivity(intent);
                overrideEnterAnim();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                ToastUtils.showToast(self, R.string.iot_get_fail);
            }
        });
    }

    /**
     * Builds a new setting from what the views currently show and sends it to the device.
     */
    private void saveCombineAlarm() {
        showLoading();
        final boolean isPush = views.pushSwitch.getState();
        final boolean isSound = views.soundSwitch.getState();
        // Reverse of onLoadCancel's mapping: index 2 plus min 1 gives level 3. The sum is narrowed
        // to a byte.
        final byte chosenLevel = (byte) (views.levelScroll.getCurrentLevel()
                + views.levelScroll.getMinLevel());
        final XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo();
        combineAlarmInfo.initCombine(chosenLevel, isPush, isSound);
        xmSystem.xmGetInfoManager(cameraArgs.cameraId).xmSetCombineAlarmState(combineAlarmInfo,
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // Only a confirmed save replaces alarmInfo, and the refresh still
                                // closes the screen if the new data fails onLoadCancel's checks.
                                alarmInfo = combineAlarmInfo;
                                onLoadCancel();
                                // Broadcasts the change with the camera id so receivers of this
                                // action can refresh.
                                Intent intent2 = new Intent("com.xm.alarmswitchchange");
                                intent2.putExtra("cameraId", cameraArgs.cameraId);
                                sendBroadcast(intent2);
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // Reapplies the previous alarmInfo, rolling the switches and level
                                // back to the last confirmed values.
                                onLoadCancel();
                                ToastUtils.showToast(self, R.string.operate_err);
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back sets the same result as the title back button, then the key is passed on
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isOpen", alarmInfo.isPush());
            setResult(ActivityResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal(), intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the screen's view references, looked up once by id from the given root.
     */
    private class CombineAlarmViews {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView titleText;

        private LinearLayout pushLayout;
        private PwSwitch pushSwitch;

        private LinearLayout soundLayout;
        private PwSwitch soundSwitch;

        private LinearLayout modeLayout;
        private LevelScrollView levelScroll;

        private LinearLayout timeLayout;

        public CombineAlarmViews(View view) {
            titleLayout = view.findViewById(R.id.vTitle);
            leftButton = view.findViewById(R.id.vLeft);
            titleText = view.findViewById(R.id.vMiddle);

            pushLayout = view.findViewById(R.id.vAlarmPush);
            pushSwitch = view.findViewById(R.id.vSwitchAlarmPush);

            soundLayout = view.findViewById(R.id.vAlarmSound);
            soundSwitch = view.findViewById(R.id.vSwitchAlarmSound);

            modeLayout = view.findViewById(R.id.vAlarmMode);
            levelScroll = view.findViewById(R.id.vAlarmLevel);

            timeLayout = view.findViewById(R.id.vAlarmTime);
        }
    }

}
