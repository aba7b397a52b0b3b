/*
 * Loads one camera's recording time window from the device, lets the user pick a preset (day,
 * night, all day) or a custom hour range, and writes it back when Done is tapped. The fetched
 * record object is kept in one field and edited in place: each preset button, the custom-hour
 * popup and the storage tabs change its begin time, end time and storage mode, and Done sends that
 * same object. Views must be bound before the load runs, because the load's callback highlights
 * buttons and sets tab colours through those fields. Device callbacks hand their UI work to a
 * handler.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备录像时间设置
 */

public class DeviceRecordTimeSettingActivity extends BaseActivity implements NumberPicker.Formatter {
    private Button dayButton, nightButton, allDayButton, defaultButton;
    private int cameraId;
    private List<Button> timeButtons;
    private PopupWindow timePickerPopup;
    private TextView dayInfoText, nightInfoText, allDayInfoText;
    private ImageView dayIcon, nightIcon, allDayIcon, defaultIcon;
    private View popupView;
    /**
     * Working copy that is both shown and saved; it stays null until the load succeeds or a button
     * creates an empty one through setTimeRange or setStorageMode.
     */
    XmRecordTime recordTime;
    private TextView defaultTimeText;
    /**
     * Last chosen hours, from 0 to 24; a preset or the popup's OK sets them before they are stored
     * in seconds.
     */
    int startHour;
    int endHour;
    private AutoFitTextView doneText;
    /**
     * Built when the activity is created, so its runnables run on that thread's looper; the device
     * callbacks use it to reach the views.
     */
    private Handler handler = new Handler();
    private TextView storageModeText;
    private LinearLayout storageModeLayout;
    private TextView loopTab, eventTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id defaults to 0 when the intent has no extra; every device call below is addressed
        // with this id.
        setContentView(R.layout.activity_record_time);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        // Binding views comes first because loadRecordTime's success path calls
        // refreshTimeSetting, which uses these fields.
        onLoadCancel();
        loadRecordTime();
    }

    private void loadRecordTime() {
        showLoading();
        // Success stores the result as the working copy and posts the refresh; failure shows an
        // error toast and leaves the screen, so there is nothing to edit if the read failed.
        xmSystem.xmGetInfoManager(cameraId).xmGetRecordTime(new OnXmListener() {
            @Override
            public void onSuc(Object obj) {
                dismissLoading();
                LogUtil.Logger2.d("AAAAAEEEEE", "xmGetRecordTime suc");
                XmRecordTime xmRecordTime = (XmRecordTime) obj;
                LogUtil.Logger2.d("AAAAAEEEEE", "XmRecordTime.getReserve1:" + xmRecordTime.getReserve1());
                recordTime = xmRecordTime;
                // The view update is posted to the handler rather than run directly in the device
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeSetting();
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {
                dismissLoading();
                LogUtil.Logger2.e("AAAAA", "xmGetRecordTime err");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(DeviceRecordTimeSettingActivity.this, R.string.operate_err);
                        onBackPressed();
                    }
                });
            }
        });
    }

    private void onLoadCancel() {
        setTitleRes(R.string.setting_record_time);
        setClickableById(R.id.btn_bar_back);
        doneText = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText(R.string.done);
        doneText.setOnClickListener(this);
        dayButton = (Button) findViewById(R.id.btn_day);// 白天设置
        nightButton = (Button) findViewById(R.id.btn_night);// 夜晚设置
        allDayButton = (Button) findViewById(R.id.btn_all_day);// 全天设置
        defaultButton = (Button) findViewById(R.id.btn_default);// 自定义时间段设置
        defaultTimeText = (TextView) findViewById(R.id.tv_default);// 自定义时间段设置文本框

        dayIcon = (ImageView) findViewById(R.id.iv_day);// 白天设置
        nightIcon = (ImageView) findViewById(R.id.iv_night);// 夜晚设置
        allDayIcon = (ImageView) findViewById(R.id.iv_allday);// 全天设置
        defaultIcon = (ImageView) findViewById(R.id.iv_default);// 自定义时间段设置

        timeButtons = new ArrayList<Button>();
        timeButtons.add(dayButton);
        timeButtons.add(nightButton);
        timeButtons.add(allDayButton);
        timeButtons.add(defaultButton);
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Day preset is 08:00 to 18:00, stored as 28800 and 64800 seconds by setTimeRange.
                startHour = 8;
                endHour = 18;
                setTimeRange(startHour, endHour);
                highlightTimeButton(dayButton);
                highlightTimeIcon(dayIcon);
            }
        });

        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHour = 18;
                // Start is later than end here; the range runs past midnight and is stored as
                // 64800 to 28800 seconds.
                endHour = 8;
                setTimeRange(startHour, endHour);
                highlightTimeButton(nightButton);
                highlightTimeIcon(nightIcon);
            }
        });
        allDayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startHour = 0;
                // 24 is used as the end rather than 0, so the stored window is 0 to 86400 seconds
                // and refreshTimeSetting can tell it apart from other ranges.
                endHour = 24;
                setTimeRange(startHour, endHour);
                highlightTimeButton(allDayButton);
                highlightTimeIcon(allDayIcon);
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only highlights and opens the picker; the stored times change later, and only if
                // the popup's OK is pressed, so Cancel leaves the old range highlighted under the
                // custom button.
                highlightTimeButton(defaultButton);
                highlightTimeIcon(defaultIcon);
                showTimePopup();
            }
        });
        dayInfoText = (TextView) findViewById(R.id.alarm_time_day_info);
        // These labels are fixed and must match the hour pairs set by the preset listeners and
        // tested in refreshTimeSetting.
        dayInfoText.setText("08:00 - 18:00");
        nightInfoText = (TextView) findViewById(R.id.alarm_time_night_info);
        nightInfoText.setText("18:00 - 08:00");
        allDayInfoText = (TextView) findViewById(R.id.alarm_time_all_day_info);
        allDayInfoText.setText("00:00 - 24:00");
        initTimePopup();

        storageModeText = (TextView) findViewById(R.id.tv_storagemode);
        storageModeLayout = (LinearLayout) findViewById(R.id.ll_storagemode);
        loopTab = (TextView) setClickableById(R.id.tvbtn_loop);
        eventTab = (TextView) setClickableById(R.id.tvbtn_event);

        // Storage mode controls become visible only when the version read succeeds and the feature
        // check then reports true; any error leaves them as the layout sets them.
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                xmSystem.xmGetInfoManager(cameraId)
                        .xmCheckIsValidFeatureVersion(XmVersionFeature.Version_V31270, new OnXmListener() {
                            @Override
                            public void onSuc(Object obj) {
                                boolean bool = ((Boolean) obj).booleanValue();
                                if (bool) {
                                    storageModeText.setVisibility(View.VISIBLE);
                                    storageModeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                            }
                        });
            }

            @Override
            public void onErr(XmErrInfo err) {
            }
        });
    }

    /**
     * Values stored in the record's reserve1 field as the storage mode; they match the loop and
     * event tabs.
     */
    private static final int commonMode = 0;
    private static final int eventMode = 1;

    private void refreshTimeSetting() {
        LogUtil.Logger2.d("AAAAA", "getTimeSet");
        if (recordTime == null)
            return;
        // Integer division turns seconds into whole hours and drops minutes, so a begin time of
        // 30600 (08:30) is matched as 8.
        int startTime = recordTime.getBegin_time() / 60 / 60;
        int endTime = recordTime.getEnd_time() / 60 / 60;
        // The three preset pairs are tested in order; any other pair, such as 7 to 19, falls to
        // the custom branch.
        if (startTime == 8 && endTime == 18) {
            LogUtil.Logger2.d("AAAAA", "day");
            highlightTimeButton(dayButton);
            highlightTimeIcon(dayIcon);
        } else if (startTime == 18 && endTime == 8) {
            LogUtil.Logger2.d("AAAAA", "night");
            highlightTimeButton(nightButton);
            highlightTimeIcon(nightIcon);
        } else if (startTime == 0 && endTime == 24) {
            LogUtil.Logger2.d("AAAAA", "all day");
            highlightTimeButton(allDayButton);
            highlightTimeIcon(allDayIcon);
        } else {
            LogUtil.Logger2.d("AAAAA", "default");
            highlightTimeButton(defaultButton);
            highlightTimeIcon(defaultIcon);
            defaultTimeText.setVisibility(View.VISIBLE);
            // Rebuilds the custom label from the stored seconds, e.g. 25200 and 68400 give "07:00
            // -19:00".
            defaultTimeText.setText(format(recordTime.getBegin_time() / 60 / 60) + ":00 -"
                    + format(recordTime.getEnd_time() / 60 / 60) + ":00");
            LogUtil.Logger2.d(
                    "AAAAA",
                    "mTv_default.visible:" + defaultTimeText.getVisibility() + ",time:"
                            + format(recordTime.getBegin_time() / 60 / 60) + ":00 -"
                            + format(recordTime.getEnd_time() / 60 / 60) + ":00");
        }
        // Runs for every loaded record, so the stored storage mode is written back and its tab
        // coloured.
        updateStorageTabs(recordTime.getReserve1());

    }

    private void updateStorageTabs(int type) {

        // The mode is stored before the colours change, so any value is kept in the record even
        // when it is neither constant and no tab changes colour.
        setStorageMode(type);
        if (type == commonMode) {
            // Tab colours are posted to the handler instead of being set at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loopTab.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                    eventTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            });
        } else if (type == eventMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loopTab.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                    eventTab.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                }
            });
        }
    }

    private void showTimePopup() {
        // Shown centred over the whole window; dayButton serves only as the anchor view whose
        // window token the popup needs.
        timePickerPopup.showAtLocation(dayButton, Gravity.CENTER, 0, 20);
        // 设置背景透明度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        this.getWindowManager().getDefaultDisplay();
        // Dims the activity window behind the popup; the dismiss listener set in initTimePopup
        // restores alpha to 1 on both Cancel and OK.
        lp.alpha = 0.7f;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Built once from onLoadCancel and reused each time the custom button is pressed, so the
     * pickers keep their last values between openings.
     */
    private void initTimePopup() {
        // 取得layout
        popupView = LayoutInflater.from(this).inflate(R.layout.timerpicker_popupwindoe, null);
        // 可以普通view 注意在下面update

        timePickerPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final NumberPicker startPicker = (NumberPicker) popupView.findViewById(R.id.timepicker_start);
        final NumberPicker endPicker = (NumberPicker) popupView.findViewById(R.id.timepicker_end);
        TextView tv = (TextView) popupView.findViewById(R.id.tv_title);
        tv.setText(getResources().getString(R.string.set_record_time));
        Button btnOK = (Button) popupView.findViewById(R.id.time_set_sure);
        Button btnCancel = (Button) popupView.findViewById(R.id.time_set_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePickerPopup.isShowing()) {
                    timePickerPopup.dismiss();
                }
            }
        });
        // Accepts any picker pair, including start equal to or later than end; the values go
        // straight into the record in seconds and into the custom label.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHour = startPicker.getValue();
                endHour = endPicker.getValue();
                setTimeRange(startHour, endHour);
                defaultTimeText.setVisibility(View.VISIBLE);
                defaultTimeText.setText(format(startHour) + ":00 -" + format(endHour) + ":00");
                if (timePickerPopup.isShowing()) {
                    timePickerPopup.dismiss();
                }

            }
        });

        // Both pickers cover 0 to 24 so the all-day end of 24 can also be chosen here; labels come
        // from this class's format.
        startPicker.setMaxValue(24);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(24);
        endPicker.setMinValue(0);
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);

        // Focusable lets the popup take touches and key events while open; outside touches do not
        // close it.
        timePickerPopup.setFocusable(true);
        timePickerPopup.setOutsideTouchable(false);
        // 刷新状态
        timePickerPopup.update();
        // Every dismissal, by Cancel, OK or otherwise, returns the window alpha that showTimePopup
        // lowered.
        timePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * Serves as the NumberPicker formatter and as the label helper: values below 10 get a leading
     * zero, so 7 becomes "07" and 24 stays "24".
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
     * 设置录像时间段
     */
    private void setTimeRange(int startHour, int endHour) {
        // Creates an empty record if the load has not filled one yet, so a choice made before the
        // load returns is not lost; the next refresh would replace it.
        if (recordTime == null) {
            recordTime = new XmRecordTime();
        }

        // Hours are stored as seconds, e.g. 18 becomes 64800; refreshTimeSetting divides by 3600
        // to read them back.
        recordTime.setBegin_time(startHour * 60 * 60);
        recordTime.setEnd_time(endHour * 60 * 60);
    }

    /**
     * Same lazy creation as setTimeRange; the storage mode lives in the record's reserve1 field.
     */
    private void setStorageMode(int storageMode) {
        if (recordTime == null) {
            recordTime = new XmRecordTime();
        }
        recordTime.setReserve1(storageMode);
    }

    /** 高亮某个button */
    private void highlightTimeButton(Button button) {
        // Every button in the list is coloured: the chosen one normal, the rest disabled; a button
        // not in the list changes nothing.
        for (int i = 0; i < timeButtons.size(); i++) {
            if (timeButtons.contains(button)) {
                if (timeButtons.get(i).equals(button)) {
                    button.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
                } else {
                    // Hiding the custom label here means it is visible only while the custom
                    // button is selected; selecting custom does not show it, the refresh or OK
                    // does.
                    if (timeButtons.get(i).equals(defaultButton)) {
                        defaultTimeText.setVisibility(View.INVISIBLE);
                    }

                    timeButtons.get(i).setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        }
    }

    /** 高亮button背景图标 */
    @SuppressWarnings("deprecation")
    private void highlightTimeIcon(ImageView imageView) {
        // Each branch resets all four icons so exactly one shows its highlight drawable; an image
        // that matches none leaves them unchanged.
        if (imageView.equals(dayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.dayhighlight));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(allDayIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.alldayhighlight));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(nightIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.nighthighlight));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.custom));
        }
        if (imageView.equals(defaultIcon)) {
            dayIcon.setBackground(getResources().getDrawable(R.drawable.day));
            allDayIcon.setBackground(getResources().getDrawable(R.drawable.allday));
            nightIcon.setBackground(getResources().getDrawable(R.drawable.night));
            defaultIcon.setBackground(getResources().getDrawable(R.drawable.customhighlight));
        }
    }

    /** 保存录像时间设置信息 */
    private void saveRecordTime(XmRecordTime recordTime) {
        showLoading();
        AppLog.log("AAAAA =====RecordTimeSetting=====1");
        // Success and failure both show a toast and close the screen, so a failed save does not
        // return to the editor.
        xmSystem.xmGetInfoManager(cameraId).xmSetRecordTime(recordTime, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                AppLog.log("AAAAA =====RecordTimeSetting=====3");
                dismissLoading();
                ToastUtils.show(DeviceRecordTimeSettingActivity.this, R.string.set_success);
                onBackPressed();
            }

            @Override
            public void onErr(XmErrInfo err) {
                AppLog.log("AAAAA =====RecordTimeSetting=====2");
                dismissLoading();
                ToastUtils.show(DeviceRecordTimeSettingActivity.this, R.string.operate_err);
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow leaves without saving; edits to the working copy are dropped.
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_common_title_next:
                // A null record means the load has not returned and no choice was made, so there
                // is nothing to send and the screen just closes.
                if (recordTime == null) {
                    AppLog.log("AAAAA =====RecordTimeSetting=====  xmRecordTime==null");
                    onBackPressed();
                } else {
                    saveRecordTime(recordTime);
                }
                break;
            case R.id.tvbtn_loop:
                // Both tabs only change the in-memory mode; it is sent to the device with the
                // times when Done is tapped.
                updateStorageTabs(commonMode);
                break;
            case R.id.tvbtn_event:
                updateStorageTabs(eventMode);
                break;
        }

    }

}
