/*
 * Screen for choosing how a camera's LED lamp is controlled: manual (mode 0), auto (1), infrared
 * with an on-time (2) or a daily timer (3). On start it loads the lamp state from the device into
 * ledBright, mode and brightness, then posts the mode to BrightLightHandler, which shows the
 * matching rows and marks that mode with an icon. Tapping a mode row changes mode and the icons.
 * Saving packs mode and values into ledBright and writes them back in one of two ways, chosen by
 * whether featureVersion passes the Version_PTZGuardAndAp check. On success the screen broadcasts
 * a change action, returns the chosen mode as a result and finishes.
 */
package com.pelrelio.activity.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 灯光亮度设置
 */
public class DeviceBrightLightSettingActivity extends BaseActivity implements NumberPicker.Formatter, ErrHandler {
    /**
     * Stays -1 until the device answers; afterwards 0 manual, 1 auto, 2 infrared or 3 timer, the
     * same codes the handler and the save path use.
     */
    private int mode = -1; //当前选中的UI 模式
    private Button beginButton, endButton, infraredButton;//开始时间按钮，结束时间按钮，红外时间按钮
    private AutoFitTextView titleNextButton; //标题栏 保存按钮
    private ImageView autoIcon,manualIcon,infraredIcon,timerIcon; //四种模式的选中标记
    private RelativeLayout  autoLayout; // 自动模式的整块布局
    private FrameLayout autoSeparator; //自动模式的分割线
    private LinearLayout infraredSettings,timerSettings ; // 红外 计时 上的设置layout
    private SeekBar brightnessSeekBar;
    private TextView titleView, toLabel;
    private PopupWindow infraredPopup, timePopup;
    private int brightness; // 当前亮度值
    /**
     * Rebuilt on each save as six slots: [0] brightness, [1] infrared on-time, [2] and [3] timer
     * start and end as seconds after midnight; [4] and [5] stay 0.
     */
    private int[] values ; // 灯光值
    /**
     * Shared by the start and end time dialogs: startPicker always holds the hour (0-23) and
     * endPicker the minute (0-59), whichever time is being edited.
     */
    private NumberPicker startPicker,endPicker;
    private View pickerView;

    LinearLayout infraredLayout, timerLayout; // 红外模式、定时模式的整块 LinearLayout
    Button sureButton, cancelButton;
    SharedPreferences prefs;
    private int cameraId;
    /**
     * Device lamp state from the first load; null until that load succeeds. Saving changes this
     * object in place and sends it back.
     */
    private XmLedBright ledBright;
    private String featureVersion ; // 上一个页面传过来的
    private BrightLightHandler handler;

