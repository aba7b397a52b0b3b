/*
 * Shows a camera's model, connected Wi-Fi name, firmware version, IP address, MAC address and
 * signal level. onCreate reads the camera id from the intent, binds the text views and asks the
 * SDK for the camera's Wi-Fi info. The success callback wraps the XmWifi in message 0 and posts it
 * to WifiInfoHandler, which fills every view on the handler's thread. The handler holds the
 * activity only through a weak reference, so it drops messages that arrive after the activity is
 * collected. Errors go to handle, which returns false.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends BaseActivity implements ErrHandler {

    /**
     * It is created in onCreate on the main thread, so it binds to that thread's Looper and its
     * handleMessage can update views.
     */
    private static class WifiInfoHandler extends Handler {
        WeakReference<DeviceInfoActivity> activityRef;

        WifiInfoHandler(DeviceInfoActivity act) {
            activityRef = new WeakReference<DeviceInfoActivity>(act);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Drops the message once the activity has been garbage-collected; handleMessage calls
            // activityRef.get() without its own null check and relies on this one.
            if (activityRef.get() == null)
                return;
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:


                    // t is true while characters after a '_' are being collected; model builds up
                    // those characters, and l receives the name at each '('.
                    int i;
                    boolean t = false;
                    List<String> l = new ArrayList<String>();
                    String model = "";

                    XmWifi wifiInfo = (XmWifi) msg.obj;


                    // Collect the text after each '_' up to the next '(' as a model name
                    for (i = 0; i < wifiInfo.getVersion().length(); i++) {
                        if (wifiInfo.getVersion().charAt(i) == '(') {
                            if (t) {
                                l.add(model);
                            }
                            t = false;
                        }

                        // This check runs before the '_' test, so the underscore itself is never
                        // added. For a version like X_ABC(1), 'A', 'B' and 'C' are appended, and
                        // the '(' adds "ABC" to l.
                        if (t)
                            model += wifiInfo.getVersion().charAt(i);

                        if (wifiInfo.getVersion().charAt(i) == '_') {
                            t = true;
                        }

                    }


                    // Runs once: it shows the first collected name, or "UnKown" when no '_' was
                    // later followed by a '('.
                    for (i = 0; i < 1; i++) {
                        if (l.size() >= (i + 1))
                            activityRef.get().modelText.setText(l.get(i));
                        else
                            activityRef.get().modelText.setText("UnKown");
                    }

                    if (StringUtil.isNotEmpty(wifiInfo.getCurrentssid()))
                        activityRef.get().wifiText.setText(wifiInfo.getCurrentssid());
                    else
                        activityRef.get().wifiText.setText("-");
                    activityRef.get().versionText.setText(wifiInfo.getVersion());
                    activityRef.get().ipText.setText(activityRef.get().intToIp(wifiInfo.getLocalIp()).toString());
                    activityRef.get().macText.setText(wifiInfo.getMac());

                    // A level of 0 shows a dash. Levels 1 to 5 select wifi1 to wifi5 as the
                    // background and clear the text, so only the icon shows.
                    if (wifiInfo.getWifiDb() == 0)
                        activityRef.get().wifiStrengthText.setText("-");
                    else {
                        activityRef.get().wifiStrengthText.setText("");
                        activityRef.get().wifiStrengthText.setBackgroundResource(wifiIcons[wifiInfo.getWifiDb() - 1]);
                    }

                    break;
            }

        }
    }

    private DeviceInfoActivity.WifiInfoHandler handler;

    private int cameraId;

    private TextView modelText, wifiText, versionText, ipText, macText, wifiStrengthText;


    // Indexed by the signal level reported by the device, minus one
    private final static int[] wifiIcons = new int[]{
            R.drawable.wifi1,
            R.drawable.wifi2,
            R.drawable.wifi3,
            R.drawable.wifi4,
            R.drawable.wifi5,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        // Created before the request starts, because the success callback posts to this handler.
        handler = new DeviceInfoActivity.WifiInfoHandler(this);
        addErrorHandler(this);
        // Falls back to camera id 0 when the extra is absent.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        onLoadCancel();
    }


    /**
     * Binds the views before requesting Wi-Fi info, so they exist when the handler writes to them.
     */
    private void onLoadCancel() {
        setTitleRes(R.string.camera_information);


        setClickableById(R.id.btn_bar_back);
        modelText = ((TextView) findViewById(R.id.tv_dev_model));
        wifiText = ((TextView) findViewById(R.id.tv_dev_connection_wifi));
        versionText = ((TextView) findViewById(R.id.tv_system_version));
        ipText = ((TextView) findViewById(R.id.tv_ip_address));
        macText = ((TextView) findViewById(R.id.tv_mac_address));
        wifiStrengthText = ((TextView) findViewById(R.id.tv_wifi_intension));


        xmSystem.xmGetInfoManager(cameraId).xmGetWifi(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                XmWifi wifiInfo = (XmWifi) o;
                sendWifiMessage(wifiInfo);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // The return value is ignored, so a failed fetch leaves the fields as the layout
                // set them.
                handle((int) xmErrInfo.errId, (int) xmErrInfo.errCode);

            }


            // Routes the result through the handler, so the views are updated on the handler's
            // thread rather than from the callback.
            public void sendWifiMessage(XmWifi wifiInfo) {
                Message msg = handler.obtainMessage(0);
                msg.obj = wifiInfo;
                handler.sendMessage(msg);
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
        }
    }


    // Converts a little-endian IPv4 address to dotted notation
    private String intToIp(int i) {

        // Byte 0 becomes the first octet: 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Returns false for every error, so this screen marks no error as handled.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }
}
