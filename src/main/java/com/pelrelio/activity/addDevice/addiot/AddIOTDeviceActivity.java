/*
 * Runs one pairing attempt for an IoT device, from the network name and password passed in the
 * intent to naming the bound device. onCreate reads the intent, builds the UI, starts a
 * once-per-second countdown timer, starts a sender thread and a bind thread, and starts SmartLink
 * with the password and network name. The three callbacks a(e), a() and h_() set the shared
 * linked, completed and finished flags, and the two background threads poll these flags.
 * SendThread sends a UDP message each second once the device is linked and completed.
 * BindReceiveThread then looks up the device by an MD5 key and binds it, which ends both loops.
 */
package com.pelrelio.activity.addDevice.addiot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hiflying.smartlink.b_2;
import com.hiflying.smartlink.c_2;
import com.hiflying.smartlink.e;
import com.hiflying.smartlink.v3.a_2;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.timer.RepeatTimer;
import com.nordaren.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AddIOTDevice implementation
 *
 * */
public class AddIOTDeviceActivity extends BaseActivity implements c_2 {


    //WiFi information
    private String ssid;
    private String password;
    private String keyType;

    private Button toggleButton;
    //total countdown time
    private int countdownSeconds = 120;
    //elapsed countdown time
    private int elapsedSeconds = 0;

    private PwRoundProgressBar progressBar;
    private TextView tipText;

    /**
     * Message codes read by UiHandler; MSG_UI_COUNT_DOWN carries the remaining seconds in arg1.
     */
    private static final int MSG_UI_COUNT_DOWN = 1000;
    private static final int MSG_UI_COUNT_DOWN_FINISHED = 1001;

    /**
     * Set true only when both smartLink calls in startSmartLink return without throwing; the begin
     * button reads it to choose between start and stop.
     */
    private boolean started = false;
    protected b_2 smartLink;
    private CountdownTask countdownTimer;

    private SendThread sendThread;
    private BindReceiveThread bindThread;
    private boolean bindRunning;

    //Device information
    private String iotMac;
    private String iotIp;
    private String iotId;
    private String iotKey = "";
    private String iotUuid = "";
    private int localPort;
    private int remotePort;
    private int userId;
    private String udpKey = "";

    /**
     * linked and completed are set by the callbacks and read by both threads. finished ends both
     * thread loops and makes the next countdown tick stop the timer; bind success, h_(), the quit
     * dialog and onDestroy set it.
     */
    private boolean linked;
    private boolean completed;
    private boolean finished;

    private UiHandler uiHandler2 = new UiHandler(this);
    /**
     * Holds the activity through a WeakReference so queued messages do not keep it in memory; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class UiHandler extends Handler {
        WeakReference<AddIOTDeviceActivity> activityRef;
        UiHandler(AddIOTDeviceActivity context) {
            activityRef = new WeakReference<AddIOTDeviceActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UI_COUNT_DOWN:
                    activityRef.get().progressBar.setProgress(msg.arg1);
                    break;
                case MSG_UI_COUNT_DOWN_FINISHED:
                    // The countdown ran out with no bind, so the button label goes back to the
                    // start text and the failure dialog appears.
                    activityRef.get().toggleButton.setText("开始");
                    activityRef.get().showAddFailedDialog();
                    break;
            }
        }
    }

    private boolean sendRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iotdevice);

        LogUtil.Logger2.debug("AddIOTDeviceActivityTAG", "=onCreate=");

        smartLink = a_2.f();
        if (getIntent() != null) {
            ssid = getIntent().getStringExtra("ssid");
            password = getIntent().getStringExtra("psw");
            keyType = getIntent().getStringExtra("keyType");
        }
        // Order matters: onLoadCancel must set toggleButton first, because startSmartLink writes
        // its text. initData must fill userId and the ports before the threads read them.
        // countdownTimer must exist before startSmartLink starts it.
        onLoadCancel();
        initData();
        countdownTimer = new CountdownTask();
        sendThread = new SendThread();
        bindThread=new BindReceiveThread();
        sendThread.start();
        bindThread.start();
        startSmartLink();
    }

    private int sendCount = 0;

    /**
     * UDP local port,remote port,IOT Key
     * */
    private void initData() {
        localPort=10000;
        iotKey="iot123456";
        remotePort=10000;
        // The current account's id is used twice, as the UDP payload id and as part of the MD5
        // bind key.
        userId= xmSystem.xmGetCurAccount().getmUserId();
        udpKey="sh";
    }

