/*
 * Runs the smart-config wait screen. When the view is created it reads the bind info and the
 * phone's Wi-Fi IP, then startSending builds Airkiss length data and launches a countdown plus
 * three worker threads. UdpSendThread broadcasts packets whose lengths carry that data,
 * AirkissSendThread sends a UDP message through xmSystem each second, and BindCheckThread polls
 * for the device id and binds it. All share the stopped flag, which stopSending sets to end every
 * loop. WaitHandler carries progress and the timeout prompt to the UI, and a successful bind goes
 * to the host's flow listener.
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
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceBindInfoProvider;
import com.pelrelio.activity.addDevice.AddDeviceFlowListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.CancelListener;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.utils.NetworkHelper;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.refresh.RefreshTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BindSmartConfigStartFragment extends BaseFragment {

    /**
     * Both listeners are the host activity itself, cast in onAttach.
     */
    AddDeviceBindInfoProvider bindInfoProvider;

    AddDeviceFlowListener flowListener;

    /**
     * Countdown length in ticks: the progress ring starts full at this value and counts down to
     * zero.
     */
    private int totalSeconds = 100;
    /**
     * Shared by the countdown and by start/stop: each tick increments it, and startSending and
     * stopSending both reset it to 0.
     */
    private int elapsedSeconds = 0;


    /**
     * bindViews must run before the other methods, because they all dereference the fields it
     * sets.
     */
    private static class WaitViews {
        private RelativeLayout titleAll;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void resetPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        /**
         * Setting progress to max with reverse on makes the ring start full and shrink as onTick
         * lowers it.
         */
        public void setProgressMax(int max) {
            progressBar.setMax(max);
            progressBar.setProgress(max);
            progressBar.setReverse(true);
        }

        public void bindViews(View root) {
            titleAll = (RelativeLayout) root.findViewById(R.id.vTitleAll);
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            titleIcon = (ImageView) root.findViewById(R.id.iv_title_icon);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            moreButton = (ImageButton) root.findViewById(R.id.vMore);
            progressBar = (PwRoundProgressBar) root.findViewById(R.id.vProgress);
            promptText = (TextView) root.findViewById(R.id.vPrompt);
        }

        public void initProgress(int total) {
            setProgressMax(total);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    WaitViews views;

    String iotMac;

    NetworkHelper connHelper;

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
     * are dropped once the fragment is gone or not visible.
     */
    private static class WaitHandler extends Handler {
        WeakReference<BindSmartConfigStartFragment> fragmentRef;

        WaitHandler(BindSmartConfigStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null || !fragmentRef.get().isVisible()) {
                return;
            }
            switch (msg.what) {
                // arg1 holds the ticks remaining, as computed in onTick.
                case 1000:
                    fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                    break;
                case 1001:
                    fragmentRef.get().showRetryDialog();
                    break;
            }
        }
    }

    /**
     * Created during construction, so it delivers on the looper of the thread that built the
     * fragment.
     */
    private WaitHandler handler = new WaitHandler(this);

    XmBindInfo bindInfo;

    /**
     * Added to every encoded value in the Airkiss header and to the payload's first two bytes.
     */
    static int ENCODE_OFFSET = 48;

    public static BindSmartConfigStartFragment newInstance() {
        return new BindSmartConfigStartFragment();
    }

    private class CountdownTask extends RefreshTask {
        public CountdownTask() {
            super(true);
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // Once stopSending has set stopped, the next tick halts the task instead of reporting
            // progress.
            if (stopped) {
                countdown.stop();
                return;
            }
            int total = totalSeconds;
            elapsedSeconds++;
            Message msg = handler.obtainMessage();
            msg.what = 1000;
            // Remaining ticks: with totalSeconds 100, the 30th tick reports 70. The 100th reports
            // 0, stops the task and posts 1001 for the retry prompt.
            msg.arg1 = (total - elapsedSeconds);
            handler.sendMessage(msg);
            if (elapsedSeconds >= total) {
                countdown.stop();
                elapsedSeconds = 0;
                handler.sendEmptyMessage(1001);
            }
        }
    }

    private CountdownTask countdown;
    private UdpSendThread udpSender;
    private DatagramSocket udpSocket;
    /**
     * Loop condition for all three worker threads; stopSending sets it and startSending clears it.
     */
    private boolean stopped;

    /**
     * The key hashes the user id's decimal digits followed by the SSID, so user 12 on "Home"
     * hashes "12Home".
     */
    private String makeKey(int userId, String ssid) {
        return md5(userId + ssid);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex digits, padding one-digit bytes with a leading 0
     * (0x0A gives "0a"). It returns an empty string if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String s) {
        String str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes("UTF-8"));
            byte[] byteArray = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            str = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * Returns false only when no bind state is found or the bind call returns null, and
     * BindCheckThread then polls again. Every other outcome returns true and ends polling,
     * including a device bound by others or an unknown state.
     */
    private boolean bindDevice(String iotMac) {
        boolean success = false;
        XmIotBindState state = xmSystem.xmGetIotBindState(iotMac);
        if (state == null) {
            AppLog.e("AAAAAEEEEE", "bindIOTDevice fail! mac:" + iotMac);
        } else if (state.getBindState() == 0 || state.getBindState() == 1) {
            if (xmSystem.xmBindIotDevice(this.iotMac, iotMac) == null) {
                return success;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyBound();
                }
            });
            success = true;
        } else if (state.getBindState() == 2) {
            ToastUtil.show(activity, "devise is already bind by others!");
            success = true;
        } else {
            AppLog.e("AAAAAEEEEE", "bindIOTDevice fail! mac:" + iotMac + ", bindState:" + state.getBindState());
            ToastUtil.show(activity, "bind fail!");
            success = true;
        }
        return success;
    }

    /**
     * Leaving needs confirmation: only confirming stops the threads and countdown and finishes the
     * activity, while cancel just closes the dialog.
     */
    private void setupBackButton() {
        views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setMessage(R.string.sure_to_quit_the_distribution_network);
                dialog.setCancelButton(R.string.cancel, new CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });

                dialog.setConfirmButton(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopSending();
                        activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    private void showRetryDialog() {
        // Runs on timeout; the workers are stopped before the prompt, so broadcasting ends
        // whichever button the user picks.
        stopSending();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.iot_retry_with_ap);
        dialog.setCancelButton(R.string.cancel, new CancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
                activity.overrideExitAnim();
            }
        });
        dialog.setConfirmButton(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Result code 9 lets the launching activity know this prompt was confirmed; cancel
                // finishes without calling setResult.
                activity.setResult(9);
                activity.finish();
                activity.overrideExitAnim();
            }
        });
        dialog.show();
    }

    private void notifyBound() {
        flowListener.onDeviceBound(iotMac);
    }


    // Packs the IPv4 address into six bytes: five 6-bit groups from the high bits
    // plus the low 2 bits, each shifted by ENCODE_OFFSET
    public byte[] buildAirkissHeader(int ip) {
        // Example: ip 261 (0x105) yields groups 0, 0, 0, 1, 1 and low bits 1, so the bytes are 48,
        // 48, 48, 49, 49, 49.
        byte[] ipData = new byte[6];
        int ipValue;
        for (int i = 0; i < ipData.length - 1; i++) {
            // Shifts of 26, 20, 14, 8 and 2 bring bits 31–26 down through bits 7–2 into the low
            // six bits.
            ipValue = (ip >>> (32 - (i + 1) * 6)) & 0x3F;
            ipData[i] = (byte) (ipValue + ENCODE_OFFSET);
        }
        // The last byte carries the two low bits the 6-bit groups leave out.
        ipValue = (ip) & 0x3;
        ipData[ipData.length - 1] = (byte) (ipValue + ENCODE_OFFSET);
        return ipData;
    }

    void stopSending() {
        // Ends each worker's loop after its current pass and makes the next countdown tick stop
        // the task.
        stopped = true;
        elapsedSeconds = 0;
        countdown.stop();
        // Worker threads call this off the main thread, so the progress reset is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.initProgress(totalSeconds);
            }
        });
    }

    void startSending() {
        elapsedSeconds = 0;
        countdown.start(1000, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.resetPrompt();
            }
        });
        int[] lengths = buildAirkissData();

        StringBuilder sb = new StringBuilder();
        for (int len : lengths) {
            sb.append(String.format("%d ", len));
        }
        AppLog.d("1234567", sb.toString());
        // Must be cleared before the threads start, because each loop exits at once while it is
        // true.
        stopped = false;
        udpSender = new UdpSendThread(lengths);
        udpSender.start();
        bindChecker = new BindCheckThread();
        airkissSender = new AirkissSendThread();
        bindChecker.start();
        airkissSender.start();
    }

    // Payload: marker byte, total length, encoded local IP, then the Wi-Fi password
    public int[] buildAirkissData() {
        // Password and SSID are both encoded with the platform default charset.
        byte[] gatewayBytes = bindInfo.password.getBytes();
        byte[] ipBytes = buildAirkissHeader(localIp);
        // Two header bytes, plus the password, plus the six IP bytes: an 8-byte password gives 16
        // bytes.
        byte[] mData = new byte[1 + 1 + (gatewayBytes.length) + ipBytes.length];

        int index = 0;
        mData[index++] = (byte) (ENCODE_OFFSET + 1);
        // Stores the total length plus the offset, so 16 bytes become 64; the byte before it is
        // the fixed marker 1 + 48 = 49.
        mData[index++] = (byte) (mData.length + ENCODE_OFFSET);
        for (byte ipByte : ipBytes) {
            mData[index++] = ipByte;
        }
        for (byte g : gatewayBytes) {
            mData[index++] = g;
        }
        // xmSystem turns the payload and the SSID into the packet-length sequence that
        // UdpSendThread broadcasts.
        int[] aikissDatas = xmSystem.xmGenAirKissData(mData, bindInfo.ssid.getBytes());
        return aikissDatas;
    }

    int localIp;
    AirkissSendThread airkissSender;
    BindCheckThread bindChecker;

    // Polls for the device UUID keyed by md5(userId + ssid) and binds it once found
    class BindCheckThread extends Thread {
        public BindCheckThread() {
        }

        @Override
        public void run() {
            AppLog.d("12345-BindThread1", stopped + "");
            // The bind info is fetched once, but the key is rebuilt on every pass.
            XmBindInfo info = bindInfoProvider.getBindInfo();
            AppLog.d("12345-BindThread2", stopped + "");
            while (!stopped) {
                AppLog.d("12345-BindThread3", stopped + "");
                String key = makeKey(info.userId, info.ssid);
                String uuid = xmSystem.xmGetIotUuidBykey(key);
                AppLog.d("12345-BindThread3", "iotMac:" + uuid);
                // A non-empty id becomes the fragment's iotMac; if bindDevice returns false,
                // polling continues once a second.
                if (StringUtil.isNotEmpty(uuid)) {
                    iotMac = uuid;
                    if (bindDevice(iotMac)) {
                        stopSending();
                        break;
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

    class AirkissSendThread extends Thread {
        public AirkissSendThread() {
        }

        @Override
        public void run() {
            // Repeats the same message every second until stopped, using the manager IP and user
            // id from bind info.
            while (!stopped) {
                xmSystem.xmSendAirkissUDPMsgToIotDevice("", bindInfo.mgrIp, bindInfo.userId, "sh");
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Broadcasts packets whose lengths carry the encoded Airkiss data
    private class UdpSendThread extends Thread {
        /**
         * Zero-filled and never written, so only each packet's length carries data; every value in
         * lengths must be at most 512 or setLength throws.
         */
        private final byte[] packetBuffer = new byte[512];
        int[] lengths;

        public UdpSendThread(int[] lengths) {
            this.lengths = lengths;
        }

        @Override
        public void run() {
            if (lengths == null || lengths.length == 0) {
                return;
            }
            // A socket left from an earlier startSending is closed before a new one opens.
            if (udpSocket != null) {
                try {
                    udpSocket.close();
                } catch (Exception e) {
                }
            }
            try {
                udpSocket = new DatagramSocket();
                udpSocket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
                stopSending();
                return;
            }
            DatagramPacket packet = null;
            try {
                // Starts with length 0 and port 10000; each pass sets the real length before every
                // send.
                packet = new DatagramPacket(packetBuffer, 0, InetAddress.getByName("255.255.255.255"), 10000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stopSending();
                return;
            }
            if (packet != null) {
                // Repeats the whole length sequence until stopped, with a 4 ms gap between
                // packets.
                while (!stopped) {
                    for (int j = 0; j < lengths.length; j++) {
                        try {
                            packet.setLength(lengths[j]);
                            udpSocket.send(packet);
                            sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            stopSending();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A send error abandons the current pass and restarts from the first
                            // length, while an interrupt stops everything.
                            break;
                        }
                    }
                }
                return;
            } else {
                stopSending();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host lacks either interface, the exception is only printed, and a field whose
            // cast failed stays null.
            bindInfoProvider = (AddDeviceBindInfoProvider) activity;
            flowListener = (AddDeviceFlowListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_frag_smart_bind_wait, container, false);
    }

    @Override
    public void onDestroy() {
        // Makes the threads and countdown end when the fragment is destroyed.
        stopSending();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new WaitViews();
        views.bindViews(view);
        views.initProgress(totalSeconds);

        views.promptText.setText(R.string.wait_for_device_connect);
        views.moreButton.setVisibility(View.INVISIBLE);

        setupBackButton();

        countdown = new CountdownTask();
        connHelper = new NetworkHelper(activity);

        // Must be read before startSending, which builds the payload from its password and SSID.
        bindInfo = bindInfoProvider.getBindInfo();

        Context context = activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // localIp keeps its default 0 unless Wi-Fi is connected and reports connection info.
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                localIp = info.getIpAddress();
            }
        }
        // Broadcasting starts as soon as the view is ready, so views, countdown, bindInfo and
        // localIp must all be set above.
        startSending();
    }


}
