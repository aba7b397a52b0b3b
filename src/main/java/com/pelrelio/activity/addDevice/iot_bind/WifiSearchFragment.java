/*
 * Lets the user pick the Wi-Fi network a camera should join, using the list of networks the camera
 * itself reports through its access point. onViewCreated starts a search. SearchWifiRunnable runs
 * on the thread pool, calls requestApWifiList, then filters the result, sorts it by RSSI and shows
 * either the list or an empty pane. Tapping an entry, or typing an SSID by hand, leads through
 * WifiConfigHelper to bindApWifi, which fills the shared XmBindInfo and hands control to
 * AddDeviceCallback. The retry counter, the exhausted flag and the receiver gate are shared
 * between the search and the dialogs, and both host interfaces must be attached in onAttach before
 * any of this runs.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.util.ApSsidMatcher;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.IpUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.network.wifi.WifiConfigCallback;
import com.pelrelio.network.wifi.WifiConfigHelper;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WifiSearchFragment extends BaseFragment {

    /**
     * 寻找到的AP设备wifi列表
     */
    private ListView wifiListView;

    /**
     * ap设备wifi寻找页面
     */
    private LinearLayout apListLayout;

    /**
     * 查找wifi出错的页面
     */
    private RelativeLayout searchErrLayout;
    /**
     * Sends the flow back to its first step, the same as the title-bar back button.
     */
    private CommonButton rebindButton;
    /**
     * Pane shown when a search finishes with no usable entries left after filtering.
     */
    private RelativeLayout noWifiLayout;
    /**
     * Starts a new search from the empty pane; it goes through the same retry limit as
     * reSearchButton.
     */
    private CommonButton reSearchNoWifiButton;
    private CommonButton reSearchButton;
    /**
     * Opens the manual SSID and password dialog. The bind that follows has no list entry, so no
     * BSSID is sent.
     */
    private CommonButton inputWifiButton;

    /**绑定信息来源*/
    AddDeviceInfoSource addDeviceActivity;
    /**流程管理*/
    AddDeviceCallback addDeviceFlow;

    /**
     * Counts searches started by startSearch. Calls 1 to 4 raise it from 0 to 4 and each runs a
     * search. On the fifth call 4 > 3, so the reset dialog appears instead. showSearchFailed sets
     * it back to 3, which allows exactly one more search.
     */
    private int searchRetryCount = 0;
    /**
     * Set when the user picks the "no more" button in the reset dialog. After that, startSearch
     * skips the dialog and keeps searching no matter how high the count is.
     */
    private boolean searchExhausted = false;
    /**
     * Gate for WifiConnectReceiver. Broadcasts are ignored until a search ends in the empty or
     * failed state, and both of those set it to true.
     */
    private boolean receiverEnabled = false;

    /**
     * Eye-icon state for the manual-entry dialog. It is cleared on confirm and on cancel, so the
     * next dialog starts with the password hidden and the first tap shows it.
     */
    private boolean passwordVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_ap_search_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance must exist before any search result can enable the receiver, because
        // onReceive unregisters this same field.
        wifiConnectReceiver = new WifiConnectReceiver();
        initViews(view);
        // The first search starts as soon as the views are bound. The request itself runs on a
        // pool thread.
        startSearch();
    }

    private void initViews(View view) {
        ((ImageButton) view.findViewById(R.id.btn_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not pop this fragment. It restarts the add-device flow through the
                // callback.
                addDeviceFlow.onSetupStart();
            }
        });
        TextView tv_bar_title = (TextView) view.findViewById(R.id.tv_bar_title);
        tv_bar_title.setText(R.string.choise_camera_wifi);
        wifiListView = (ListView) view.findViewById(R.id.listview_wifi);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps wifiList itself, so a row position is also a valid index into
                // wifiList.
                onWifiItemClick(position);
            }
        });
        apListLayout = (LinearLayout) findView(R.id.ll_ap_list);
        searchErrLayout = (RelativeLayout) view.findViewById(R.id.rl_search_err);
        noWifiLayout = (RelativeLayout) view.findViewById(R.id.rl_search_no_wifi);
        rebindButton = (CommonButton) findClickableView(R.id.btn_rebind);
        rebindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeviceFlow.onSetupStart();
            }
        });
        reSearchNoWifiButton = (CommonButton) findClickableView(R.id.btn_re_search_by_no_wifi);
        reSearchNoWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        reSearchButton = (CommonButton) findView(R.id.btn_re_search);
        reSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        inputWifiButton = (CommonButton) findView(R.id.btn_input_wifi);
        inputWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputWifiDialog();
            }
        });
        // The manual-entry button is made visible on every view creation, whatever the layout's
        // default is.
        inputWifiButton.setVisibility(View.VISIBLE);
        testText = (TextView) findView(R.id.tv_test);
    }

    /**
     * Manual entry path. An empty SSID gets its own notice. Otherwise the typed credentials go to
     * WifiConfigHelper, and only its onConfirm callback leads on to bindApWifi.
     */
    private void showInputWifiDialog() {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.please_input_wifi_and_pwd);
        View view = LayoutInflater.from(activity).inflate(R.layout.item_input_wifi_and_psw, null);
        final PasswordText etSSID = view.findViewById(R.id.et_wifi);
        final PasswordText etPwd = view.findViewById(R.id.et_password);
        final ImageView seePsw = view.findViewById(R.id.cb_see_psw);
        seePsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips passwordVisible and keeps the PasswordText visibility and the eye icon in
                // step with it.
                if (passwordVisible) {
                    passwordVisible = false;
                    etPwd.setPswVisible(false);
                    seePsw.setImageResource(R.drawable.unshowpsw);
                } else {
                    passwordVisible = true;
                    etPwd.setPswVisible(true);
                    seePsw.setImageResource(R.drawable.showpsw);
                }
            }
        });
        dialog.setCustomContent(view);
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                passwordVisible = false;
                final String ssid = etSSID.getText().toString();
                final String password = etPwd.getText().toString();
                // With an empty SSID nothing is saved and no bind info is touched; only the notice
                // dialog appears.
                if (TextUtils.isEmpty(ssid)) {
                    showSsidEmptyDialog();
                } else {
                    WifiConfigHelper.connectWifiChecked(activity, ssid, password, true, false, new WifiConfigCallback() {
                        @Override
                        public void onConfirm() {
                            // Position -1 tells bindApWifi there is no list entry, so it sends an
                            // empty BSSID instead of indexing wifiList.
                            bindApWifi(-1, ssid, password);
                        }
                    });
                }
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                passwordVisible = false;
            }
        });
        dialog.setCancelable(false);
        // Every dialog helper posts show() through runOnUiThread, so it can be called from any
        // thread. On the UI thread the Runnable runs at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showSsidEmptyDialog() {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessageRes(R.string.the_wifi_ssid_is_null);
        dialog.hideCancelButton();
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Entry point for each search, whether from onViewCreated or from a re-search button. It
     * either shows the reset prompt or hides all result panes and queues a new SearchWifiRunnable.
     */
    private void startSearch() {
        if (searchRetryCount > 3 && !searchExhausted) {
            //出现提示
            showResetCameraDialog();
        } else {
            searchRetryCount++;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three panes are hidden, so nothing stale stays on screen while the
                    // loading indicator is up.
                    apListLayout.setVisibility(View.GONE);
                    searchErrLayout.setVisibility(View.GONE);
                    noWifiLayout.setVisibility(View.GONE);
                }
            });
            // Runs off the UI thread because the runnable sleeps and makes a blocking request to
            // the camera.
            ThreadPoolHolder.execute(new SearchWifiRunnable());
        }
    }

    /**
     * Prompts the user to reset the camera. Quit finishes the whole host activity. The other
     * button sets searchExhausted, so this prompt never returns for this fragment instance.
     */
    private void showResetCameraDialog() {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.hideTitleLines();
        View view = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView txt = view.findViewById(R.id.tv_content);
        txt.setText(R.string.go_to_reset_camera_to_rebind);
        dialog.setCustomContent(view);
        dialog.setOkButton(R.string.add_device_quit, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.finish();
            }
        });
        dialog.setCancelButton(R.string.upgrade_app_nomore, new CancelCallback() {
            @Override
            public void onCancel() {
                searchExhausted = true;
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Failed-search state. It opens the receiver gate and drops the counter to 3, so one more
     * search is allowed before the prompt shows again. It then shows the list pane and the reset
     * prompt together.
     */
    private void showSearchFailed() {
        receiverEnabled = true;
        searchRetryCount = 3;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.VISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                showResetCameraDialog();
            }
        });
    }

    /**
     * Empty-result state. It opens the receiver gate and swaps the list pane for the no-Wi-Fi pane
     * with its re-search button.
     */
    private void showNoWifiState() {
        receiverEnabled = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onWifiItemClick(final int position) {
        // RSSI is treated as a level from 0 to 5, since it indexes the six rssiIcons. A level of 2
        // or lower triggers the weak-signal warning first, while 3 and up go straight to the
        // password dialog.
        if (wifiList.get(position).getRSSI() < 3) {
            showWeakSignalDialog(position);
        } else {
            showPasswordDialog(position);
        }
    }

    /**
     * "Still use" continues to the password dialog for the same position. "Change Wi-Fi" just
     * closes the dialog and leaves the list up.
     */
    private void showWeakSignalDialog(final int position) {
        final MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessageRes(R.string.current_wifi_weak);
        dialog.setOkButton(R.string.still_to_use, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showPasswordDialog(position);
            }
        });
        dialog.setCancelButton(R.string.iot_change_wifi, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the phone is no longer on the camera AP; with way 6 this moves the config
        // to way 16 and reports the setup as failed.
        if (!ApSsidMatcher.isApSsid(new NetworkInfo2(activity).getSsid())) {
            if (addDeviceActivity.getConfig().bindWay == 6) {
                addDeviceActivity.getConfig().bindWay = 16;
                addDeviceFlow.onSetupFailed();
            }
        }
    }

    /**
     * Asks for the password of the tapped network. If its SSID matches the one saved by the last
     * bindApWifi call, the saved password is pre-filled.
     */
    private void showPasswordDialog(final int position) {
        final String connectedSSID = activity.getStringPref("KEY_SSID", "");
        final String connectedPsw = activity.getStringPref("KEY_PWD", "");


        final MessageDialog dialog = new MessageDialog(this.activity);
        dialog.setTitle(String.format(
                activity.getResources().getString(R.string.please_enter_the_wifi_password),
                wifiList.get(position).getSSID()));
        dialog.setInput(true, R.string.please_enter_the_correct_wifi_password);

        // The comparison uses the exact SSID string from wifiList against the stored preference,
        // and a mismatch leaves the input empty.
        if (connectedSSID.equals(wifiList.get(position).getSSID())) {
            dialog.setInputText(connectedPsw);
        }

        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The SSID is read from wifiList again when confirm is pressed, using the position
                // captured when the row was tapped.
                final String ssid = wifiList.get(position).getSSID();
                final String password = dialog.getInputText();
                // bindApWifi runs only when WifiConfigHelper calls back onConfirm. Otherwise the
                // flow stays on this screen.
                WifiConfigHelper.connectWifiChecked(activity, ssid, password, true, false, new WifiConfigCallback() {
                    @Override
                    public void onConfirm() {
                        bindApWifi(position, ssid, password);
                    }
                });
            }
        });
        dialog.setCancelButton(R.string.cancel, new CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Saves the credentials to KEY_SSID/KEY_PWD for later pre-filling. It then writes user,
     * network, gateway, locale and timezone data into the shared XmBindInfo and moves the flow
     * forward.
     */
    private void bindApWifi(final int position, final String ssid, final String password) {
        AppLog.log("new AP bind ssid:" + ssid);
        activity.putStringPref("KEY_SSID", ssid);
        activity.putStringPref("KEY_PWD", password);
        // Reads the current DHCP gateway from the phone's Wi-Fi connection at the moment of
        // binding.
        DhcpInfo info = ((WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        Locale locale = activity.getResources().getConfiguration().locale;
        XmBindInfo bindInfo = addDeviceActivity.getBindInfo();
        bindInfo.userId = XmSystemImpl.getInstance().xmGetCurAccount().getmUserId();
        bindInfo.ssid = ssid;
        // Position -1 comes from manual entry and yields an empty BSSID. Any other value must
        // still be a valid wifiList index.
        bindInfo.bssid = position == -1 ? "" : wifiList.get(position).getBSSID();
        bindInfo.password = password;
        bindInfo.gateWayIp = info.gateway;
        bindInfo.language = locale.getLanguage();
        // getRawOffset is in milliseconds and ignores daylight saving, so dividing by 1000 gives
        // seconds. For example, UTC+8 is 28800000 ms, which becomes 28800.
        bindInfo.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
        // A domain already on the bind info is kept. Only a null or empty one is replaced with
        // "sh".
        if (addDeviceActivity.getBindInfo().domain == null || addDeviceActivity.getBindInfo().domain.isEmpty()) {
            bindInfo.domain = "sh";
        } else {
            bindInfo.domain = addDeviceActivity.getBindInfo().domain;
        }

        //进入下一步
        addDeviceFlow.onSetupSuccess();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement both interfaces. If the first cast fails, the
        // exception is printed and both fields stay null, and every later flow call goes through
        // them.
        try {
            addDeviceActivity = (AddDeviceInfoSource) activity;
            addDeviceFlow = (AddDeviceCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The filtered, RSSI-sorted list that the adapter shows and that row positions index. Results
     * from each search are appended to it, since the shown code never clears it.
     */
    private List<XmApSearchWifiRecvInfo> wifiList;

    /**
     * Every raw entry received so far, including ones filtered out later. Its size sets where the
     * next request starts and how many entries it asks for.
     */
    private List<XmApSearchWifiRecvInfo> allWifiList;

    private TextView testText;


    /**
     * One search pass. It shows loading, waits a second, requests the next batch, merges it into
     * both lists, then filters, sorts and picks which pane to show.
     */
    class SearchWifiRunnable implements Runnable {
        @Override
        public void run() {
            activity.showLoading();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (wifiList == null) {
                wifiList = new ArrayList<>();
            }
            if (allWifiList == null) {
                allWifiList = new ArrayList<>();
            }
            // For example, after a first pass returned 20 entries, the next pass asks for 44
            // entries starting at index 20, so repeated searches page forward instead of
            // re-fetching.
            int total = 64 - allWifiList.size();
            int fromId = allWifiList.size();
            AppLog.log("searchWifiRunnable totale = " + total + "  fromId = " + fromId);
            LogUtil.d("seaarchWifiRecvInfos", "seaarchWifiRecvInfos total:" + String.valueOf(total)
                    + ", fromId:" + String.valueOf(fromId));
            List<XmApSearchWifiRecvInfo> seaarchWifiRecvInfos = requestApWifiList(total, fromId);
            activity.dismissLoading();

            // A null reply leaves both lists as they were, so earlier results stay on screen.
            if (seaarchWifiRecvInfos != null) {
                LogUtil.d("seaarchWifiRecvInfos", "seaarchWifiRecvInfos result.size:"
                        + String.valueOf(seaarchWifiRecvInfos.size()));
                wifiList.addAll(seaarchWifiRecvInfos);
                allWifiList.addAll(seaarchWifiRecvInfos);
            }

            // Filtering and sorting cover the whole accumulated list, so entries from earlier
            // passes are re-sorted together with the new ones.
            filterInvalidWifi(wifiList);
            sortByRssi(wifiList);

            if (wifiList != null && wifiList.size() != 0) {
                AppLog.log("searchWifiRunnable mDatas size = " + wifiList.size());
                AppLog.log("searchWifiRunnable mDatasTotal size = " + allWifiList.size());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built each time around the same wifiList, so the list
                        // shows the merged result.
                        wifiAdapter = new WifiListAdapter(activity, wifiList);
                        wifiListView.setAdapter(wifiAdapter);
                        apListLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else if (wifiList != null && wifiList.size() == 0) {
                AppLog.log("searchWifiRunnable mDatas size = 0");
                showNoWifiState();
            } else {
                AppLog.log("searchWifiRunnable mDatas is null");
                LogUtil.d("searchWifiRunnable", "mDatas is null");
                showSearchFailed();
            }
        }
    }

    /**
     * Indexed directly by the RSSI level. Index 0 is the weakest icon and index 5 the strongest.
     */
    private int[] rssiIcons = new int[]{R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2,
            R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi5};

    /**
     * Builds the search request for the camera. IoT devices are reached at a fixed address and
     * port. Other devices use the phone's current DHCP gateway on port 23456.
     */
    private List<XmApSearchWifiRecvInfo> requestApWifiList(int total, int fromId) {
        DhcpInfo dhcpInfo = ((WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int ApIp = dhcpInfo.gateway;
        LogUtil.d("ApIp", "ApIp:192.168.0.1" + IpUtils.intToIp(ApIp));
        AppLog.log("ApIp:" + IpUtils.intToIp(ApIp));
        XmApSearchWifiReqInfo req = new XmApSearchWifiReqInfo();
        req.setUserId(XmSystemImpl.getInstance().xmGetCurAccount().getmUserId());
        req.setReqNum(total);
        req.setFromIdx(fromId);
        if (addDeviceActivity.isIotDevice()) {
            req.setBindIpInt(IpUtils.ipToInt("192.168.10.254"));
            req.setBindPort(19002);
        } else {
            req.setBindIpInt(ApIp);
            req.setBindPort(23456);
        }
        // A blocking call on the search thread. The result may be null or empty.
        List<XmApSearchWifiRecvInfo> xmApSearchWifiRecvInfos = XmSystemImpl.getInstance().sendIpcAp2SearchWifi(req);

        // retry once after a short pause when nothing was found
        if (xmApSearchWifiRecvInfos == null || xmApSearchWifiRecvInfos.size() == 0) {
            try {
                Thread.sleep(1000);
                xmApSearchWifiRecvInfos = XmSystemImpl.getInstance().sendIpcAp2SearchWifi(req);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return xmApSearchWifiRecvInfos;
    }

    /**
     * Removes entries whose SSID fails StringUtil.isValid, in place. After a removal, i-- makes
     * the shifted element get checked. For example, with [a, "", b] the empty entry at 1 is
     * removed and b, now at 1, is checked next.
     */
    private void filterInvalidWifi(List<XmApSearchWifiRecvInfo> wifiList) {
        if (wifiList == null) {
            return;
        }
        for (int i = 0; i < wifiList.size(); i++) {
            boolean filter = StringUtil.isValid(wifiList.get(i).getSSID());
            if (!filter) {
                wifiList.remove(i);
                i--;
            }
        }
    }


    /**
     * Holds a reference to the list it is given rather than a copy, so later changes to wifiList
     * show up on the next layout pass.
     */
    class WifiListAdapter extends BaseAdapter {
        Context context;
        List<XmApSearchWifiRecvInfo> wifiInfos;

        public WifiListAdapter(Context context, List<XmApSearchWifiRecvInfo> wifiInfos) {
            this.context = context;
            this.wifiInfos = wifiInfos;
        }

        @Override
        public int getCount() {
            return wifiInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and their child views cached in a ViewHolder tag.
            // Recycled rows reuse the holder instead of looking up views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, null);
                holder.ssidText = (TextView) convertView.findViewById(R.id.tv_ssid);
                holder.rssiImage = (ImageView) convertView.findViewById(R.id.img_wifi_rssi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ssidText.setText(wifiInfos.get(position).getSSID());
            // The RSSI level picks the icon. A value outside 0 to 5 would fall outside rssiIcons.
            holder.rssiImage.setImageResource(rssiIcons[wifiInfos.get(position).getRSSI()]);
            LogUtil.d("RSSI", "RSSI:" + String.valueOf(wifiInfos.get(position).getRSSI()));
            return convertView;
        }

        class ViewHolder {
            public TextView ssidText;
            public ImageView rssiImage;
        }
    }

    /**
     * Sorts in place by RSSI from highest to lowest. Each outer pass carries the strongest
     * remaining entry in temp and writes it to slot i. For example, [1,3,2] becomes [3,1,2] after
     * i=0 and [3,2,1] after i=1. Equal levels are never swapped.
     */
    private void sortByRssi(List<XmApSearchWifiRecvInfo> wifiList) {
        if (wifiList == null) {
            return;
        }
        for (int i = 0; i < wifiList.size(); i++) {
            XmApSearchWifiRecvInfo temp = wifiList.get(i);
            for (int j = i + 1; j < wifiList.size(); j++) {
                XmApSearchWifiRecvInfo cur = wifiList.get(j);
                if (temp.getRSSI() < cur.getRSSI()) {
                    wifiList.set(j, temp);
                    temp = cur;
                }
            }
            wifiList.set(i, temp);
        }
    }

    /**
     * Once receiverEnabled is set, a connectivity broadcast showing Wi-Fi connected to a network
     * that is not a camera AP sends the user on to BindProcessActivity.
     */
    class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!receiverEnabled) {
                return;
            }
            LogUtil.d("WifiConnectReceiver", "onReceive");
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo wifiNetwork = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetwork.isConnected()) {
                    if (!(ApSsidMatcher.isApSsid(new NetworkInfo2(activity).getSsid()))) {
                        LogUtil.d("WifiConnectReceiver", "is select wifi ssid");
                        // Unregistered before the launch, so a burst of connectivity broadcasts
                        // leads to only one start.
                        context.unregisterReceiver(wifiConnectReceiver);
                        try {
                            Intent intentBindProcess = new Intent(WifiSearchFragment.this.activity, BindProcessActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing BindProcessActivity in
                            // the task. Activities above it are closed and it gets the intent
                            // through onNewIntent rather than being created again.
                            intentBindProcess.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentBindProcess.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            WifiSearchFragment.this.activity.startActivity(intentBindProcess);
                        } catch (Exception e) {
                        }

                    } else {
                        LogUtil.d("WifiConnectReceiver", "is not select wifi ssid");
                    }
                }
            }
        }
    }

    WifiConnectReceiver wifiConnectReceiver;

    /**
     * Replaced on every search that yields entries. It always wraps the current wifiList.
     */
    WifiListAdapter wifiAdapter;


}
