/*
 * Control screen for one smart socket, opened with CameraInfoParams in the intent extras. onCreate
 * sets up the views and loads the socket's full state on a background thread; a failed load shows
 * a toast and closes, otherwise showSwitchState paints the content area and label and records the
 * state in switchOn. The switch image flips switchOn and sends it to the socket, while the
 * PwSwitch sends its own new state directly; the other buttons open the schedulers and settings
 * screens. The settings screen's result can retitle this screen or, on the delete code, close it
 * with that same code, and back returns the current name.
 */
package com.pelrelio.activity.iot;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.IotDeviceParams;
import com.pelrelio.activity.request.IotTypeParams;
import com.pelrelio.activity.state.ActivityResultCode;
import com.pelrelio.activity.state.DeviceNameState;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;

public class IotSmartSocketControl extends BaseActivity{
    private ImageView switchImage;
    private ImageView setTimeImage;
    private TextView switchText;
    private PwSwitch switchButton;
    private LinearLayout contentLayout;
    /**
     * Read from the extras in onCreate; cameraName is replaced when the settings screen returns a
     * new name.
     */
    com.pelrelio.activity.request.CameraInfoParams params;
    /**
     * Null until loadSocketState finishes; its device version is passed to the settings screen.
     */
    xmDeviceSocketState socketState;
    /**
     * Mirrors the state last painted by showSwitchState; the switch image click flips it before
     * sending.
     */
    private boolean switchOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_smart_socket_control);
        params = new com.pelrelio.activity.request.CameraInfoParams();
        params.fromBundle(getIntent().getExtras());
        // A cameraId of 0 is treated as no camera, and the screen is closed.
        if(params.cameraId == 0){
            finish();
        }
        initView();
        loadSocketState();

    }


    /**
     * The title bar gets the translucent IoT background colour, and each control is looked up
     * through setClickableById, whose ids onClick switches on.
     */
    private void initView(){
        setTitleText(params.cameraName);
        findViewById(R.id.vTitleAll).setBackgroundColor(getResources().getColor(R.color.color_iot_trans_background));
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.vMore);
        switchImage = (ImageView) setClickableById(R.id.img_switch);
        setTimeImage = (ImageView) setClickableById(R.id.img_set_time);
        switchText = (TextView) setClickableById(R.id.tv_switch);
        switchButton = (PwSwitch) setClickableById(R.id.btn_switch);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        // Fires whenever the PwSwitch changes state, and calls the set method in a background
        // task, not on the UI thread.
        switchButton.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChanged(final boolean toState) {
                LogUtil.d("AAAAAEEEEE","changeTo:"+toState);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        XmSystemImpl.getInstance().xmSetIOTSocketOpenState(params.cameraId,toState? 1:0);
                        return null;
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_switch:
                    // switchOn is flipped in onPreExecute, on the UI thread before the background
                    // call, so the new state is what gets sent: shown on (true) becomes false, 0
                    // is sent, and onPostExecute paints off.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            XmSystemImpl.getInstance().xmSetIOTSocketOpenState(params.cameraId, switchOn ? 1 : 0);
                            return null;
                        }
                        @Override
                        protected void onPreExecute() {
                            switchOn = !switchOn;
                            showLoading();
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            dismissLoading();
                            showSwitchState(switchOn);
                        }
                    }.execute();
                break;
            case R.id.img_set_time:
                // Schedulers are opened with iotType 1 for this camera; the result is not used.
                IotTypeParams param = new IotTypeParams( params.cameraId,1);
                Navigator.openLampSchedulers(this, param, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                break;
            case R.id.vMore:
                // The settings screen gets iotType 1, the version from the loaded socketState, the
                // current name and the mac.
                IotDeviceParams params1 = new IotDeviceParams(params.cameraId, 1, socketState.getDevice_version(), params.cameraName, params.mac);
                Navigator.openLampSetting(this, params1, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // A returned DeviceNameState with a name retitles this screen, and the
                        // name is kept for onBackPressed.
                        if (null != data) {
                            DeviceNameState deviceNameState = new DeviceNameState();
                            deviceNameState.fromBundle(data.getExtras());
                            if (null != deviceNameState.deviceName) {
                                params.cameraName = deviceNameState.deviceName;
                                setTitleText(IotSmartSocketControl.this.params.cameraName);
                            }
                        }
                        // The delete code is passed up unchanged and this screen closes as well.
                        if (resultCode == Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE)) {
                            setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_LAMP_DELETE));
                            finish();
                        }
                    }
                });
                break;
            case R.id.btn_bar_back:
                onBackPressed();
                break;
        }
    }

    /** Hands the possibly renamed name back to the list, as the lamp's screen does. */
    @Override
    public void onBackPressed() {
        DeviceNameState name = new DeviceNameState();
        name.deviceName = params.cameraName;
        setResult(Navigator.requestCodeOf(ActivityResultCode.RESULT_DEFAULT), new Intent().putExtras(name.toBundle()));
        // setResult has to come before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * Loading is shown around the fetch; onPostExecute runs on the UI thread, so it can toast,
     * finish or repaint.
     */
    private void loadSocketState() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                socketState = xmSystem.xmGetIOTSocketAllState(params.cameraId);
                return null;
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dismissLoading();
                if(socketState == null){
                    ToastUtils.showMessage(getActivityContext(), R.string.iot_get_fail);
                    finish();
                }else {
                    showSwitchState(socketState.isOpen());
                }
            }
        }.execute();
    }

    /**
     * Storing open in switchOn keeps the next image click flipping from the shown state; on uses a
     * fixed blue, off the color_gray resource.
     */
    private void showSwitchState(boolean open) {
        switchOn = open;
        if (open) {
            contentLayout.setBackgroundColor(Color.parseColor("#007AFF"));
            switchText.setText(R.string.alarm_switch_on);
        } else {
            contentLayout.setBackgroundColor(getResources().getColor(R.color.color_gray));
            switchText.setText(R.string.alarm_switch_off);
        }
    }





}
