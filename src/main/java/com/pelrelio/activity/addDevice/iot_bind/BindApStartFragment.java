/*
 * Runs the access-point binding step: it sends bind parameters to the device over the current
 * Wi-Fi, waits for the device to report a uuid, then binds it, all against a countdown.
 * onViewCreated binds the views, creates the CountdownTimer and calls beginBind, which starts the
 * timer and a BindThread. The thread fills in the bind address from bindType, sends it with
 * XmSystemImpl.sendApBindInfo, then polls once a second for the uuid and hands it to bindDevice.
 * The stopped flag, set by stopBind, ends both the polling loop and the timer, and ProgressHandler
 * carries progress, timeout and success back to its thread.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.net.DhcpInfo;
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

import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.util.Md5Util;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.IpUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.timer.RepeatTimer;

import java.lang.ref.WeakReference;

public class BindApStartFragment extends BaseFragment {
    /**
     * The uuid reported by the device during polling; bindDevice and notifyBound read it.
     */
    String deviceUuid;
    AddDeviceInfoSource deviceHost;
    AddDeviceCallback bindCallback;
    private static final String ARG_BindType = "ARG_BindType";
    private static final String ARG_SSID = "arg_ssid";
    NetworkInfo2 wifiHelper;
    int bindType;
    private BindThread bindThread;
    private CountdownTimer countdown;
    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * fragment. BindThread and CountdownTimer post to it to reach the UI.
     */
    private ProgressHandler handler = new ProgressHandler(this);
    String ssid;
    /**
     * Shared by BindThread, CountdownTimer and the UI. stopBind sets it and beginBind clears it,
     * and both loops end once it is true.
     */
    private boolean stopped;
    /**
     * The countdown length in seconds and the ticks so far. For example, with 120 and 30 ticks the
     * bar shows 90, and the timeout fires on tick 120.
     */
    private int timeoutSeconds = 120;
    private int elapsedSeconds = 0;
    BindWaitViews views;

    /**
     * Runs off the main thread, so every UI effect goes through runOnUiThread or the handler. A
     * failed sendApBindInfo stops binding and shows the connect-fail dialog. If polling ends
     * because binding was stopped, the thread returns without a dialog.
     */
    class BindThread extends Thread {
        @Override
        public void run() {
            XmBindInfo apBindInfo = BindApStartFragment.this.deviceHost.getBindInfo();
            if (BindApStartFragment.this.bindType == 1) {
                // Bind type 1 uses the gateway of the current Wi-Fi DHCP lease as the device
                // address, stored both as an int and as a dotted string.
                DhcpInfo dhcpInfo = ((WifiManager) BindApStartFragment.this.getContext().getApplicationContext().getSystemService("wifi")).getDhcpInfo();
                apBindInfo.bindIpInt = dhcpInfo.gateway;
                apBindInfo.bindIp = IpUtils.intToIp(dhcpInfo.gateway);
                apBindInfo.bindPort = 18002;
            } else if (BindApStartFragment.this.bindType == 6) {
                // Bind type 6 uses a fixed address and port. Any other type keeps whatever bind
                // address getBindInfo supplied.
                apBindInfo.bindIpInt = IpUtils.ipToInt("192.168.10.254");
                apBindInfo.bindIp = "192.168.10.254";
                apBindInfo.bindPort = 19002;
            }
            AppLog.log("AP bind param:apBindInfo.bindIp:" + apBindInfo.bindIp + " mBindInfo.mgrIp:" + apBindInfo.mgrIp + ", mBindInfo.userId:" + apBindInfo.userId + ", mBindInfo.domain:" + apBindInfo.domain);
            if (XmSystemImpl.getInstance().sendApBindInfo(apBindInfo)) {
                // The lookup key combines the user id and the ssid through Md5Util.md5OfConcat.
                String uuid = Md5Util.md5OfConcat(apBindInfo.userId, apBindInfo.ssid);
                // poll every second until the device reports its uuid or binding is stopped
                while (!BindApStartFragment.this.isStopped()) {
                    String mac = BindApStartFragment.this.xmSystem.xmGetIotUuidBykey(uuid);
                    // An empty result means the device has not reported yet, so the loop sleeps
                    // and retries. A non-empty result is stored and tried with bindDevice, and
                    // only a true return ends polling.
                    if (StringUtil.isNotEmpty(mac)) {
                        BindApStartFragment.this.deviceUuid = mac;
                        if (BindApStartFragment.this.bindDevice(mac)) {
                            BindApStartFragment.this.stopBind();
                            return;
                        }
                    }
                    // An interrupted sleep is only printed, and the loop keeps going until stopped
                    // is set.
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            BindApStartFragment.this.stopBind();
            BindApStartFragment.this.showConnectFailDialog();
        }
    }

    /**
     * Widgets of the waiting layout; the progress bar counts down from the timeout.
     */
    private static class BindWaitViews {
        private RelativeLayout titleLayout;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private ImageButton moreButton;
        private PwRoundProgressBar progressBar;
        private TextView promptText;

        BindWaitViews() {
        }

        public void bindViews(View view) {
            this.titleLayout = (RelativeLayout) view.findViewById(R.id.vTitleAll);
            this.backButton = (ImageButton) view.findViewById(R.id.btn_bar_back);
            this.titleIcon = (ImageView) view.findViewById(R.id.iv_title_icon);
            this.titleText = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
            this.moreButton = (ImageButton) view.findViewById(R.id.vMore);
            this.progressBar = (PwRoundProgressBar) view.findViewById(R.id.vProgress);
            this.promptText = (TextView) view.findViewById(R.id.vPrompt);
        }

        /**
         * Sets the bar full at max. The timer then sends max minus the elapsed seconds, so the bar
         * drops by one per tick.
         */
        public void resetProgress(int max) {
            this.progressBar.setMax(max);
            this.progressBar.setProgress(max);
            this.progressBar.setReverse(true);
        }

        public void startWaiting(int seconds) {
            resetProgress(seconds);
            this.promptText.setText(R.string.wait_for_device_connect);
        }

        public void showWaitPrompt() {
            this.promptText.setText(R.string.wait_for_device_connect);
        }
    }

    // 1000: countdown progress update, 1001: timed out
    private static class ProgressHandler extends Handler {
        WeakReference<BindApStartFragment> fragmentRef;

        ProgressHandler(BindApStartFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the fragment be collected while messages are queued. The
            // isAdded check drops messages that arrive after the fragment is detached.
            if (this.fragmentRef.get() != null && this.fragmentRef.get().isAdded()) {
                switch (msg.what) {
                    case 1000:
                        this.fragmentRef.get().views.progressBar.setProgress(msg.arg1);
                        return;
                    case 1001:
                        this.fragmentRef.get().showAddFailedDialog();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Each tick advances elapsedSeconds and posts the remaining time. When the count reaches
     * timeoutSeconds, the timer stops itself, resets the count and posts the timeout message that
     * opens the add-failed dialog.
     */
    private class CountdownTimer extends RepeatTimer {
        public CountdownTimer() {
            super(true);
            BindApStartFragment.this.elapsedSeconds = 0;
        }

        @Override
        public void tick() {
            // Binding was stopped elsewhere, so the timer stops without posting progress.
            if (BindApStartFragment.this.isStopped()) {
                BindApStartFragment.this.countdown.stop();
                return;
            }
            int timeout = BindApStartFragment.this.timeoutSeconds;
            BindApStartFragment.this.elapsedSeconds = BindApStartFragment.this.elapsedSeconds + 1;
            Message msg = BindApStartFragment.this.handler.obtainMessage();
            msg.what = 1000;
            msg.arg1 = timeout - BindApStartFragment.this.elapsedSeconds;
            BindApStartFragment.this.handler.sendMessage(msg);
            if (BindApStartFragment.this.elapsedSeconds >= timeout) {
                BindApStartFragment.this.countdown.stop();
                BindApStartFragment.this.elapsedSeconds = 0;
                BindApStartFragment.this.handler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Arguments are kept when the fragment is recreated, so onCreate reads ssid and bindType back
     * from them.
     */
    public static Fragment newInstance(String ssid, int bindType) {
        Fragment fragment = new BindApStartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        args.putInt(ARG_BindType, bindType);
        fragment.setArguments(args);
        return fragment;
    }

    // reads the ssid and bind type from the arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, ssid stays null and bindType stays 0, so BindThread leaves the bind
        // address from getBindInfo unchanged.
        if (bundle != null) {
            this.ssid = bundle.getString(ARG_SSID);
            this.bindType = bundle.getInt(ARG_BindType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.deviceHost = (AddDeviceInfoSource) activity;
            this.bindCallback = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_ap_bind_wait, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.views = new BindWaitViews();
        this.views.bindViews(view);
        this.views.startWaiting(this.timeoutSeconds);
        // Hides the more button while keeping its space in the title bar.
        this.views.moreButton.setVisibility(4);
        this.views.titleText.setText(R.string.add_device_set_camera);
        setupBackListener();
        // The timer must exist before beginBind, which starts it, and before stopBind, which stops
        // it.
        this.countdown = new CountdownTimer();
        this.wifiHelper = new NetworkInfo2(this.activity);
        beginBind();
    }

    @Override
    public void onDestroyView() {
        // Setting stopped here ends the polling loop and the timer when the screen goes away.
        stopBind();
        super.onDestroyView();
    }

    private void setupBackListener() {
        this.views.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(BindApStartFragment.this.getContext());
                dialog.setMessageRes(R.string.sure_to_quit_the_distribution_network);
                // Cancel only closes the dialog, and binding continues.
                dialog.setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        BindApStartFragment.this.stopBind();
                        BindApStartFragment.this.activity.finish();
                        BindApStartFragment.this.activity.overrideExitAnim();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * stopped is cleared before the timer and the thread start, because both exit as soon as they
     * read it as true.
     */
    void beginBind() {
        AppLog.log("BindApStartFragment ===beginBind===");
        this.stopped = false;
        this.elapsedSeconds = 0;
        this.countdown.start(1000L, true);
        this.bindThread = new BindThread();
        this.bindThread.start();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindApStartFragment.this.views.showWaitPrompt();
            }
        });
    }

    /**
     * Can run on BindThread, so resetting the bar and prompt is posted to the UI thread. The
     * thread itself ends by seeing stopped, not by interruption.
     */
    void stopBind() {
        this.stopped = true;
        this.elapsedSeconds = 0;
        this.countdown.stop();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindApStartFragment.this.views.startWaiting(BindApStartFragment.this.timeoutSeconds);
            }
        });
    }

    boolean isStopped() {
        return this.stopped;
    }

    /**
     * Reached only through handler message 1001, from the countdown timeout or a final bindDevice
     * failure, so it runs on the handler's thread. Both buttons stop binding first, and the retry
     * button sends the host back through onSetupStart.
     */
    private void showAddFailedDialog() {
        MessageDialog dialog = new MessageDialog(this.activity);
        dialog.setMessageRes(R.string.add_failed);
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                BindApStartFragment.this.stopBind();
                BindApStartFragment.this.activity.finish();
            }
        });
        dialog.setOkButton(R.string.try_again, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                BindApStartFragment.this.stopBind();
                BindApStartFragment.this.bindCallback.onSetupStart();
            }
        });
        dialog.show();
    }

    private void showConnectFailDialog() {
        // Called from BindThread, so the dialog is built on the UI thread, and only if the
        // fragment is still added.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BindApStartFragment.this.isAdded()) {
                    MessageDialog dialog = new MessageDialog(BindApStartFragment.this.activity);
                    dialog.setTitleRes(R.string.dialog_title).setMessageRes(R.string.iot_connect_fail).setOkButton(BindApStartFragment.this.activity.getResources().getString(R.string.confirm), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            BindApStartFragment.this.stopBind();
                            BindApStartFragment.this.activity.finish();
                            BindApStartFragment.this.activity.overrideExitAnim();
                        }
                    });
                    dialog.setBusy(false);
                    dialog.show();
                }
            }
        });
    }

    // returns true when polling should end, false to keep trying
    private boolean bindDevice(String mac) {
        // A null state or a failed xmBindIotDevice returns false, so the next poll retries. States
        // 0 and 1 bind the device and post notifyBound to the handler. State 2 and any other state
        // show a toast and post the timeout message, ending polling with the add-failed dialog.
        XmIotBindState bindState = this.xmSystem.xmGetIotBindState(mac);
        if (bindState == null) {
            LogUtil.Logger2.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + mac);
            return false;
        } else if (bindState.getBindState() == 0 || bindState.getBindState() == 1) {
            if (this.xmSystem.xmBindIotDevice(this.deviceUuid, mac) == null) {
                return false;
            }
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    BindApStartFragment.this.notifyBound();
                }
            });
            return true;
        } else if (bindState.getBindState() == 2) {
            ToastUtils.show(this.activity, "devise is already bind by others!");
            this.handler.sendEmptyMessage(1001);
            return true;
        } else {
            LogUtil.Logger2.error("AAAAAEEEEE", "bindIOTDevice fail! mac:" + mac + ", bindState:" + bindState.getBindState());
            ToastUtils.show(this.activity, "bind fail!");
            this.handler.sendEmptyMessage(1001);
            return true;
        }
    }

    /**
     * Passes the uuid stored by BindThread to the host. It is posted through the handler, so the
     * callback runs on the handler's thread rather than the bind thread.
     */
    private void notifyBound() {
        this.bindCallback.onStatusChanged(this.deviceUuid);
    }
}
