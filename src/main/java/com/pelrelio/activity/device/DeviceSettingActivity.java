/*
 * Shows one camera's settings screen and lets the user read and change each setting, open
 * sub-screens for the detailed ones, rename, reboot, upgrade or unbind the camera. onCreate
 * resolves the camera from the device monitor, builds the rows in initViews, then showLoadingState
 * puts an "obtaining" text in every row and calls refreshSettings to start the asynchronous loads.
 * Most loads first need the camera version, which is cached in cameraVersion, because the version
 * decides which rows are supported and which API is called. Each load result or failure is posted
 * through sendUiMessage to SettingHandler, which swaps a text, switch or retry icon into that
 * row's container. Results from sub-screens come back through onActivityResult and take the same
 * message path, while an observer on the device list and a broadcast receiver keep the firmware
 * row and upgrade toasts current.
 */
package com.pelrelio.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.ResetDeviceActivity;
import com.pelrelio.activity.device.setting_store_location.DeviceStorageLocationSettingActivity;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.CameraIdParams;
import com.pelrelio.activity.request.CameraInfoParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.LanDeviceMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.nordaren.utils.ScreenUtils;
import com.pelrelio.myutil.VersionUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmCombineAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.CameraVersionHelper;
import com.nordaren.utils.ByteUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *  Device Setting
 *
 */
public class DeviceSettingActivity extends BaseActivity implements ErrHandler {

    /**
     * Camera id read from the "device_camera_id" intent extra, defaulting to 0; it keys the info
     * manager, feature checks, database lookups and every sub-screen launched from here.
     */
    private int cameraId;
    /**
     * The device entry from the device list; monitorObserver replaces it whenever the list
     * changes, so it may become null after onCreate and updateFirmwareView and startUpgrade check
     * for that.
     */
    private DeviceItem cameraDevice;

    /**
     * Set in updateLedModelVisibility: true only when the brightness feature is present and the
     * device is not low power; refreshSettings loads the LED mode only while it is true.
     */
    private boolean needBrightness;

    /**
     * RTSP entry row and its separator; both start hidden and only loadRtspState can reveal them.
     */
    private LinearLayout rtspLayout;
    private FrameLayout rtspBottomLayout;

    /**
     * Receives every message built by sendUiMessage and also runs posted runnables for the
     * loaders; it must exist before initViews and showLoadingState run.
     */
    private SettingHandler handler;
    private StatusReceiver statusReceiver;
    /**
     * Unbind confirmation, kept from showUnbindDialog so the dialog object outlives the method.
     */
    private MessageDialog dialog;
    /**
     * The rename dialog is kept in a field because its confirm callback reads the typed text back
     * from it.
     */
    private MessageDialog renameDialog = null;
    private MessageDialog rebootDialog = null;
    /**
     * Per-camera manager for every read and write sent to the camera; fetched once in onCreate for
     * cameraId.
     */
    private IXmInfoManager infoManager;
    private DeviceList deviceMonitor;
    /**
     * Local database access used for the screen-band flag, which is stored on the phone rather
     * than on the camera.
     */
    private IDeviceDao deviceDao;
    private DbXmDevice dbDevice;
    /**
     * True when the owner type is 3; applyOwnerLayout sets it, and the password, storage location,
     * AP password and RTSP rows all check it to stay hidden or keep their owner layout.
     */
    private boolean isSharedDevice;
    /**
     * Set from the "INTENT_FROM_UPGRADE" extra; updateFirmwareView consumes it once by starting
     * the upgrade and clearing it.
     */
    private boolean fromUpgrade = false;
    /**
     * Empty until a version request succeeds; the empty string is used throughout as "version
     * unknown", which makes loaders fetch the version first.
     */
    private String cameraVersion = "";
    /**
     * Gates the stream password row: the click does nothing until an encryption level has been
     * read.
     */
    private boolean encryptionLoaded;
    /**
     * Gate the view and LED rows: their clicks open sub-screens only after the matching state has
     * been read once.
     */
    private boolean installStateLoaded = false;
    private boolean brightnessLoaded = false;

    /**
     * Switches are created in code, not in the layout, and are swapped into their containers only
     * after a value is known.
     */
    private PwSwitch trackSwitch;
    private PwSwitch screenBandSwitch;
    private PwSwitch breathLightSwitch;



    /**
     * Text views created in code; most show "obtaining" until their row's value arrives, then show
     * the value.
     */
    private TextView spareText;
    private TextView shakeTraceText;
    private TextView viewText;
    private TextView deviceNameText;
    private TextView upgradingText;
    private TextView ledModeText;
    private TextView batteryText;
    private TextView breathLightText;
    private TextView alarmText;
    private TextView screenBandText;
    private AutoFitTextView encryptionText;
    private TextView storageLocationText;
    private TextView newestFirmwareText;
    private TextView alarmTypeText;
    /**
     * Download icon for the firmware row; clicking it calls startUpgrade.
     */
    private ImageView downloadIcon;
    /**
     * Retry icons created in initViews; each replaces its row's content when a load fails and its
     * click listener re-runs that row's load.
     */
    private ImageView encryptionErrorIcon;
    private ImageView installErrorIcon;
    private ImageView breathLightErrorIcon;
    private ImageView ledErrorIcon;
    private ImageView alarmErrorIcon;
    private ImageView trackErrorIcon;
    private ImageView storageErrorIcon;
    /**
     * Arrows on the view and LED rows; they are hidden while the row shows a retry icon and shown
     * again when a value arrives.
     */
    private ImageView viewNextIcon;
    private ImageView ledNextIcon;
    private ImageView alarmNextIcon;
    /**
     * Row layouts whose clickability is turned off during loading and back on when their values
     * arrive.
     */
    private RelativeLayout ledModelLayout;
    private RelativeLayout alarmSwitchLayout;
    private RelativeLayout rebootLayout;
    private RelativeLayout streamPswLayout;
    private RelativeLayout viewLayout;
    private RelativeLayout recordStorageLayout;
    private FrameLayout rebootSeparator;
    private FrameLayout versionContainer;
    /**
     * Each container holds one child at a time: code always calls removeAllViews before addView,
     * so switching between text, switch and retry icon never stacks views.
     */
    private LinearLayout ledModelContainer;
    private LinearLayout alarmContainer;
    private FrameLayout viewContainer;
    private FrameLayout breathLightContainer;
    private FrameLayout screenBandContainer;
    private FrameLayout pswContainer;
    private FrameLayout shakeTraceContainer;
    private FrameLayout storageContainer;


