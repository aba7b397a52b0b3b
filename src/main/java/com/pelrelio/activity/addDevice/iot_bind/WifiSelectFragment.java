/*
 * Lets the user confirm the Wi-Fi network, password and region that a device will be bound with,
 * then fills the host's bind info and reports success to the host. onViewCreated binds the views,
 * shows the saved login region, runs a server-code check behind a loading indicator and registers
 * a connectivity receiver and a Wi-Fi state receiver; onDestroy unregisters both. Pressing OK
 * rejects one SSID prefix, then goes through WifiConfigHelper.connectWifi to bindWifi, which
 * writes into the host's XmBindInfo and calls onSetupSuccess. Picking a region runs
 * parseCountryCode, which updates the shared domain field that bindWifi later reads and, when the
 * server code differs, offers a re-login that relocates and finishes the activity.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.WifiStateBroadcastReciever;
import com.pelrelio.activity.addDevice.util.LastWifiStore;
import com.pelrelio.activity.navigation.ActivityLauncher;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.KeyboardUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.network.ConnectivityRegistrar;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.myutil.prefs.RegionCache;
import com.pelrelio.network.servercode.ServerCodeCallback;
import com.pelrelio.network.servercode.ServerCodeHelper;
import com.pelrelio.network.wifi.WifiConfigCallback;
import com.pelrelio.network.wifi.WifiConfigHelper;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.ToastUtils;

import java.util.Locale;
import java.util.TimeZone;

public class WifiSelectFragment extends BaseFragment {

    /**
     * Holds the views looked up once in onViewCreated; every later view access goes through it, so
     * nothing here may run before onViewCreated.
     */
    ViewHolder viewHolder;
    /**
     * Both host fields are set from the same activity in onAttach; if either cast fails, the
     * exception is only printed and the field stays null.
     */
    AddDeviceCallback bindCallback;
    AddDeviceInfoSource bindHost;
    /**
     * Server code used as the bind domain; set from the host's bind info at view creation,
     * replaced by parseCountryCode or restored from prefs when a relocation is cancelled, and read
     * by bindWifi.
     */
    String domain;
    NetworkInfo2 wifiUtil;

    /**
     * Refreshes the shown network whenever Wi-Fi connects, so the SSID the OK button reads always
     * matches the current connection.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager conManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Only the connected case is handled here; losing Wi-Fi is left to
                // WifiStateHandler, which shows the no-network dialog.
                if (networkInfo.isConnected()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String wifiName = wifiUtil.getSsid();
                            viewHolder.wifiNameText.setText(wifiName);
                            viewHolder.wifiSsidText.setText(wifiName);
                            String password = LastWifiStore.getSavedPassword(context, wifiName);
                            // A password saved for this SSID is prefilled; otherwise the field is
                            // cleared so a password typed for the previous network is not sent
                            // with the new SSID.
                            if (password != null && !password.isEmpty()) {
                                viewHolder.passwordInput.setText(password);
                            } else {
                                viewHolder.passwordInput.setText("");
                            }
                        }
                    });
                }
            }
        }
    };

    private WifiStateBroadcastReciever wifiStateReceiver;
    private MessageDialog noNetworkDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            bindHost = (AddDeviceInfoSource) activity;
            bindCallback = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMessageQueueIdle() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_bind_wifi_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder = new ViewHolder();
        viewHolder.bindViews(view);
        setupViews();
        setClickListeners();
        wifiUtil = new NetworkInfo2(activity);
        RegionCache.getInstance().load(getActivity().getApplicationContext());
        domain = bindHost.getBindInfo().domain;
        // 显示默认的国家
        String code = xmSystem.xmGetUserLoginCountry();
        String nameStr = RegionCache.getInstance().getNameByCode(code);
        viewHolder.regionText.setText(nameStr);
        activity.showLoading();
        // All three outcomes of the check only hide the loading indicator, so the result does not
        // change what this screen shows.
        ServerCodeHelper.checkServerCode(getContext(), new ServerCodeCallback() {

            @Override
            public void onUnavailable() {
                activity.dismissLoading();
            }

            @Override
            public void onMismatch(String serverCode) {
                activity.dismissLoading();
            }

            @Override
            public void onMatch(String serverCode) {
                activity.dismissLoading();
            }
        });
        // Both receivers registered here are unregistered in onDestroy through the application
        // context, which is why the application context is used here too.
        ConnectivityRegistrar.register(getContext().getApplicationContext(), connectivityReceiver);
        wifiStateReceiver = new WifiStateBroadcastReciever(getActivity());
        wifiStateReceiver.setListener(new WifiStateHandler());
        wifiStateReceiver.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiStateReceiver.setListener(new WifiStateHandler());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener stops Wi-Fi state changes from showing the no-network dialog while
        // paused; the receiver itself stays registered.
        wifiStateReceiver.setListener(null);
    }

    private void setupViews() {
        viewHolder.passwordInput.setPswVisible(true);
        // The form is sized to 80% of the screen width, for example 1080 px wide gives 864 px,
        // with height fitting its content.
        int x = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        viewHolder.allLayout.setLayoutParams(new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.WRAP_CONTENT));
        viewHolder.notice5gText.setVisibility(View.VISIBLE);
    }

    private void setClickListeners() {
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        viewHolder.okButton.setOnClickListener(new View.OnClickListener() {
            // The SSID comes from the name label filled by the connectivity receiver, not from
            // user input; both values are trimmed before use.
            @Override
            public void onClick(View v) {
                final String ssid = viewHolder.wifiNameText.getText().toString().trim();
                final String password = viewHolder.passwordInput.getText().toString().trim();
                // 5 GHz is only demanded when the host is in Wi-Fi mode and also reports that 5
                // GHz is required.
                boolean must5g = bindHost.isWifiMode() && bindHost.is5gRequired();
                if (isApSsid(ssid)) {
                    showConnectWifiDialog();
                } else {
                    // bindWifi runs only from the helper's confirm callback, so nothing is written
                    // to the bind info until that step is accepted.
                    WifiConfigHelper.connectWifi(getContext(), ssid, password, must5g, new WifiConfigCallback() {
                        @Override
                        public void onConfirm() {
                            bindWifi(ssid, password);
                        }
                    });
                }
            }
        });

        viewHolder.changeWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openWifiSettings(getActivity());
                activity.overrideEnterAnim();
            }
        });

        viewHolder.showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            // Toggles the password between shown and hidden, swapping the eye icon to match the
            // new state.
            @Override
            public void onClick(View v) {
                boolean isSwitchOn = viewHolder.passwordInput.getPswVisible();

                if (isSwitchOn) {
                    viewHolder.showPasswordIcon.setImageResource(R.drawable.unshowpsw);
                    viewHolder.passwordInput.setPswVisible(false);
                } else if (!isSwitchOn) {
                    viewHolder.showPasswordIcon.setImageResource(R.drawable.showpsw);
                    viewHolder.passwordInput.setPswVisible(true);
                }

            }
        });

        viewHolder.changeRegionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationParams locationParams = new LocationParams(false);
                // Only result code 101 is treated as a chosen country; any other result leaves the
                // region and domain unchanged.
                Navigator.openCountryChoice(activity, locationParams, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int request, int result, Intent data) {
                        if (result == 101) {
                            String code = data.getStringExtra("countryCode");
                            // 重新设置国家
                            onRegionSelected(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * A single-button notice; it is shown via runOnUiThread so it may be called from any thread.
     */
    private void showConnectWifiDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessageRes(R.string.switch_to_the_wifi_on_an_internet_router);
        dialog.hideCancelButton();
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Any SSID beginning with this fixed prefix is refused on OK and the user is asked to switch
     * to another Wi-Fi network instead.
     */
    private boolean isApSsid(String ssid) {
        if (ssid.startsWith("IPC365_AP-")) {
            return true;
        }
        return false;
    }

    /**
     * Fills the host's shared XmBindInfo in place with the network, locale and timezone details,
     * then hands control back through onSetupSuccess; if the system has no WifiManager it returns
     * without doing anything.
     */
    public void bindWifi(String ssid, String pwd) {
        Context context = getContext().getApplicationContext();
        WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi_service == null) {
            return;
        }
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        Configuration config = context.getResources().getConfiguration();
        Locale local = config.locale;
        XmBindInfo bindInfo = bindHost.getBindInfo();
        bindInfo.ssid = ssid;
        // The BSSID and gateway come from the current connection, not from the SSID text, so they
        // describe whatever network the phone is on at this moment.
        bindInfo.bssid = wifiinfo.getBSSID();
        bindInfo.password = pwd;
        bindInfo.gateWayIp = dhcpInfo.gateway;
        bindInfo.language = local.getLanguage();
        TimeZone tz = TimeZone.getDefault();
        // 时区偏移量，以秒为单位
        int timeZoneOffset = tz.getRawOffset() / 1000;
        bindInfo.timezoneOffset = timeZoneOffset;
        // A null or empty domain falls back to the fixed "sh" value, so the bind info always
        // carries a domain.
        if (domain != null && !domain.isEmpty()) {
            bindInfo.domain = domain;
        } else {
            bindInfo.domain = "sh";
        }
        // The keyboard is hidden before the host moves on to the next step.
        KeyboardUtils.hideKeyboard(viewHolder.passwordInput);
        LogUtil.Logger2.d("XmBindInfo", "userId:" + bindInfo.userId + ", bssid:" + bindInfo.bssid + ", gateWayIp:" + bindInfo.gateWayIp);
        bindCallback.onSetupSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Logger2.log("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The label changes at once, before the server code is known; the cancel path of the re-login
     * dialog puts the saved region back.
     */
    public void onRegionSelected(String countryCode) {
        final String nameStr = RegionCache.getInstance().getNameByCode(countryCode);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.regionText.setText(nameStr);
            }
        });
        parseCountryCode(countryCode, false);
    }

    /**
     * Converts a country code to a server code behind a loading indicator; failAfter decides
     * whether an error is passed to the activity or only logged, and this class only calls it with
     * false.
     */
    private void parseCountryCode(final String countryCodeIn, final boolean failAfter) {
        activity.showLoading();
        LogUtil.Logger2.log("Reloc", "===changeLocTogetServerCode=======");
        xmSystem.xmParseCountryCodeToServerCode(activity, countryCodeIn,
                new OnXmListener() {
                    @Override
                    public void onSuc(Object servercode) {
                        // The result object is cast to String, so a successful parse is expected
                        // to yield the server code as a string.
                        onServerCodeParsed((String) servercode);
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        if (failAfter) {
                            activity.dispatchError(xmErrInfo.errId, xmErrInfo.errCode);
                            AppLog.write("add process:beginParseCountryCode err failafter");
                        } else {
                            AppLog.write("add process:beginParseCountryCode err failbefore");
                        }
                        activity.dismissLoading();
                    }

                    // domain is updated even when the code matches the current server, and the
                    // re-login prompt appears only when it differs; loading is hidden on both
                    // paths.
                    public void onServerCodeParsed(String servercode) {
                        domain = servercode;
                        if (!servercode.equals(xmSystem.xmGetServerCode())) {
                            LogUtil.Logger2.log("Reloc", "===showMustReLoginDialog=======");
                            String nameStr = RegionCache.getInstance().getNameByCode(countryCodeIn);
                            showMustReLoginDialog(nameStr);
                        }
                        activity.dismissLoading();
                    }
                }
        );
    }

    /**
     * Asks, in a dialog that cannot be dismissed by back or outside touch, whether to log in again
     * on the server of the chosen country.
     */
    public void showMustReLoginDialog(final String countryName) {
        LogUtil.Logger2.d("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final MessageDialog f1 = new MessageDialog(getContext());
                f1.setCancelable(false);
                f1.setMessageRes(R.string.add_relocate_tip)
                        .setOkButton(R.string.login_again, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // commit writes the NeedReLogin flag synchronously, so it is
                                // stored before the relocation starts and the activity may finish.
                                getActivity().getSharedPreferences("SHAREDPERENCES_NAME", Activity.MODE_PRIVATE).edit()
                                        .putBoolean("NeedReLogin", true).commit();
                                // The country code is looked up again from the display name passed
                                // in, so it depends on RegionCache mapping names and codes both
                                // ways.
                                String code = RegionCache.getInstance().getCodeByName(countryName);
                                relocateServer(code);
                            }
                        })
                        .setCancelButton(R.string.cancel, new CancelCallback() {
                            @Override
                            public void onCancel() {
                                // Cancelling restores the region label and domain from the stored
                                // country code and its cached server code, undoing the change made
                                // in onRegionSelected.
                                String code  = PrefsUtils.getString(getContext(), "keyCountryPolitical");
                                viewHolder.regionText.setText(RegionCache.getInstance().getNameByCode(code));
                                domain = PrefsUtils.getString(getContext(), "keycountry2servecode" + code);
                            }
                        });
                f1.show();
            }
        });
    }

    /**
     * On success the new server code is stored under keyServerCodeDev, the activity result is set
     * to 2 and the activity finishes; on error a toast is shown only when dispatchError returns
     * false.
     */
    private void relocateServer(final String countryCode) {
        activity.showLoading();
        LogUtil.Logger2.log("Reloc", "===sysRelocate======="+countryCode);
        boolean ret = xmSystem.xmReLocateCountry(countryCode, new OnXmListener() {
            @Override
            public void onSuc(Object data) {
                onRelocated((String) data);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtil.Logger2.log("Reloc", "===onErr(======="+xmErrInfo.toString());
                if (!activity.dispatchError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtils.show(activity, R.string.operate_err);
                }
                activity.dismissLoading();
            }

            public void onRelocated(String data) {
                activity.putStringPref("keyServerCodeDev", data);
                activity.setResult(2);
                activity.finish();
            }
        });
        // When the call reports false, the loading indicator is hidden here so it is not left
        // showing.
        if (!ret) {
            activity.dismissLoading();
        }
    }

    @Override
    public void onDestroy() {
        getContext().getApplicationContext().unregisterReceiver(connectivityReceiver);
        wifiStateReceiver.unregister();
        super.onDestroy();
    }

    private void showNoNetworkDialog() {
        // The dialog is built once and reused; the isShowing check keeps repeated Wi-Fi events
        // from opening it twice.
        if (noNetworkDialog == null) {
            noNetworkDialog = new MessageDialog(getActivity());
            noNetworkDialog.setCancelable(false);
            noNetworkDialog.hideCancelButton();
            noNetworkDialog.setMessageRes(R.string.no_network_is_available_please_connect_to_wifi_first);
            noNetworkDialog.setOkButton(null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Its only button leaves this screen through the activity's back handling.
                        activity.onBackPressed();
                    }
                });
        }
        if (!noNetworkDialog.isShowing()) {
            noNetworkDialog.show();
        }
    }

    /**
     * Reacts only to Wi-Fi being turned off or disconnected by showing the no-network dialog; when
     * Wi-Fi comes back nothing here closes it.
     */
    private class WifiStateHandler implements WifiStateBroadcastReciever.WifiStateListener {
        @Override
        public void onWifiEnableChanged(boolean available) {
            if (!available) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }

        @Override
        public void onWifiConnectivityChanged(boolean connected) {
            // The dialog is shown when the Wi-Fi connection is gone.
            if (!connected) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
            }
        }
    }

    /**
     * Static so it holds no reference to the fragment; the ids come from the iot_bind_wifi_select
     * layout inflated in onCreateView.
     */
    private static class ViewHolder {

        private LinearLayout allLayout;
        private PasswordText passwordInput;
        private ImageView showPasswordIcon;
        private TextView wifiNameText;
        private TextView changeWifiText;
        private TextView regionText;
        private TextView changeRegionText;
        private Button cancelButton;
        private Button okButton;
        private TextView notice5gText;
        private TextView wifiSsidText;

        public void bindViews(View parent) {

            allLayout = (LinearLayout) parent.findViewById(R.id.vAll);
            passwordInput = (PasswordText) parent.findViewById(R.id.vPassword);
            showPasswordIcon = (ImageView) parent.findViewById(R.id.vShowPassword);
            wifiNameText = (TextView) parent.findViewById(R.id.vWifiName);
            changeWifiText = (TextView) parent.findViewById(R.id.vChangeWifi);
            regionText = (TextView) parent.findViewById(R.id.vRegion);
            changeRegionText = (TextView) parent.findViewById(R.id.vChangeRegion);
            cancelButton = (Button) parent.findViewById(R.id.vCancel);
            okButton = (Button) parent.findViewById(R.id.vOk);
            notice5gText = (TextView) parent.findViewById(R.id.tv_notice_not_support_5g);
            wifiSsidText = (TextView) parent.findViewById(R.id.tv_wifi_ssid);
        }
    }

}
