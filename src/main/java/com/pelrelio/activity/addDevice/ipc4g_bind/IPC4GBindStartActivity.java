/*
 * Runs the pairing of a 4G camera: it derives a key from the camera's uuid, starts the binder
 * manager's 4G work, and counts down 60 seconds on a round progress bar while waiting for bind
 * callbacks. A background BindThread starts the work, listener callbacks and the timer report back
 * through BindHandler messages, and the shared cancelled flag plus stopBinding end the attempt. On
 * success it resets cached device state, checks the camera version, offers a rename dialog,
 * optionally sets encryption, then finishes with result 1, opening GotoUnionActivity for dual
 * cameras. Failures and timeouts show a dialog that finishes with no result set or with result 3.
 */
package com.pelrelio.activity.addDevice.ipc4g_bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.activity.addDevice.util.Md5Util;
import com.pelrelio.myutil.VersionUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.network.wifi.WifiConfigHelper;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

import java.lang.ref.WeakReference;

public class IPC4GBindStartActivity extends BaseActivity {
    /**
     * Created when the activity is constructed, so its messages are handled on that thread's
     * looper; it holds the activity only through a weak reference.
     */
    private BindHandler handler = new BindHandler(this);

    PwRoundProgressBar progressBar;
    /**
     * Countdown length in ticks; also the progress bar's starting value, so the bar begins full at
     * 60.
     */
    private int timeoutSeconds = 60;
    /**
     * Ticks counted so far by CountdownTimer; reset to zero on each start and after a timeout.
     */
    private int elapsedSeconds = 0;

    private CountdownTimer countdownTimer;
    /**
     * Set by stopBinding so a timer tick still queued after cancellation stops the timer instead
     * of posting more progress.
     */
    private boolean cancelled;

