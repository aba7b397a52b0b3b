/*
 * Runs a timed Wi-Fi provisioning session for an IoT device and binds the device to the user once
 * it reports back. When the view is created, the fragment reads the bind info and the phone's
 * Wi-Fi IP, then startSmartConfig launches three worker threads and a countdown timer. All of them
 * share the stopped flag and loop until stopSmartConfig sets it. The poller thread ends the
 * session when a device UUID appears and bindDevice settles it. The timer ends it after
 * timeoutSeconds ticks through handler message 1001, which opens the retry dialog.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.util.Md5Util;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SmartConfigFragment extends BaseFragment
{
    ViewHolder views;

    AddDeviceInfoSource addDeviceHost;
    /**
     * Both host fields come from the same activity cast; if a cast fails in onAttach, the
     * exception is printed and the field stays null.
     */
    AddDeviceCallback bindCallback;
    private ProgressTimer progressTimer;
    /**
     * Countdown length in timer ticks; ProgressTimer and the progress bar both use it as their
     * full-scale value.
     */
    private int timeoutSeconds = 100;
    private int elapsedSeconds = 0;
    /**
     * Shared stop flag read by every worker loop and the timer; only stopSmartConfig sets it true
     * and only startSmartConfig sets it false.
     */
    private boolean stopped;
    private AirkissBroadcaster broadcaster;
    /**
     * Kept on the fragment so that a later broadcaster run can close the socket left open by an
     * earlier one.
     */
    private DatagramSocket socket;
    private ActivityHandler handler = new ActivityHandler(this);

    String iotMac;
    XmBindInfo bindInfo;
    NetworkInfo2 wifiHelper;
    int localIp;
    IotUuidPoller uuidPoller;
    AirkissSender airkissSender;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement both interfaces is only logged here, so later calls on a
        // null field would fail.
        try {
            addDeviceHost = (AddDeviceInfoSource) activity;
            bindCallback = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SmartConfigFragment newInstance() {
        SmartConfigFragment fragment = new SmartConfigFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle b) {
        return i.inflate(R.layout.iot_frag_smart_bind_wait, p, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        views = new ViewHolder();
        views.bindViews(v);
        views.showProgress(timeoutSeconds);
        views.promptText.setText(R.string.wait_for_device_connect);

        views.moreButton.setVisibility(View.INVISIBLE);
        views.titleText.setText(R.string.add_device_set_camera);
        setupBackButton();

        // Must exist before startSmartConfig and onDestroy, because both go through
        // stopSmartConfig or start, which use progressTimer directly.
        progressTimer = new SmartConfigFragment.ProgressTimer();

        wifiHelper = new NetworkInfo2(activity);
        bindInfo = addDeviceHost.getBindInfo();

        Context appContext = activity.getApplicationContext();
        ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // localIp stays 0 unless Wi-Fi is connected and reports its info. In that case encodeIp
        // yields six bytes that all equal dataOffset.
        if (wifiInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context
                    .WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                localIp = info.getIpAddress();
            }
        }

        // Runs last because buildAirkissData needs both bindInfo and localIp to be set.
        startSmartConfig();
    }

    @Override
    public void onDestroy() {
        stopSmartConfig();
        super.onDestroy();
    }

    private void setupBackButton() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog m = new MessageDialog(getActivity());
                m.setMessageRes(R.string.sure_to_quit_the_distribution_network);
                m.setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                });
                m.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        SmartConfigFragment.this.stopSmartConfig();
                        SmartConfigFragment.this.activity.finish();
                    }
                });
                m.show();
            }
        });
    }

    /**
     * Can be called from worker threads, the timer path and the UI, so the progress reset is
     * posted with runOnUiThread rather than touching views directly.
     */
    void stopSmartConfig() {
        stopped = true;
        this.elapsedSeconds = 0;
        progressTimer.stop();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.showProgress(timeoutSeconds);
            }
        });
    }

    void startSmartConfig() {
        elapsedSeconds = 0;
        progressTimer.start(1000, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.showWaitPrompt();
            }
        });

        int[] airkissData = buildAirkissData();
        StringBuilder sb = new StringBuilder();
        for (int each : airkissData) {
            sb.append(String.format("%d ", each));
        }
        LogUtil.Logger2.debug("1234567", sb.toString());
        AppLog.log("smartConfig airkiss:" + sb.toString());
        // Cleared before the threads start, because each worker loops only while stopped is false
        // and would exit at once after an earlier stop.
        stopped = false;

        broadcaster = new AirkissBroadcaster(airkissData);
        broadcaster.start();

        uuidPoller = new IotUuidPoller();
        airkissSender = new AirkissSender();

        uuidPoller.start();
        airkissSender.start();
    }

    /**
     * Polls once a second for a device UUID keyed by the MD5 of userId and ssid. A non-empty UUID
     * is passed to bindDevice, and the session stops once bindDevice returns true. A false result,
     * which means no state or a failed bind call, makes it poll again.
     */
    class IotUuidPoller extends Thread {
        @Override
        public void run() {
            XmBindInfo bindInfo = addDeviceHost.getBindInfo();
            String md5 = Md5Util.md5OfConcat(bindInfo.userId, bindInfo.ssid);
            AppLog.log("smartConfig md5:" + md5);
            while (!stopped) {
                String iotUuid = xmSystem.xmGetIotUuidBykey(md5);
                AppLog.log("smartConfig iotMac:" + iotUuid);
                if (StringUtil.isNotEmpty(iotUuid)) {
                    iotMac = iotUuid;
                    if (bindDevice(iotMac)) {
                        stopSmartConfig();
                        return;
                    }
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resends the manager IP, user id and domain to the device every second until the session
     * stops. The result is only logged and does not end the loop.
     */
    class AirkissSender extends Thread {
        @Override
        public void run() {
            AppLog.log("smartConfig bind param:mBindInfo.mgrIp:" + bindInfo.mgrIp
                    + ", mBindInfo.userId:" + bindInfo.userId + ", mBindInfo.domain:" + bindInfo
                    .domain);
            while (!stopped) {
                AppLog.log("smartConfig 是否成功:" + xmSystem.xmSendAirkissUDPMsgToIotDevice("",
                        bindInfo.mgrIp, bindInfo.userId, bindInfo.domain));
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Added to every header and IP byte, so those values are shifted up from zero.
     */
    static int dataOffset = 48;

    // Payload: two header bytes, the encoded IP, then the password bytes.
    public int[] buildAirkissData() {
        AppLog.log("smartConfig PwAirKissData:ssid:" + bindInfo.ssid + ";psw:***"
                + ";ip:" + localIp);
        byte[] psw = bindInfo.password.getBytes();
        // The total is two header bytes, plus the six IP bytes from encodeIp, plus the password
        // bytes in the platform default charset. For a 4-byte password that gives 12.
        int pswDataLen = 2 + psw.length;
        byte[] ipData = encodeIp(localIp);
        pswDataLen += ipData.length;
        byte[] data = new byte[pswDataLen];
        data[0] = (byte) (dataOffset + 1);
        // The second header byte holds the offset plus the total length. For a 12-byte payload
        // that is 48 + 12 = 60. The byte cast keeps only the low 8 bits, so a sum above 127 is
        // stored as a negative value.
        data[1] = (byte) (dataOffset + pswDataLen);
        int dataPos = 2;
        for (int i = 0; i < ipData.length; i++, dataPos++)
            data[dataPos] = ipData[i];
        for (int i = 0; i < psw.length; i++, dataPos++)
            data[dataPos] = psw[i];

        // The payload and SSID bytes are turned into the packet-length sequence that
        // AirkissBroadcaster sends.
        return xmSystem.xmGenAirKissData(data, bindInfo.ssid.getBytes());
    }

    // Splits the IP into five 6-bit groups plus the low 2 bits, each shifted by dataOffset.
    public byte[] encodeIp(int ip) {
        byte[] data = new byte[6];
        for (int i = 0; i < 5; i++) {
            int offset = i + 1;
            // Shifts of 26, 20, 14, 8 and 2 take the top 30 bits six at a time. For ip =
            // 0xFFFFFFFF each group is 63, so every byte is 63 + 48 = 111.
            data[i] = (byte) (((ip >>> (32 - 6 * offset)) & 63) + dataOffset);
        }
        // Takes the two lowest bits, which the fifth group also covers with its shift of 2. For ip
        // = 0xFFFFFFFF this byte is 3 + 48 = 51.
        data[5] = (byte) ((ip & 3) + dataOffset);

        return data;
    }

    private class AirkissBroadcaster extends Thread {
        public AirkissBroadcaster (int[] packetLengins) {
            packetLengthList = packetLengins;
        }
        int[] packetLengthList;
        /**
         * Each length in the sequence must be at most 512, since DatagramPacket.setLength rejects
         * a length larger than its buffer.
         */
        private final byte[] buffer = new byte[512];

        @Override
        public void run() {
            // With nothing to send, the thread returns without opening a socket.
            if (packetLengthList == null || packetLengthList.length == 0)
                return;
            if (socket != null) {
                try {
                    // Close errors are ignored; the old socket only needs to be released before
                    // the field is replaced.
                    socket.close();
                } catch (Exception e) {
                }
            }
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
                // A socket that cannot be opened ends the whole session, which stops the other
                // workers too.
                stopSmartConfig();
                return;
            }
            DatagramPacket packet;
            try {
                packet = new DatagramPacket(buffer, 0, InetAddress
                        .getByName("255.255.255.255"), 10000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stopSmartConfig();
                return;
            }
            // The data is carried in the lengths of the broadcast packets.
            while (!stopped) {
                // Each pass sends the whole sequence with a 4 ms gap and then starts over until
                // stopped. An IOException breaks only this pass, so sending restarts from the
                // first length. An interrupt stops the session.
                for (int i = 0; i < packetLengthList.length; i++) {
                    try {
                        packet.setLength(packetLengthList[i]);
                        socket.send(packet);
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stopSmartConfig();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Each tick counts as one second. For example, the 10th tick sends message 1000 with 100 − 10
     * = 90 remaining. The 100th tick sends 0, stops the timer, resets the count and posts 1001.
     */
    private class ProgressTimer extends RepeatTimer {
        public ProgressTimer() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // A tick that comes after a stop only stops the timer, so no progress or timeout
            // message is posted.
            if (stopped) {
                progressTimer.stop();
                return;
            }
            int totalTime = timeoutSeconds;
            elapsedSeconds++;
            Message m = handler.obtainMessage();
            m.what = 1000;
            m.arg1 = totalTime - elapsedSeconds;
            handler.sendMessage(m);

            if (elapsedSeconds >= totalTime) {
                progressTimer.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(1001);
            }
        }
    }

    private static class ViewHolder {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;

        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View v) {
            titleLayout = (RelativeLayout) v.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) v.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) v.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) v.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) v.findViewById(R.id.vMore);

            progressBar = (PwRoundProgressBar) v.findViewById(R.id.vProgress);
            promptText = (TextView) v.findViewById(R.id.vPrompt);
        }

        /**
         * Sets the bar to its maximum so it shows a full countdown, which the 1000 messages lower
         * by one step per tick.
         */
        public void resetProgress(int totalSeconds) {
            progressBar.setMax(totalSeconds);
            progressBar.setProgress(totalSeconds);
            progressBar.setReverse(true);
        }

        public void showProgress(int totalSeconds) {
            resetProgress(totalSeconds);
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages are dropped once
     * the fragment is no longer added, so views are never touched after detach. It runs on the
     * looper of the thread that constructed the fragment.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<SmartConfigFragment> activityRef;
        ActivityHandler(SmartConfigFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null || !activityRef.get().isAdded())
                return;
            switch (msg.what) {
                case 1000:
                    activityRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                case 1001:
                    activityRef.get().showRetryDialog();
                    break;
            }
        }
    }

    /**
     * Stops the session before asking the user. Cancel just finishes the activity, while confirm
     * first sets result RESULT_FIRST_USER + 2 so the caller can tell that choice apart.
     */
    private void showRetryDialog() {
        stopSmartConfig();
        MessageDialog m = new MessageDialog(activity);
        m.setMessageRes(R.string.iot_retry_with_ap);
        m.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                activity.finish();
                activity.overrideExitAnim();
            }
        });
        m.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.setResult(Activity.RESULT_FIRST_USER + 2);
                activity.finish();
                activity.overrideExitAnim();
            }
        });
        m.show();
    }

    /**
     * Returns false only when there is no state or the bind call returns null, so the poller tries
     * again. States 0 and 1 try to bind and, on success, post notifyBound to the handler's thread.
     * State 2 and any other state show a toast and post 1001 to open the retry dialog. In all of
     * these cases except the two false ones it returns true, which ends polling.
     */
    private boolean bindDevice(String iotMac) {
        XmIotBindState bindState = xmSystem.xmGetIotBindState(iotMac);
        if (bindState == null) {
            AppLog.log("bindIOTDevice bindState:null");
            return false;
        }
        AppLog.log("bindIOTDevice bindState:" + bindState.getBindState());
        if (bindState.getBindState() == 0 || bindState
                .getBindState() == 1) {
            LogUtil.Logger2.debug("BindSmartConfigStartFragmentTAG", "bindIOTDevice bindState:" + bindState
                    .getBindState());
            if (xmSystem.xmBindIotDevice(this.iotMac, iotMac) != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBound();
                    }
                });
            } else {
                return false;
            }

        } else if (bindState.getBindState() == 2) {
            ToastUtils.show(this.activity, "devise is already bind by others!");
            handler.sendEmptyMessage(1001);
        } else {
            LogUtil.Logger2.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + iotMac + ", bindState:" +
                    bindState.getBindState());
            ToastUtils.show(this.activity, "bind fail!");
            handler.sendEmptyMessage(1001);
        }
        return true;
    }

    /**
     * Reports the UUID saved by the poller, not the argument given to bindDevice, to the host's
     * callback.
     */
    private void notifyBound() {
        bindCallback.onStatusChanged(iotMac);
    }
}
