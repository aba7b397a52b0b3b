/*
 * Lets the user switch a camera's alarm on or off and, when it is on, choose between a normal and
 * a PIR alarm mode, then save that choice to the device. onCreate reads the camera id and gets the
 * info manager, and initViews builds a two-option on/off switch and requests the current alarm
 * state. The reply is stored in alarmInfo and drives setAlarmState, which shows a state of 0, 1 or
 * 2 in the rows, icons and hide layers. Switching on first asks for the TF cards and goes ahead
 * only if at least one is found. Pressing the title button writes alarmInfo to the device, returns
 * the state as the activity result and broadcasts the change.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.checkBox.CheckGroup;
import com.pelrelio.widget.checkBox.option.CheckGroup2;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DeviceAlarmTypeSettingActivity extends BaseActivity {

    /**
     * On/off selector: option 0 is "on" and option 1 is "off", in the order the labels are added
     * in initViews.
     */
    private CheckGroup alarmSwitchGroup;

    private ArrayList<CharSequence> switchOptions;

    /**
     * Selection model for alarmSwitchGroup; after each selection made in code it is passed to
     * setOptionWrapper again so the group redraws.
     */
    private CheckGroup2 switchOptionWrapper;

    /**
     * Tapping these rows sets state 1 or 2 through onEvent; state 0 makes them unclickable.
     */
    private RelativeLayout normalAlarmLayout, pirAlarmLayout;

    /**
     * Overlays shown over both rows only while the alarm is off (state 0).
     */
    private FrameLayout normalHideLayer, pirHideLayer;

    // 普通告警选择图片和隐藏图片的icon
    private ImageView normalAlarmIcon, pirAlarmIcon;

    // 当前编辑的告警设置
    private XmAlarmInfo alarmInfo;
    // 最初获取的告警设置
    private XmAlarmInfo originalAlarmInfo;

    /**
     * Per-camera manager used to read the TF cards and to read and write the alarm state.
     */
    private IXmInfoManager infoManager;
    /**
     * Taken from the "device_camera_id" extra, 0 when it is absent; it is also sent in the change
     * broadcast.
     */
    private int cameraId;

    /**
     * "Done" button; a click on it saves through onLoadCancel.
     */
    private AutoFitTextView titleNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_type_setting);
        // Without a current account nothing else is set up, so no state is loaded.
        if (xmSystem.xmGetCurAccount() == null) return;

        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // Must exist before initViews adds the two labels to it.
        switchOptions = new ArrayList<CharSequence>();
        infoManager = xmSystem.xmGetInfoManager(cameraId);

        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.alarm_type_setting);
        titleNextButton = (AutoFitTextView) setClickableById(R.id.btn_common_title_next);
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setText(getResources().getString(R.string.done));
        normalAlarmLayout = (RelativeLayout) setClickableById(R.id.lay_normal_alarm);
        pirAlarmLayout = (RelativeLayout) setClickableById(R.id.lay_pir_alarm);
        normalAlarmIcon = (ImageView) findViewById(R.id.iv_normal_alarm);
        pirAlarmIcon = (ImageView) findViewById(R.id.iv_pir_alarm);
        normalHideLayer = (FrameLayout) findViewById(R.id.hide_normal);
        pirHideLayer = (FrameLayout) findViewById(R.id.hide_pir);
        setClickableById(R.id.btn_bar_back);
        alarmSwitchGroup = (CheckGroup) findViewById(R.id.alarm_switch);
        switchOptions.add(getResources().getString(R.string.alarm_switch_on));
        switchOptions.add(getResources().getString(R.string.alarm_switch_off));
        switchOptionWrapper = new CheckGroup2(true);
        switchOptionWrapper.addItems(switchOptions);
        alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);

        // 打开checkbox的监听器:
        alarmSwitchGroup.setOnChangeListener(new CheckGroup.OnChangeListener() {

            @Override
            public void onChanged(AdapterView<?> parent, View view, int position) {
                // Switch changes are ignored until the first alarm state has arrived, because
                // setAlarmState needs alarmInfo.
                if (alarmInfo != null) {
                    if (position == 0) {// 选中开
                        showLoading();
                        // Turning the alarm on needs a TF card: the card list is fetched first,
                        // and the state changes only on success with a non-empty list.
                        infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                            @Override
                            public void onSuc(final List<XmTFCard> ret) {
                                dismissLoading();
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no cards the switch is forced back to "off" (index
                                        // 1), "on" is cleared, the group is refreshed and a
                                        // failure toast is shown; alarmInfo keeps its state.
                                        if (ret.size() == 0) {
                                            switchOptionWrapper.selectIndices(new Integer[]{1});
                                            switchOptionWrapper.deselect(0);
                                            alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);
                                            ToastUtils.showShort(DeviceAlarmTypeSettingActivity.this, R.string.start_alert_failed);
                                        } else if (ret.size() > 0) {
                                            // Turning on defaults to the PIR mode (state 2); the
                                            // user can then tap the normal row to pick state 1.
                                            setAlarmState(2);
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a lookup error the switch is likewise reset to "off"
                                        // before the error is dispatched.
                                        switchOptionWrapper.selectIndices(new Integer[]{1});
                                        switchOptionWrapper.deselect(0);
                                        alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);
                                    }
                                });
                                dismissLoading();
                                dispatchError(err.errId, err.errCode);
                            }
                        });
                    } else if (position == 1) {
                        // Turning off needs no check; state 0 greys both rows at once, but nothing
                        // is sent until Done is pressed.
                        setAlarmState(0);
                    }
                }
            }
        });

        // Loads the device's current alarm state once at startup; alarmInfo stays null until the
        // reply arrives.
        infoManager.xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
            @Override
            public void onSuc(XmAlarmInfo ret) {
                handleAlarmInfo(ret);
            }

            @Override
            public void onErr(XmErrInfo err) {
                dispatchError(err.errId, err.errCode);
            }

            public void handleAlarmInfo(final XmAlarmInfo newInfo) {
                // Both fields hold the same object, so later edits made through setAlarmState also
                // appear in originalAlarmInfo.
                alarmInfo = newInfo;
                originalAlarmInfo = newInfo;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // State 0 selects "off", and 1 and 2 both select "on"; any other value
                        // leaves the switch alone, and setAlarmState then changes nothing either.
                        switch (newInfo.getState()) {
                            case 0:
                                switchOptionWrapper.selectIndices(new Integer[]{1});
                                alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);
                                break;
                            case 1:
                                switchOptionWrapper.selectIndices(new Integer[]{0});
                                alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);
                                break;
                            case 2:
                                switchOptionWrapper.selectIndices(new Integer[]{0});
                                alarmSwitchGroup.setOptionWrapper(switchOptionWrapper);
                                break;
                        }
                        setAlarmState(newInfo.getState());
                    }
                });
            }
        });

    }

    // 根据告警状态切换图标颜色和遮罩层
    private void setAlarmState(int state) {
        // With no loaded alarm info it shows a timeout toast and leaves the views as they are.
        if (alarmInfo == null) {
            ToastUtils.showShort(this, R.string.connect_timeout);
            return;
        }
        // Each case writes the state into alarmInfo so that Done saves it. For example, tapping
        // the PIR row calls setAlarmState(2), which shows pirAlarmIcon, hides normalAlarmIcon and
        // hides both overlays.
        switch (state) {
            case 0:
                normalAlarmLayout.setClickable(false);
                pirAlarmLayout.setClickable(false);
                alarmInfo.setState(0);
                normalHideLayer.setVisibility(View.VISIBLE);
                pirHideLayer.setVisibility(View.VISIBLE);

                // SRC_IN tints the icons' opaque pixels grey to mark both modes as disabled; cases
                // 1 and 2 clear the filter.
                pirAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                normalAlarmIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);

                break;
            case 1:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(1);
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                // Only one icon is visible at a time, marking the selected mode.
                normalAlarmIcon.setVisibility(View.VISIBLE);
                pirAlarmIcon.setVisibility(View.GONE);
                normalHideLayer.setVisibility(View.GONE);
                pirHideLayer.setVisibility(View.GONE);

                break;
            case 2:
                normalAlarmLayout.setClickable(true);
                pirAlarmLayout.setClickable(true);
                alarmInfo.setState(2);
                pirAlarmIcon.clearColorFilter();
                normalAlarmIcon.clearColorFilter();
                normalAlarmIcon.setVisibility(View.GONE);
                pirAlarmIcon.setVisibility(View.VISIBLE);
                normalHideLayer.setVisibility(View.GONE);
                pirHideLayer.setVisibility(View.GONE);
                break;
        }
    }

    // 保存告警设置并返回结果
    private void onLoadCancel() {
        // Does nothing when the manager or the loaded state is missing, so pressing Done before
        // the state has loaded has no effect.
        if (null != infoManager && null != alarmInfo) {
            infoManager.xmSetAlarmSwitchState(alarmInfo, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent mIntent = new Intent(
                                    DeviceAlarmTypeSettingActivity.this,
                                    DeviceSettingActivity.class);
                            // The caller receives result code 3 with the saved state under
                            // "setresult".
                            mIntent.putExtra("setresult", alarmInfo.getState());
                            DeviceAlarmTypeSettingActivity.this.setResult(3,
                                    mIntent);
                            onBackPressed();
                        }
                    });
                    // The broadcast carries the camera id so other components can react to the
                    // change; it is sent directly from the callback, not from the posted runnable.
                    Intent intent = new Intent("com.xm.alarmswitchchange");
                    intent.putExtra("cameraId", cameraId);
                    sendBroadcast(intent);
                }

                @Override
                public void onErr(XmErrInfo err) {
                    // A generic error toast is shown only when dispatchError did not already handle
                    // the error.
                    if (!dispatchError(err.errId, err.errCode)) {
                        ToastUtils.showShort(DeviceAlarmTypeSettingActivity.this, R.string.operate_err);
                    }
                }
            });

        }

    }

    @Override
    protected void onEvent(int id) {
        // Back leaves without saving; Done saves first and goes back only after the device
        // confirms.
        switch (id) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_common_title_next:
                onLoadCancel();
                break;
            case R.id.lay_normal_alarm:
                // Picking a mode only edits alarmInfo here; the device is updated when Done is
                // pressed.
                setAlarmState(1);
                break;
            case R.id.lay_pir_alarm:
                setAlarmState(2);
                break;
        }
    }
}