    IXmBinderManager binderManager;
    TextView tvBind;
    BindParams bindParams;
    private XmDevice addedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_4g);
        // Without extras there are no bind parameters, so the screen closes before any binding
        // work starts.
        if(getIntent().getExtras() == null) {
            finish();
            return;
        }
        bindParams = new BindParams(getIntent().getExtras());

        binderManager = xmSystem.xmGetBinderManager();
        // The listener is registered before startBinding so callbacks from the work begun in
        // BindThread are not missed.
        binderManager.setOnBindListener(bindListener);

        // initViews must run before startBinding because tick messages write to progressBar.
        initViews();
        onLoadCancel();
        startBinding();
    }

    private void startBinding() {
        // A new timer per attempt; elapsedSeconds is zeroed here and in the timer's constructor so
        // the countdown always starts from timeoutSeconds.
        countdownTimer = new CountdownTimer();
        elapsedSeconds = 0;
        countdownTimer.start(1000L, true);
        cancelled = false;
        // The key lookup and begin4gCameraWork run off the UI thread.
        new BindThread().start();
    }

    private void onLoadCancel() {
        this.findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }});
    }

    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessageRes(R.string.add_device_config_back);
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Stopping first clears the bind listener, so no callback can act on the screen
                // while it closes.
                stopBinding();
                onBackPressed();
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Shown through runOnUiThread because showExitDialog may be reached from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void initViews() {
        setTitleRes(R.string.add_device_set_camera);
        tvBind = (TextView) findViewById(R.id.tv_bind);

        progressBar = (PwRoundProgressBar) findViewById(R.id.vProgress);
        progressBar.setProgress(timeoutSeconds);
        // Reversed so the bar drains as the remaining seconds from tick messages fall from 60 to
        // 0.
        progressBar.setReverse(true);
    }


    /**
     * Reached when the 60-second countdown runs out with no bind result.
     */
    private void onBindTimeout() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Reached from every listener failure path: addedByOther, addedBySelf, onDevConnectMgrErr and
     * any addErr code except 424.
     */
    private void onAddTimeout() {
        stopBinding();
        showBindFailDialog();
    }

    /**
     * Cancel finishes with no result set; confirm finishes with result 3, leaving the caller to
     * decide what to do next. Called from BindThread as well, hence runOnUiThread for show.
     */
    private void showBindFailDialog() {
        final MessageDialog confirm = new MessageDialog(self);
        confirm.setMessageRes(R.string.bind_fail_try_again);
        confirm.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                self.finish();
                self.overrideExitAnim();
            }
        });
        confirm.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                self.setResult(3);
                self.finish();
                self.overrideExitAnim();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                confirm.show();
            }
        });
    }

    /**
     * Can run more than once, from a timeout, a failure, the exit dialog, a successful add and
     * onDestroy, and each run repeats the same steps; clearing the listener makes later bind
     * callbacks go nowhere.
     */
    private void stopBinding() {
        // stop the timer
        cancelled = true;
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        // stopServices
        if (binderManager != null) {
            binderManager.pauseWork();
            binderManager.exitAllWork();
            binderManager.setOnBindListener(null);
        }
    }


    /**
     * 设置亮度
     *
     * @param cameraId 设备id
     * @param value    亮度
     */
    private void setBrightness(int cameraId, int value) {
        // The app-side value is converted to the camera's scale, and that one value fills both
        // value and the first slot of the six-entry values array. Success and error callbacks are
        // empty, so the outcome is ignored.
        int ipcBright = XmLedBright.tranBrightnessApp2Ipc(value);
        XmLedBright xmLedBright = new XmLedBright();
        xmLedBright.setMode(100);
        xmLedBright.setValue(ipcBright);
        xmLedBright.setValues(new int[]{ipcBright, 0, 0, 0, 0, 0});
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(cameraId);
        infoManager.xmSetLmParam(xmLedBright, new OnXmSimpleListener() {
            @Override
            public void onSuc() {

            }

            @Override
            public void onErr(XmErrInfo error) {

            }
        });
    }


    /**
     * 在添加成功之后做一些必要的处理
     * 1. 判断是不是双目摄像头
     * 2. 检测版本
     * 3. 显示重命名对话框
     *
     * @param device
     */
    private void onDeviceAdded(final XmDevice device) {
        // A device type of 2 is treated as a dual camera, which later decides whether
        // GotoUnionActivity is opened.
        final boolean isDualCam = device.getmDevType() == 2;
        self.showLoading();
        // Dropping the cached info manager first makes the next call return a fresh one for the
        // new camera.
        xmSystem.reMoveInfoManager(device.getmCameraId());
        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        // If no info manager is returned, the loading indicator stays shown and no result message
        // is ever sent.
        if (infoManager != null) {
            infoManager.xmResetCacheStates();
            infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                int retryCount = 3;

                @Override
                public void onErr(XmErrInfo error) {
                    // Post-decrement gives three retries: the test sees 3, 2 and 1 as true, then 0
                    // as false, so at most four version requests are made before falling back.
                    if (retryCount-- > 0) {
                        infoManager.xmGetCameraVersion(this);
                        return;
                    }
                    // 异常情况
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            self.dismissLoading();
                            showRenameDialog(device.getmCameraId(), isDualCam, true);
                        }
                    });
                }

                @Override
                public void onSuc(String data) {
                    handleVersion(data);
                }

                public void handleVersion(String cameraVersion) {
                    self.dismissLoading();
                    // A supported version passes ok = false, which later skips the encryption
                    // step; an unsupported one passes true.
                    if (VersionUtils.isVersionSupported(0, cameraVersion)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(device.getmCameraId(), isDualCam, false);
                            }
                        });
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRenameDialog(device.getmCameraId(), isDualCam, true);

                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Every way out of the dialog, whether cancel, an empty name, or a rename that succeeds or
     * fails, ends in afterVersionCheck with the same flags, so the add flow always finishes.
     */
    private void showRenameDialog(final int cameraId, final boolean isDualCam, final boolean ok) {
        final RenameDeviceDialog renameDialog = new RenameDeviceDialog(self, "");
        renameDialog.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                self.dismissLoading();
                afterVersionCheck(ok, isDualCam, cameraId);
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                final String input = renameDialog.getDeviceName();
                // An empty or missing name skips the rename request and goes straight on.
                if (!StringUtil.isNotEmpty(input)) {
                    afterVersionCheck(ok, isDualCam, cameraId);
                    return;
                }
                renameDevice( cameraId,  isDualCam,  ok,input);
            }
        });
        renameDialog.show();
    }

    private void renameDevice(final int cameraId, final boolean isDualCam, final boolean ok, String input) {
        self.showLoading();
        Logger2.d("BindIpcApStartFragment", "time1:" + System.currentTimeMillis());
        xmSystem.xmGetInfoManager(cameraId).xmModifyDeviceName(input, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                self.dismissLoading();
                afterVersionCheck(ok, isDualCam, cameraId);
            }

            @Override
            public void onErr(XmErrInfo error) {
                self.dismissLoading();
                // A toast is shown only when dispatchError reports that it did not handle the
                // error itself; either way the flow continues.
                if (!self.dispatchError(error.errId, error.errCode)) {
                    ToastUtils.show(getActivityContext(), R.string.rename_dev_fail);
                }
                afterVersionCheck(ok, isDualCam, cameraId);
            }
        });
    }

    /**
     * Where ok is false, the result is sent at once: the camera id for a dual camera, or a plain
     * success. Where ok is true, setEncryption runs first, getting isDualCam as its first
     * argument.
     */
    private void afterVersionCheck(boolean ok, boolean isDualCam, int cameraId) {
        Logger2.d("BindIpcApStartFragment", "time2:" + System.currentTimeMillis());
        if (!ok) {
            if (isDualCam) {
                self.showLoading();
                sendResultMessage(HANDLE_DEV_ADD_SUC_GOTOUNION, cameraId);
            } else {
                sendResultMessage(HANDLE_DEV_RESET_SUC, null);
            }
            return;
        }

        setEncryption(isDualCam, cameraId);
    }

    /**
     * Here ok carries the dual-camera flag. Success, error and a missing info manager all lead to
     * the same result message, so encryption failure never blocks finishing.
     */
    private void setEncryption(final boolean ok, final int cameraId) {
        XmEncryption xmEncryption =new XmEncryption();
        // Requests encryption level 1, type 0, with empty strings for the two text arguments.
        xmEncryption.setLevel(1);
        xmEncryption.setType(0);

        IXmInfoManager mIXmInfoManager = xmSystem.xmGetInfoManager(cameraId);
        if (mIXmInfoManager != null) {
            mIXmInfoManager.xmSetEncryptionInfo(xmEncryption, "", "", new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    self.dismissLoading();
                    if(ok) {
                        sendResultMessage(HANDLE_DEV_ADD_SUC_GOTOUNION,cameraId);
                    }else {
                        sendResultMessage(HANDLE_DEV_RESET_SUC, null);
                    }
                }

                @Override
                public void onErr(XmErrInfo error) {
                    self.dismissLoading();
                    if(ok) {
                        sendResultMessage(HANDLE_DEV_ADD_SUC_GOTOUNION,cameraId);
                    }else {
                        sendResultMessage(HANDLE_DEV_RESET_SUC, null);
                    }
                }
            });
        }else{
            if(ok) {
                sendResultMessage(HANDLE_DEV_ADD_SUC_GOTOUNION,cameraId);
            }else {
                sendResultMessage(HANDLE_DEV_RESET_SUC, null);
            }
        }


    }

    private void sendResultMessage(int what, Object o) {
        // Routed through BindHandler so finishing the activity and starting the next one happen on
        // the handler's thread, not inside SDK callbacks.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = o;
        message.sendToTarget();
    }

    /**
     * 下面是内部成员
     * 计时器
     * 绑定进程
     * 绑定回调等
     */
    private static final int HANDLE_TICK = 1000;
    /**
     * Tick and timeout codes are what CountdownTimer and the bind listener post; the two result
     * codes below come from sendResultMessage after the device is set up.
     */
    private static final int HANDLE_BIND_TIMEOUT = 1001;
    private static final int HANDLE_ADD_TIMEOUT = 1003;

    private static final int HANDLE_DEV_RESET_SUC = 11;
    /**
     * Its message must carry the camera id as an Integer, since the handler casts obj to int.
     */
    private static final int HANDLE_DEV_ADD_SUC_GOTOUNION = 12;

    class BindThread extends Thread {
        @Override
        public void run() {
            // The scanned uuid travels in the reservedStr field of the bind parameters.
            String uuid = bindParams.reservedStr;
            AppLog.log("XmAnalysis4GUuid uuid:" + uuid);
            String scretKey = xmSystem.XmGet4gCameraScretKey(uuid);
            AppLog.log("4G XmAnalysis4GUuid ScretKey loaded:" + (scretKey != null));
            String input = uuid + scretKey;
            // The key is the hex MD5 of uuid followed by the secret key, cut to its first 32
            // characters, and is passed to the binder in the ssid field.
            String md5Key = Md5Util.md5Hex(input).substring(0, 32);
            Logger2.d("4G", "md5Key.length:" + md5Key.length());
            XmBindInfo bindInfo = new XmBindInfo();
            bindInfo.ssid = md5Key;
            // A false return means the work never started, so the attempt ends at once without
            // waiting for the countdown.
            if (!binderManager.begin4gCameraWork(self, bindInfo)) {
                stopBinding();
                showBindFailDialog();
            }
        }

    }

    OnXmBindListener bindListener = new OnXmBindListener() {
        @Override
        public void addedByOther(String uuid, String name) {
            AppLog.log("4G onXmBindListener addedByOther");
            Logger2.d("4G", "onXmBindListener addedByOther");
            handler.sendEmptyMessage(HANDLE_ADD_TIMEOUT);
        }

        @Override
        public void addedSuccess(XmDevice device) {
            addedDevice = device;
            AppLog.log("4G onXmBindListener addedSuccess");
            Logger2.d("4G", "onXmBindListener addedSuccess");
            WifiConfigHelper.sendWiredSuccessBroadcast(getActivityContext());
            // exitAllWork is called here and again inside stopBinding; the second stopBinding step
            // also clears this listener so no further callbacks arrive.
            if (binderManager != null) binderManager.exitAllWork();
            stopBinding();
            final IXmInfoManager mIXmInfoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
            if (mIXmInfoManager != null) {
                mIXmInfoManager.xmResetCacheStates();
            }

            WifiConfigHelper.syncTimezone(device);

            // Cloud info is refreshed 2000 ms later on the UI handler, separately from the version
            // check that onDeviceAdded starts straight away.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.d("AAAAAEEEEE", "===AddDeviceConfigSearchActivity=== add Suc updateCloudInfoBackGround");
                    mIXmInfoManager.updateCloudInfoBackGround(device);
                }
            }, 2000);

            onDeviceAdded(device);

            // Brightness is set to 0 only for cameras that report the Feature_Brightness_A
            // feature.
            if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, device.getmCameraId())) {
                setBrightness(device.getmCameraId(),0);
            }
        }

        @Override
        public void addedBySelf(String uuid, String name) {
            AppLog.log("4G onXmBindListener addedBySelf");
            Logger2.d("4G", "onXmBindListener addedBySelf");
            handler.sendEmptyMessage(HANDLE_ADD_TIMEOUT);
        }

        @Override
        public void onDevConnectMgrErr(String uuid) {
            AppLog.log("4G onXmBindListener onDevConnectMgrErr");
            Logger2.d("4G", "onXmBindListener onDevConnectMgrErr");
            handler.sendEmptyMessage(HANDLE_ADD_TIMEOUT);

        }

        @Override
        public void addErr(String uuid, XmErrInfo error) {
            AppLog.log("4G onXmBindListener uuid:" + uuid + " addErr:" + error.errCode);
            Logger2.d("4G", "onXmBindListener addErr");
            // Code 424 sends no message, so the attempt keeps waiting until the countdown or
            // another callback ends it; every other code ends it as a failed add.
            if (error.errCode == 424) {
                //不处理，直接等待超时
            } else if (error.errCode == 500010) {
                handler.sendEmptyMessage(HANDLE_ADD_TIMEOUT);
            } else {
                handler.sendEmptyMessage(HANDLE_ADD_TIMEOUT);
            }
        }

    };

    private class CountdownTimer extends RepeatTimer {
        public CountdownTimer() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // A tick that is already queued can arrive after stopBinding; this check stops the
            // timer without touching the progress bar.
            if (cancelled) {
                countdownTimer.stop();
                return;
            }

            final int totalSeconds = timeoutSeconds;
            elapsedSeconds++;

            //set message
            Message message = handler.obtainMessage();
            message.what = HANDLE_TICK;
            // Remaining time for the bar: on the first tick 60 - 1 = 59, on the sixtieth 60 - 60 =
            // 0.
            message.arg1 = totalSeconds - elapsedSeconds;
            handler.sendMessage(message);
            // On the sixtieth tick the bar has just been sent 0; the timer stops, the count
            // resets, and the bind-timeout message follows.
            if (elapsedSeconds >= totalSeconds) {
                countdownTimer.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(HANDLE_BIND_TIMEOUT);
            }
        }
    }

    private static class BindHandler extends Handler {

        /**
         * A weak reference lets the activity be released while messages are still queued.
         */
        WeakReference<IPC4GBindStartActivity> self;

        BindHandler(IPC4GBindStartActivity me) {
            self = new WeakReference<>(me);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_TICK:
                    self.get().progressBar.setProgress(msg.arg1);
                    break;
                case HANDLE_BIND_TIMEOUT:
                    self.get().onBindTimeout();
                    break;
                case HANDLE_ADD_TIMEOUT:
                    self.get().onAddTimeout();
                    break;
                case HANDLE_DEV_RESET_SUC:
                    AppLog.log("BindIpcApStartFragment HANDLE_DEV_RESET_SUC setResult:BindResult.RESULT_SUCCESS");
                    // Result 1 is set for both success paths; this one only closes the screen.
                    self.get().self.setResult(1);
                    self.get().self.finish();
                    self.get().self.overrideExitAnim();
                    break;
                case HANDLE_DEV_ADD_SUC_GOTOUNION:
                    self.get().self.dismissLoading();
                    Logger2.d("BindIpcApStartFragment", "time3:" + System.currentTimeMillis());
                    AppLog.log("BindIpcApStartFragment HANDLE_DEV_ADD_SUC_GOTOUNION setResult:BindResult.RESULT_SUCCESS");
                    // The screen finishes first, then GotoUnionActivity is opened with the camera
                    // id and a flag saying it comes from the end of adding.
                    self.get().self.setResult(1);
                    self.get().self.finish();
                    Logger2.d("BindIpcApStartFragment", "time4:" + System.currentTimeMillis());
                    Intent newIt = new Intent(self.get().getActivityContext(), GotoUnionActivity.class);
                    newIt.putExtra("isFromAddFinish", true);
                    newIt.putExtra("device_camera_id", (int) msg.obj);
                    self.get().self.startActivity(newIt);
                    self.get().self.overrideExitAnim();
                    Logger2.d("BindIpcApStartFragment", "time5:" + System.currentTimeMillis());

                    break;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key on both down and up makes the hardware key do nothing; leaving
        // goes through the bar's back button and its confirm dialog, which calls onBackPressed
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and the binder work and clears the bind listener, so no callbacks or
        // ticks arrive after the screen is gone.
        stopBinding();
    }
}
