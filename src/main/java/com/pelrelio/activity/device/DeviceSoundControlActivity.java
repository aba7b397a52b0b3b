/*
 * Shows a device's sound settings screen, loads the current tip-sound switches and volume levels
 * from the device, and writes the edited values back when the user taps the title-bar action. The
 * device callbacks never touch views directly: they post TIP, VOLUME or MICROPHONE messages to
 * SoundHandler, which applies them to the switches and seek bars. The fields streamSwitchState and
 * netVolumeState hold the last loaded switch states, so a failed save can restore them. The camera
 * id and local-mode flag come from the launching intent and must be read before initViews runs.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Registers itself as its own ErrHandler in onCreate, and SDK errors from the load and save
 * callbacks are routed through handle().
 */
public class DeviceSoundControlActivity extends BaseActivity implements ErrHandler {

    /**
     * Intent extra key; when the extra is true, initViews hides the video switch row, its
     * separator and the camera-online row.
     */
    public static String KEY_IS_LOCAL = "IS_LOCAL";

    private SoundHandler soundHandler;
    private TextView microphoneText;
    private RelativeLayout microphoneLayout;
    private FrameLayout microphoneSeparator;
    private PwSwitch videoSwitch;
    private PwSwitch netVolumeSwitch;
    private SeekBar talkSeekBar;
    private SeekBar broadcastSeekBar;
    private SeekBar micSeekBar;
    /**
     * Read from the "device_camera_id" extra with a default of 0, and passed to every device
     * lookup on this screen.
     */
    private int cameraId;
    /**
     * Last stream switch state reported by the device; applyVolumeSettings puts the switch back to
     * it if the save fails.
     */
    private boolean streamSwitchState;
    /**
     * Network-sound switch state from the last load, combined from the NetConnect and
     * NetConnectErr flags, and used for the same rollback.
     */
    private boolean netVolumeState;
    private boolean isLocal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sound_control);
        // Without a current account, the screen closes before any views or device queries are set
        // up, and the return stops the rest of onCreate.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        // Created before initViews because the callbacks registered there send messages to it. It
        // is built on the UI thread, so its messages are handled on that thread.
        soundHandler = new SoundHandler(this);
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        isLocal = getIntent().getBooleanExtra(KEY_IS_LOCAL, false);
        initViews();
        addErrorHandler(this);
    }

    private void initViews() {
        setTitleRes(R.string.sound_setting);
        setClickableById(R.id.btn_common_title_next);
        AutoFitTextView next = (AutoFitTextView) findViewById(R.id.btn_common_title_next);
        next.setVisibility(View.VISIBLE);
        next.setText(getResources().getString(R.string.done));

        microphoneText = (TextView) findViewById(R.id.tv_microphone);
        microphoneLayout = (RelativeLayout) findViewById(R.id.rv_microphone);
        microphoneSeparator = (FrameLayout) findViewById(R.id.sep_micro);

        // Base-station devices never show the microphone label, row or separator, whatever the
        // later version check decides.
        if (xmSystem.xmFindDevice(cameraId).isBaseStationDevice()){
            microphoneText.setVisibility(View.GONE);
            microphoneLayout.setVisibility(View.GONE);
            microphoneSeparator.setVisibility(View.GONE);
        }

        videoSwitch = (PwSwitch) findViewById(R.id.video_switch_btn);
        netVolumeSwitch = (PwSwitch) findViewById(R.id.device_connect_net_volume_switch);
        talkSeekBar = (SeekBar) findViewById(R.id.ctrl_talk_seekBar);
        broadcastSeekBar = (SeekBar) findViewById(R.id.ctrl_broadcast_seekBar);

        micSeekBar = (SeekBar) findViewById(R.id.ctrl_mic_seekBar);
        // All three bars run from 0 to 100, and applyVolumeSettings sends their progress values
        // unchanged.
        talkSeekBar.setMax(100);
        broadcastSeekBar.setMax(100);
        micSeekBar.setMax(100);

        // The success callback posts the two maps as separate TIP and VOLUME messages, so the
        // views are updated through the handler and not inside the callback.
        xmSystem.xmGetInfoManager(cameraId).xmGetVolumeState(new OnXmVolumeSwitchListener() {
            @Override
            public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitchs, HashMap<XmVolume.VolumeValueType, Integer> volumeValues) {
                Message tipMsg = soundHandler.obtainMessage(SoundHandler.TIP);
                tipMsg.obj = tipVolumeSwitchs;
                soundHandler.sendMessage(tipMsg);

                Message volumeMsg = soundHandler.obtainMessage(SoundHandler.VOLUME);
                volumeMsg.obj = volumeValues;
                soundHandler.sendMessage(volumeMsg);
            }

            @Override
            public void onErr(XmErrInfo err) {
                // handle() returns false and does nothing else, so a load error leaves the
                // controls at their layout defaults.
                handle((int) err.errId, (int) err.errCode);
            }
        });

        // Queries the camera version in parallel with the volume load. The result may hide the
        // microphone rows.
        onLoadCancel();

        //本地模式下隐藏视频开关、摄像头在线状态
        if (isLocal) {
            RelativeLayout videoSwitch = (RelativeLayout) findViewById(R.id.vItemVideoOnOff);
            FrameLayout videoSwitchSep = (FrameLayout) findViewById(R.id.vSepSwitch);
            RelativeLayout cameraOnline = (RelativeLayout) findViewById(R.id.vItemCameraOnline);
            videoSwitch.setVisibility(View.GONE);
            videoSwitchSep.setVisibility(View.GONE);
            cameraOnline.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            case R.id.btn_common_title_next:
                applyVolumeSettings();
                finish();
                overrideExitAnim();
                break;
        }
    }

    private void onLoadCancel() {
        xmSystem.xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener() {
            @Override
            public void onSuc(Object obj) {
                checkVersion((String) obj);
            }

            @Override
            public void onErr(XmErrInfo err) {
                // If the version cannot be read, the microphone rows are hidden, just as for a
                // version that passes the check.
                soundHandler.sendMessage(soundHandler.obtainMessage(SoundHandler.MICROPHONE));
            }

            public void checkVersion(String version) {
                // A version that fails isVersionSupported(2, ...) sends no message, so the
                // microphone rows stay visible.
                if (VersionUtils.isVersionSupported(2, version)) {
                    soundHandler.sendMessage(soundHandler.obtainMessage(SoundHandler.MICROPHONE));
                }
            }
        });
    }

    /**
     * Builds the switch map for the save request. NetConnect and NetConnectErr both take the
     * single network switch, StreamType takes the video switch, and every other type is sent as
     * true.
     */
    private HashMap<XmVolume.TipVolumeType, Boolean> getTipVolumeStates() {
        HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitchs = new HashMap<XmVolume.TipVolumeType, Boolean>();
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.StreamType, videoSwitch.getState());
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.Welcome, true);
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.NetConnect, netVolumeSwitch.getState());
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.NetConnectErr, netVolumeSwitch.getState());
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.UpgradeStart, true);
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.UpgradeSuc, true);
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.SsidInput, true);
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.DingDong, true);
        tipVolumeSwitchs.put(XmVolume.TipVolumeType.PswErr, true);

        return tipVolumeSwitchs;
    }

    /**
     * Each volume is the bar's progress in the 0–100 range. The request is only sent here, and
     * onClick finishes the activity right after this call without waiting for the result.
     */
    private void applyVolumeSettings() {
        HashMap<XmVolume.VolumeValueType, Integer> volumeValues = new HashMap<XmVolume.VolumeValueType, Integer>();
        volumeValues.put(XmVolume.VolumeValueType.TipVolume, broadcastSeekBar.getProgress());
        volumeValues.put(XmVolume.VolumeValueType.IntercomVolume, talkSeekBar.getProgress());
        volumeValues.put(XmVolume.VolumeValueType.MicVolume, micSeekBar.getProgress());
        xmSystem.xmGetInfoManager(cameraId).xmSetVolumeSwitchAndValues(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
            }

            @Override
            public void onErr(XmErrInfo err) {
                // handle() always returns false, so every save error shows the operate_err toast
                // before the switches are rolled back.
                if (!DeviceSoundControlActivity.this.handle((int) err.errId, (int) err.errCode)) {
                    ToastUtils.showToast(DeviceSoundControlActivity.this, R.string.operate_err);
                }
                videoSwitch.setState(streamSwitchState);
                netVolumeSwitch.setState(netVolumeState);
            }
        }, volumeValues, getTipVolumeStates());
    }

    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    /**
     * Holds the activity only through a weak reference, so a pending message does not keep a
     * finished activity alive.
     */
    private static class SoundHandler extends Handler {
        private static final int TIP = 0;
        private static final int VOLUME = 1;
        private static final int MICROPHONE = 2;

        WeakReference<DeviceSoundControlActivity> activityRef;

        SoundHandler(DeviceSoundControlActivity controlActivity) {
            this.activityRef = new WeakReference<DeviceSoundControlActivity>(controlActivity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are dropped here,
            // before handleMessage can read its fields.
            if (activityRef.get() == null) return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIP: {
                    HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitchs = (HashMap<XmVolume.TipVolumeType, Boolean>) msg.obj;
                    // Each flag is an OR over the related tip types, so the result does not depend
                    // on the HashMap's iteration order.
                    boolean net = false, upgrade = false, dingdong = false;
                    for (XmVolume.TipVolumeType type : tipVolumeSwitchs.keySet()) {
                        switch (type) {
                            case DingDong:
                                dingdong = tipVolumeSwitchs.get(type) || dingdong;
                                break;
                            case PswErr:
                                dingdong = tipVolumeSwitchs.get(type) || dingdong;
                                break;
                            case NetConnect:
                                net = tipVolumeSwitchs.get(type) || net;
                                break;
                            case NetConnectErr:
                                net = tipVolumeSwitchs.get(type) || net;
                                break;
                            case UpgradeStart:
                                upgrade = tipVolumeSwitchs.get(type) || upgrade;
                                break;
                            case UpgradeSuc:
                                upgrade = tipVolumeSwitchs.get(type) || upgrade;
                                break;
                            case SsidInput:
                                dingdong = tipVolumeSwitchs.get(type) || dingdong;
                                break;
                            case StreamType:
                                // The stream switch follows the device value directly, and the
                                // state it ends up in is stored for rollback.
                                activityRef.get().videoSwitch.setState(tipVolumeSwitchs.get(type));
                                activityRef.get().streamSwitchState = activityRef.get().videoSwitch
                                        .getState();
                                break;
                            default:
                                break;
                        }
                        // This runs on every key, not once after the loop, but net only changes
                        // from false to true. For example, NetConnect=false and NetConnectErr=true
                        // leave the switch on whichever key comes first.
                        activityRef.get().netVolumeSwitch.setState(net);
                        activityRef.get().netVolumeState = net;
                    }
                    break;
                }
                case VOLUME: {
                    HashMap<XmVolume.VolumeValueType, Integer> volumeValues = (HashMap<XmVolume.VolumeValueType, Integer>) msg.obj;
                    // Only the keys present in the map are applied, and a bar whose type is
                    // missing keeps its current progress.
                    for (XmVolume.VolumeValueType type : volumeValues.keySet()) {
                        switch (type) {
                            case MicVolume:
                                activityRef.get().micSeekBar.setProgress(volumeValues.get(type));
                                break;
                            case IntercomVolume:
                                activityRef.get().talkSeekBar.setProgress(volumeValues.get(type));
                                break;
                            case TipVolume:
                                activityRef.get().broadcastSeekBar.setProgress(volumeValues.get(type));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case MICROPHONE: {
                    // Hides the same three microphone views that initViews hides for base-station
                    // devices.
                    activityRef.get().microphoneText.setVisibility(View.GONE);
                    activityRef.get().microphoneLayout.setVisibility(View.GONE);
                    activityRef.get().microphoneSeparator.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

}
