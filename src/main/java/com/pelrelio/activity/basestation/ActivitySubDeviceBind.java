/*
 * Runs the screen that adds a sub-device to a base station. Once the base activity reports idle, a
 * network-pool thread starts a countdown ring and a bind request, using bind info read from the
 * intent. A successful bind stops the countdown and the binder. It then sets up the new device
 * (cache reset, timezone, cloud info, brightness) and leads the user through naming, a firmware
 * version check, an optional encryption step and a final prompt whose answer is returned as result
 * 11 or 10. A bind failure, the confirmed back button and onDestroy all end in stopBinding, which
 * is synchronized because timer ticks, bind callbacks and UI events can each reach it.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.request.BaseStationInfoParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.VersionUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ThreadPoolHolder;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.timer.RepeatTimer;

public class ActivitySubDeviceBind extends BaseActivity {

    /**
     * Views are looked up once in onCreate. The progress ring starts full and each countdown tick
     * lowers it.
     */
    TitleBarHolder titleBar;
    /**
     * Filled from the intent extras in onCreate. Its bindInfo feeds both the bind start call and
     * the MAC passed to the sub-device work.
     */
    BaseStationInfoParams params;
    /**
     * Stays null until startCountdown runs from onIdle, which is why cancelCountdown checks for
     * null.
     */
    BindCountdown countdown;
    /**
     * Stays null until beginBindRequest runs. releaseBinder checks for null, so stopBinding still
     * works when called before binding began, for example on an early back press or in onDestroy.
     */
    IXmBinderManager binderManager;
    /**
     * Set only by a successful bind. verifyCameraVersion treats null as no device added and backs
     * out.
     */
    XmDevice device;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        params = new BaseStationInfoParams();
        // Parsed first, because the bind steps started later read bindInfo from it.
        params.fromBundle(getIntent().getExtras());

        setContentView(R.layout.layout_bind_wait);

        // Views are found through the decor view after setContentView, so the layout must already
        // be inflated here.
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        titleBar.titleText.setText(R.string.add);
        // A maximum of 100 matches BindCountdown's 100 ticks, so each tick lowers the ring by one
        // step.
        titleBar.progressBar.setMax(100);
        titleBar.progressBar.setProgress(100);

        initBackButton();

    }

    private void initBackButton() {
        titleBar.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                {
                    // Quitting needs confirmation; the cancel callback does nothing, so binding
                    // continues.
                    MessageDialog dialog = new MessageDialog(getActivityContext());
                    dialog.setMessageRes(R.string.sure_to_quit_the_distribution_network);
                    dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Binding is torn down before finish so the binder and timer stop
                            // working for a closing screen.
                            stopBinding();
                            finish();
                            overrideExitAnim();
                        }
                    });
                    dialog.show();

                }
            }
        });
    }


    @Override
    protected void onIdle() {
        // Bind work is started on the network pool rather than the UI thread. Nothing in this
        // class starts binding before this idle hook.
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                onLoadCancel();
            }
        });
    }

    private void onLoadCancel() {
        // The countdown starts before the request so the timeout covers the whole bind attempt.
        startCountdown();
        beginBindRequest();
    }

    /**
     * Both steps check for null, so repeated calls from failure, success, timeout, back and
     * destroy paths are harmless.
     */
    private synchronized void stopBinding() {
        cancelCountdown();
        releaseBinder();
    }

    @Override
    protected void onDestroy() {
        // Clears the bind listener and stops the timer even when the activity closes without the
        // quit dialog.
        stopBinding();
        super.onDestroy();
    }


    // ============ after load cancel

    //--------start countdown
    private void startCountdown() {
        countdown = new BindCountdown();
        // 1000L is passed as the interval. After 100 ticks the countdown ends binding on its own.
        countdown.start(1000L, true);
    }

    private void cancelCountdown() {
        if (countdown != null) {
            countdown.stop();
        }
    }


    //-------------start binding-----------------
    private void beginBindRequest() {
        XmSystemImpl.getInstance().XmStartBindBaseStationDevice(params.bindInfo);
        binderManager = xmSystem.xmGetBinderManager();
        // The listener is registered before beginBaseStationSubWork so early callbacks are not
        // lost. All four non-success callbacks lead to the same failure dialog.
        binderManager.setOnBindListener(new OnXmBindListener() {
            @Override
            public void addedByOther(String s, String s1) {
                LogUtil.Logger2.d("subdevice", "addedByOther");
                showAddFailed();
            }

            @Override
            public void addedSuccess(XmDevice xmDevice) {
                LogUtil.Logger2.d("subdevice", "addedSuccess");
                // Binding stops first so the countdown cannot time out during device setup.
                // onDeviceAdded then runs on this callback's thread.
                stopBinding();
                onDeviceAdded(xmDevice);
            }

            @Override
            public void addedBySelf(String s, String s1) {
                LogUtil.Logger2.d("subdevice", "addedBySelf");
                showAddFailed();
            }

            @Override
            public void onDevConnectMgrErr(String s) {
                LogUtil.Logger2.d("subdevice", "onDevConnectMgrErr");
                showAddFailed();
            }

            @Override
            public void addErr(String s, XmErrInfo xmErrInfo) {
                LogUtil.Logger2.d("subdevice", "addErr");
                showAddFailed();
            }
        });
        // The sub-device work is tied to the base station's MAC and the current account's user id.
        binderManager.beginBaseStationSubWork(getActivityContext(), params.bindInfo.getMac(), XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
    }

    private void releaseBinder() {
        if (binderManager != null) {
            // The listener is cleared before exitAllWork so that events raised while exiting are
            // not delivered to this activity.
            binderManager.setOnBindListener(null);
            binderManager.exitAllWork();
        }
    }


    //------- after device added ----
    private void onDeviceAdded(XmDevice xmDevice) {
        // mark added
        device = xmDevice;

        // Cached state for the new camera is reset so later queries start fresh.
        IXmInfoManager infoManager = xmSystem.xmGetInfoManager(xmDevice.getmCameraId());
        if (infoManager != null) {
            infoManager.xmResetCacheStates(); // clear cache
        }
        syncTimezone(xmDevice);
        // The cloud info refresh is posted to uiHandler 2000 ms later and uses the info manager
        // fetched above.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoManager.updateCloudInfoBackGround(xmDevice);
            }
        }, 2000);

        //adjust lm
        if (xmSystem.xmCheckFeature(XmFeatureAction.Feature_Brightness_A, xmDevice.getmCameraId())) {
            setBrightness(xmDevice.getmCameraId(), 0);
        }
        // ask name
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNameDialog();
            }
        });
    }


    private void setBrightness(int cameraId, int iBright) {
        // Converts the app-side level to the camera's scale before it is sent.
        int cameraValue = XmLedBright.tranBrightnessApp2Ipc(iBright);
        XmLedBright ledBright = new XmLedBright();
        ledBright.setMode(100);
        ledBright.setValue(cameraValue);
        // The converted value goes in the first slot and the other five slots are zero.
        ledBright.setValues(new int[]{cameraValue, 0, 0, 0, 0, 0});
        // Success and failure are both ignored, so setup continues either way.
        xmSystem.xmGetInfoManager(cameraId).xmSetLmParam(ledBright, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo e) {
            }

            @Override
            public void onSuc() {
            }
        });
    }

    private void showNameDialog() {
        // The name starts empty. Every path through this dialog ends in verifyCameraVersion,
        // either at once or after a rename attempt.
        final RenameDeviceDialog dialog = new RenameDeviceDialog(this, "");
        dialog.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                verifyCameraVersion();
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // A blank name is handled like cancel: no rename request is sent.
                if (!StringUtil.isNotEmpty(dialog.getDeviceName())) {
                    verifyCameraVersion();
                } else {
                    renameDevice(dialog.getDeviceName());
                }
            }
        });
        dialog.show();
    }

    private void renameDevice(String name) {
        showLoading();
        xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(name, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dismissLoading();
                // dispatchError gets the first chance to handle the error; the toast appears only
                // when it returns false. A failed rename still continues the flow.
                if (!dispatchError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(getActivityContext(), R.string.rename_dev_fail);
                }
                verifyCameraVersion();
            }

            @Override
            public void onSuc() {
                dismissLoading();
                verifyCameraVersion();
            }
        });
    }

 
    private void verifyCameraVersion() {
        // With no bound device there is nothing to check, so the screen backs out.
        if (device == null) {
            onBackPressed();
            return;
        }
        showLoading();

        final IXmInfoManager infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        // Without an info manager the method returns, and no version check or prompt follows.
        if (infoManager == null) {
            return;
        }
        infoManager.xmGetCameraVersion(new OnXmListener<String>() {
            // This counter is a field of the listener object, and the same object is passed to
            // every retry, so all attempts share it.
            int cgs3FailCnt = 3;

            @Override
            public void onSuc(final String s) {
            	
                // A supported version skips encryption and goes straight to the prompt. An
                // unsupported one goes to setEncryption, which dismisses the loading indicator
                // itself.
                if (VersionUtils.isVersionSupported(0, s)) {
                    dismissLoading();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBatteryPrompt();
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setEncryption(device.getmCameraId());
                        }
                    });
                }
            }


            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The decrement happens after the check. Errors see 3, 2 and 1 and retry; the
                // fourth error sees 0 and gives up, so at most four requests are made.
                if (cgs3FailCnt-- > 0) {
                    // Inside the Runnable, this would mean the Runnable, so the listener is
                    // captured here to resend the same object with its counter.
                    final OnXmListener<String> cb = this;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            infoManager.xmGetCameraVersion(cb); // retry
                        }
                    });
                } else {
                    // retries exhausted
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            // Once retries run out, the flow continues as if the version were
                            // unsupported.
                            setEncryption(device.getmCameraId());
                        }
                    });
                }
            }

        });
    }

    private void showBatteryPrompt() {
        // Posted to the UI thread because the callers run on SDK callback threads or uiHandler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog dialog = new MessageDialog(getActivityContext());
                dialog.setMessageRes(R.string.go_bind_next_battery);
                dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The caller receives 11 for confirm and 10 for cancel, and finish returns
                        // that result.
                        setResult(11);
                        finish();
                    }
                }).setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        setResult(10);
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }


    private void setEncryption(int cameraId) {
        XmEncryption encryption = new XmEncryption();
        encryption.setLevel(1);
        encryption.setType(0);
        // Level 1 and type 0 are sent together with two empty strings.
        xmSystem.xmGetInfoManager(cameraId).xmSetEncryptionInfo(encryption,"","",	new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo e) {
                dismissLoading();
                showBatteryPrompt();
            }

            @Override
            public void onSuc() {
                dismissLoading();
                showBatteryPrompt();
            }
        });
    }

    private void syncTimezone(final XmDevice device) {
        ThreadPoolHolder.NetTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 4000 ms on the pool thread before sending the timezone; an interrupt
                    // lands in the catch below.
                    Thread.sleep(4000);
                    // The timezone type is an index into XmTimezone.TimeZoneArrays, chosen by the
                    // CommonUtils helper.
                    int timeZoneType = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    LogUtil.Logger2.d("AAAAAEEEEE", "timeZoneType:" + timeZoneType);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(timeZoneType);

                    xmSystem.xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo e) {

                        }


                        @Override
                        public void onSuc() {

                        }
                    }, xmTimezone);

                } catch (Exception e) {
                    // Any exception, including an interrupt, is only printed, and the timezone is
                    // then not sent.
                    e.printStackTrace();
                }
            }
        });
    }


    //---------- failure --
    private void showAddFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Binding stops on the UI thread before the dialog appears, so the countdown keeps
                // running only until the failure is shown.
                stopBinding();
                MessageDialog dialog = new MessageDialog(getActivityContext());
                dialog.setMessageRes(R.string.add_failed);
                dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                        overrideExitAnim();
                    }
                });
                dialog.show();
            }
        });
    }


    private void updateProgress(final int progress) {
        // Ticks may arrive off the UI thread, so the view update is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleBar.progressBar.setProgress(progress);
            }
        });
    }


    private class BindCountdown extends RepeatTimer {

        /**
         * Starts at 100 to match the ring's maximum. These fields are written by finishNow and
         * read on each tick.
         */
        public int ticksLeft = 100;
        public boolean stopped = false;

        public BindCountdown() {
            super(true);
        }


        /**
         * This only sets flags; the next onTick sees stopped and stops the timer. That lets other
         * code end the countdown without calling stop from its own thread.
         */
        public void finishNow() {
            stopped = true;
            ticksLeft = 0;
        }


        @Override
        public void onTick() {
            // Honors a finishNow call made elsewhere by stopping the timer from inside its own
            // tick.
            if (stopped) {
                stop();
                return;
            }
            // The first tick shows 99, and the hundredth shows 0 and ends the countdown.
            final int left = --ticksLeft;
            updateProgress(left);
            if (ticksLeft <= 0) {
                // stopBinding then calls stop on this countdown again and releases the binder. A
                // timeout shows no failure dialog.
                stop();
                finishNow();
                ActivitySubDeviceBind.this.stopBinding();
            }
        }
    }

    /**
     * Views from the shared title bar layout; this activity uses the back button, the title text
     * and the progress ring.
     */
    private static class TitleBarHolder {
        RelativeLayout titleLayout;
        ImageButton backButton;
        ImageView titleIcon;
        AutoFitTextView titleText;
        ImageButton moreButton;
        PwRoundProgressBar progressBar;
        TextView promptText;

        public TitleBarHolder(View root) {
            titleLayout = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);
            progressBar = (PwRoundProgressBar) root.findViewById(R.id.vProgress);
            promptText = (TextView) root.findViewById(R.id.vPrompt);
        }
    }
}
