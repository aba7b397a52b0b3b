/*
 * Lets the user confirm the Wi-Fi network and password a device should join, and pick the region
 * whose server the device binds to. On view creation it binds the views, loads the country table
 * from an asset and shows the login country's name. Each resume refills the network name from the
 * current connection. Confirming writes the network name and password into the host's XmBindInfo
 * and hands control to the host's flow listener. Choosing another region resolves a server code
 * through xmSystem and stores it as the bind domain; if it differs from the current server code, a
 * dialog offers to relocate the account or restore the saved region.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceBindInfoProvider;
import com.pelrelio.activity.addDevice.AddDeviceFlowListener;
import com.pelrelio.activity.navigation.NavigationUtil;
import com.pelrelio.activity.login.ChoiseCountryCode;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.data.CountryItem;
import com.pelrelio.myutil.InputMethodUtil;
import com.pelrelio.myutil.country.CountryCodeEntry;
import com.pelrelio.widget.dialog.CancelListener;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetworkHelper;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class BindWifiSelectFragment extends BaseFragment {

    ViewHolder views;
    /**
     * Set true when the server-code lookup in relocateByCountryCode fails and false when it
     * succeeds.
     */
    boolean locationFailed = false;
    NetworkHelper wifiHelper;

    List<CountryCodeEntry> countries;
    List<CountryItem> countryItems;

    /**
     * Both host references are cast from the attaching activity in onAttach and stay null if the
     * cast throws, in which case the OK button does nothing.
     */
    AddDeviceBindInfoProvider bindHost;
    AddDeviceFlowListener bindStarter;



    /**
     * Converts the country name to a code, then resolves it to a server code asynchronously while
     * a loading indicator shows. On success the server code becomes the bind domain, and a code
     * that differs from xmGetServerCode opens the re-login dialog. fail2notify chooses whether an
     * error goes to the activity's error handler or is only recorded in the add-process log;
     * setRegionText passes false.
     */
    private void relocateByCountryCode(final String countryName, final boolean fail2notify) {
        String serverCode = serverCodeForCountry(countryName);
        activity.showLoading();
        AppLog.debug("Reloc", "===changeLocTogetServerCode=======");
        xmSystem.xmParseCountryCodeToServerCode(
                activity,
                serverCode,
                new OnXmListener() {
                    // Reached through onSuc, which casts the result to a String; the loading
                    // indicator is dismissed on both the success and error paths.
                    public void handleServerCode(String serverCode) {
                        locationFailed = false;
                        bindHost.getBindInfo().domain = serverCode;
                        if (!serverCode.equals(xmSystem.xmGetServerCode())) {
                            AppLog.debug("Reloc", "===showMustReLoginDialog=======");
                            showReLoginDialog(countryName);
                        }
                        activity.dismissLoading();
                    }
                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {
                        locationFailed = true;
                        if (fail2notify) {
                            activity.handleErrorCode(xmErrInfo.errId, xmErrInfo.errCode);
                            com.pelrelio.myutil.log.AddProcessLog.record("add process:beginParseCountryCode err failafter");
                        } else {
                            com.pelrelio.myutil.log.AddProcessLog.record("add process:beginParseCountryCode err failbefore");
                        }
                        activity.dismissLoading();
                    }

                    @Override
                    public void onSuc(Object o) {
                        handleServerCode((String) o);
                    }
                });
    }

    /**
     * Starts with the password shown, so the first tap on the eye icon hides it. The form is sized
     * to 80% of the screen width: on a 1080 px wide screen, 0.8 × 1080 gives 864 px.
     */
    private void initPasswordLayout() {
        views.passwordField.setPswVisible(true);
        int w_screen = getResources().getDisplayMetrics().widthPixels;
        int w_4angle = (int) (0.8 * w_screen);
        views.layout.setLayoutParams(new LinearLayout
                .LayoutParams(w_4angle, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    // Maps a country code to its display name, falling back to China.
    private String countryNameForCode(String country2code) {
        // The default is kept when no entry has the code, or when the matching entry has no
        // CountryItem with the same id.
        String countryName = "中国";
        // The labelled break leaves both loops at the first id match.
        OUTER:
        for (CountryCodeEntry tmpItem : countries) {
            if (country2code.equals(tmpItem.getCode())) {
                for (CountryItem tmpCN : countryItems) {
                    if (tmpItem.getId().equals(tmpCN.getId())) {
                        countryName = tmpCN.getName();
                        break OUTER;
                    }
                }
            }
        }
        return countryName;
    }

    /**
     * Wires the five clickable views; views must already be bound.
     */
    private void setClickListeners() {
        views.cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        views.okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a name made only of spaces counts as empty and outer
                // spaces are removed from the password.
                String wifiName = views.wifiNameText.getText().toString().trim();
                String wifiPassword = views.passwordField.getText().toString().trim();
                if (wifiName == null || wifiName.isEmpty()) {
                    ToastUtil.show(getActivity(), R.string.no_network_is_available_please_connect_to_wifi_first);
                } else if (bindHost != null && bindStarter != null) {
                    XmBindInfo bindInfo = bindHost.getBindInfo();
                    bindInfo.ssid = wifiName;
                    bindInfo.password = wifiPassword;
                    InputMethodUtil.hideSoftInput(views.passwordField);
                    bindStarter.onWifiConfirmed();
                }
            }
        });
        views.changeWifiText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The network name shown here is read again in onResume when the user comes back
                // from the system settings.
                NavigationUtil.openWifiSettings(getActivity());
                activity.playStartAnimation();
            }
        });
        views.showPasswordIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The icon shows unshowpsw while the password is hidden and showpsw while it is
                // visible.
                boolean isShow = views.passwordField.getPswVisible();
                if(isShow){
                    views.showPasswordIcon.setImageResource(R.drawable.unshowpsw);
                    views.passwordField.setPswVisible(false);
                } else if(!isShow){
                    views.showPasswordIcon.setImageResource(R.drawable.showpsw);
                    views.passwordField.setPswVisible(true);
                }
            }
        });
        views.changeRegionText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChoiseCountryCode.class);
                // Request code 100 is matched in onActivityResult, which acts only on result 101.
                startActivityForResult(intent, 100);
                activity.playStartAnimation();
            }
        });
    }

    /**
     * Parses countryMap.xml into CountryCodeEntry records, then builds a parallel CountryItem list
     * of id and name. Both lookup methods join the two lists on id, so this must run before either
     * lookup.
     */
    private void loadCountries() {
        countries = null;
        countryItems = new ArrayList<>();
        try {
            countries = XmlParser.parseAsset(
                    activity,
                    "countryMap.xml",
                    CountryCodeEntry.class,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (CountryCodeEntry tmpItem : countries) {
            CountryItem item = new CountryItem(tmpItem.getId(), tmpItem.getName());
            countryItems.add(item);
        }
    }

    /**
     * Asks xmSystem to move the account to another server. On success it saves the returned code
     * under keyServerCodeDev, sets activity result 2 and finishes the activity. On error it shows
     * a generic toast only if handleErrorCode returns false.
     */
    private void relocateCountry(String serverCode) {
        activity.showLoading();
        AppLog.debug("Reloc", "===sysRelocate=======" + serverCode);
        if (!xmSystem.xmReLocateCountry(serverCode, new OnXmListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                AppLog.debug("Reloc", "===onErr(=======" + xmErrInfo.toString());
                if (!activity.handleErrorCode(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastUtil.show(activity, R.string.operate_err);
                }

                activity.dismissLoading();
            }

            @Override
            public void onSuc(Object o) {
                handleRelocated((String) o);
            }

            public void handleRelocated(String serverCode) {
                activity.saveSharedString("keyServerCodeDev", serverCode);
                AppLog.debug("Reloc", "===onSuc(=======");
                activity.setResult(2);
                activity.finish();
            }


        })) {
            // When xmReLocateCountry returns false, the loading indicator is dismissed here
            // instead of in a callback.
            activity.dismissLoading();
        }
    }

    // Maps a country display name to its country code, falling back to "CN".
    private String serverCodeForCountry(String countryName) {
        String serverCode = "CN";
        OUTER:
        for (CountryItem tmpItem : countryItems) {
            if (countryName.equals(tmpItem.getName())) {
                for (CountryCodeEntry tmpCN : countries) {
                    if (tmpItem.getId().equals(tmpCN.getId())) {
                        serverCode = tmpCN.getCode();
                        break OUTER;
                    }
                }
            }
        }
        return serverCode;
    }

    /**
     * Reads from the private preferences file SHAREDPERENCES_NAME and returns defalt when the key
     * is absent.
     */
    public String getSavedString(String key, String defalt) {
        SharedPreferences sp = activity.getSharedPreferences("SHAREDPERENCES_NAME", BaseActivity.MODE_PRIVATE);
        return  sp.getString(key, defalt);
    }

    /**
     * The label update is posted to the UI handler, while the server lookup starts at once on the
     * calling thread.
     */
    public void setRegionText(final String countryName)
    {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                views.regionText.setText(countryName);
            }
        });
        relocateByCountryCode(countryName,false);
    }

    /**
     * Shows a dialog that cannot be cancelled. Confirm looks up the country's code and relocates
     * the account with it. Cancel restores the region label from the saved keyCountryPolitical
     * code and resets the bind domain from the saved keycountry2servecode entry for that code,
     * which undoes the domain set by relocateByCountryCode.
     */
    public void showReLoginDialog(final String countryName) {
        AppLog.info("AddDeviceUserTip", "showMustReLoginDialog switchServer");
       uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog(getContext());;
                dialog.setCancelable(false);
                dialog.setMessage(R.string.add_relocate_tip)
                        .setConfirmButton(R.string.login_again, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                String serverCode = serverCodeForCountry(countryName);
                                relocateCountry(serverCode);

                            }
                        })
                        .setCancelButton(R.string.cancel, new CancelListener() {
                            @Override
                            public void onCancel() {
                                String cCode = getSavedString("keyCountryPolitical", "");
                                views.regionText.setText(countryNameForCode(cCode));
                                bindHost.getBindInfo().domain = getSavedString("keycountry2servecode" + cCode, "");

                            }
                        });
                dialog.show();
            }
        });



    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        // Only request 100 with result 101 is handled, and the chosen name is expected in the
        // "countryname" extra.
        switch (requestCode) {
            case 100:
                switch(resultCode)
                {
                    case 101:
                        setRegionText(data.getStringExtra("countryname"));
                        break;
                }
                break;
            default:
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * If the first cast throws, the second is skipped, so both host references stay null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            bindHost = (AddDeviceBindInfoProvider) activity;
            bindStarter = (AddDeviceFlowListener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iot_bind_wifi_select, container, false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // wifiHelper is created in onViewCreated, which runs before the first onResume.
        String wifiName = wifiHelper.getCurrentSsid();
        views.wifiNameText.setText(wifiName);
    }



    /**
     * The order matters: views are bound before the layout and listeners use them, and the country
     * lists are loaded before countryNameForCode reads them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new ViewHolder();
        views.bindViews(view);
        initPasswordLayout();
        setClickListeners();
        wifiHelper = new NetworkHelper(activity);
        loadCountries();
        String country2code = xmSystem.xmGetUserLoginCountry();
        views.regionText.setText(countryNameForCode(country2code));

    }


    /**
     * Holds the form's views, looked up once per created view.
     */
    private static class ViewHolder {

        private LinearLayout layout;
        private PasswordText passwordField;
        private ImageView showPasswordIcon;
        private TextView wifiNameText;
        private TextView changeWifiText;
        private TextView regionText;
        private TextView changeRegionText;
        private Button cancelButton;
        private Button okButton;

        public void bindViews(View rootView)  {
            layout = (LinearLayout)rootView.findViewById(R.id.vAll);
            passwordField = (PasswordText)rootView.findViewById(R.id.vPassword);
            showPasswordIcon = (ImageView)rootView.findViewById(R.id.vShowPassword);
            wifiNameText = (TextView)rootView.findViewById(R.id.vWifiName);
            changeWifiText = (TextView)rootView.findViewById(R.id.vChangeWifi);
            regionText = (TextView)rootView.findViewById(R.id.vRegion);
            changeRegionText = (TextView)rootView.findViewById(R.id.vChangeRegion);
            cancelButton = (Button)rootView.findViewById(R.id.vCancel);
            okButton = (Button)rootView.findViewById(R.id.vOk);
        }


    }
}