    /**
     * Loads the lamp state and hands the mode to the handler. Devices that pass the version check
     * give an array through xmGetLmParam, and other devices give a single value through
     * xmGetBrightness. On error, mode 0 is posted so the manual icon shows.
     */
    private void onLoadCancel() {
        if(xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,featureVersion)){
            xmSystem.xmGetInfoManager(cameraId).xmGetLmParam(new OnXmListener<XmLedBright>() {
                // brightness and mode are stored before the handler message, so they are set when
                // refreshViews and the icon step run.
                private void applyBright(XmLedBright brightness){
                    ledBright = brightness;
                    mode = brightness.getMode();
                    // A reply with no values array falls back to 50. Otherwise slot 0 holds the
                    // brightness.
                    if (brightness.getValues() == null) {
                        DeviceBrightLightSettingActivity.this.brightness = 50;
                    } else {
                        DeviceBrightLightSettingActivity.this.brightness =  brightness.getValues()[0] ;
                    }

                    // If the device lacks the auto-lamp feature, the auto row is hidden, so a
                    // stored mode 1 could not be shown. The branch below first tries to switch the
                    // device to infrared (2).
                    if(xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE,cameraId)){
                        sendModeMessage(ledBright.getMode());
                    }else {
                        if(mode  == 1){
                            ledBright.setMode(2);
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    // The device refused the switch, so the local copy goes back
                                    // to 1 and the screen shows auto even though the auto row is
                                    // hidden.
                                    ledBright.setMode(1);
                                    sendModeMessage(ledBright.getMode());
                                }

                                @Override
                                public void onSuc() {
                                    // The field is synced only after the device accepts mode 2.
                                    // Until then it still holds the 1 read above.
                                    mode = ledBright.getMode();
                                    sendModeMessage(ledBright.getMode());
                                }
                            });
                        }else {
                            sendModeMessage(ledBright.getMode());
                        }
                    }

                }
                @Override
                public void onSuc(XmLedBright xmLedBright) {
                    applyBright(xmLedBright);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    // handle() is this class's ErrHandler method and returns false here, so
                    // nothing else is reported. Posting 0 still builds the view with manual
                    // selected.
                    handle((int) errInfo.errId,(int) errInfo.errCode);
                    Message msg = handler.obtainMessage(HDW_GET_BRIGHTNESS_RESULT_SUCCESS);
                    msg.obj = 0;
                    handler.sendMessage(msg);
                }
            });
        }else {
            // Path for devices that fail the version check: xmGetBrightness gives one value, and
            // the mode comes from the same reply.
            xmSystem.xmGetInfoManager(cameraId).xmGetBrightness(new OnXmListener<XmLedBright>() {
                private void applyBright(XmLedBright brightness){
                    ledBright = brightness;
                    mode = ledBright.getMode();
                    // This path reads getValue(), not getValues()[0], so values may stay null and
                    // refreshViews will stop early.
                    DeviceBrightLightSettingActivity.this.brightness = ledBright.getValue();
                    Message msg = handler.obtainMessage(HDW_GET_BRIGHTNESS_RESULT_SUCCESS);
                    msg.obj = ledBright.getMode();
                    handler.sendMessage(msg);
                }
                @Override
                public void onSuc(XmLedBright xmLedBright) {
                    applyBright(xmLedBright);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    handle((int) errInfo.errId,(int) errInfo.errCode);
                    Message msg = handler.obtainMessage(HDW_GET_BRIGHTNESS_RESULT_SUCCESS);
                    msg.obj = 0;
                    handler.sendMessage(msg);
                }
            });
        }

    }
    //亮度成功的回调处理
    private void sendModeMessage(int mode){
        // Every load outcome ends here or in an equivalent message. obj is boxed as an Integer
        // because handleMessage casts it back.
        Message msg = handler.obtainMessage(HDW_GET_BRIGHTNESS_RESULT_SUCCESS);
        msg.obj = mode;
        handler.sendMessage(msg);
    }

    /**
     * Builds the shared hour/minute dialog once. Its confirm button gets startClickListener or
     * endClickListener each time a time button is tapped.
     */
    private void initTimePicker(){
        pickerView = LayoutInflater.from(this).inflate(R.layout.timerpicker_popupwindoe, null);
        timePopup = new PopupWindow(pickerView , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        startPicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_start);
        endPicker = (NumberPicker) pickerView.findViewById(R.id.timepicker_end);
        sureButton = (Button) pickerView.findViewById(R.id.time_set_sure);
        cancelButton = (Button) pickerView.findViewById(R.id.time_set_cancel);
        titleView = (TextView) pickerView.findViewById(R.id.tv_title);
        toLabel = (TextView) pickerView.findViewById(R.id.tv_to);
        // Between the two pickers the label shows ":", so the dialog reads as HH:MM.
        toLabel.setText(":");
        cancelButton.setOnClickListener(new View.OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
                if(timePopup.isShowing()){
                    timePopup.dismiss();
                }
            }
        });
        // The ranges match formatTime and parseTime: hour 0-23 in startPicker, minute 0-59 in
        // endPicker.
        startPicker.setMaxValue(23);
        startPicker.setMinValue(0);
        endPicker.setMaxValue(59);
        endPicker.setMinValue(0);
        // This activity is the Formatter, so picker labels are zero-padded like the button text,
        // e.g. 7 shows as "07".
        startPicker.setFormatter(this);
        endPicker.setFormatter(this);

        // Focusable lets the popup take touches and the back key. Outside touches do not close it,
        // so Cancel or confirm must dismiss it.
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(false);
        timePopup.update();
        // Undoes the 0.7 dimming applied by showPopup, whichever button closed the dialog.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭时恢复背景透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * 显示弹窗视图
     * @param window 弹窗视图
     */
    private void showPopup(PopupWindow window) {
        // Centred on the screen, with titleNextButton supplying the window token. It is called
        // through handler.post so the activity window is ready when the popup attaches.
        window.showAtLocation(titleNextButton, Gravity.CENTER, 0, 0);
        getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the dialog. The dismiss listener sets alpha back to 1.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bright_light_setting);
        // With no signed-in account the screen closes before any field is set, so later code can
        // assume handler and prefs exist.
        if(xmSystem.xmGetCurAccount()==null){
            finish();
            return;
        }
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // Defaults to camera 0 when the extra is missing. featureVersion may be null, and it goes
        // straight to the version check.
        cameraId = getIntent().getIntExtra("device_camera_id",0);
        featureVersion = getIntent().getStringExtra("version");
        // The handler is created on the main thread, so callbacks that post to it have their UI
        // work run there.
        handler = new BrightLightHandler(this);
        addErrorHandler( this);
        initViews();
    }

    /**
     * Binds the views and click routing, and only then starts the device load. Load results go
     * through the handler queue, so they are handled after this method returns, once the time
     * picker exists.
     */
    private void initViews(){
        setTitleRes(R.string.led_control_mode);
        titleNextButton = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        titleNextButton.setText(getResources().getString(R.string.done));
        titleNextButton.setVisibility(View.VISIBLE);
        titleNextButton.setOnClickListener(this);

        autoLayout = (RelativeLayout) findViewById(R.id.lay_auto);
        autoSeparator = (FrameLayout ) findViewById(R.id.vAutoSep);

        infraredLayout = (LinearLayout) findViewById(R.id.lay_infrared);
        timerLayout = (LinearLayout) findViewById(R.id.lay_timer);

        // Each id goes to onClick through this activity's OnClickListener.
        setClickableById(R.id.lay_auto);
        setClickableById(R.id.lay_manul);
        setClickableById(R.id.lay_infrared);
        setClickableById(R.id.lay_timer);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.btn_begin);
        setClickableById(R.id.btn_end);

        autoIcon = (ImageView)findViewById(R.id.iv_auto);
        manualIcon = (ImageView)findViewById(R.id.iv_amnul);
        infraredIcon = (ImageView)findViewById(R.id.iv_infrared);
        timerIcon = (ImageView)findViewById(R.id.iv_timer);

        infraredSettings = (LinearLayout)findViewById(R.id.set_infrared);
        timerSettings = (LinearLayout)findViewById(R.id.set_timer);

        infraredButton = (Button) findViewById(R.id.btn_set_infrared); // 红外时间
        // The default infrared time of 90 matches the prefs default in refreshViews and the
        // progress 10 set below.
        infraredButton.setText("90");
        beginButton = (Button) findViewById(R.id.btn_begin);
        endButton = (Button) findViewById(R.id.btn_end);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // This runs before the listener is attached, so it does not rewrite the infrared text.
        brightnessSeekBar.setProgress(10);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar moves in steps of 5 and each step is 30 seconds: progress 0-4 gives
                // 30, 10-14 gives 90, 25 gives 180.
                int i = 30*(progress/5 +1);
                infraredButton.setText(""+i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The load runs before the picker is built. This is safe only because results come back
        // later through the handler queue.
        onLoadCancel();
        initTimePicker();
    }


    /**
     * Message codes for BrightLightHandler. Code 2, the infrared value update, is handled as a
     * bare literal in the switch.
     */
    private final static int HDW_GET_BRIGHTNESS_RESULT_SUCCESS = 0;
    private final static int HDW_SET_MODE_RESULT_SUCESS = 1 ;
    private final static int SET_BEGIN_TIME_STRING = 3;
    private final static int SET_END_TIME_STRING = 4;

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a finished activity alive.
     */
    private static class BrightLightHandler extends Handler{
        WeakReference<DeviceBrightLightSettingActivity> weakReference;
        BrightLightHandler(DeviceBrightLightSettingActivity activity){
            this.weakReference = new WeakReference<DeviceBrightLightSettingActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops any message that arrives after the activity has been garbage-collected, so
            // handleMessage can call get() without a null check.
            if(weakReference.get()==null){
                return;
            }else{
                super.dispatchMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Shows or hides rows for the device's features and fills the buttons before
                // setting the icon, so a row is visible before it is marked. obj values outside
                // 0-3 leave every icon as it was.
                case HDW_GET_BRIGHTNESS_RESULT_SUCCESS:
                    weakReference.get().updateVisibility();
                    weakReference.get().refreshViews();
                    // obj must be an Integer. An unboxed null or another type would throw here.
                    if((Integer)msg.obj==0){
                        weakReference.get().manualIcon.setVisibility(View.VISIBLE);
                    }else if((Integer)msg.obj == 1){
                        weakReference.get().autoIcon.setVisibility(View.VISIBLE);
                    }else if((Integer) msg.obj == 2){
                        weakReference.get().infraredIcon.setVisibility(View.VISIBLE);
                        weakReference.get().infraredSettings.setVisibility(View.VISIBLE);
                    }else if((Integer)msg.obj == 3){
                        weakReference.get().timerIcon.setVisibility(View.VISIBLE);
                        weakReference.get().timerSettings.setVisibility(View.VISIBLE);
                    }
                    break;
                // Final step of every save path: the mode goes back in the result Intent under
                // DATA_RESULT_MODE, then the screen closes with its exit animation.
                case HDW_SET_MODE_RESULT_SUCESS:
                    Intent result = new Intent(weakReference.get(),DeviceSettingActivity.class);
                    result.putExtra("DATA_RESULT_MODE", ((Integer) msg.obj).intValue());
                    // The result code is RESULT_CANCELED even on success, so the caller must read
                    // the extra rather than the code.
                    weakReference.get().setResult(RESULT_CANCELED, result);
                    weakReference.get().finish();
                    weakReference.get().overrideExitAnim();
                    break;
                // arg1 is the hour and arg2 the minute, taken from the pickers by
                // startClickListener. The button ends up as "HH:MM", which parseTime and the
                // btn_begin case read back.
                case SET_BEGIN_TIME_STRING:
                    weakReference.get().beginButton.setText(weakReference.get().format(msg.arg1) + ":" + weakReference.get().format(msg.arg2));
                    break;
                case SET_END_TIME_STRING:
                    weakReference.get().endButton.setText(weakReference.get().format(msg.arg1) + ":" + weakReference.get().format(msg.arg2));
                    break;
                // arg1 counts infrared steps: 3 gives text "90" and progress 14, which the seek
                // listener also maps to 90.
                case 2:
                    weakReference.get().infraredButton.setText(""+msg.arg1*30);
                    weakReference.get().brightnessSeekBar.setProgress(msg.arg1*5-1);
                    break;
                default:break;
            }
        }
    }

    /**
     * Left-pads single digits, so 5 becomes "05" and 12 stays "12". It serves both as the
     * NumberPicker.Formatter and in time strings.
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
     * Resets all four icons and hides both settings rows. Every mode click calls this first, so
     * only the new mode stays marked.
     */
    private void hideModeViews(){
        autoIcon.setVisibility(View.INVISIBLE);
        manualIcon.setVisibility(View.INVISIBLE);
        infraredIcon.setVisibility(View.INVISIBLE);
        timerIcon.setVisibility(View.INVISIBLE);
        infraredSettings.setVisibility(View.GONE);
        timerSettings.setVisibility(View.GONE);
    }

    /**
     * The infrared and timer rows appear only for devices that pass the same version check that
     * picks the load and save path. The auto row depends on the separate auto-lamp feature.
     */
    private void updateVisibility(){
        if(xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,featureVersion)){
            timerLayout.setVisibility(View.VISIBLE);
            infraredLayout.setVisibility(View.VISIBLE);
        }else {
                 timerLayout.setVisibility(View.GONE);
                 infraredLayout.setVisibility(View.GONE);

        }
        if(xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE,cameraId)){
            autoLayout.setVisibility(View.VISIBLE);
            autoSeparator.setVisibility(View.VISIBLE);
        }else {
            autoLayout.setVisibility(View.GONE); // 设置 自动模式 是否显示
            autoSeparator.setVisibility(View.GONE);
        }
    }
    /**
     * Writes the chosen mode and array into the shared ledBright. The log reads values[0] before
     * the null check, so values must be non-null with at least one slot.
     */
    private void applyValues(int mode, int[] values){
        LogUtil.Logger2.debug("AAAAA", "sendData :" + "mode=" + mode + ",values[0]="+values[0]);
        if(ledBright == null){
            return ;
        }
        ledBright.setMode(mode);
        ledBright.setValues(values);
    }

    /**
     * 刷新View
     */
    private void refreshViews(){
        // Returns while the load has not yet set ledBright, leaving the initial texts in place.
        if(ledBright == null){
            return ;
        }
        // Saved infrared and timer values are kept per camera and act as defaults. Device values,
        // when present, override them below.
        int pirTime = prefs.getInt("LedBrightPirTime_" + cameraId, 90);
        int timeBegin = prefs.getInt("LedBrightRecordTimeBegin_" +
                cameraId, 0);
        int timeEnd = prefs.getInt("LedBrightRecordTimeEnd_" +
                cameraId, 0);
        infraredButton.setText(""+pirTime);
        // Inverse of the seek listener: 90 seconds gives 90/30*5-5 = 10, and the listener turns 10
        // back into 90.
        brightnessSeekBar.setProgress(pirTime/30*5-5);
        beginButton.setText("" + formatTime(timeBegin));
        endButton.setText("" + formatTime(timeEnd));
        // Devices that fail the version check give no array, so their buttons keep the saved
        // defaults.
        if (ledBright.getValues() == null) {
            LogUtil.Logger2.debug("AAAAA", "mLedBright.getValues()==null");
            return;
        }
        // Only the active mode's slots are trusted. Mode 2 needs at least two values and mode 3 at
        // least four.
        if (ledBright.getMode() == 2) {
            LogUtil.Logger2.debug("AAAAA", "PirMode value[1]" + ledBright.getValues()[1]);
            infraredButton.setText(""+ ledBright.getValues()[1]);
            brightnessSeekBar.setProgress(ledBright.getValues()[1]/30*5-5);
        }
        if (ledBright.getMode() == 3) {
            LogUtil.Logger2.debug("AAAAA", "TimerMode value[2-3]" + ledBright.getValues()[2] + ","
                    + ledBright.getValues()[3]);
            beginButton.setText(formatTime(ledBright.getValues()[2]));
            endButton.setText(formatTime(ledBright.getValues()[3]));
        }
    }
    /**
     * Converts seconds after midnight to "HH:MM": 27000 gives hour 7 and minute 30, so "07:30".
     * parseTime gives 27000 back.
     */
    private String formatTime(int timeSec) {
        // Integer division drops leftover seconds, so 3725 shows as "01:02".
        int hour = (int) (timeSec / 60 / 60);
        int minute = (int) ((timeSec / 60) % 60);

        String tmpStr = format(hour) + ":" + format(minute);

        return tmpStr;
    }

    /**
     * Used after auto mode is saved on devices that fail the version check. It makes the
     * brightness at least 50. Every outcome then posts mode 1, so the screen closes even if the
     * read or the write fails.
     */
    private void ensureMinBrightness() {
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
            @Override
            public void onSuc(XmLedBright xmLedBright) {
                applyBright(xmLedBright);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // A failed read still ends the screen as auto, because the mode change has already
                // succeeded.
                Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                msg.obj = 1;
                handler.sendMessage(msg);
            }

            public void applyBright(XmLedBright xmLedBright) {
                // For example 30 is raised to 50 and the change is broadcast. A value of 50 or
                // more is left alone.
                if (xmLedBright.getValue() < 50) {
                    infoManager.xmSetBrightness(50, new OnXmSimpleListener() {
                        @Override
                        public void onSuc() {
                            Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                            msg.obj = 1;
                            handler.sendMessage(msg);

                            Intent intent = new Intent();
                            intent.setAction("com.pelrelio.camera.ledvalue.changed");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onErr(XmErrInfo errInfo) {
                            Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                            msg.obj = 1;
                            handler.sendMessage(msg);

                        }
                    });
                } else {
                    Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                    msg.obj = 1;
                    handler.sendMessage(msg);

                }
            }
        });

    }

    /**
     * Handles save, back, the time buttons and the four mode rows. Mode clicks only change local
     * state; nothing reaches the device until save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common_title_next:
                AppLog.log("AAAAA =====BrightLightSetting=====1");
                // A visible icon means the load has finished and a mode is marked. Otherwise save
                // just closes with no result data.
                if (autoIcon.getVisibility() == View.VISIBLE
                        || manualIcon.getVisibility() == View.VISIBLE
                        || infraredIcon.getVisibility() == View.VISIBLE
                        || timerIcon.getVisibility() == View.VISIBLE){
                    AppLog.log("AAAAA =====BrightLightSetting=====2");
                    if (ledBright == null) {
                        ToastUtils.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                        DeviceBrightLightSettingActivity.this.onBackPressed();
                    }
                    AppLog.log("AAAAA =====BrightLightSetting=====3");
                    SharedPreferences.Editor edit = prefs.edit();
                    // A fresh array on each save, so slots the current mode does not use go out as
                    // 0.
                    values = new int[6];
                    AppLog.log("AAAAA =====BrightLightSetting=====4 m_mode:" + mode);
                    // Manual uses the value stored under ManualModeBrightness, default 50, not the
                    // brightness read from the device.
                    if (mode == 0) {
                        values[0] = getIntPref("ManualModeBrightness", 50);
                    }
                    // Auto keeps a floor of 50: a read brightness of 30 is sent as 50, and 70
                    // stays 70.
                    if (mode == 1) {
                        values[0] = brightness>=50? brightness:50;
                    }
                    // The infrared time is read back from the button text, so it must be numeric.
                    // It is also saved as that camera's default.
                    if (mode == 2) {
                        values[0] = brightness ;
                        values[1] = Integer.valueOf(infraredButton.getText().toString());
                        edit.putInt("LedBrightPirTime_" +
                                cameraId, values[1]);
                    }
                    // Timer start and end are parsed from the "HH:MM" buttons into seconds and
                    // saved as that camera's defaults.
                    if (mode == 3) {
                        values[0] = brightness ;
                        values[2] = parseTime(beginButton.getText().toString());
                        values[3] = parseTime(endButton.getText().toString());
                        edit.putInt("LedBrightRecordTimeBegin_" +
                                cameraId, values[2]);
                        edit.putInt("LedBrightRecordTimeEnd_" + cameraId,
                                values[3]);
                    }
                    // commit() writes synchronously, so refreshViews sees the new defaults the
                    // next time this screen opens.
                    edit.commit();
                    AppLog.log("AAAAA =====BrightLightSetting=====5");
                    // After this call ledBright carries the new mode and array. Both the
                    // full-parameter write and the log below use it.
                    applyValues(mode, values);

                    if (ledBright == null) {
                        ToastUtils.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                        DeviceBrightLightSettingActivity.this.onBackPressed();
                        return ;
                    }
                    LogUtil.Logger2.debug("AAAAA", "version:" + featureVersion);
                    AppLog.log("AAAAA =====BrightLightSetting=====6 version:" + featureVersion);
                    // A device that gave no values array cannot take the full-parameter write, so
                    // the screen simply closes.
                    if (ledBright.getValues() != null) {
                        AppLog.log("AAAAA =====BrightLightSetting=====6.0 length:" + ledBright.getValues().length +",mode:"+ ledBright.getMode() +",value:"+ledBright.getValue());
                        /**
                         * 比较版本号，判断设备功能
                         */
                        if(xmSystem.xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp,featureVersion)){
                            // Devices that pass the version check get the whole object in one
                            // call. Success returns the local mode and broadcasts the LED change.
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    AppLog.log("AAAAA =====BrightLightSetting=====6.2");
                                    Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                                    msg.obj = mode;
                                    handler.sendMessage(msg);

                                    Intent intent = new Intent();
                                    intent.setAction("com.pelrelio.camera.ledvalue.changed");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    AppLog.log("AAAAA =====BrightLightSetting=====6.1");
                                    if(!handle((int) errInfo.errId, (int) errInfo.errCode)){
                                        ToastUtils.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                                    }
                                }
                            });
                        }else {
                            // Devices that fail the version check only accept a mode plus one
                            // brightness, chosen by which icon is visible. Auto then goes through
                            // ensureMinBrightness.
                            if(autoIcon.getVisibility()==View.VISIBLE){ //判断下自动模式是否已经显示
                                xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(1, new OnXmSimpleListener() {
                                    @Override
                                    public void onSuc() {
                                        AppLog.log("AAAAA =====BrightLightSetting=====6.4");
                                        ensureMinBrightness();
                                    }

                                    @Override
                                    public void onErr(XmErrInfo errInfo) {
                                        AppLog.log("AAAAA =====BrightLightSetting=====6.3");
                                        handle((int) errInfo.errId, (int) errInfo.errCode);
                                    }
                                });
                            }else if(manualIcon.getVisibility() == View.VISIBLE){
                                // Manual is two calls in order: the mode, then the stored manual
                                // brightness. The screen closes only after both succeed.
                                xmSystem.xmGetInfoManager(cameraId).xmSetBrightnessMode(0, new OnXmSimpleListener() {
                                    @Override
                                    public void onSuc() {
                                        AppLog.log("AAAAA =====BrightLightSetting=====6.6");
                                        // The same key and default as the manual case above, so
                                        // the device gets the value shown for manual mode.
                                        xmSystem.xmGetInfoManager(cameraId).xmSetBrightness(getIntPref("ManualModeBrightness", 50), new OnXmSimpleListener() {
                                            @Override
                                            public void onSuc() {
                                                AppLog.log("AAAAA =====BrightLightSetting=====6.8");
                                                Message msg = handler.obtainMessage(HDW_SET_MODE_RESULT_SUCESS);
                                                msg.obj = 0;
                                                handler.sendMessage(msg);

                                                Intent intent = new Intent();
                                                intent.setAction("com.pelrelio.camera.ledvalue.changed");
                                                sendBroadcast(intent);
                                            }

                                            @Override
                                            public void onErr(XmErrInfo errInfo) {
                                                AppLog.log("AAAAA =====BrightLightSetting=====6.7");
                                                if(!handle((int) errInfo.errId, (int) errInfo.errCode)) {
                                                    ToastUtils.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onErr(XmErrInfo errInfo) {
                                        AppLog.log("AAAAA =====BrightLightSetting=====6.5");
                                        if(!handle((int) errInfo.errId, (int) errInfo.errCode)) {
                                            ToastUtils.showToast(DeviceBrightLightSettingActivity.this, R.string.operate_err);
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        AppLog.log("AAAAA =====BrightLightSetting=====6.0 mLedBright.getValues()==null,mode:" + ledBright.getMode() +",value:"+ledBright.getValue());
                        DeviceBrightLightSettingActivity.this.onBackPressed();
                        return;
                    }
                }else{
                    // Nothing was selected, so the caller gets a plain cancel with no mode extra.
                    setResult(RESULT_CANCELED);
                    finish();
                    overrideExitAnim();
                }
                break;
            case R.id.btn_bar_back:
                onBackPressed();
                break;

            case R.id.btn_set_infrared:
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showPopup(infraredPopup);

                    }
                });
                break;

            case R.id.btn_begin:
                titleView.setText(getResources().getString(R.string.set_bright_time));
                sureButton.setOnClickListener(startClickListener);
                // The button text must be "HH:MM" to split into two numbers. formatTime and the
                // handler both produce that form.
                String startTimeString = beginButton.getText().toString();
                String[] startTimes = startTimeString.split(":");
                int startHour = Integer.valueOf(startTimes[0]);
                int startMinute = Integer.valueOf(startTimes[1]);
                // The pickers open on the current begin time. The confirm listener chosen above
                // sends the result to the begin button.
                startPicker.setValue(startHour);
                endPicker.setValue(startMinute);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(timePopup);
                    }
                });
                break;
            case R.id.btn_end:
                titleView.setText(getResources().getString(R.string.set_turn_off_time));
                // Reuses the same dialog, swapping the confirm listener so the picked time goes to
                // the end button.
                sureButton.setOnClickListener(endClickListener);
                String endTimeString = endButton.getText().toString();
                String[] endTimes = endTimeString.split(":");
                int endHour = Integer.valueOf(endTimes[0]);
                int endMinute = Integer.valueOf(endTimes[1]);
                startPicker.setValue(endHour);
                endPicker.setValue(endMinute);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(timePopup);
                    }
                });
                break;
            // Each mode row returns early if already selected. Otherwise it clears every marker
            // and marks itself; only mode and the icons change here.
            case R.id.lay_auto: // 自动模式处理

                if(mode == 1){
                    return;
                }
                hideModeViews();
                autoIcon.setVisibility(View.VISIBLE);
                mode = 1;
                break;
            case R.id.lay_manul:
                if(mode == 0){
                    return;
                }
                hideModeViews();
                manualIcon.setVisibility(View.VISIBLE);
                mode = 0 ;
                break;
            // Infrared and timer also reveal their settings rows, which hideModeViews hides again
            // when another mode is picked.
            case R.id.lay_infrared:
                if(mode == 2){
                    return;
                }
                hideModeViews();
                infraredIcon.setVisibility(View.VISIBLE);
                infraredSettings.setVisibility(View.VISIBLE);
                mode = 2 ;
                break;
            case R.id.lay_timer:
                if(mode == 3){
                    return;
                }
                hideModeViews();
                timerIcon.setVisibility(View.VISIBLE);
                timerSettings.setVisibility(View.VISIBLE);
                mode = 3 ;
                break;
            default:
                break;
        }

    }

    /**
     * Converts "HH:MM" to seconds after midnight: "07:30" gives 7*3600+30*60 = 27000. A text
     * without ":" or with non-digits throws.
     */
    private int parseTime(String time) {
        String[] ts = time.split(":");
        int hour = Integer.valueOf(ts[0]);
        int minute = Integer.valueOf(ts[1]);

        return hour * 3600 + minute * 60;
    }

    /**
     * Confirm for the begin time. It closes the dialog and posts the hour and minute, and the
     * handler updates beginButton.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() { // 确定

        @Override
        public void onClick(View v) {
            if(timePopup.isShowing()){
                timePopup.dismiss();
            }
            int startHour = startPicker.getValue();
            int startMinute = endPicker.getValue();
            Message msg = handler.obtainMessage();
            msg.what = SET_BEGIN_TIME_STRING;
            msg.arg1 = startHour;
            msg.arg2 = startMinute;
            handler.sendMessage(msg);
        }
    };

    /**
     * Same as startClickListener but posts SET_END_TIME_STRING, so the end button gets the picked
     * time.
     */
    private View.OnClickListener endClickListener = new View.OnClickListener() { // 确定

        @Override
        public void onClick(View v) {
            if(timePopup.isShowing()){
                timePopup.dismiss();
            }
            int endHour = startPicker.getValue();
            int endMinute = endPicker.getValue();
            Message msg = handler.obtainMessage();
            msg.what = SET_END_TIME_STRING;
            msg.arg1 = endHour;
            msg.arg2 = endMinute;
            handler.sendMessage(msg);
        }
    };

    /**
     * Always returns false. Callers that check the result therefore always show their own
     * operate_err toast.
     */
    @Override
    public boolean handle(int errType,int errCode) {
        return false;
    }
}
