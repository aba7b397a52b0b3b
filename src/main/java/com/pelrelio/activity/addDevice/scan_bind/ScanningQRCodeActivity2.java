/*
 * Runs the QR scanning screen. A CaptureFragment decodes codes, and analyzeCallback parses text
 * starting with "p:" into a FileNameInfo. Its label and first tag pick a bind flow, which is
 * opened through Navigator. Bind screens report back through ActivityResultListener, and result 1
 * (and in some flows 2 or 101) is passed up with setResult before finish. launchParams.reservedInt
 * decides which extra paths exist: value 2 hides the wired option, turns "choose other" into a MAC
 * entry dialog and enables the T4 label. A light sensor listener averages two readings and turns
 * the flashlight on in dim light.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.gpsprompt.GpsPromptCallback;
import com.pelrelio.gpsprompt.GpsPromptHelper;
import com.pelrelio.model.FileNameInfo;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.qrcode.zxing.ZXingView;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanningQRCodeActivity2 extends BaseActivity {
    private ScanViews views;
    //  摄像头和zxing view
    com.pelrelio.widget.lib_zxing.fragment.CaptureFragment captureFragment;

    /**
     * Built from the intent extras, or given reservedInt 1 when there are none; reservedInt 2
     * switches the title bar, the choose-other button and the T4 scan path.
     */
    BindParams launchParams;

    // 传感器
    SensorManager sensorManager;
    Sensor lightSensor;
    SensorEventListener sensorListener;

    /**
     * Static tag list from the last parsed scan, kept across instances; it is reset in onCreate,
     * before each manual navigation and on the T4 path.
     */
    public static List<String> scanDataList = null;


    /**
     * Changed only inside the light listener callbacks, not by openFlashlight or closeFlashlight,
     * so it follows what the capture fragment reports.
     */
    boolean flashlightOn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code2);
        launchParams = new BindParams();
        // With no extras at all, reservedInt is forced to 1 so later checks never see the mode-2
        // behaviour.
        if (getIntent().getExtras() == null) {
            launchParams.setReservedInt(1);
        } else {
            launchParams.fromBundle(getIntent().getExtras());
        }
        views = new ScanViews(getWindow().getDecorView());
        // Clears any tags left in the static list by an earlier instance of this screen.
        scanDataList=null;
        initTitleBar();
        onLoadCancel();
    }

    private void initTitleBar() {
        setTitleRes(R.string.scan_title);
        setClickableById(R.id.btn_bar_back);
        // In mode 2 the wired entry is hidden, and its listener set later is never reachable.
        if (launchParams.reservedInt == 2) {
            views.addWiredView.setVisibility(View.GONE);
        }
    }

    private void onLoadCancel() {
        // 返回键
        views.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ScanningQRCodeActivity2.this.onBackPressed();
            }
        });
        // 有线
        views.addWiredView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The light is turned off before leaving for the manual bind screen, so it is not
                // left on behind it.
                closeFlashlight();
                scanDataList=null;
                BindParams params = new BindParams(0, 2);
                Navigator.openBindManual(self, params, new ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int code, Intent data) {
                        LogUtil.Logger2.d("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + code);
                        // Result 1 is passed up unchanged; 2 and 101 are both passed up as 101;
                        // any other code keeps this screen open.
                        if(code==1){
                            setResult(1);
                            finish();
                            overrideExitAnim();
                        }else if(code==2||code==101){
                            setResult(101);
                            finish();
                            overrideExitAnim();
                        }
                    }
                });
            }
        });
        // In mode 2, "choose other" opens the 16-character MAC dialog instead of the choose-way
        // screen.
        if (launchParams.reservedInt == 2) {
            views.chooseOtherView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    scanDataList=null;
                    showMacInputDialog();
                }
            });

        } else {
            // 选择其它方式
            views.chooseOtherView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    closeFlashlight();
                    scanDataList=null;
                    BindParams params = new BindParams(0);
                    AppLog.log("ScanningQRCodeActivity2 vChooseOther request");
                    Navigator.openBindChooseWay(self, params, new ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int code, Intent data) {
                            AppLog.log("ScanningQRCodeActivity2 vChooseOther requestCode:" + requestCode + ", resultCode:" + code);
                            // Only result 1 closes this screen; any other result returns the user
                            // to scanning.
                            if (code == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    });
                }
            });
        }

        //闪光灯
        views.lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.Logger2.d("flashlightIsOpen", "flashlightIsOpen:" + flashlightOn);
                // The toggle reads flashlightOn, which is set only when the fragment's light
                // callback has run.
                if (flashlightOn) {
                    closeFlashlight();
                } else {
                    openFlashlight();
                }
            }
        });


        captureFragment = new com.pelrelio.widget.lib_zxing.fragment.CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().
                add(R.id.fl_zxing_container, captureFragment).commit();
        captureFragment.setCameraInitCallback(new com.pelrelio.widget.lib_zxing.fragment.CaptureFragment.CameraInitCallback() {

            @Override
            public void onInitFailed(Exception e) {
                LogUtil.Logger2.d("CameraInitCallBack", "Exception");
            }
        });
        captureFragment.setLightListener(new com.pelrelio.widget.lib_zxing.fragment.CaptureFragment.LightListener() {
            @Override
            public void onLightOpened() {
                //打开

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        views.openLightText.setText(R.string.close_camera_light);
                        flashlightOn = true;
                    }
                });
            }

            @Override
            public void onLightClosed() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        views.openLightText.setText(R.string.open_camera_light);
                        flashlightOn = false;
                    }
                });
            }
        });
        sensorManager = (SensorManager) getActivityContext().getSystemService(
                Context.SENSOR_SERVICE);

        // 光线传感器
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        sensorListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                LogUtil.Logger2.d("SensorEventListener", "onSensorChanged:" + event.values[0]);
                // 获取当前光线亮度
                float lux = event.values[0];
                // The first two events are only stored; the third averages those two (its own
                // reading is left out), e.g. 50 and 90 give 70, which is under 80 and turns the
                // light on.
                if (recentValues.size() >= 2) {
                    float adv = 0;
                    for (float sv : recentValues) {
                        adv = adv + sv;
                    }
                    // The fixed divisor of 2 matches the list size, because values are added only
                    // while fewer than two are stored.
                    adv = adv / 2;
                    LogUtil.Logger2.d("SensorEventListener", "adv:" + adv);
                    //小于80为暗环境，自动打开闪光灯
                    if (adv < 80) {
                        captureFragment.turnOnLight();
                    }
                    // The listener unregisters after one decision, so the light is switched on
                    // automatically at most once per registration.
                    sensorManager.unregisterListener(this);
                } else {
                    recentValues.add(lux);
                }
            }

            // Readings belong to this listener instance and are never cleared, because the
            // listener stops after deciding.
            List<Float> recentValues = new ArrayList<>();

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // Devices without a light sensor get no automatic flashlight.
        if (lightSensor != null) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void showMacInputDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(com.pelrelio.R.string.input_camera_mac);
        dialog.setInput(true, self.getResources().getString(com.pelrelio.R.string.input_camera_mac),
                16, false, null, null);
        dialog.setOkButton(com.pelrelio.R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The input is upper-cased, must be exactly 16 characters and must yield a
                // non-empty id from XmAnalysis4GUuid; any other input only shows the
                // illegal-parameter toast.
                final String newName = dialog.getInputText().toUpperCase();
                if (newName.length()==16){
                    String deviceId = xmSystem.XmAnalysis4GUuid(newName).toUpperCase();
                    if (!TextUtils.isEmpty(deviceId)) {
                        launchUuidBind(deviceId);
                        return;
                    }
                }
                ToastUtils.show(ScanningQRCodeActivity2.this,R.string.illegal_param);

            }
        });
        dialog.setCancelButton(com.pelrelio.R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Showing is posted with runOnUiThread, so the dialog is built first and appears on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void openFlashlight() {
        captureFragment.turnOnLight();
    }

    private void closeFlashlight() {
        captureFragment.turnOffLight();
    }

    /**
     * Raw text of the last decode, sent to the failure page as Scan_Result; it stays empty until a
     * decode succeeds.
     */
    private String result = "";
    com.pelrelio.widget.lib_zxing.fragment.ScanCodeUtils.AnalyzeCallback analyzeCallback = new com.pelrelio.widget.lib_zxing.fragment.ScanCodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String scanResult) {
            LogUtil.Logger2.d("AnalyzeCallback", "result:" + scanResult);
            result = scanResult;
            // Only payloads with the "p:" prefix are parsed; anything else goes straight to the
            // failure page.
            if (!scanResult.startsWith("p:")) {
                showScanFailed();
                return;

            }
            FileNameInfo info = FileNameInfo.parse(scanResult);
            // The tags are stored before any label check, so even payloads later rejected leave
            // their tags in scanDataList.
            scanDataList = info.getTags();
            if(launchParams.reservedInt==2&&info.getLabel().equals("T4")){
                scanDataList=null;
                LogUtil.Logger2.d("4G", "DeviceType:" + info.getLabel() + ", model:" + info.getSuffix());
                // The suffix must start with N, and the part after it is converted, e.g. "NABC"
                // passes "ABC"; an empty converted id opens no page at all.
                if(info.getSuffix().startsWith("N")){
                    String deviceId = xmSystem.XmAnalysis4GUuid(info.getSuffix().substring(1)).toUpperCase();
                    if (!TextUtils.isEmpty(deviceId)) {
                        launchUuidBind(deviceId);

                    }
                }else{
                    openScanFailedPage("");

                }
                return;
            }
            // Every branch below reads tag 0, so an empty tag list is rejected first.
            if (info.getTags().isEmpty()) {
                showScanFailed();
                return;
            }
            if (info.getLabel().equals("Tv")) {

                // An Aw tag binds with way 2 at once, with no location prompt; the other Tv tags
                // go through ensureLocation first, with Aa mapping to way 1, Ab to way 6 and any
                // other tag to way 0.
                if (info.getTags().get(0).startsWith("Aw")) {

                    launchBindByType(0, 2);
                } else {
                    int type = 0;
                    if (info.getTags().get(0).startsWith("Aa")) {
                        type = 1;
                    } else if (info.getTags().get(0).startsWith("Ab")) {
                        type = 6;
                    }
                    final int bindType = type;

                    GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                        @Override
                        public void onProceed() {

                            LogUtil.Logger2.d("goBind", "=====goBind=====");
                            launchBindByType(0, bindType);
                        }

                        @Override
                        public void onCancel() {

                            // Declining the location prompt restarts decoding instead of leaving
                            // the screen.
                            captureFragment.resumeScan();
                        }
                    });
                }

            } else if (info.getLabel().equals("Ts")) {
                //无效二维码
                showScanFailed();
            } else if (info.getLabel().equals("Tl")) {
                // Tl and Tp use only the Aa tag (way 1, otherwise the IoT smart config, way 4).
                // They differ in the mode passed: 3 for Tl and 1 for Tp.
                int type = 4;
                if (info.getTags().get(0).startsWith("Aa")) {
                    type = 1;
                }
                final int bindType = type;
                GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                    @Override
                    public void onProceed() {
                        // Mode 3 becomes bindType 1 in launchBindByType, so a Tl code with an Aa
                        // tag opens BindParams(1, 1).
                        launchBindByType(3, bindType);
                    }

                    // On denial scanning resumes, as on the Tv path.
                    @Override
                    public void onCancel() {
                        captureFragment.resumeScan();
                    }
                });

            } else if (info.getLabel().equals("Tp")) {
                int type = 4;
                if (info.getTags().get(0).startsWith("Aa")) {
                    type = 1;
                }
                final int bindType = type;
                GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                    @Override
                    public void onProceed() {
                        // Mode 1 becomes bindType 2, so a Tp code without an Aa tag opens
                        // BindParams(2, 4).
                        launchBindByType(1, bindType);
                    }

                    @Override
                    public void onCancel() {

                        captureFragment.resumeScan();
                    }
                });

            } else {
                // Labels other than Tv, Ts, Tl, Tp, and T4 in mode 2, are treated as invalid
                // codes.
                showScanFailed();
                return;
            }

        }

        @Override
        public void onAnalyzeFailed() {
            LogUtil.Logger2.d("AnalyzeCallback", "onAnalyzeFailed");
            // A failed decode leads to the same failure page, carrying whatever text result held
            // from the previous decode.
            showScanFailed();
        }
    };

    /**
     * Opens manual bind as BindParams(5, 7) with the converted id in reservedStr; only result 1
     * closes this screen, with no exit animation.
     */
    private void launchUuidBind(String uuid) {
        BindParams params = new BindParams(5,
                7);
        params.setReservedStr(uuid);
        Navigator.openBindManual(self, params, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
            }
        });
    }


    /**
     * Maps mode to bindType: 3 gives 1, 1 gives 2, 0 gives 0, and any other mode gives -1. bindWay
     * is passed through unchanged. Result 1 is passed up as 1, while 101 and 2 are both passed up
     * as 101.
     */
    public void launchBindByType(int mode, int bindWay) {
        int bindType = -1;
        if (mode == 3) {
            bindType = 1;
        } else if (mode == 1) {
            bindType = 2;
        } else if (mode == 0) {
            bindType = 0;
        }
        BindParams params = new BindParams(bindType, bindWay);
        Navigator.openBindManual(self, params, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                LogUtil.Logger2.d("ScanningQRCodeTAG", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                    overrideExitAnim();
                }
                if (resultCode == 101 || resultCode == 2) {
                    setResult(101);
                    finish();
                    overrideExitAnim();
                }
            }
        });

    }

    private void showScanFailed() {

        openScanFailedPage("");

    }

    /**
     * Launched with request code 100; showScanFailed always passes an empty app name.
     */
    private void openScanFailedPage(String appName) {
        Intent intent = new Intent(this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", result);
        intent.putExtra("appname", appName);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onStop() {
        // The listener is also unregistered here in case fewer than three readings arrived.
        // Registration happens only in onCreate, so the auto-light check does not run again after
        // the screen returns from being stopped.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onStop();
    }



    /**
     * Looks up the screen's views once from the window's decor view, when the holder is
     * constructed in onCreate.
     */
    private class ScanViews {
        public ScanViews(View parentView) {
            zxingView = (ZXingView) parentView.findViewById(R.id.zxingview);
            backButton = (ImageButton) parentView.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) parentView.findViewById(R.id.tv_bar_right_container);
            nextTitle = (AutoFitTextView) parentView.findViewById(R.id.btn_common_title_next);
            titleView = (AutoFitTextView) parentView.findViewById(R.id.tv_bar_title);
            addWiredView = (TextView) parentView.findViewById(R.id.vAddWired);
            chooseOtherView = (TextView) parentView.findViewById(R.id.vChooseOther);
            lightLayout = (LinearLayout) parentView.findViewById(R.id.ll_light);
            openLightText = (TextView) parentView.findViewById(R.id.tv_openlight);
        }

        private ZXingView zxingView;
        private FrameLayout rightContainer;
        private ImageButton backButton;
        private AutoFitTextView nextTitle;
        private AutoFitTextView titleView;

        private TextView addWiredView;
        private TextView chooseOtherView;

        private LinearLayout lightLayout;
        private TextView openLightText;


    }

}
