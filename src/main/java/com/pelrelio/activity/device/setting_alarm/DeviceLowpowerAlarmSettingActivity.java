/*
 * Lets the user view and change a low-power camera's alarm setting: a push switch and a
 * sensitivity level picker. onCreate binds the views and reads the current state from the device.
 * After that, each switch or level change writes the whole setting back through saveLowpowerAlarm.
 * The load and every save end in onLoadCancel, which copies alarmInfo into the views or closes the
 * screen when the data is unusable. The back button reports the confirmed push flag to the caller.
 */
package com.pelrelio.activity.device.setting_alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.activity.request.CameraIdParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.myScrollView.LevelScrollView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLowpowerAlarmInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

public class DeviceLowpowerAlarmSettingActivity extends BaseActivity {

    private CameraIdParams cameraArgs;
    private LowpowerAlarmViews views;
    /**
     * Last setting loaded from or accepted by the device; null until the first load succeeds, and
     * kept as it is when a save fails.
     */
    private XmLowpowerAlarmInfo alarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_lowpower_alarm_setting);

        // Views come from the decor view, so setContentView has to run first.
        views = new LowpowerAlarmViews(getWindow().getDecorView());
        cameraArgs = new CameraIdParams(getIntent().getExtras());

        initLevelViews();
        bindListeners();
        loadAlarmState();
    }

    /**
     * Reads the alarm state asynchronously; both outcomes continue on the UI thread before any
     * view or field is touched.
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
                                // The raw device info is wrapped as low-power data, whose PIR
                                // sensitivity level drives the picker.
                                DeviceLowpowerAlarmSettingActivity.this.alarmInfo
                                        = new XmLowpowerAlarmInfo(alarmInfo);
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
                                // A failed read leaves nothing to edit, so the screen closes.
                                finish();
                                overrideExitAnim();
                            }
                        });
                    }
                });
    }

    /**
     * Shows alarmInfo in the views, or closes the screen when it is null, its level is 0 or
     * checkDataMode fails. It runs after the load and after every save attempt, whether or not the
     * save succeeded.
     */
    private void onLoadCancel() {
        if (alarmInfo == null) {
            finish();
            overrideExitAnim();
            return;
        }
        int level = alarmInfo.getPirSensitivityLevel();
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
        views.pushSwitch.setState(isPush);
        int baseLevel = views.levelScroll.getMinLevel();
        // Picker index is the device level minus the minimum: level 2 with min 1 selects index 1.
        views.levelScroll.setCurrentLevel(level - baseLevel);
    }

    private void initLevelViews() {
        views.titleText.setText(R.string.alarm_type_setting);
        views.levelScroll.setMinLevel(1);
        // Min level 1 is the offset for the index conversion here and in saveLowpowerAlarm.
        views.levelScroll.setLevel(2);
    }

    private void bindListeners() {
        views.leftButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent();
                // Hands back the last confirmed push flag as isOpen, using the same result code as
                // the combine screen.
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
                        // This screen has no sound switch to keep in step, so a push change simply
                        // saves the full setting.
                        saveLowpowerAlarm();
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
                        saveLowpowerAlarm();
                    }
                });
            }
        });
    }

    /**
     * Builds a new setting from the push switch and picker, then sends it through the same device
     * call the combine screen uses.
     */
    private void saveLowpowerAlarm() {
        showLoading();
        final boolean isPush = views.pushSwitch.getState();
        // Inverse of onLoadCancel's mapping: index 1 plus min 1 gives level 2, narrowed to a byte.
        final byte chosenLevel = (byte) (views.levelScroll.getCurrentLevel()
                + views.levelScroll.getMinLevel());
        final XmLowpowerAlarmInfo lowpowerAlarmInfo = new XmLowpowerAlarmInfo();
        // Argument order here is push first, then level, unlike initCombine.
        lowpowerAlarmInfo.initLowpower(isPush, chosenLevel);
        xmSystem.xmGetInfoManager(cameraArgs.cameraId).xmSetCombineAlarmState(lowpowerAlarmInfo,
                new OnXmSimpleListener() {
                    @Override
                    public void onSuc() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // Only a confirmed save replaces alarmInfo; the refresh still
                                // closes the screen if the new data fails the checks.
                                alarmInfo = lowpowerAlarmInfo;
                                onLoadCancel();
                                // Notifies receivers of this action, with the camera id, that the
                                // alarm setting changed.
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
                                // Reapplies the previous alarmInfo so the switch and picker return
                                // to the last confirmed values.
                                onLoadCancel();
                                ToastUtils.showToast(self, R.string.operate_err);
                            }
                        });
                    }
                });
    }

    /**
     * View references looked up once by id from the given root.
     */
    private class LowpowerAlarmViews {
        private RelativeLayout titleLayout;
        private ImageButton leftButton;
        private AutoFitTextView titleText;

        private LinearLayout pushLayout;
        private PwSwitch pushSwitch;

        private LinearLayout modeLayout;
        private LevelScrollView levelScroll;

        public LowpowerAlarmViews(View view) {
            titleLayout = view.findViewById(R.id.vTitle);
            leftButton = view.findViewById(R.id.vLeft);
            titleText = view.findViewById(R.id.vMiddle);

            pushLayout = view.findViewById(R.id.vAlarmPush);
            pushSwitch = view.findViewById(R.id.vSwitchAlarmPush);

            modeLayout = view.findViewById(R.id.vAlarmMode);
            levelScroll = view.findViewById(R.id.vAlarmLevel);
        }
    }

}