    /**
     * camera status
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so an upgrade-result broadcast without the flag shows
            // the failure toast.
            if (intent.getAction().equals("com.pelrelio.camera.upgrade_result")) {
                boolean result = intent.getBooleanExtra("camera_upgrading_result", false);
                if (result) {
                    ToastUtils.showShort(DeviceSettingActivity.this, R.string.upgrade_success);
                } else {
                    ToastUtils.showShort(DeviceSettingActivity.this, R.string.upgrade_failure);
                }
            } else if(intent.getAction().equals("com.pelrelio.add.changewired.suc")){
                exitActivity();
            }
        }
    }

    /**
     * Reacts to the device list notifying its observers: it re-reads this camera's entry and
     * redraws the firmware row.
     */
    private Observer monitorObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // A null observable carries no list to read, so the update is ignored.
            if (observable == null)
                return;
            // The lookup may return null if the camera left the list; updateFirmwareView returns
            // early in that case.
            cameraDevice = ((DeviceList) observable).getDeviceByCameraId(cameraId);
            // The notification may arrive off the UI thread, so the view change is posted to
            // uiHandler.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFirmwareView();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        // Without a signed-in account the database key and file paths used later cannot be built,
        // so the screen closes before anything else is set up.
        if(xmSystem.xmGetCurAccount() == null){
            finish();
            return;
        }
        // The camera id must be read before the monitor lookup and the info manager request that
        // depend on it.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        fromUpgrade = getIntent().getBooleanExtra("INTENT_FROM_UPGRADE", false);
        deviceMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceMonitor != null) {
            // The observer is registered before the device lookup so later list changes also reach
            // this screen; onDestroy removes it.
            deviceMonitor.addObserver(monitorObserver);
        }
        deviceDao = DbAccessor.getDeviceDao(this);
        cameraDevice = deviceMonitor.getDeviceByCameraId(cameraId);
        // A camera missing from the list leaves nothing to configure, so the screen finishes
        // before views or the receiver are created.
        if(cameraDevice == null) {
            finish();
            return;
        }
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        // The handler must exist before initViews and showLoadingState, because refreshSettings
        // posts runnables and messages to it.
        handler = new SettingHandler(this);
        // register
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelrelio.camera.upgrade_result");
        filter.addAction("com.pelrelio.add.changewired.suc");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; only the two actions added
        // to the filter are delivered.
        ContextCompat.registerReceiver(this, statusReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // init components
        initViews();
        // Runs after initViews because it fills the text views and containers created there, and
        // it starts the first round of loads.
        showLoadingState();
        // error
        addErrorHandler(this);
    }

    /**
     * Returns result code 1 with the camera id so the screen that started this one can act on the
     * unbind; this method does not contact the camera itself.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("cameraId", cameraId);
        setResult(1, data);
        finish();
        overrideExitAnim();
    }

    /**
     * Reads the install state (mounting angle) of the camera; it runs after each version request
     * in refreshSettingByType and checkEncryptionAndUpdate, and again from the view row's retry
     * icon.
     */
    private void onLoadCancel(){

        infoManager.xmGetInstallState(new OnXmListener<XmInstallState>() {
            @Override
            public void onSuc(XmInstallState ret) {
                handleInstallState(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                LogUtil.Logger2.d("AAAAA","xmGetInstallState err");
                // The error is passed to handle first, then the view row gets its retry icon.
                handle((int) info.errId, (int) info.errCode);
                sendUiMessage(TYPE_ERROR, ERROR_TYPE_INSTALL_STATE);
            }

            public void handleInstallState(XmInstallState state) {
                // Setting the flag lets the view row open DeviceViewSettingActivity; the angle is
                // then passed as msg.obj and mapped to a label by SettingHandler.
                installStateLoaded = true;
                LogUtil.Logger2.d("AAAAA", "xmGetInstallState suc2 Angle:" + state.getmAngle());
                sendUiMessage(STATE_TYPE_INSTALL_STATE, state.getmAngle());
            }
        });
    }

    /**
     * load setting item
     * @param type
     */
    private void loadSettingItem(final int type){
        List<Integer> list = new ArrayList<>();
        list.add(type);
        loadSettingsByType(list);
    }

    /**
     * Fetches the camera version once, stores it, and then runs the loader for each requested
     * code: 0 brightness, 1 alarm, 2 AP password row, 3 record time row, 4 storage location.
     */
    private void loadSettingsByType(List<Integer> list){
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String ret) {
                handleVersion(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                handle((int) info.errId, (int) info.errCode);
                // On a version failure only codes 0 and 1 get retry icons; codes 2 to 4 change
                // nothing, so those rows keep their current visibility.
                for(Integer integer:list){
                    if(integer.intValue() == 0){
                        sendUiMessage(TYPE_ERROR, ERROR_TYPE_LED_MODEL);
                    }
                    if(integer.intValue() == 1){
                        sendUiMessage(TYPE_ERROR, ALARM_TYPE_LED_MODEL);
                    }
                }
            }

            public void handleVersion(String version){
                // Caching the version here lets later retries call the loaders directly instead of
                // fetching the version again.
                cameraVersion = version;
                // The loaders are run on handler because several of them look up views and change
                // visibility. For example, the list [1, 2, 3] runs loadAlarmState,
                // updateApPswVisibility and updateRecordTimeVisibility in that order.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(Integer integer:list){
                            if(integer.intValue() == 0){
                                loadBrightness();
                            }
                            if(integer.intValue() == 1){
                                loadAlarmState();
                            }if(integer.intValue() == 2){
                                updateApPswVisibility();
                            }if(integer.intValue() == 3){
                                updateRecordTimeVisibility();
                            }if(integer.intValue() == 4){
                                loadStorageLocation();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * load brightness setting
     */
    private void loadBrightness(){
        // Requires cameraVersion to be set: the version feature check decides between the LM
        // parameter API and the older brightness API, and both report through
        // STATE_TYPE_LED_MODEL.
        LogUtil.Logger2.d("AAAAA","getDevBrightness version:"+cameraVersion);
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)){
            infoManager.xmGetLmParam(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright ret) {
                    handleLedParam(ret);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    sendUiMessage(TYPE_ERROR, ERROR_TYPE_LED_MODEL);
                }

                // Marks brightness as loaded before any write, so the LED row becomes usable even
                // while a mode correction is still being sent.
                public void handleLedParam(XmLedBright led){
                    brightnessLoaded = true;
                    int mode = led.getMode();
                    // With the auto-lamp feature the mode is shown unchanged; without it, mode 1
                    // is written back as mode 2. For example, mode 1 on such a camera is set to 2
                    // and, if the write succeeds, the row shows the mode-2 label (infrared); if it
                    // fails, the mode is set back to 1 and shown.
                    if(xmSystem.xmCheckFeature(XmFeatureAction.FEATURE_LAMP_AUTO_MODE, cameraId)){
                        sendUiMessage(STATE_TYPE_LED_MODEL, led.getMode());
                    }else{
                        if (mode == 1) {
                            led.setMode(2);
                            xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(led, new OnXmSimpleListener() {
                                @Override
                                public void onErr(XmErrInfo info) {
                                    led.setMode(1);
                                    sendUiMessage(STATE_TYPE_LED_MODEL, led.getMode());
                                }

                                @Override
                                public void onSuc() {

                                    sendUiMessage(STATE_TYPE_LED_MODEL, led.getMode());
                                }
                            });
                        }else{
                            sendUiMessage(STATE_TYPE_LED_MODEL, led.getMode());
                        }
                    }
                }
            });
        }else{
            // Older firmware path: the brightness mode is shown exactly as the camera returns it,
            // with no correction.
            infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
                @Override
                public void onSuc(XmLedBright ret) {
                    handleBrightness(ret);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    sendUiMessage(TYPE_ERROR, ERROR_TYPE_LED_MODEL);
                }

                public void handleBrightness(XmLedBright ret){
                    brightnessLoaded = true;
                    sendUiMessage(STATE_TYPE_LED_MODEL, ret.getMode());
                }
            });
        }
    }
    /**
     * load track switch
     */
    private void loadTrackSwitch(){
        // Guards the call with a null check on infoManager; only runs when updateSettingVisibility
        // decides the track feature applies to this camera.
        if (infoManager != null) {
            infoManager.xmGetPTZTrackSwitchState(new OnXmListener<Boolean>() {
                @Override
                public void onSuc(final Boolean isOn) {
                    handleTrackSwitch(isOn);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    sendUiMessage(TYPE_ERROR, ERROR_TYPE_TRACK);
                }

                public void handleTrackSwitch(final Boolean isOn){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            placeholderToggle(true);
                        }
                    });
                    // The Boolean is unboxed in SettingHandler when the track switch state is set.
                    sendUiMessage(STATE_TYPE_TRACK, isOn);
                }
            });
        }
    }

    /**
     * load storage location
     */
    private void loadStorageLocation(){
        // Storage location is read only when the version has the Version_MinCloudIPCVersion6
        // feature; otherwise the row gets the retry icon, whose click runs
        // refreshSettingByType(3), which hides the row for that version.
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, cameraVersion)){
            infoManager.xmGetRecordStorageLocation(new OnXmListener<XmRecordStorageLocation>() {
                @Override
                public void onSuc(XmRecordStorageLocation ret) {
                    handleStorageLocation(ret);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    LogUtil.Logger2.d("AAAAAEEEEE", "xmGetRecordStorageLocation onErr:"+info.errCode);
                    sendUiMessage(TYPE_ERROR, STORAGE_LOACATION);
                }

                public void handleStorageLocation(XmRecordStorageLocation storageLocation) {
                    // The mode is kept in storageMode so gotoStorageLocation can hand the current
                    // value to the storage location screen.
                    storageMode = storageLocation.getMode();
                    sendUiMessage(RECORD, storageLocation.getMode());
                }
            });
        }else{
            sendUiMessage(TYPE_ERROR, STORAGE_LOACATION);
        }
    }

    /**
     * load alarm state
     */
    private void loadAlarmState(){
        // Newer firmware returns a per-sensor mode array and older firmware a single state; both
        // send the same message type, and SettingHandler checks the version again to decide which
        // of the two to read.
        if (XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)){
            xmSystem.xmGetInfoManager(cameraId).xmGetSwitchAlarmState(new OnXmListener<XmAlarmInfo>() {
                @Override
                public void onSuc(XmAlarmInfo ret) {
                    handleSwitchAlarm(ret);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    sendUiMessage(TYPE_ERROR, ALARM_TYPE_LED_MODEL);
                }

                public void handleSwitchAlarm(XmAlarmInfo ret){
                    // Logs the first four mode entries and first two reserve entries, so it
                    // expects the arrays to hold at least that many elements.
                    LogUtil.Logger2.d("AAAAADeviceSettingActivity", "GetSwitchAlarmState:"+ret.getMode()[0] + "," +ret.getMode()[1]+"," +ret.getMode()[2]+"," +ret.getMode()[3] + ",rever:"+ ret.getReserve1()[0]+","+ret.getReserve1()[1]);
                    sendUiMessage(STATE_TYPE_ALARM_STATE, ret);
                }
            });
        }else{
            xmSystem.xmGetInfoManager(cameraId).xmGetAlarmSwitchState(new OnXmListener<XmAlarmInfo>() {
                @Override
                public void onSuc(XmAlarmInfo ret) {
                    handleAlarmState(ret);
                }

                @Override
                public void onErr(XmErrInfo info) {
                    handle((int) info.errId, (int) info.errCode);
                    sendUiMessage(TYPE_ERROR, ALARM_TYPE_LED_MODEL);
                }

                public void handleAlarmState(XmAlarmInfo ret){
                    sendUiMessage(STATE_TYPE_ALARM_STATE, ret);
                }
            });
        }
    }

    /**
     * load breath light state
     */
    private void loadBreathLightState(){
        // Reads the breath light on/off state; the row shows a switch on success or a retry icon
        // that calls this method again.
        infoManager.xmGetBreathLightState(new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean ret) {
                handleBreathLight(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                handle((int) info.errId, (int) info.errCode);
                sendUiMessage(TYPE_ERROR, ERROR_TYPE_BREATH_LIGHT);
            }

            public void handleBreathLight(Boolean isOpen){
                sendUiMessage(STATE_TYPE_BREATH_LIGHT, isOpen);
            }
        });
    }

    /**
     * load screen band
     */
    private void loadScreenBand() {
        // The screen-band flag lives in the local database row for this user and camera, so no
        // camera call is made; the 300 ms delay runs it on handler after the other loads have
        // started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dbDevice = deviceDao.queryByKey(xmSystem.xmGetCurAccount().getmUserId(), cameraId);
                // With no database row the container keeps its placeholder and the switch is never
                // shown.
                if (dbDevice == null)
                    return;
                if (dbDevice.isScreenBand()) {
                    screenBandContainer.removeAllViews();
                    screenBandContainer.addView(screenBandSwitch);
                    screenBandSwitch.setState(true);
                }else{
                    screenBandContainer.removeAllViews();
                    screenBandContainer.addView(screenBandSwitch);
                    screenBandSwitch.setState(false);
                }
            }
        }, 300);
    }

    private void loadEncryption(){
        // Owner type 3 (shared) devices never load encryption, so encryptionLoaded stays false and
        // the password row click does nothing.
        if(cameraDevice.getDevice().getmOwnerType() == 3){
            return;
        }
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {

            @Override
            public void onErr(XmErrInfo info) {
                handle((int) info.errId, (int) info.errCode);
                sendUiMessage(TYPE_ERROR, ERROR_TYPE_ENCRYPTION);
                // Clearing the flag on failure makes the password row ignore clicks until a retry
                // succeeds.
                encryptionLoaded = false;
            }

            @Override
            public void onSuc(XmEncryption xmEncryption) {
                encryptionLoaded = true;
                // The level is passed on unchanged; SettingHandler maps 0 and 1 to default and 2
                // to custom.
                sendUiMessage(STATE_TYPE_ENCRYPTION, xmEncryption.getLevel());
            }
        });
    }
    /**
     * refresh setting to judge functions are whether support by cloud
     */
    private void refreshSettings() {
        // When the version is unknown the dependent loads are batched behind one version request;
        // otherwise they are called directly. Storage location is left out of the batch because
        // refreshSettingByType(0) below reaches it through updateSettingVisibility.
        if (cameraVersion.equals("")){
            List<Integer> list = new ArrayList<>();
            if (needBrightness) {
                list.add(0);//brightness
            }
            list.add(1);//AlarmSwitch
            list.add(2);//ApPsw
            list.add(3);//RecordTime
            loadSettingsByType(list);
        } else {
            if (needBrightness) {
                loadBrightness();
            }
            updateApPswVisibility();
            updateRecordTimeVisibility();
            loadAlarmState();
            loadStorageLocation();
        }
            // Breath light, screen band and the type-0 refresh do not depend on cameraVersion
            // here, so they run on both paths.
            loadBreathLightState();
            loadScreenBand();
            refreshSettingByType(0);
    }

    /**
     * Refresh function item status
     * @param version camera version
     * @param type item type
     */
    private void updateSettingVisibility(final String version, int type) {

        // Decides which version-dependent rows are shown and starts the loads for those that are.
        // Type 0 covers password, track and storage together; types 1, 2 and 3 handle one of them
        // each.
        final IXmInfoManager xmInfoManager2 = XmSystemImpl.getInstance().xmGetInfoManager(cameraId);
        switch (type) {
            case 0:// encryption & track & storage location
                 // When VersionUtils.isVersionSupported(0, version) is true the password row is
                 // hidden and encryption is not read; otherwise the row is shown and
                 // loadEncryption runs.
                 if(VersionUtils.isVersionSupported(0, version)){
                    setPswVisible(false);
                }else{
                    setPswVisible(true);
                    loadEncryption();
                }
                // Track is loaded only when check 1 is false and the camera has the PTZ track
                // feature; either other case skips loadTrackSwitch.
                if(VersionUtils.isVersionSupported(1, version)){
                    placeholderToggle(false);
                }else if(!xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId)){
                    placeholderToggle(false);
                }else{
                    placeholderToggle(true);
                    loadTrackSwitch();
                }
                // The same Version_MinCloudIPCVersion6 check that loadStorageLocation applies, so
                // the row is shown only when its value can be read.
                if (xmInfoManager2.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)){
                    setStorageLocationVisible(true);
                    loadStorageLocation();
                }else{
                    setStorageLocationVisible(false);
                }
                break;
            case 1:// track switch
                // Unlike type 0, type 1 does not check the PTZ track feature here;
                // refreshSettingByType has already returned early for cameras without it.
                if(VersionUtils.isVersionSupported(1, version)){
                    placeholderToggle(false);
                }else{
                    placeholderToggle(true);
                    loadTrackSwitch();
                }
                break;
            case 2:// stream password
                if(VersionUtils.isVersionSupported(0, version)){
                    LogUtil.Logger2.d("AAAAA", "showSetPsw===1");
                    setPswVisible(false);
                }else{
                    LogUtil.Logger2.d("AAAAA", "showSetPsw===2");
                    setPswVisible(true);
                    loadEncryption();
                }
                break;
            case 3:// storage location
                if (xmInfoManager2.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)){
                    setStorageLocationVisible(true);
                    loadStorageLocation();
                }else{
                    setStorageLocationVisible(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fallback used when the first version request failed but the cached Wi-Fi state could be
     * recovered: it asks for the version again and on success applies the same visibility rules.
     */
    private void checkEncryptionAndUpdate(final int type) {
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String ret) {
                handleVersion(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                // A second failure gives up on the optional rows: track and password are hidden
                // rather than left with a retry icon.
                AppLog.log("checkEncryptionAndShakeTrace fail= onErr" + info.discribe);
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        placeholderToggle(false);
                        setPswVisible(false);
                    }
                });
            }

            public void handleVersion(final String version){
                cameraVersion = version;
                // The install state is read again with the new version, since the view label
                // depends on cameraVersion for some device types.
                onLoadCancel();
                dismissLoading();
                AppLog.log("checkEncryptionAndShakeTrace= onSuc:" + version);
                if (infoManager != null) {
                    // The recovered memory state is cleared once a real version has been received.
                    infoManager.xmClearMem();
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSettingVisibility(version, type);
                    }
                });
            }
        });
    }

    /**
     * loading and refresh setting status
     * @param type
     */
    private void refreshSettingByType(final int type) {
        // Common entry for the type-0 load and the retry icons of the password, track and storage
        // rows: it fetches the version, loads the install state, then applies
        // updateSettingVisibility on the UI thread.
        if(cameraDevice == null){
            return;
        }
        // Without the PTZ track feature a track refresh does nothing beyond toggling the
        // placeholder, and no loading indicator is shown.
        if ((type == 1 && !xmSystem.xmCheckFeature(XmFeatureAction.Feature_PTZTrack, cameraId))) {
            placeholderToggle(false);
            return;
        }
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(final String version) {
                handleVersion(version);
            }

            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                // The install state is requested even when the version request fails, so the view
                // row still gets a value or a retry icon.
                onLoadCancel();
                if (infoManager != null) {
                    // If the Wi-Fi info cache state can be recovered, the version is tried again
                    // through checkEncryptionAndUpdate; otherwise the rows for the requested type
                    // are hidden.
                    if (infoManager.xmRecoverMemState(XmInfoCacheState.WifiInfo)) {
                        checkEncryptionAndUpdate(type);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Mirrors the type codes of updateSettingVisibility: 0 hides
                                // password and storage, 2 hides only password, 3 hides only
                                // storage.
                                switch (type){
                                    case 0:
                                        placeholderToggle(false);
                                        LogUtil.Logger2.d("AAAAA", "showSetPsw===6");
                                        setPswVisible(false);
                                        setStorageLocationVisible(false);
                                        break;
                                    case 1:
                                        placeholderToggle(false);
                                        break;
                                    case 2:
                                        LogUtil.Logger2.d("AAAAA", "showSetPsw===7");
                                        setPswVisible(false);
                                        break;
                                    case 3:
                                        setStorageLocationVisible(false);
                                        break;
                                }
                            }
                        });
                    }
                }
            }

            public void handleVersion(final String version) {
                // Stores the version before the visibility pass so the loaders started from it can
                // use cameraVersion.
                cameraVersion = version;
                onLoadCancel();
                dismissLoading();
                AppLog.log("checkEncryptionAndShakeTrace= onSuc:" + version);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSettingVisibility(version, type);
                    }
                });
            }
        });
    }

    /**
     * Codes used as msg.what for sendUiMessage; STATE_ codes carry the value in msg.obj,
     * TYPE_ERROR carries one of the error codes below.
     */
    private static final int STATE_TYPE_INSTALL_STATE = 3;
    private static final int STATE_TYPE_LED_MODEL = 4;
    private static final int STATE_TYPE_BREATH_LIGHT = 5;
    private static final int STATE_TYPE_ALARM_STATE = 7;
    private static final int STATE_TYPE_ENCRYPTION = 8;
    private static final int STATE_TYPE_TRACK = 9;
    /**
     * Error codes carried in msg.obj of a TYPE_ERROR message; each names the row that gets a retry
     * icon, and ALARM_TYPE_LED_MODEL is the alarm row's error code.
     */
    private static final int ERROR_TYPE_INSTALL_STATE = 100;
    private static final int ERROR_TYPE_LED_MODEL = 102;
    private static final int ALARM_TYPE_LED_MODEL = 103;
    private static final int ERROR_TYPE_ENCRYPTION = 104;
    private static final int ERROR_TYPE_TRACK = 105;
    private static final int STORAGE_LOACATION = 106;
    private static final int ERROR_TYPE_BREATH_LIGHT = 101;
    private static final int TYPE_UPDATE_CAMERA_NAME = 1;
    private static final int STATE_TYPE_START_FIRMWARE = 13;
    private static final int DELETE_COVER = 10;
    private static final int TYPE_ERROR = 14;
    private static final int ALARM_SWITCH = 15;//alarmswitch
    private static final int RECORD = 16;//recordLocation

    /**
     * other operation handler
     */
    private static class SettingHandler extends WeakHandler<DeviceSettingActivity> {


        SettingHandler(DeviceSettingActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(DeviceSettingActivity activity, Message msg) {
            super.onHandleMessage(activity, msg);
            // Resolves the info manager from the device's own camera id for the version-feature
            // checks below.
            IXmInfoManager xmInfoManager = XmSystemImpl.getInstance().xmGetInfoManager(activity.cameraDevice.getDevice().getmCameraId());//dev id
            switch (msg.what) {
                case TYPE_UPDATE_CAMERA_NAME:
                    activity.deviceNameText.setText(msg.obj.toString());
                    break;
                case STATE_TYPE_INSTALL_STATE:
                {
                    // Receiving an install state re-enables the view row and replaces any retry
                    // icon with the text.
                    activity.viewNextIcon.setVisibility(View.VISIBLE);
                    activity.viewContainer.removeAllViews();
                    activity.viewContainer.addView(activity.viewText);
                    activity.viewLayout.setClickable(true);
                    LogUtil.Logger2.d("xmGetInstallState", "xmGetInstallState getmDevType:" + activity.cameraDevice.getDevice().getmDevType());
                    // The label depends on the device type and the angle in msg.obj. For example,
                    // type 0 maps 90 to top, 270 to bottom and everything else to wall, while type
                    // 2 maps 90 to wall reverse and every other angle to wall straight.
                    switch (activity.cameraDevice.getDevice().getmDevType()) {
                        case 0:
                            if ((int) msg.obj == 90) {
                                activity.viewText.setText(activity.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                activity.viewText.setText(activity.getResources().getString(R.string.bottom));
                            } else {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall));
                            }
                            break;
                        case -1:
                            if ((int) msg.obj == 90) {
                                activity.viewText.setText(activity.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                activity.viewText.setText(activity.getResources().getString(R.string.bottom));
                            } else if ((int) msg.obj == 0) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            } else if ((int) msg.obj == 180) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                            } else {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            }

                            break;
                        case 2:
                            if ((int) msg.obj == 90) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                            } else if ((int) msg.obj == 270) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            }else{
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            }
                            break;
                        case 3:
                            // For type 3 an unknown version is treated like a newer one: 0 shows
                            // straight and any other angle reverse; a known older version always
                            // shows wall.
                            if (!StringUtil.isNotEmpty(activity.cameraVersion) || xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activity.cameraVersion)){
                                if ((int) msg.obj == 0) {
                                    activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                                } else if ((int) msg.obj == 180) {
                                    activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                                }else{
                                    activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                                }
                            }else{
                                activity.viewText.setText(activity.getResources().getString(R.string.wall));
                            }
                            break;
                        // Type 1 maps 90 and 270 to top and bottom; other angles need a known
                        // version. With the newer feature and a device parameter without "XD", 0
                        // and other angles show straight and 180 reverse; otherwise wall. With an
                        // empty version the text is left unchanged.
                        case 1:
                            if ((int) msg.obj == 90) {
                                activity.viewText.setText(activity.getResources().getString(R.string.top));
                            } else if ((int) msg.obj == 270) {
                                activity.viewText.setText(activity.getResources().getString(R.string.bottom));
                            } else if ((int) msg.obj == 0) {
                                if (StringUtil.isNotEmpty(activity.cameraVersion)) {
                                    if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activity.cameraVersion) && activity.cameraDevice.getDevice().getmDevPara().indexOf("XD") == -1) {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                                    } else {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall));
                                    }
                                }
                            } else if ((int) msg.obj == 180) {
                                if (StringUtil.isNotEmpty(activity.cameraVersion)) {
                                    if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activity.cameraVersion) && activity.cameraDevice.getDevice().getmDevPara().indexOf("XD") == -1) {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                                    } else {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall));
                                    }
                                }
                            } else {
                                if (StringUtil.isNotEmpty(activity.cameraVersion)) {
                                    if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activity.cameraVersion) && activity.cameraDevice.getDevice().getmDevPara().indexOf("XD") == -1) {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                                    } else {
                                        activity.viewText.setText(activity.getResources().getString(R.string.wall));
                                    }
                                }
                            }
                            break;
                        // Type 11 distinguishes only 180 (reverse); every other angle shows
                        // straight. Unlisted device types leave the text unchanged.
                        case 11:
                            if ((int) msg.obj == 0) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            } else if ((int) msg.obj == 180) {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_reverse));
                            } else {
                                activity.viewText.setText(activity.getResources().getString(R.string.wall_straight));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case STATE_TYPE_LED_MODEL:
                    {
                        activity.ledNextIcon.setVisibility(View.VISIBLE);
                        // Modes 0 to 3 map to manual, auto, infrared and timer; any other value
                        // leaves the current container child in place but still makes the row
                        // clickable.
                        int ledType = (int) msg.obj;
                        switch (ledType) {
                            case 0:
                                activity.ledModelContainer.removeAllViews();
                                activity.ledModelContainer.addView(activity.ledModeText);
                                activity.ledModeText.setText(activity.getResources().getString(R.string.manual));
                                break;
                            case 1:
                                activity.ledModelContainer.removeAllViews();
                                activity.ledModelContainer.addView(activity.ledModeText);
                                activity.ledModeText.setText(activity.getResources().getString(R.string.auto));
                                break;
                            case 2:
                                activity.ledModelContainer.removeAllViews();
                                activity.ledModelContainer.addView(activity.ledModeText);
                                activity.ledModeText.setText(activity.getResources().getString(R.string.infrared));
                                break;
                            case 3:
                                activity.ledModelContainer.removeAllViews();
                                activity.ledModelContainer.addView(activity.ledModeText);
                                activity.ledModeText.setText(activity.getResources().getString(R.string.timer));
                                break;
                        }
                        activity.ledModelLayout.setClickable(true);
                    }
                    break;
                case STATE_TYPE_BREATH_LIGHT:
                    activity.breathLightContainer.removeAllViews();
                    activity.breathLightContainer.addView(activity.breathLightSwitch);
                    activity.breathLightSwitch.setState((boolean) msg.obj);
                    break;
                case STATE_TYPE_ALARM_STATE:
                    // Combined alarm applies when the camera has the PIR feature and its version
                    // supports the combined call; the row then shows only whether push is on.
                    boolean needCombine = activity.xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, activity.cameraId)
                            && CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, activity.cameraVersion);
                    if (needCombine) {
                        XmCombineAlarmInfo combineAlarmInfo = new XmCombineAlarmInfo((XmAlarmInfo) msg.obj);
                        activity.alarmSwitchLayout.setClickable(true);
                        activity.alarmContainer.removeAllViews();
                        activity.alarmContainer.addView(activity.alarmText);
                        if (combineAlarmInfo.isPush()) {
                            activity.alarmText.setText(R.string.alarm_combine);
                        } else {
                            activity.alarmText.setText(R.string.alarm_close);
                        }
                        break;
                    }
                    // On newer firmware with a mode array, entry 0 means normal detection, entry 1
                    // PIR and entry 3 fire, each on when 1 or 2. PIR replaces normal, and fire is
                    // appended only with the FireSmart feature. For example, modes [1, 2, 0, 1]
                    // with FireSmart show the PIR text, "&", then the fire text; all off shows the
                    // closed text.
                    if(xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, activity.cameraVersion)
                            && ((XmAlarmInfo) msg.obj).getMode() != null) {
                        String type = "";
                        if ((((XmAlarmInfo) msg.obj).getMode()[0] == 1) || (((XmAlarmInfo) msg.obj).getMode()[0] == 2)) {
                            type = activity.getResources().getString(R.string.alarm_type_normal);
                        }
                        if ((((XmAlarmInfo) msg.obj).getMode()[1] == 1) || (((XmAlarmInfo) msg.obj).getMode()[1] == 2)) {
                            type = activity.getResources().getString(R.string.alarm_type_pir);
                        }
                        if ((activity.xmSystem.xmCheckFeature(XmFeatureAction.Feature_FireSmart, activity.cameraId)) && (((((XmAlarmInfo) msg.obj).getMode()[3] == 1) || (((XmAlarmInfo) msg.obj).getMode()[3] == 2)))) {
                            if (type.equals("")) {
                                type = activity.getResources().getString(R.string.alarm_type_fire);
                            }else{
                                type = type + "&" + activity.getResources().getString(R.string.alarm_type_fire);
                            }
                        }
                        if (type.equals("")) {
                            type = activity.getResources().getString(R.string.alarm_close);
                        }
                        activity.alarmContainer.removeAllViews();
                        activity.alarmContainer.addView(activity.alarmText);
                        activity.alarmText.setText(type);
                    }else{
                        // Older firmware reports one state: 0 closed, 1 normal, 2 PIR; other
                        // values leave the container as it is.
                        switch (((XmAlarmInfo)msg.obj).getState()) {
                            case 0:
                                activity.alarmContainer.removeAllViews();
                                activity.alarmContainer.addView(activity.alarmText);
                                activity.alarmText.setText(activity.getResources().getString(R.string.alarm_close));
                                break;
                            case 1:
                                activity.alarmContainer.removeAllViews();
                                activity.alarmContainer.addView(activity.alarmText);
                                activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_normal));
                                break;
                            case 2:
                                activity.alarmContainer.removeAllViews();
                                activity.alarmContainer.addView(activity.alarmText);
                                activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_pir));
                                break;
                        }
                    }
                    activity.alarmSwitchLayout.setClickable(true);
                    break;
                case STATE_TYPE_ENCRYPTION:
                    activity.pswContainer.removeAllViews();
                    activity.pswContainer.addView(activity.encryptionText);
                    // Levels 0 and 1 both show default encryption and 2 shows custom; the row
                    // becomes clickable for any level.
                    int encryptionState = (int) msg.obj;
                    switch (encryptionState) {
                        case 0:
                        case 1:
                            activity.encryptionText.setText(activity.getResources().getString(R.string.default_encryption));
                            break;
                        case 2:
                            activity.encryptionText.setText(activity.getResources().getString(R.string.custome_encryption));
                            break;
                    }
                    activity.streamPswLayout.setClickable(true);
                    break;
                case STATE_TYPE_TRACK:
                    activity.shakeTraceContainer.removeAllViews();
                    activity.shakeTraceContainer.addView(activity.trackSwitch);
                    activity.trackSwitch.setState((boolean) msg.obj);
                    break;
                // Sent after a shared device is removed locally: its cover image is deleted before
                // the screen closes.
                case DELETE_COVER:
                    activity.deleteCoverImage();
                    activity.onBackPressed();
                    break;
                case STATE_TYPE_START_FIRMWARE:
                    activity.versionContainer.removeAllViews();
                    activity.versionContainer.addView(activity.downloadIcon);
                    break;
                case TYPE_ERROR:
                    // Each branch swaps in the row's retry icon and sets a fresh click listener,
                    // so a repeated error just replaces the listener.
                    switch ((int) msg.obj) {
                        case ERROR_TYPE_INSTALL_STATE:
                            // The arrow is hidden so the retry icon is the only thing the view row
                            // shows.
                            activity.viewNextIcon.setVisibility(View.INVISIBLE);
                            activity.viewContainer.removeAllViews();
                            activity.viewContainer.addView(activity.installErrorIcon);
                            activity.installErrorIcon.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                    activity.onLoadCancel();
                                }
                            });
                            break;
                        case ERROR_TYPE_BREATH_LIGHT:
                            activity.breathLightContainer.removeAllViews();
                            activity.breathLightContainer.addView(activity.breathLightErrorIcon);
                            activity.breathLightErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    activity.loadBreathLightState();
                                }
                            });
                            break;
                        case ERROR_TYPE_LED_MODEL:
                            activity.ledNextIcon.setVisibility(View.INVISIBLE);
                            activity.ledModelContainer.removeAllViews();
                            activity.ledModelContainer.addView(activity.ledErrorIcon);
                            activity.ledErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    // Retries with the version-first path when the version is
                                    // still unknown, because loadBrightness needs it.
                                    if(activity.cameraVersion.equals("")){
                                        activity.loadSettingItem(0);
                                    }else{
                                        activity.loadBrightness();
                                    }
                                }
                            });
                            break;
                        case ALARM_TYPE_LED_MODEL:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmErrorIcon);
                            activity.alarmErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    if(activity.cameraVersion.equals("")){
                                        activity.loadSettingItem(1);
                                    }else{
                                        activity.loadAlarmState();
                                    }
                                }
                            });
                            // The alarm row stays unclickable until a state arrives, so its
                            // sub-screen cannot open without a known alarm state.
                            activity.alarmSwitchLayout.setClickable(false);
                            break;
                        case ERROR_TYPE_ENCRYPTION:
                            activity.pswContainer.removeAllViews();
                            activity.pswContainer.addView(activity.encryptionErrorIcon);
                            activity.encryptionErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    // The password, track and storage retries go through
                                    // refreshSettingByType so the row visibility is re-decided
                                    // along with the value.
                                    activity.refreshSettingByType(2);
                                }
                            });
                            break;
                        case ERROR_TYPE_TRACK:
                            activity.shakeTraceContainer.removeAllViews();
                            activity.shakeTraceContainer.addView(activity.trackErrorIcon);
                            activity.trackErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    activity.refreshSettingByType(1);
                                }
                            });
                            break;
                        case STORAGE_LOACATION:
                            activity.storageContainer.removeAllViews();
                            activity.storageContainer.addView(activity.storageErrorIcon);
                            activity.storageErrorIcon.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    activity.refreshSettingByType(3);
                                }
                            });
                            break;
                    }
                    break;
                case ALARM_SWITCH:
                {
                    // Codes returned by the alarm type screen: 0 closed, 1 normal, 2 PIR, 10 fire,
                    // 11 normal plus fire, 12 PIR plus fire. For example, 11 shows the normal and
                    // fire texts joined by "&".
                    switch ((int) msg.obj) {
                        case 0:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_close));
                            break;
                        case 1:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_normal));
                            break;
                        case 2:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_pir));
                            break;
                        case 10:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 11:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_normal) + "&"+activity.getResources().getString(R.string.alarm_type_fire));
                            break;
                        case 12:
                            activity.alarmContainer.removeAllViews();
                            activity.alarmContainer.addView(activity.alarmText);
                            activity.alarmText.setText(activity.getResources().getString(R.string.alarm_type_pir) + "&"+activity.getResources().getString(R.string.alarm_type_fire));
                            break;
                    }
                    break;
                }
                case RECORD:
                {
                    activity.storageContainer.removeAllViews();
                    activity.storageContainer.addView(activity.storageLocationText);
                    // Mode 0 shows TF card, 1 cloud, 3 both joined by "/"; any other value,
                    // including -1 from a result without a mode, shows TF card.
                    if ((int) msg.obj == 0) {
                        activity.storageLocationText.setText(R.string.dev_record_storagelocation_tf);
                    } else if ((int) msg.obj == 1) {
                        activity.storageLocationText.setText(R.string.dev_record_storagelocation_cloud);
                    } else if ((int) msg.obj == 3) {
                        Resources resources = activity.getResources();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(resources.getString(R.string.dev_record_storagelocation_tf));
                        stringBuilder.append("/");
                        stringBuilder.append(resources.getString(R.string.dev_record_storagelocation_cloud));
                        activity.storageLocationText.setText(stringBuilder.toString());
                    }else{
                        activity.storageLocationText.setText(R.string.dev_record_storagelocation_tf);
                    }
                    break;
                }
            }
        }
    }

    private void placeholderToggle(boolean x) {
    }

    /**
     * set storage location visibility
     * @param x
     */
    private void setStorageLocationVisible(boolean x) {
        // Shared devices never show this row, whatever the caller asks for.
        if (isSharedDevice) {
            x = false;
        }
        // Row and separator are looked up on every call and always switched together.
        RelativeLayout layPsw = (RelativeLayout) findViewById(R.id.lay_record_storagelocation);
        FrameLayout sepPsw = (FrameLayout) findViewById(R.id.sep_record_storagelocation);
        if (x) {
            layPsw.setVisibility(View.VISIBLE);
            sepPsw.setVisibility(View.VISIBLE);
        }else {
            layPsw.setVisibility(View.GONE);
            sepPsw.setVisibility(View.GONE);
        }
    }

    /**
     * password setting`s visibility
     * @param x
     */
    private void setPswVisible(boolean x) {
        // Shared devices never show the password row; applyOwnerLayout calls this with false for
        // them as well.
        if (isSharedDevice) {
            x = false;
        }
        RelativeLayout layPsw = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        FrameLayout sepPsw = (FrameLayout) findViewById(R.id.sep_line_psw);
        if (x) {
            layPsw.setVisibility(View.VISIBLE);
            sepPsw.setVisibility(View.VISIBLE);
        }else {
            layPsw.setVisibility(View.GONE);
            sepPsw.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // These two run first so needBrightness and isSharedDevice are set before any loader or
        // callback reads them, including the RTSP callback started below.
        updateLedModelVisibility();
        applyOwnerLayout();


        rtspLayout = (LinearLayout) findViewById(R.id.vLayoutRtsp);
        rtspBottomLayout = (FrameLayout) findViewById(R.id.vRtspBottom);
        rtspLayout.setVisibility(View.GONE);
        rtspBottomLayout.setVisibility(View.GONE);
        // SafeClickListener wraps the click; the RTSP screen gets the camera id, name and uuid
        // (passed as mac).
        rtspLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CameraInfoParams params = new CameraInfoParams();
                params.cameraId = cameraId;
                params.cameraName = cameraDevice.getDevice().getmName();
                params.mac = cameraDevice.getDevice().getmUuid();
                Navigator.openSettingRtsp(self, params);
            }
        });

        loadRtspState();

        batteryText = (TextView) findViewById(R.id.vBatteryVol);
        LinearLayout vLayoutBattery = (LinearLayout) findViewById(R.id.vLayoutBattery);
        FrameLayout vBatteryTop = (FrameLayout) findViewById(R.id.vBatteryTop);
        FrameLayout vBatteryBottom = (FrameLayout) findViewById(R.id.vBatteryBottom);
        // Low-power devices show the battery rows and read the level; others hide them.
        if(cameraDevice.getDevice().isLowpowerDevice()){
            vLayoutBattery.setVisibility(View.VISIBLE);
            vBatteryTop.setVisibility(View.VISIBLE);
            vBatteryBottom.setVisibility(View.VISIBLE);
            loadBatteryLevel();
        }else{
            vLayoutBattery.setVisibility(View.GONE);
            vBatteryTop.setVisibility(View.GONE);
            vBatteryBottom.setVisibility(View.GONE);
        }

        // Containers into which SettingHandler swaps text, switches and retry icons.
        viewContainer = (FrameLayout) findViewById(R.id.frm_lay_view);
        breathLightContainer = (FrameLayout) findViewById(R.id.frm_lay_breathlight);
        ledModelContainer = (LinearLayout) findViewById(R.id.frm_lay_led_model);
        shakeTraceContainer = (FrameLayout) findViewById(R.id.frm_lay_shaek_trace_switch);
        storageContainer = (FrameLayout) findViewById(R.id.frm_lay_set_record_storage_location);
        alarmContainer = (LinearLayout) findViewById(R.id.frm_lay_alarmswitch);
        pswContainer = (FrameLayout) findViewById(R.id.frm_lay_set_psw);

        alarmSwitchLayout = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
        // The alarm row is registered with this activity as its click listener, so taps reach
        // onClick.
        alarmSwitchLayout.setClickable(true);
        alarmSwitchLayout.setOnClickListener(this);
        viewLayout = (RelativeLayout) setClickableById(R.id.lay_view);
        ledModelLayout = (RelativeLayout) findViewById(R.id.lay_led_model);
        streamPswLayout = (RelativeLayout) findViewById(R.id.lay_stream_psw);
        recordStorageLayout = (RelativeLayout) setClickableById(R.id.lay_record_storagelocation);

        trackSwitch = new PwSwitch(this);
        // The new state is sent to the camera with a loading indicator; on failure the switch is
        // set back to the previous state.
        trackSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean isOpen) {
                showLoading();
                infoManager.xmSetPTZTrackSSwitchState(isOpen, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo info) {
                        dismissLoading();
                        handle((int) info.errId, (int) info.errCode);
                        trackSwitch.setState(!isOpen);
                    }

                    @Override
                    public void onSuc() {
                        dismissLoading();
                    }
                });
            }
        });

        breathLightSwitch = new PwSwitch(this);
        breathLightSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean isOpen) {
                // Sends the breath light state without a loading indicator; only a failure changes
                // the switch, back to its previous state.
                infoManager.xmSetBreathLightState(new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo info) {
                        handle((int) info.errId, (int) info.errCode);
                        breathLightSwitch.setState(!isOpen);
                    }

                    @Override
                    public void onSuc() {

                    }
                }, isOpen);

            }
        });

        screenBandContainer = (FrameLayout) findViewById(R.id.frm_lay_screenbandswitch);
        screenBandSwitch = new PwSwitch(this);
        // Screen band is stored only in the local database row; nothing is sent to the camera, and
        // without an account or row the change is dropped.
        screenBandSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isOpen) {
                XmAccount account = xmSystem.xmGetCurAccount();
                if (account == null) {
                    return;
                }
                dbDevice = deviceDao.queryByKey(account.getmUserId(), cameraId);
                if (dbDevice == null)
                    return;
                dbDevice.setScreenBand(isOpen);
                deviceDao.updateDevice(dbDevice);
            }
        });

        // One color filter in the primary color tints all retry icons and the download icon.
        PorterDuffColorFilter primaryFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
        alarmNextIcon = (ImageView) findViewById(R.id.iv_alarm_next);
        installErrorIcon = new ImageView(this);
        installErrorIcon.setImageResource(R.drawable.info_upgrade);
        installErrorIcon.setColorFilter(primaryFilter);
        breathLightErrorIcon = new ImageView(this);
        breathLightErrorIcon.setImageResource(R.drawable.info_upgrade);
        breathLightErrorIcon.setColorFilter(primaryFilter);
        ledErrorIcon = new ImageView(this);
        ledErrorIcon.setImageResource(R.drawable.info_upgrade);
        ledErrorIcon.setColorFilter(primaryFilter);
        alarmErrorIcon = new ImageView(this);
        alarmErrorIcon.setImageResource(R.drawable.info_upgrade);
        alarmErrorIcon.setColorFilter(primaryFilter);
        encryptionErrorIcon = new ImageView(this);
        encryptionErrorIcon.setImageResource(R.drawable.info_upgrade);
        encryptionErrorIcon.setColorFilter(primaryFilter);
        trackErrorIcon = new ImageView(this);
        trackErrorIcon.setImageResource(R.drawable.info_upgrade);
        trackErrorIcon.setColorFilter(primaryFilter);
        storageErrorIcon = new ImageView(this);
        storageErrorIcon.setImageResource(R.drawable.info_upgrade);
        storageErrorIcon.setColorFilter(primaryFilter);
        ledModeText = new TextView(this);
        viewText = new TextView(this);
        breathLightText = new TextView(this);
        alarmText = new TextView(this);
        screenBandText = new TextView(this);
        encryptionText = new AutoFitTextView(this);
        // The encryption text gets a fixed width of 140 dp and right gravity so its auto-fit text
        // stays aligned in the password row.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(this, 140), ViewGroup.LayoutParams.WRAP_CONTENT);
        encryptionText.setLayoutParams(lp1);
        encryptionText.setGravity(Gravity.RIGHT);
        shakeTraceText = new TextView(this);
        storageLocationText = new TextView(this);
        spareText = new TextView(this);
        viewNextIcon = (ImageView) findViewById(R.id.iv_view_next);
        ledNextIcon = (ImageView) findViewById(R.id.iv_led_next);
        alarmTypeText = (TextView) findViewById(R.id.tv_alarm_type);
        rebootLayout = (RelativeLayout) findViewById(R.id.lay_reboot_dev);
        rebootSeparator = (FrameLayout) findViewById(R.id.vRebootSep);

        rebootLayout.setOnClickListener(this);

        setTitleRes(R.string.device_setting);


        // Rows registered here are routed to onClick by their view id.
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.lay_rename);
        setClickableById(R.id.lay_share);
        setClickableById(R.id.lay_view);
        setClickableById(R.id.lay_led_model);
        setClickableById(R.id.lay_remind_voice);
        setClickableById(R.id.lay_language_timezone);
        setClickableById(R.id.lay_camera_info);
        setClickableById(R.id.lay_tf_info);
        setClickableById(R.id.lay_delete_dev);
        setClickableById(R.id.lay_update_dev_info);
        setClickableById(R.id.lay_stream_psw);
        setClickableById(R.id.lay_record_time);
        setClickableById(R.id.lay_add_reset);
        setClickableById(R.id.lay_device_setApPsw);
        setClickableById(R.id.lay_cloud);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        deviceNameText.setText(cameraDevice.getDevice().getmName());
        versionContainer = (FrameLayout) findViewById(R.id.lay_dev_version);
        upgradingText = new TextView(this);
        upgradingText.setText(R.string.device_upgrading_tip1);
        newestFirmwareText = new TextView(this);
        newestFirmwareText.setText(getResources().getString(R.string.newest_firmware));
        newestFirmwareText.setLines(2);
        newestFirmwareText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        downloadIcon = new ImageView(this);
        downloadIcon.setImageResource(R.drawable.dev_update_download);
        downloadIcon.setColorFilter(primaryFilter);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });
        // Called after upgradingText, newestFirmwareText and downloadIcon exist, since it adds one
        // of them to the version container.
        updateFirmwareView();
        FrameLayout tfInfoSep = (FrameLayout) findViewById(R.id.vTfInfoSep);
        RelativeLayout tfInfoLayout = (RelativeLayout)findViewById(R.id.lay_tf_info);
        FrameLayout langLayout=(FrameLayout) findViewById(R.id.vSepLan);
        RelativeLayout langTimeLayout = (RelativeLayout) findViewById(R.id.lay_language_timezone);
        // Low-power devices hide reboot, TF card info and language/time zone rows; others show
        // them.
        if(cameraDevice.getDevice().isLowpowerDevice()){
            rebootLayout.setVisibility(View.GONE);
            rebootSeparator.setVisibility(View.GONE);
            tfInfoSep.setVisibility(View.GONE);
            tfInfoLayout.setVisibility(View.GONE);
            langLayout.setVisibility(View.GONE);
            langTimeLayout.setVisibility(View.GONE);
        }else{
            rebootLayout.setVisibility(View.VISIBLE);
            rebootSeparator.setVisibility(View.VISIBLE);
            tfInfoSep.setVisibility(View.VISIBLE);
            tfInfoLayout.setVisibility(View.VISIBLE);
            langLayout.setVisibility(View.VISIBLE);
            langTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the RTSP rows only when the camera version supports RTSP and the device is not shared;
     * a failed version request leaves them hidden from initViews.
     */
    private void loadRtspState(){

        final int cameraId=cameraDevice.getDevice().getmCameraId();

        XmSystemImpl.getInstance().xmGetInfoManager(cameraId).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String ret) {
                handleRtspVersion(ret);
            }

            public void handleRtspVersion(String version){
                boolean val= CameraVersionHelper.isFeatureSupported(CameraVersionHelper.vrTspVersion, version);

                if(isSharedDevice){
                    rtspLayout.setVisibility(View.GONE);
                    rtspBottomLayout.setVisibility(View.GONE);
                }else{
                    if(val){
                        rtspLayout.setVisibility(View.VISIBLE);
                        rtspBottomLayout.setVisibility(View.VISIBLE);
                    }else{
                        rtspLayout.setVisibility(View.GONE);
                        rtspBottomLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErr(XmErrInfo info) {

            }
        });

    }
    private void loadBatteryLevel(){

        // The low-power state is read by a direct call on the network thread pool, and the result
        // is posted back to the UI thread.
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                final int cameraId=cameraDevice.getDevice().getmCameraId();

                final XmBaseStationLowPowerState xmBaseStationLowPowerState=XmSystemImpl.getInstance().XmGetLowpowerReadonlyState(cameraId);
                // Without a state the battery text is left as it is.
                if(null==xmBaseStationLowPowerState){
                    return;
                }
                // Entry 0 of the state is shown as a plain number.
                final int batteryLeverl=xmBaseStationLowPowerState.getValue(0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        batteryText.setText(""+batteryLeverl);
                    }
                });
            }
        });

    }

    /**
     * Hides the record time row first, then shows it again only for non-low-power devices whose
     * version has the PTZGuardAndAp feature. It runs after applyOwnerLayout, so its outcome
     * replaces the visibility set there.
     */
    private void updateRecordTimeVisibility() {
        final RelativeLayout recordLayout = (RelativeLayout) findViewById(R.id.lay_record_time);
        final FrameLayout recordSep = (FrameLayout) findViewById(R.id.sep_line_record);
        recordLayout.setVisibility(View.GONE);
        recordSep.setVisibility(View.GONE);
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        if(cameraDevice.getDevice().isLowpowerDevice()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordLayout.setVisibility(View.GONE);
                    recordSep.setVisibility(View.GONE);
                }
            });
        } else if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordLayout.setVisibility(View.VISIBLE);
                    recordSep.setVisibility(View.VISIBLE);
                }
            });
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recordLayout.setVisibility(View.GONE);
                    recordSep.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shared devices return at once, keeping the AP password row applyOwnerLayout made visible for
     * them.
     */
    private void updateApPswVisibility() {
        if (isSharedDevice) {
            return;
        }
        final RelativeLayout layPsw = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
        final FrameLayout sepPsw = (FrameLayout) findViewById(R.id.sep_setap);
        layPsw.setVisibility(View.GONE);
        sepPsw.setVisibility(View.GONE);

        // The row is shown only while the phone is on a Wi-Fi network whose SSID starts with the
        // fixed access-point prefix and the camera version has the PTZGuardAndAp feature.
        NetworkInfo2 networkInfo = new NetworkInfo2(this);
        String ssid = networkInfo.getSsid();
        if (!ssid.startsWith("IPC365_AP-")) {
            return;
        }
        IXmInfoManager xmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        if (xmInfoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    layPsw.setVisibility(View.VISIBLE);
                    sepPsw.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Without the brightness feature the LED row is hidden and needBrightness stays false; with it
     * needBrightness becomes true.
     */
    private void updateLedModelVisibility() {
        if (!xmSystem.xmCheckFeature(XmFeatureAction.Feature_brightness, cameraId)) {
            RelativeLayout layLedModel = (RelativeLayout) findViewById(R.id.lay_led_model);
            layLedModel.setVisibility(View.GONE);
            FrameLayout layLedSept = (FrameLayout) findViewById(R.id.seprate_ledmodel);
            layLedSept.setVisibility(View.GONE);
        } else {
            needBrightness = true;
        }
        // Low power overrides the feature check: needBrightness is cleared and the breath light
        // row is hidden.
        if(cameraDevice.getDevice().isLowpowerDevice()){
            needBrightness = false;
            FrameLayout breathli = (FrameLayout) findViewById(R.id.seprate_breth_led);
            RelativeLayout breathLED = (RelativeLayout) findViewById(R.id.lay_dev_breath_switch);
            breathli.setVisibility(View.GONE);
            breathLED.setVisibility(View.GONE);
        }
        LogUtil.Logger2.d("AAAAA", "======isNeedGetBrightNess===== :"+needBrightness);
    }

    /**
     * only show this item function to special owner
     */
    private void applyOwnerLayout() {
        // Owner type 3 marks a shared device: rows only the owner may use are hidden, and the AP
        // password and record time rows are shown. Any other owner type hides those two rows,
        // which later loaders may show again.
        if (cameraDevice.getDevice() == null) {
            return;
        }
        int ownerType = cameraDevice.getDevice().getmOwnerType();
        if (ownerType == 3) {
            isSharedDevice = true;
            RelativeLayout layShare = (RelativeLayout) findViewById(R.id.lay_share);
            layShare.setVisibility(View.GONE);
            FrameLayout sepShare = (FrameLayout) findViewById(R.id.seprate_share);
            sepShare.setVisibility(View.GONE);
            RelativeLayout layAlarm = (RelativeLayout) findViewById(R.id.lay_alarm_switch);
            layAlarm.setVisibility(View.GONE);

            FrameLayout sepAlarm = (FrameLayout) findViewById(R.id.sep_alarm);
            sepAlarm.setVisibility(View.GONE);
            FrameLayout sepVoice = (FrameLayout) findViewById(R.id.sep_voice);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sepVoice.getLayoutParams();
            // Hiding the alarm row removes the spacing above the voice row's separator, so a 20 dp
            // top margin is set on it.
            lp.topMargin = ByteUtils.scalePx(this, ByteUtils.dip2px(this, 20));
            sepVoice.setLayoutParams(lp);
            RelativeLayout layAddReset=(RelativeLayout) findViewById(R.id.lay_add_reset);
            layAddReset.setVisibility(View.GONE);
            FrameLayout separatorAddReset = (FrameLayout) findViewById(R.id.seprator_addreset);
            separatorAddReset.setVisibility(View.GONE);

            RelativeLayout layUpdate = (RelativeLayout) findViewById(R.id.lay_device_update);
            layUpdate.setVisibility(View.GONE);
            FrameLayout sepUpdate = (FrameLayout) findViewById(R.id.sep_update);
            sepUpdate.setVisibility(View.GONE);
            FrameLayout sepCloud = (FrameLayout) findViewById(R.id.sep_cloud);
            sepCloud.setVisibility(View.GONE);
            setPswVisible(false);
            RelativeLayout layRename = (RelativeLayout) findViewById(R.id.lay_rename);
            FrameLayout flRename = (FrameLayout) findViewById(R.id.fl_rename);
            layRename.setVisibility(View.GONE);
            flRename.setVisibility(View.GONE);
            final LinearLayout vLayoutRtsp = (LinearLayout) findViewById(R.id.vLayoutRtsp);
            FrameLayout vRtspBottom = (FrameLayout) findViewById(R.id.vRtspBottom);
            vLayoutRtsp.setVisibility(View.GONE);
            vRtspBottom.setVisibility(View.GONE);
            FrameLayout seperateView=(FrameLayout)findViewById(R.id.seperate_view);
            seperateView.setVisibility(View.GONE);

            RelativeLayout layCloud = (RelativeLayout) findViewById(R.id.lay_cloud);
            FrameLayout flCloud = (FrameLayout) findViewById(R.id.fl_cloud);
            layCloud.setVisibility(View.GONE);
            flCloud.setVisibility(View.GONE);


            RelativeLayout layAp = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            FrameLayout flAp = (FrameLayout) findViewById(R.id.sep_setap);
            layAp.setVisibility(View.VISIBLE);
            flAp.setVisibility(View.VISIBLE);

            RelativeLayout layUpdateDevInfo = (RelativeLayout) findViewById(R.id.lay_update_dev_info);
            FrameLayout flUpdateDevInfo = (FrameLayout) findViewById(R.id.fl_update_dev_info);
            layUpdateDevInfo.setVisibility(View.GONE);
            flUpdateDevInfo.setVisibility(View.GONE);


            RelativeLayout layDeleteDev = (RelativeLayout) findViewById(R.id.lay_delete_dev);
            FrameLayout flDeleteDev = (FrameLayout) findViewById(R.id.fl_delete_dev);
            layDeleteDev.setVisibility(View.GONE);
            flDeleteDev.setVisibility(View.GONE);
            RelativeLayout layRecordTime = (RelativeLayout) findViewById(R.id.lay_record_time);
            FrameLayout sepRecord = (FrameLayout) findViewById(R.id.sep_line_record);
            layRecordTime.setVisibility(View.VISIBLE);
            sepRecord.setVisibility(View.VISIBLE);
        }else{
            RelativeLayout layAp = (RelativeLayout) findViewById(R.id.lay_device_setApPsw);
            FrameLayout flAp = (FrameLayout) findViewById(R.id.sep_setap);
            layAp.setVisibility(View.GONE);
            flAp.setVisibility(View.GONE);
            RelativeLayout layRecordTime = (RelativeLayout) findViewById(R.id.lay_record_time);
            FrameLayout sepRecord = (FrameLayout) findViewById(R.id.sep_line_record);
            layRecordTime.setVisibility(View.GONE);
            sepRecord.setVisibility(View.GONE);
        }
    }

    /**
     * update firmware upgrade status
     */
    private void updateFirmwareView() {
        // A non-empty cover value means an upgrade target exists. If the device is marked favorite
        // the row shows the upgrading text (plus a long toast when locked); otherwise it shows the
        // download icon. An empty value shows the newest-firmware text.
        if (cameraDevice == null) {
            return;
        }

        if (StringUtil.isNotEmpty(cameraDevice.getCover())) {
            if(cameraDevice.isFavorite()){
                versionContainer.removeAllViews();
                versionContainer.addView(upgradingText);
                if(cameraDevice.isLocked() == true){
                    ToastUtils.showLong(this, R.string.device_upgrading_tip2);
                }
            }else{
                versionContainer.removeAllViews();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT;
                versionContainer.addView(downloadIcon, lp);
            }
        } else {
            // no upgrade
            versionContainer.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            versionContainer.addView(newestFirmwareText, lp);
        }

        // The flag is cleared after use so later list updates that call this method do not start
        // the upgrade again.
        if (fromUpgrade) {
            startUpgrade();
            fromUpgrade = false;
        }
    }

    /**
     * start upgrading
     */
    private void startUpgrade() {
        if (cameraDevice == null) {
            return;
        }
        // The upgrade needs isChecked to be true; otherwise the user sees the not-online toast and
        // nothing is sent.
        if(cameraDevice.isChecked()){
            versionContainer.removeAllViews();
            versionContainer.addView(upgradingText);
        }else{
            ToastUtils.showShort(this, R.string.camera_is_not_online);
            return;
        }
        if (!StringUtil.isNotEmpty(cameraDevice.getCover())) {
            return;
        }
        // The cover value is passed as the upgrade target; success broadcasts the start with the
        // camera id, and failure puts the download icon back.
        infoManager.xmStartUpgrade(cameraDevice.getCover(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                handle((int) info.errId, (int) info.errCode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        versionContainer.removeAllViews();
                        versionContainer.addView(downloadIcon);
                    }
                });
            }

            @Override
            public void onSuc() {
                Intent intent = new Intent();
                intent.putExtra("device_camera_id", cameraId);
                intent.putExtra("camera_is_upgrading", true);
                intent.setAction("com.pelrelio.camera.start.upgrading");
                sendBroadcast(intent);
            }
        });
    }

    private void showRebootDialog() {
        // A confirm-only dialog; confirming calls rebootCamera.
        rebootDialog = new MessageDialog(this);
        rebootDialog.setTitleRes(R.string.dialog_title);
        rebootDialog.setMessageRes(R.string.reboot_camera_tip);
        rebootDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                rebootCamera();
            }
        });
        rebootDialog.show();
    }

    private void showRenameDialog() {
        renameDialog = new MessageDialog(this);
        renameDialog.setTitleRes(R.string.name_your_camera);
        // Input is limited to 24 characters and the pattern lists punctuation that may not be
        // typed; the current name is prefilled.
        renameDialog.setInput(true, getResources().getString(R.string.do_not_support_the_special_characters), 24, null, "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]")
                .setInputText(deviceNameText.getText().toString())
                .setOkButton(null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        String deviceName = "";

                        // An empty name falls back to the device uuid.
                        if (!StringUtil.isNotEmpty(renameDialog.getInputText())) {
                            deviceName = xmSystem.xmFindDevice(cameraId).getmUuid();
                        } else {
                            deviceName = renameDialog.getInputText();
                        }

                        // Shared devices are renamed only in the local monitor, and only when it
                        // is a LanDeviceMonitor; other devices are renamed on the camera and the
                        // label changes after success.
                        if (cameraDevice.getDevice().getmOwnerType() == 3) {
                            if (deviceMonitor instanceof LanDeviceMonitor) {
                                ((LanDeviceMonitor) deviceMonitor).renameDevice(cameraDevice.getDevice().getmCameraId(), deviceName);//dev id

                                sendUiMessage(TYPE_UPDATE_CAMERA_NAME, deviceName);
                            }
                        } else {
                            showLoading();
                            final String name = deviceName;
                            infoManager.xmModifyDeviceName(deviceName, new OnXmSimpleListener() {
                                @Override
                                public void onSuc() {
                                    dismissLoading();
                                    sendUiMessage(TYPE_UPDATE_CAMERA_NAME, name);
                                }

                                @Override
                                public void onErr(XmErrInfo errInfo) {
                                    dismissLoading();
                                    // A false return from handle means the error was not handled,
                                    // and the rename failure toast is shown.
                                    boolean error = handle((int) errInfo.errId, (int) errInfo.errCode);
                                    if (!error) {
                                        ToastUtils.showShort(DeviceSettingActivity.this, R.string.rename_dev_fail);
                                    }
                                }
                            });
                        }
                    }
                });
        renameDialog.show();
    }

    private void exitActivity() {
        this.finish();
        overrideExitAnim();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches row clicks by view id; several rows first read state from the camera (TF
        // cards or version) and open their screen only when that state allows it.
        switch (v.getId()) {
            case R.id.btn_bar_back:
                exitActivity();
                break;
            case R.id.lay_rename:
                // device rename
                showRenameDialog();
                break;
            case R.id.lay_record_storagelocation:
                gotoStorageLocation();
                break;
            case R.id.lay_alarm_switch:
                // check tf card then show alert type setting
                showLoading();
                // Reads TF cards, then the version; the alarm screen chosen depends on low power,
                // combined-alarm support and the cloud version, and only the last case requires at
                // least one card.
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(final List<XmTFCard> list) {
                        handleTfCards(list);
                    }

                    public void handleTfCards(final List<XmTFCard> list){
                        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                            @Override
                            public void onSuc(String ret) {
                                handleVersion(ret);
                            }

                            @Override
                            public void onErr(XmErrInfo info) {
                                dismissLoading();
                                ToastUtils.showShort(DeviceSettingActivity.this, R.string.connect_timeout);
                            }

                            public void handleVersion(String version){
                                dismissLoading();
                                if(cameraDevice.getDevice().isLowpowerDevice()){
                                    int cameraid=   cameraDevice.getDevice().getmCameraId();
                                    CameraIdParams params=new CameraIdParams(cameraid);
                                    // The low-power alarm screen reports back through the
                                    // combined-alarm result code; its "isOpen" extra sets the row
                                    // to PIR or closed.
                                    Navigator.openSettingLowpowerAlarm(self, params, new ActivityResultListener() {
                                        @Override
                                        public void onResult(int requestCode, int resultCode, Intent data) {
                                            // Result codes are compared with the enum ordinal, so
                                            // the sub-screen must return
                                            // RESULT_SETTING_COMBINE_ALARM.ordinal() for the row
                                            // to update.
                                            if (resultCode == ActivityResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal()) {
                                                if (data != null) {
                                                    boolean pushIsOn = data.getBooleanExtra("isOpen", false);
                                                    alarmContainer.removeAllViews();
                                                    alarmContainer.addView(alarmText);
                                                    if (pushIsOn) {
                                                        alarmText.setText(R.string.alarm_type_pir);
                                                    } else {
                                                        alarmText.setText(R.string.alarm_close);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }else{
                                    boolean needCombine = xmSystem.xmCheckFeature(XmFeatureAction.Feature_PIR, cameraId)
                                            && CameraVersionHelper.isCallCombineAlarmSupported(CameraVersionHelper.callCombineAlarmVersion, version);
                                    if (needCombine) {
                                        CameraIdParams cameraIdParams = new CameraIdParams(cameraId);
                                        Navigator.openSettingCombineAlarm(self, cameraIdParams, new ActivityResultListener() {
                                            @Override
                                            public void onResult(int requestCode, int resultCode, Intent data) {
                                                if (resultCode == ActivityResultCode.RESULT_SETTING_COMBINE_ALARM.ordinal()) {
                                                    if (data != null) {
                                                        boolean pushIsOn = data.getBooleanExtra("isOpen", false);
                                                        alarmContainer.removeAllViews();
                                                        alarmContainer.addView(alarmText);
                                                        if (pushIsOn) {
                                                            alarmText.setText(R.string.alarm_combine);
                                                        } else {
                                                            alarmText.setText(R.string.alarm_close);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } else if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)) {//clouds version
                                        Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity2.class);
                                        intent.putExtra("device_camera_id", cameraId);
                                        startActivityForResult(intent, 0);
                                        overrideEnterAnim();
                                    } else {
                                        // Older cameras need a TF card for the alarm type screen;
                                        // an empty list shows the failure toast.
                                        if (list.size() == 0) {
                                            ToastUtils.showShort(DeviceSettingActivity.this, R.string.start_alert_failed);
                                            return;
                                        }
                                        Intent intent = new Intent(DeviceSettingActivity.this, DeviceAlarmTypeSettingActivity2.class);
                                        intent.putExtra("device_camera_id", cameraId);
                                        startActivityForResult(intent, 0);
                                        overrideEnterAnim();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        dismissLoading();
                        handle((int) info.errId, (int) info.errCode);
                        ToastUtils.showLong(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            case R.id.lay_share:
                // share the current device
                intent = new Intent(DeviceSettingActivity.this, ShareDeviceActivity.class);
                intent.putExtra("cameraid", cameraId);
                intent.putExtra("uuid", xmSystem.xmFindDevice(cameraId).getmUuid());
                startActivity(intent);
                overrideEnterAnim();
                break;
            case R.id.lay_stream_psw:
                // Ignores taps until encryption has been read, since the password screen relies on
                // it.
                if(!encryptionLoaded){
                    return;
                }
                // RTSP-capable versions first check whether RTSP is on, because the password
                // cannot be changed while it is.
                if(CameraVersionHelper.isFeatureSupported(CameraVersionHelper.vrTspVersion,cameraVersion)){

                    checkRtspAndOpenPswPage();

                }else{

                    intent = new Intent(DeviceSettingActivity.this, DeviceSettindPswActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                    overrideEnterAnim();
                }
                break;
            case R.id.lay_view:
                // Opens the view screen only after the install state is known, passing the device
                // parameter it needs.
                if (!installStateLoaded) {
                    return;
                }
                intent = new Intent(DeviceSettingActivity.this, DeviceViewSettingActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                intent.putExtra("device_param", cameraDevice.getDevice().getmDevPara());
                startActivityForResult(intent, 0);
                overrideEnterAnim();
                break;
            case R.id.lay_led_model:
                if(brightnessLoaded){
                    intent = new Intent(DeviceSettingActivity.this, DeviceBrightLightSettingActivity.class);
                    intent.putExtra("device_camera_id", cameraId);
                    // The LED screen receives the cached version so it can pick the same API path
                    // as loadBrightness.
                    intent.putExtra("version", cameraVersion);//VERSION = dev VERSION
                    startActivityForResult(intent, 0);
                    overrideEnterAnim();
                }
                break;
            case R.id.lay_record_time:
                // check tf card then jump to setting record
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(List<XmTFCard> ret) {
                        handleTfCards(ret);
                    }

                    public void handleTfCards(final List<XmTFCard> list){
                        dismissLoading();
                        // Record time scheduling needs a TF card; with none the user sees the
                        // failure toast.
                        if (list.size() == 0) {
                            ToastUtils.showShort(DeviceSettingActivity.this, R.string.start_record_time_failed);
                            return;
                        }
                        Intent intent = new Intent(DeviceSettingActivity.this, DeviceRecordTimeSettingActivity.class);
                        intent.putExtra("device_camera_id", cameraId);//dev id
                        startActivity(intent);
                        overrideEnterAnim();
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        dismissLoading();
                        handle((int) info.errId, (int) info.errCode);
                        ToastUtils.showLong(DeviceSettingActivity.this, R.string.connect_timeout);
                    }
                });
                break;
            case R.id.lay_reboot_dev:
                showRebootDialog();
                break;
            case R.id.lay_camera_info:
                // open device info
                showLoading();
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String version) {
                        handleVersion(version);
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        dismissLoading();
                        handle((int) info.errId, (int) info.errCode);

                    }

                    public void handleVersion(String version){
                        // The version is refreshed and cached before the info screen opens, and
                        // the screen only opens after a successful read.
                        cameraVersion = version;
                        dismissLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DeviceSettingActivity.this, DeviceInfoActivity.class);
                                intent.putExtra("device_camera_id", cameraId);
                                startActivity(intent);
                               overrideEnterAnim();
                            }
                        });
                    }
                });
                break;
            case R.id.lay_language_timezone:
                // language & timezone
                intent = new Intent(DeviceSettingActivity.this, DeviceTimeZoneWithLnaguageActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                // The intent is built first but only started when the version is known, since the
                // time zone screen needs it; otherwise a timeout toast is shown.
                if(cameraVersion.equals("")){
                    ToastUtils.showLong(this, R.string.connect_timeout);
                    return;
                }
                intent.putExtra("device_camera_version", cameraVersion);//VERSION = dev VERSION
                startActivity(intent);
                overrideEnterAnim();
                break;
            case R.id.lay_remind_voice:
                // device voice
                intent = new Intent(DeviceSettingActivity.this, DeviceSoundControlActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                // Tells the sound screen whether the device is shared, reusing isSharedDevice as
                // the local flag.
                intent.putExtra(DeviceSoundControlActivity.KEY_IS_LOCAL, isSharedDevice);
                startActivity(intent);
                overrideEnterAnim();
                break;
            case R.id.lay_tf_info:
                // check tf card then open tf card manager
                showLoading();
                infoManager.xmGetTFCard(new OnXmListener<List<XmTFCard>>() {
                    @Override
                    public void onSuc(List<XmTFCard> ret) {
                        handleTfCards(ret);
                    }

                    public void handleTfCards(final List<XmTFCard> list){
                        dismissLoading();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // No card shows a toast; any card opens the TF info screen for a
                                // result.
                                if (list.size() == 0) {
                                    ToastUtils.showShort(DeviceSettingActivity.this, R.string.no_tf_card_was_detected);
                                } else if (list.size() > 0) {
                                    Intent intent = new Intent(DeviceSettingActivity.this, DeviceTfInfoActivity.class);
                                    intent.putExtra("device_camera_id", cameraId);
                                    startActivityForResult(intent, 0);
                                    overrideEnterAnim();
                                }
                            }
                        });
                    }

                    @Override
                    public void onErr(XmErrInfo info) {
                        dismissLoading();
                        handle((int) info.errId, (int) info.errCode);
                    }
                });
                break;
            case R.id.lay_delete_dev:
                // delete device
                showUnbindDialog();
                break;
            case R.id.lay_add_reset:
                // Records reset mode and the device uuid before opening the reset flow.
                app.setResetMode(true);
                app.setResetUuid(cameraDevice.getDevice().getmUuid());
                intent = new Intent(DeviceSettingActivity.this, ResetDeviceActivity.class);
                startActivity(intent);
                overrideEnterAnim();
                break;
            case R.id.lay_update_dev_info:
                // These manager calls run first, then showLoadingState resets every row and
                // reloads all settings.
                infoManager.xmMemSates();
                infoManager.xmResetCacheStates();
                showLoadingState();
                break;
            case R.id.lay_device_setApPsw:
                intent = new Intent(DeviceSettingActivity.this, DeviceApSettingActivity.class);
                intent.putExtra("device_camera_id", cameraId);
                startActivity(intent);
                overrideEnterAnim();
                break;
            case R.id.lay_cloud:
                gotoCloud();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the version before opening the storage screen and passes storageMode, which stays 0
     * if the location was never read.
     */
    private void gotoStorageLocation() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String ret) {
                handleVersion(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                handle((int) info.errId, (int) info.errCode);
            }

            public void handleVersion(final String version){
                dismissLoading();
                cameraVersion = version;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)){
                            Intent intent = new Intent(DeviceSettingActivity.this, DeviceStorageLocationSettingActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            intent.putExtra("mode", storageMode);
                            startActivityForResult(intent, 0);
                            overrideEnterAnim();
                        }else{
                            LogUtil.Logger2.d("AAAAAEEEEE", "==gotoRecordStorageLocation==  this_device_does_not_support_this_feature");
                            ToastUtils.showShort(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the cloud screen only for versions with the cloud feature, forwarding this screen's
     * "playid" extra (default 0).
     */
    private void gotoCloud() {
        showLoading();
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String ret) {
                handleVersion(ret);
            }

            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
                handle((int) info.errId, (int) info.errCode);
            }

            public void handleVersion(final String version){
                dismissLoading();
                cameraVersion = version;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, version)){
                            Intent intent = new Intent(DeviceSettingActivity.this, DevCloudActivity.class);
                            intent.putExtra("device_camera_id", cameraId);
                            intent.putExtra("playid", getIntent().getIntExtra("playid", 0));
                            startActivity(intent);
                            overrideEnterAnim();
                        }else{
                            LogUtil.Logger2.d("AAAAAEEEEE","==gotoCloud==  this_device_does_not_support_this_feature");
                            ToastUtils.showShort(DeviceSettingActivity.this, R.string.this_device_does_not_support_this_feature);
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts "obtaining" into every value text, turns off clicks on the alarm, view, LED and
     * password rows, and puts the placeholder views back in every container before starting
     * refreshSettings; it runs from onCreate and from the update-info row.
     */
    private void showLoadingState() {
        ledModeText.setText(getResources().getString(R.string.obtaining));
        viewText.setText(getResources().getString(R.string.obtaining));
        breathLightText.setText(getResources().getString(R.string.obtaining));
        alarmText.setText(getResources().getString(R.string.obtaining));
        encryptionText.setText(getResources().getString(R.string.obtaining));
        shakeTraceText.setText(getResources().getString(R.string.obtaining));
        storageLocationText.setText(getResources().getString(R.string.obtaining));
        alarmSwitchLayout.setClickable(false);
        viewLayout.setClickable(false);
        ledModelLayout.setClickable(false);
        streamPswLayout.setClickable(false);
        viewContainer.removeAllViews();
        viewContainer.addView(viewText);
        breathLightContainer.removeAllViews();
        breathLightContainer.addView(breathLightText);
        ledModelContainer.removeAllViews();
        ledModelContainer.addView(ledModeText);
        alarmContainer.removeAllViews();
        alarmContainer.addView(alarmText);
        screenBandContainer.removeAllViews();
        screenBandContainer.addView(screenBandText);
        pswContainer.removeAllViews();
        pswContainer.addView(encryptionText);
        shakeTraceContainer.removeAllViews();
        shakeTraceContainer.addView(shakeTraceText);
        storageContainer.removeAllViews();
        storageContainer.addView(storageLocationText);
        refreshSettings();
    }

    /**
     * Shared devices are removed locally through unbindSharedDevice; owned devices end the screen
     * with finishWithResult.
     */
    private void showUnbindDialog() {
        dialog = createDialog(R.string.dialog_title, R.string.continue_to_unbind_the_camera, null, null,
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (cameraDevice.getDevice().getmOwnerType() == 3) {
                            unbindSharedDevice();
                        }else {
                            finishWithResult();
                        }
                    }
                }, null);
        dialog.show();
    }

    private void deleteCoverImage() {
        // The cover image is stored as the camera id plus ".jpg" in the account's camera
        // directory; a missing file is simply skipped.
        String path = PathUtil.getCameraDir(xmSystem.xmGetCurAccount().getmUsername(), cameraId) + File.separator + cameraId + ".jpg";//dev id
        // delete jpg
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private void unbindSharedDevice() {
        // Removal happens only when the device monitor is a LanDeviceMonitor; the DELETE_COVER
        // message then deletes the image and leaves the screen.
        if (deviceMonitor instanceof LanDeviceMonitor) {
            ((LanDeviceMonitor) deviceMonitor).removeDevice(cameraId);
            sendUiMessage(DELETE_COVER, null);
        }
    }

    private void rebootCamera() {
        if (infoManager == null) {
            return;
        }
        // On success the screen sets result 1001 and goes back after two posts to uiHandler; on
        // failure only handle is called and the screen stays.
        infoManager.xmIpcReboot(new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo info) {
                handle((int) info.errId, (int) info.errCode);
            }

            @Override
            public void onSuc() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(1001);
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Obtains the message from handler so it is delivered to SettingHandler; loader callbacks call
     * this from whatever thread they run on.
     */
    private void sendUiMessage(int type, Object data) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Last known record storage mode: set by loadStorageLocation and by the storage screen's
     * result (-1 when its extra is missing), then passed to the storage screen.
     */
    private int storageMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All sub-screens here use request code 0, so the result code tells them apart: 0 LED
        // mode, 1 view angle, 2 encryption, 3 alarm type, 4 leave with 1002, 5 storage mode.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 0:
                        if (data != null) {
                            // Each value is sent as the same message type the loaders use, so
                            // SettingHandler applies it exactly like a freshly read value.
                            sendUiMessage(STATE_TYPE_LED_MODEL, data.getIntExtra("DATA_RESULT_MODE", 0));
                        }
                        break;
                    case 1:
                        if (data != null) {
                            sendUiMessage(STATE_TYPE_INSTALL_STATE, data.getIntExtra("DATA_RESULT_VIEW", 0));
                        }
                        break;
                    case 2:
                        if (data != null) {
                            sendUiMessage(STATE_TYPE_ENCRYPTION, data.getIntExtra("SETRESULT", 0));
                        }
                        break;
                    case 3:
                        if (data != null) {
                            int alarmType = data.getIntExtra("alarmtype", 0);
                            LogUtil.Logger2.d("AAAAADeviceSettingActivity", "RESULTCODE_ALARM_TYPE alarmtype:" + alarmType);
                            sendUiMessage(ALARM_SWITCH, alarmType);
                        }
                        break;
                    case 4:
                        setResult(1002);
                        onBackPressed();
                        break;
                    case 5:
                        if (data != null) {
                            storageMode = data.getIntExtra("mode", -1);
                            sendUiMessage(RECORD, storageMode);
                        }
                        // When this screen was opened from the play screen, a new storage mode
                        // also ends this screen with result 1003.
                        if (getIntent().getBooleanExtra("IsPlayActivity", false)) {
                            setResult(1003);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister broadcast
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
        // Removing the observer stops device list updates from reaching a destroyed screen.
        if (deviceMonitor != null) {
            deviceMonitor.deleteObserver(monitorObserver);
        }
    }

    /**
     * Reports every error as not handled; callers then decide on their own whether to show a
     * message, as the rename failure does.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }

    private void checkRtspAndOpenPswPage(){
        showLoading();

        // The ONVIF/RTSP state is read by a direct call on the network thread pool; a null result
        // counts as -1, which lets the password screen open.
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmRtspSetting xmRtspSetting=xmSystem.xmGetInfoManager(cameraId).XmGetDeviceOnvifState();
                if(xmRtspSetting==null){
                    handleRtspState(-1);
                    hideLoading();
                    return;
                }
                int state=xmRtspSetting.state;
                handleRtspState(state);
                hideLoading();
            }
        });


    }

    private void hideLoading(){
        dismissLoading();
    }

    /**
     * State 1 means RTSP is on, so the password screen is blocked with a toast; any other state
     * opens DeviceSettindPswActivity for a result.
     */
    private void handleRtspState(final int state){
        if(state==1){
            ToastUtils.showShort(DeviceSettingActivity.this, R.string.you_have_open_rtsp_can_not_set);
            return;
        }
        Intent intent = new Intent(DeviceSettingActivity.this, DeviceSettindPswActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("xmdevice", xmSystem.xmFindDevice(cameraId));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
        overrideEnterAnim();
    }
}