    /**
     * Initialize the interface and set some UI Parameters
     * */
    private void onLoadCancel(){
        //Set the navigation bar title to "Add IOT device"
        TextView title = (TextView) findViewById(R.id.tv_bar_title);
        title.setText("添加IOT设备");
        //hide toggle button
        toggleButton = (Button) setClickableById(R.id.btn_begin);
        toggleButton.setVisibility(View.GONE);
        //Bind return interface event
        setClickableById(R.id.btn_bar_back);
        tipText = (TextView) findViewById(R.id.add_device_config_tip);
        //Bind progress bar
        progressBar = (PwRoundProgressBar) findViewById(R.id.add_device_config_progress);
        // The bar starts full at countdownSeconds and runs in reverse, so each tick's
        // remaining-seconds value drains it down to 0.
        progressBar.setMax(countdownSeconds);
        progressBar.setProgress(countdownSeconds);
        progressBar.setReverse(true);
    }

    /**
     * Start SmartLink
     * */
    private void startSmartLink() {
        toggleButton.setText("暂停");
        // The timer starts before the try block, so the countdown keeps running even if a
        // smartLink call throws; in that case started stays false.
        countdownTimer.start(1000L, true);
        try {
            smartLink.a(this);
            smartLink.a(getApplicationContext(), password,ssid);
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop SmartLink
     * */
    private void stopSmartLink() {
        toggleButton.setText("开始");
        countdownTimer.stop();
        smartLink.a(null);
        smartLink.d();
        started = false;
    }

    /**
     * Add failed
     * */
    private void showAddFailedDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(R.string.add_failed);
        dialog.hideCancelButton();
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Result code 7 reports a failed add to the caller.
                setResult(7);
                AddIOTDeviceActivity.this.onBackPressed();
                AddIOTDeviceActivity.this.overrideExitAnim();
            }
        });
        dialog.show();
    }

    /**
     * The device was added; let the user rename it
     * */
    private void showRenameDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleRes(R.string.name_your_camera);
        String notAllowInput = getResources().getString(R.string.do_not_support_the_special_characters);
        // The character class covers common punctuation, brackets, slashes, quotes, tab and
        // newline; the dialog uses it with the warning text to reject such input.
        String ncStringRegex = "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]";
        dialog.setInput(true, notAllowInput, 24, null, ncStringRegex);
        // The input is pre-filled with the uuid found by the bind thread, so confirming without an
        // edit still sends a non-empty name.
        dialog.setInputText(iotUuid);
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // An empty input skips the rename; confirm and cancel both return result code 1
                // and close the activity.
                if (StringUtil.isNotEmpty(dialog.getInputText())) {
                    String newName = dialog.getInputText();
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(iotUuid), newName);
                }
                setResult(1);
                AddIOTDeviceActivity.this.finish();
                AddIOTDeviceActivity.this.overrideExitAnim();
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                setResult(1);
                AddIOTDeviceActivity.this.finish();
                AddIOTDeviceActivity.this.overrideExitAnim();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                showQuitDialog();
                break;
            case R.id.btn_begin:
                if (!started) {
                    startSmartLink();
                } else {
                    stopSmartLink();
                }
                break;
            default:
                break;
        }
    }

    /**
     * polling thread
     * Sends UDP data to the linked device
     * */
    class SendThread extends Thread {

        public SendThread() {

        }

        @Override
        public void run() {
            sendRunning = true;
            while (!finished) {
                //send the data again and again once linked
                if(linked&&completed) {
                    sendUdpMessage(iotIp, remotePort, userId, udpKey);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handle data
     * The device is successfully added after successful binding
     * */
    class BindReceiveThread extends Thread {

        public BindReceiveThread() {

        }

        @Override
        public void run() {
            bindRunning = true;
            while (!finished) {
                //wait until the data was sent at least two times
                if(linked&&completed&&sendCount>=2) {
                    String key= buildBindKey(userId,ssid);
                    String uuid = xmSystem.xmGetIotUuidBykey(key);
                    LogUtil.Logger2.debug("AAAAAEEEEE", "xmGetIotUuidBykey:" + (uuid==null?"null":uuid));
                    // A null or empty uuid means no match yet; the loop sleeps one second and asks
                    // again.
                    if (StringUtil.isNotEmpty(uuid)) {
                        iotUuid=uuid;
                        bindIotDevice(uuid);
                        //After binding the device, it is necessary to manually specify the end thread
                        finished=true;
                        return ;
                    }
                }else{LogUtil.Logger2.debug("AAAAAEEEEE","===BindReceiveThread=== sendCount<2");}
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the key used to look up the device UUID
     * @return md5(userId+ssid)
     * */
    private String buildBindKey(int userId,String ssid){
        // userId + ssid is string concatenation, e.g. 42 and "home" give "42home", which is then
        // hashed. A null ssid is joined as the text "null".
        return md5(userId+ssid);
    }
    public static String md5(String string) {
        byte[] hash;
        try {
            // If MD5 or UTF-8 is not available, an empty string is returned in place of a hash.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // A byte below 0x10 gives one hex digit, so a leading zero is added: 0x0A becomes
            // "0a". The 16-byte digest always yields 32 characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            } else {
                hex.append(Integer.toHexString(b & 0xFF));
            }
        }
        return hex.toString();
    }

    /**
     * send the UDP data
     */
    private boolean sendUdpMessage( String ip, long port, long userId, String key) {
        // Counted before the send and whatever it returns, so sendCount counts attempts, not
        // successes.
        sendCount++;
        return xmSystem.xmSendUDPMsgToIotDevice(ip, port, userId, key);
    }

    /**
     * add the device was successfully bind
     * */
    private void bindIotDevice(final String mac){
        // The mac parameter receives the uuid found by BindReceiveThread, so the bind state is
        // looked up by that uuid.
        XmIotBindState bindState=xmSystem.xmGetIotBindState(mac);
        if(bindState==null){
            LogUtil.Logger2.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + mac);
            ToastUtils.show(this, "bind fail!");
            return ;
        }
        // States 0 and 1 lead to binding; 2 means the device is bound by another user; null or any
        // other state shows the failure toast.
        if( bindState.getBindState()==0 || bindState.getBindState()==1){
            xmSystem.xmBindIotDevice(iotUuid, mac);
            // Runs on a background thread, so the rename dialog is posted to uiHandler2, which
            // runs it on the looper of the thread that created the activity.
            uiHandler2.post(new Runnable() {
                @Override
                public void run() {
                    showRenameDialog();
                }
            });
        }else if(bindState.getBindState()==2){
            ToastUtils.show(this, "devise is already bind by others!");
        }else{
            LogUtil.Logger2.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + mac+ ", bindState:" + bindState.getBindState());
            ToastUtils.show(this, "bind fail!");
        }
    }

    @Override
    public void a(e result) {
        // Marks the link and stores the three values from the result for logging and for
        // SendThread, which sends to iotIp.
        linked=true;
        iotMac=result.a();
        iotIp=result.c();
        iotId=result.d();
        LogUtil.Logger2.debug("AAAAAEEEEE", "===onLinked=== mIotMac:"+iotMac+", mIotIp:"+iotIp+", mIotId:"+iotId);
    }

    @Override
    public void a() {
        LogUtil.Logger2.debug("AAAAAEEEEE", "===onCompleted===");
        completed=true;
    }

    @Override
    public void h_() {
        LogUtil.Logger2.debug("AAAAAEEEEE", "===onTimeOut===");
        // Clears both flags and sets finished, which ends both loops and stops the countdown on
        // its next tick, then shows the failure dialog.
        linked=false;
        completed=false;
        finished=true;
        showAddFailedDialog();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is taken over so that leaving always goes through the quit confirmation.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showQuitDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(R.string.add_device_config_back);
        dialog.setOkButton(R.string.add_device_quit, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // finished stops the background loops before the activity goes back with result
                // code 6.
                finished = true;
                setResult(6);
                AddIOTDeviceActivity.this.onBackPressed();
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both thread loops, then makes the same smartLink.a(null) call as stopSmartLink.
        finished = true;
        smartLink.a(null);
    }
    private class CountdownTask extends RepeatTimer {
        public CountdownTask() {
            super(true);
            elapsedSeconds = 0;
        }
        @Override
        public void onTick() {
            if(finished){
                countdownTimer.stop();
            }
            int total = countdownSeconds;
            elapsedSeconds++;
            Message msg=uiHandler2.obtainMessage();
            msg.what = MSG_UI_COUNT_DOWN;
            // Example with countdownSeconds 120: the first tick sends 119 and the 120th tick sends
            // 0.
            msg.arg1 = total-elapsedSeconds;
            uiHandler2.sendMessage(msg);
            // After the last tick the timer stops and elapsedSeconds resets to 0, so a restart
            // through the begin button counts from 120 again.
            if (elapsedSeconds >= total) {
                countdownTimer.stop();
                elapsedSeconds = 0;
                uiHandler2.sendEmptyMessage(MSG_UI_COUNT_DOWN_FINISHED);
            }
        }
    }
}
