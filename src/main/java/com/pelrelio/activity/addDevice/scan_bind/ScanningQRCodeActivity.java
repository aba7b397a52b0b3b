/*
 * Runs a camera QR scanner and routes each decoded code to a device binding screen. The
 * QRCodeView, with this activity as its delegate, reports text to onScanResult. That method
 * requires a "p:" prefix, parses the text with FileNameInfo, picks a scan type from its label and
 * a device type from its first tag, and hands both to startScanAction, usually after a location
 * prompt; codes it cannot route open ScanFailedActivity. The camera starts once camera permission
 * is held, and the lifecycle methods start and stop it. Result codes from the binding screens are
 * folded into 1 or 101 for this screen's caller, and the parsed tags are kept in the public static
 * scanResults.
 */
package com.pelrelio.activity.addDevice.scan_bind;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.gpsprompt.GpsPromptCallback;
import com.pelrelio.gpsprompt.GpsPromptHelper;
import com.pelrelio.model.FileNameInfo;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.click.SafeClickListener;
import com.pelrelio.widget.qrcode.core.QRCodeView;
import com.pelrelio.widget.qrcode.zxing.ZXingView;
import com.nordaren.utils.LogUtil;

import java.util.List;

/**
 * QRCodeView.Delegate is how the scanner view reaches this activity: onScanResult with decoded
 * text, and onCameraOpenFailed when the camera cannot be opened.
 */
@Deprecated
public class ScanningQRCodeActivity extends BaseActivity implements QRCodeView.Delegate{

    /**
     * Time in milliseconds of the back press that opened the two-press exit window; 0 means no
     * press yet.
     */
    private long lastBackPressTime = 0;
    private QRCodeView qrCodeView;
    /**
     * Last decoded text, kept so showScanFailed can pass it on.
     */
    private String scanResultText = "";
    private ScanningViews views;
    /**
     * Changes only inside the runnables posted by turnOnFlashlight and turnOffFlashlight, so it
     * lags a toggle by the post delay.
     */
    private boolean flashlightOn = false;
    Camera camera;
    /**
     * Tags of the last "p:" code, shared across instances. It is reset to null on create and
     * whenever the user leaves for the manual bind or choose-other flows.
     */
    public static List<String> scanResults = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_qrcode);

        views = new ScanningViews(getWindow().getDecorView());

        scanResults = null;

        // onLoadCancel must run before requestCameraPermission, because it looks up qrCodeView,
        // and the already-granted branch of the permission request uses that view at once.
        onLoadCancel();
        initListeners();
        requestCameraPermission();

        //  -> onRequestPermissionsResult()
    }

    private void initListeners() {
        views.addWiredView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                turnOffFlashlight(0);
                scanResults = null;
                // BindParams(0, 2) is what a scanned "Tv" code with an "Aw" tag produces through
                // startScanAction(0, 2), so this button opens the same manual bind screen without
                // scanning.
                BindParams bindParams = new BindParams(0, 2);
                Navigator.openBindManual(self, bindParams, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        LogUtil.Logger2.d("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // Success (1) is passed through, while 2 and 101 both become 101 for this
                        // screen's caller. Any other code keeps the scanner open.
                        if (resultCode == 1) {
                            setResult(1);
                            finish();
                            overrideExitAnim();
                        } else if (resultCode == 2 || resultCode == 101 ){
                            setResult(101);
                            finish();
                            overrideExitAnim();
                        }
                    }
                });
            }
        });
        views.chooseOtherView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                turnOffFlashlight(0);
                scanResults = null;
                BindParams bindParams = new BindParams(0);
                Navigator.openBindChooseWay(self, bindParams, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        LogUtil.Logger2.d("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                        // Only result 1 closes the scanner here; unlike the manual bind flow, 2
                        // and 101 are not forwarded.
                        if (resultCode == 1) {
                            setResult(1);
                            finish();
                        }
                    }
                });
            }
        });
        views.lightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.Logger2.d("flashlightIsOpen", "flashlightIsOpen:" + flashlightOn);
                // The toggle reads flashlightOn, which changes only when the posted runnable runs;
                // even with delay 0, that happens on a later handler turn.
                if (flashlightOn) {
                    turnOffFlashlight(0);
                }else {
                    turnOnFlashlight(0);
                }
            }
        });
    }

    private void onLoadCancel() {
        setTitleRes(R.string.scan_title);
        setClickableById(R.id.btn_bar_back);

        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        qrCodeView.setDelegate(this);
    }

    @Override
    protected void onRestart() {
        flashlightOn = false;
        if(qrCodeView != null){
            // onRestart runs before onStart, so startCamera is called here and again in onStart.
            // Only this method restarts spotting after the activity returns from being stopped.
            qrCodeView.startCamera();
            qrCodeView.startSpot(100);
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        if(qrCodeView != null){
            qrCodeView.startCamera();
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        if(qrCodeView != null){
            qrCodeView.stopCamera();
            // The torch is switched off through a zero-delay post, so flashlightOn turns false
            // only once that runnable runs.
            if (flashlightOn){
                turnOffFlashlight(0);
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(qrCodeView != null){
            qrCodeView.stopCamera();
            qrCodeView.destroy();
        }
        if(camera != null){
            camera.release();
        }
    }

    @Override
    public void onScanResult(String result) {
        LogUtil.Logger2.d("ActionsQRScanActivity", "result:" + result);
        scanResultText = result;
        // Codes lacking the "p:" prefix go straight to the failure screen without being parsed.
        if (!result.startsWith("p:")){
            showScanFailed();
            return;
        }else {
            FileNameInfo fileNameInfo = FileNameInfo.parse(result);
            // scanResults is set before the empty-tag check, so a code with no tags leaves an
            // empty list there rather than null.
            scanResults = fileNameInfo.getTags();
            // The "Tv", "Tl" and "Tp" branches read the first tag, so a code without tags fails.
            if (fileNameInfo.getTags().isEmpty()){
                showScanFailed();
                return;
            }
            // Label routing works as follows. "Tv" uses scan type 0 and picks the device type from
            // the first tag's prefix: Aw gives 2, Aa gives 1, Ab gives 6, and anything else gives
            // 0. "Tl" and "Tp" use scan types 3 and 1, with device type 1 for an "Aa" tag and 0
            // otherwise. "Ts" and any other label fail.
            if (fileNameInfo.getLabel().equals("Tv")){
                if (fileNameInfo.getTags().get(0).startsWith("Aw")){
                    // The "Aw" case alone skips GpsPromptHelper.ensureLocation and opens binding
                    // directly.
                    startScanAction(0, 2);
                }else if (fileNameInfo.getTags().get(0).startsWith("Aa")){
                    final int type = 1;
                    // ensureLocation ends in onProceed, which continues to binding, or in
                    // onCancel, which calls startSpot(100) again as onRestart does and leaves the
                    // activity on the scanner.
                    GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                        @Override
                        public void onProceed() {
                            startScanAction(0, type);
                        }

                        @Override
                        public void onCancel() {
                            qrCodeView.startSpot(100);
                        }
                    });
                }else if (fileNameInfo.getTags().get(0).startsWith("Ab")){
                    final int type = 6;
                    GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                        @Override
                        public void onProceed() {
                            startScanAction(0, type);
                        }

                        @Override
                        public void onCancel() {
                            qrCodeView.startSpot(100);
                        }
                    });
                } else {
                    final int type = 0;
                    GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                        @Override
                        public void onProceed() {
                            startScanAction(0, type);
                        }

                        @Override
                        public void onCancel() {
                            qrCodeView.startSpot(100);
                        }
                    });
                }
            }else if (fileNameInfo.getLabel().equals("Ts")){
                showScanFailed();
            }else if (fileNameInfo.getLabel().equals("Tl")){
                // Example: a code labelled "Tl" whose first tag starts with "Aa" gives type 1.
                // After the location prompt, startScanAction(3, 1) runs, and scan type 3 maps to
                // bind type 1, so the manual bind opens with BindParams(1, 1).
                final int type = fileNameInfo.getTags().get(0).startsWith("Aa") ? 1 : 0;
                GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                    @Override
                    public void onProceed() {
                        startScanAction(3, type);
                    }

                    @Override
                    public void onCancel() {
                        qrCodeView.startSpot(100);
                    }
                });
            }else if (fileNameInfo.getLabel().equals("Tp")){
                final int type = fileNameInfo.getTags().get(0).startsWith("Aa") ? 1 : 0;
                GpsPromptHelper.ensureLocation(self, new GpsPromptCallback() {
                    @Override
                    public void onProceed() {
                        startScanAction(1, type);
                    }

                    @Override
                    public void onCancel() {
                        qrCodeView.startSpot(100);
                    }
                });
            }else {
                showScanFailed();
            }
        }
    }

    private void showScanFailed(){
        // Only "Scan_Result" is passed, so ScanFailedActivity's "appname" falls back to empty.
        // Request code 100 is also used for the camera permission request, but the two arrive
        // through different callbacks.
        Intent intent = new Intent(ScanningQRCodeActivity.this, ScanFailedActivity.class);
        intent.putExtra("Scan_Result", scanResultText);
        startActivityForResult(intent, 100);
    }
    public void startScanAction(int scanType, int deviceType){
        // bindType stays -1 for an unmatched scanType. The callers here pass only 0, 1 or 3, which
        // map to bind types 0, 2 and 1.
        int bindType = -1;
        if (scanType == 3){
            bindType = 1;
        }else if (scanType == 1){
            bindType = 2;
        }else if (scanType == 0){
            bindType = 0;
        }


        BindParams bindParams = new BindParams(bindType, deviceType);
        Navigator.openBindManual(self, bindParams, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                LogUtil.Logger2.d("ActionsQRScanActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode);
                // The two checks are separate ifs, but codes 1, 2 and 101 are distinct, so at most
                // one branch runs. Code 1 passes through, and 2 or 101 become 101.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                    overrideExitAnim();
                }
                if (resultCode == 101
                        || resultCode == 2){
                    setResult(101);
                    finish();
                    overrideExitAnim();
                }
            }
        });
    }
    @Override
    public void onCameraOpenFailed() {
        // A camera open failure is only logged; the activity stays open.
        LogUtil.Logger2.info("ActionsQRScanActivity", "open camera error!");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100){
            // Only the first result is read because exactly one permission is requested; denial
            // closes the screen, as does an empty result.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }else {
                // This granted-later path starts the camera, spotting and the torch, but does not
                // call setCameraZoom(5) as the already-granted branch does.
                qrCodeView.startCamera();
                qrCodeView.startSpot(100);
                turnOnFlashlight(200);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestCameraPermission(){
        String[] permissions = new String[] { permission.CAMERA };
        int permissionCheck = ContextCompat.checkSelfPermission(this, permissions[0]);
        // If permission is missing, the answer arrives in onRequestPermissionsResult with request
        // code 100. Otherwise the camera starts here at once with zoom 5, and the torch is
        // switched on 200 ms later.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }else {
            qrCodeView.startCamera();
            qrCodeView.setCameraZoom(5);
            qrCodeView.startSpot(100);
            turnOnFlashlight(200);
        }
    }

    private void turnOnFlashlight(final int delay){
        // uiHandler comes from BaseActivity. The flashlight call, the label swap and the flag
        // change all happen together inside the posted runnable after delay ms.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.openFlashlight();
                views.openLightText.setText(R.string.close_camera_light);
                flashlightOn = true;
            }
        }, delay);
    }

    private void turnOffFlashlight(final int delay){
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qrCodeView.closeFlashlight();
                views.openLightText.setText(R.string.open_camera_light);
                flashlightOn = false;
            }
        }, delay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it never reaches default handling. The title bar
        // button calls onBackPressed directly and so skips the two-press check.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPressed(){
        // Two-press exit works like this: a first press records the time, and a second press
        // within 2000 ms finishes. For example, presses at 0 ms and 1500 ms close the screen,
        // while presses at 0 ms and 2500 ms only restart the window. Because lastBackPressTime
        // starts at 0, the first press always just records.
        if(System.currentTimeMillis() - lastBackPressTime > 2000){
            lastBackPressTime = System.currentTimeMillis();
        }else{
            LogUtil.Logger2.info("ActionsQRScanActivity", "exit application");
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.btn_bar_back){
            onBackPressed();
        }
    }

    /**
     * Holds views found once under the window's decor view in onCreate, so the listeners and the
     * torch label can reach them without repeated lookups.
     */
    private class ScanningViews {
        private ImageButton backButton;
        private FrameLayout rightContainer;
        private AutoFitTextView nextButton;
        private AutoFitTextView titleText;

        private ZXingView zxingView;
        private TextView addWiredView;
        private TextView chooseOtherView;
        private LinearLayout lightContainer;

        private TextView openLightText;
        public ScanningViews(View root) {
            zxingView = (ZXingView) root.findViewById(R.id.zxingview);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) root.findViewById(R.id.tv_bar_right_container);
            nextButton = (AutoFitTextView) root.findViewById(R.id.btn_common_title_next);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            addWiredView = (TextView) root.findViewById(R.id.vAddWired);
            chooseOtherView = (TextView)root.findViewById(R.id.vChooseOther);
            lightContainer = (LinearLayout) root.findViewById(R.id.ll_light);

            openLightText = (TextView) root.findViewById(R.id.tv_openlight);
        }
    }
}
