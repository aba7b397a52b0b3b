/*
 * Shows the network-configuration tip screen of the Wi-Fi add-device flow and checks that the
 * account's server matches the user's region before moving on. On start it resolves a country
 * (cached, located, or the login country), converts it to a server code through xmSystem and keeps
 * the result in targetServerCode. If that code differs from the current server, a relocate dialog
 * appears. Picking another country repeats the check and can offer a re-login. The next button
 * checks the server again, starts the IoT or config-search screen with the Wi-Fi extras, and
 * onActivityResult passes that screen's outcome back to this screen's caller.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceConfigSearchActivity;
import com.pelrelio.activity.addDevice.addiot.AddIOTDeviceActivity;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.myutil.location.LocationHelper;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.prefs.RegionCache;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.LogUtil;

public class AddDeviceUserTipClose extends BaseActivity implements View.OnClickListener, ErrHandler {
    /**
     * Wi-Fi extras received from the caller and forwarded unchanged to the next screen. isAddIot
     * also chooses which screen that is and hides the tip text.
     */
    private String ssid, psw, keyType;
    private boolean isAddIot;
    private TextView countryText;
    /**
     * Server code that the chosen region maps to. Null means no region has been resolved yet, and
     * in that case checkServer lets the flow continue.
     */
    private String targetServerCode;
    /**
     * Set when the last country-to-server-code lookup started by a user choice failed. While it is
     * true, next retries that lookup instead of moving on.
     */
    private boolean parseFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialised SDK or a logged-in account, the screen closes before any layout
        // or lookup runs.
        if (!xmSystem.isInited() || xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_device_user_tip_close);

        // RegionCache must be loaded before any of the name/code conversions below.
        RegionCache.getInstance().load(self.getApplicationContext());

        Intent iData = getIntent();
        ssid = iData.getStringExtra("ssid");
        psw = iData.getStringExtra("psw");
        keyType = iData.getStringExtra("keyType");
        isAddIot = iData.getBooleanExtra("isaddiot", false);

        // Falls back to the saved state only when an extra is missing. isaddiot is not part of the
        // saved state, so it keeps the intent's value or false.
        if ((ssid == null || keyType == null) && savedInstanceState != null) {
            ssid = savedInstanceState.getString("ssid");
            psw = savedInstanceState.getString("psw");
            keyType = savedInstanceState.getString("keyType");
        }
        // Registers this screen's handle method as an error handler.
        addErrorHandler(this);

        initViews();

        checkLocation();
    }

    /**
     * Runs with the loading indicator shown. Every branch ends in dismissLoading, either directly
     * or in the callback it starts.
     */
    private void checkLocation() {
        showLoading();
        // Reads the political country from an earlier location lookup, and the server code cached
        // for it under a key built from that country.
        String localCountryPo = getStringPref("keyCountryPolitical", "");
        String localServerCode = getStringPref("keycountry2servecode" + localCountryPo, "");
        String servercode = xmSystem.xmGetServerCode();
        String countryCode = xmSystem.xmGetUserLoginCountry();
        int type = xmSystem.xmGetServercodeConfigType();
        // The label shows the login country, defaulting to CN, until a resolved country replaces
        // it.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        AppLog.log("add process:detectLocation locationCountry:{} code:{} sysServercode:{} serverConfigType:{}", localCountryPo, localServerCode, servercode, type);
        countryText.setText(RegionCache.getInstance().getNameByCode(countryCode));
        // Server-code config type 3 skips the whole region check and leaves targetServerCode null.
        if (type == 3) {
            dismissLoading();
            return;
        }

        // With no cached country, the device is located. With a country but no cached code, the
        // country is converted. With both cached, the cached code is compared with the current
        // one; for example, a cached code that differs from xmGetServerCode() forces the relocate
        // dialog.
        if (TextUtils.isEmpty(localCountryPo)) {
            locateCountry(servercode);
        } else if (TextUtils.isEmpty(localServerCode)) {
            parseCountryCode(localCountryPo, servercode, true);
        } else {
            targetServerCode = localServerCode;
            //本地与当前判断,重定位
            if (!localServerCode.equals(servercode)) {
                showMustRelocateDialog();
            }
            dismissLoading();
        }
    }

    /**
     * On success with a country, converts it and stores it as the political country. An empty
     * country or a failure only hides the loading indicator, leaving targetServerCode null.
     */
    private void locateCountry(final String serverCode) {
        AppLog.log("add process:beginLocation");
        LocationHelper.requestCountry(this, new LocationHelper.LocationCallback() {
            @Override
            public void onSuccess(String country) {
                AppLog.log("add process:getCountryFromLocation  suc:{}", country);
                if (TextUtils.isEmpty(country)) {
                    dismissLoading();
                } else {
                    parseCountryCode(country, serverCode, true);
                    putStringPref("keyCountryPolitical", country);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                AppLog.log("add process:getCountryFromLocation  err:{}", errorCode);
                dismissLoading();
            }
        });
    }

    /**
     * Converts a country to its server code. saveServerCode is true at both call sites, so each
     * success is cached per country. A failure only hides the loading indicator.
     */
    private void parseCountryCode(final String country, final String serverCode, final boolean saveServerCode) {
        AppLog.log("add process:beginParseCountryCode");
        xmSystem.xmParseCountryCodeToServerCode(this, country, new OnXmListener() {

            @Override
            public void onSuc(Object obj) {
                String localServerCode = (String) obj;
                onServerCode(localServerCode);
            }

            @Override
            public void onErr(XmErrInfo err) {
                AppLog.log("add process:beginParseCountryCode err");
                dismissLoading();
            }

            public void onServerCode(final String localServerCode) {
                targetServerCode = localServerCode;
                AppLog.log("add process:beginParseCountryCode suc:{}", localServerCode);
                if (saveServerCode) {
                    putStringPref("keycountry2servecode" + country, localServerCode);
                }
                // A code that differs from the one the caller read forces relocation. A match only
                // updates the label to the resolved country.
                if (!localServerCode.equals(serverCode)) {
                    showMustRelocateDialog();
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countryText.setText(RegionCache.getInstance().getNameByCode(country));
                        }
                    });
                }
                dismissLoading();
                AppLog.log("add process:beginParseCountryCode over closeLoadingDialog");
            }
        });
    }

    /**
     * Builds the dialog through uiHandler. It cannot be cancelled and has only the login-again
     * button, which sets the NeedReLogin preference and relocates to the cached political country.
     */
    private void showMustRelocateDialog() {
        LogUtil.d("AddDeviceUserTip", "showMustRelocateDialog switchServer" + LogUtil.stackInfo());
        AppLog.log("add process:showMustRelocateDialog");
        LogUtil.print("Reloc", "===showMustRelocateDialog=======");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageDialog msgDialog = new MessageDialog(getActivityContext());
                msgDialog.setCancelable(false);
                msgDialog.setMessageRes(R.string.add_relocate_tip).setOkButton(R.string.login_again, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        putBooleanPref("NeedReLogin", true);
                        relocateCurrentCountry();
                    }
                });
                msgDialog.show();
            }
        });
    }

    /**
     * Relocates the system to the cached political country, which is empty when none was ever
     * located.
     */
    private void relocateCurrentCountry() {
        LogUtil.print("Reloc", "===toCurLocation=======");
        showLoading();
        String localCountryPo = getStringPref("keyCountryPolitical", "");
        xmSystem.xmReLocateCountry(localCountryPo, new OnXmListener() {

            @Override
            public void onSuc(Object obj) {
                String serverCode = (String) obj;
                onServerCode(serverCode);
            }

            // Because handle always returns false, a toast is always shown. The relocate dialog
            // then reappears, so the user stays in that dialog until relocation succeeds.
            @Override
            public void onErr(XmErrInfo err) {
                LogUtil.print("Reloc", "===XmErrInfo=======" + err.toString());
                if (!handle(err.errId, err.errCode)) {
                    ToastUtils.show(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMustRelocateDialog();
                    }
                });
                AppLog.log("add process:xmReLocateCountry err discribe:{} errCode:{} errId:{}", err.discribe, err.errCode, err.errId);
            }

            // On success, stores the new server code as keyServerCodeDev and closes without
            // setting a result.
            public void onServerCode(String serverCode) {
                LogUtil.print("Reloc", "===onSuc=======");
                putStringPref("keyServerCodeDev", serverCode);
                finish();
            }
        });
    }

    public void initViews() {
        setClickableById(R.id.btn_bar_back);
        ((Button) findViewById(R.id.btn_set_net_next)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_bar_title)).setText(R.string.network_configuration);
        if (isAddIot) {
            ((TextView) findViewById(R.id.tv_tips)).setVisibility(View.GONE);
        }
        countryText = (TextView) findViewById(R.id.tv_countryname);
        // Picking a country returns result 101 with a countryCode extra, which starts a new
        // server-code check for that country. Other results leave the label as it is.
        countryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationParams config = new LocationParams(false);
                Navigator.openCountryChoice(self, config,
                        new BaseActivity.ActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == 101) {
                                    String countryCode = data.getStringExtra("countryCode");
                                    setCountryName(countryCode);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Keeps the Wi-Fi extras across recreation. onCreate reads them back only if the intent lacks
     * them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.trace("activity", "config onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString("ssid", ssid);
        outState.putString("psw", psw);
        outState.putString("keyType", keyType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_set_net_next:
                showLoading();
                onLoadCancel();
                break;
        }
    }

    /**
     * Request 10101 is the next screen started by onLoadCancel; its result decides what this
     * screen reports to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.print("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            case 10101:

                switch (resultCode) {
                    // Codes 2, 3 and 5 all close this screen with result 2. Code 1 closes it with
                    // result 1 and the exit animation. Codes 6 and 7 close it without setting a
                    // result. Any other code leaves this screen open.
                    case 2:
                        setResult(2);
                        finish();
                        break;
                    case 1:
                        setResult(1);
                        finish();
                        overrideExitAnim();

                        break;
                    case 3:
                        setResult(2);
                        finish();
                        break;
                    case 5:
                        setResult(2);
                        finish();
                        break;
                    case 6:
                        finish();
                        overrideExitAnim();
                        break;
                    case 7:
                        finish();
                        overrideExitAnim();
                        break;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the chosen country's name at once, then verifies its server code. A failed lookup here
     * is only recorded in parseFailed.
     */
    public void setCountryName(String countryCode) {
        final String name = RegionCache.getInstance().getNameByCode(countryCode);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                countryText.setText(name);
            }
        });
        verifyServerCode(name, false);
    }

    /**
     * Converts the display name back to a country code, so the name must be one that RegionCache
     * knows. canFailedNext is true only when the lookup is retried from the next button, and then
     * the error is also passed to handle.
     */
    private void verifyServerCode(final String name, final boolean canFailedNext) {
        String code = RegionCache.getInstance().getCodeByName(name);
        showLoading();
        LogUtil.print("Reloc", "===changeLocTogetServerCode=======");

        xmSystem.xmParseCountryCodeToServerCode(this, code, new OnXmListener() {

            @Override
            public void onSuc(Object obj) {
                String serverCode = (String) obj;
                onServerCode(serverCode);
            }

            @Override
            public void onErr(XmErrInfo err) {
                parseFailed = true;
                if (canFailedNext) {
                    handle(err.errId, err.errCode);
                    AppLog.log("add process:beginParseCountryCode err failafter");
                } else {
                    AppLog.log("add process:beginParseCountryCode err failbefore");
                }
                dismissLoading();
            }

            // Success clears parseFailed and updates targetServerCode. A code other than the
            // system's offers a re-login for that country, while a match lets next proceed.
            public void onServerCode(String serverCode) {
                parseFailed = false;
                targetServerCode = serverCode;
                if (!serverCode.equals(xmSystem.xmGetServerCode())) {
                    LogUtil.print("Reloc", "===showMustReLoginDialog=======");
                    showMustReLoginDialog(name);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Unlike the relocate dialog, this one can be declined.
     */
    public void showMustReLoginDialog(final String curLocation) {
        LogUtil.d("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageDialog msgDialog = new MessageDialog(getActivityContext());
                msgDialog.setCancelable(false);
                msgDialog.setMessageRes(R.string.add_relocate_tip).setOkButton(R.string.login_again, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        putBooleanPref("NeedReLogin", true);
                        String curCode = RegionCache.getInstance().getCodeByName(curLocation);
                        relocateSystem(curCode);
                    }
                }).setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        // Cancel restores the label and targetServerCode from the cached political
                        // country. With no cached code the target becomes null, so checkServer no
                        // longer blocks.
                        String countryPolitical = getStringPref("keyCountryPolitical", "");
                        countryText.setText(RegionCache.getInstance().getNameByCode(countryPolitical));
                        String cachedServerCode = getStringPref("keycountry2servecode" + countryPolitical, "");
                        targetServerCode = TextUtils.isEmpty(cachedServerCode) ? null : cachedServerCode;
                    }
                });
                msgDialog.show();
            }
        });
    }

    /**
     * xmReLocateCountry returning false means no request was started, so the loading indicator is
     * hidden at once. On success the new code is stored, this screen reports result 2 and closes.
     * On error a toast is shown.
     */
    private void relocateSystem(String curCode) {
        showLoading();
        LogUtil.print("Reloc", "===sysRelocate=======" + curCode);

        if (!xmSystem.xmReLocateCountry(curCode, new OnXmListener() {

            @Override
            public void onSuc(Object obj) {
                String serverCode = (String) obj;
                onServerCode(serverCode);
            }

            @Override
            public void onErr(XmErrInfo err) {
                LogUtil.print("Reloc", "===onErr(=======" + err.toString());
                if (!handle(err.errId, err.errCode)) {
                    ToastUtils.show(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                dismissLoading();
            }

            public void onServerCode(String serverCode) {
                putStringPref("keyServerCodeDev", serverCode);
                LogUtil.print("Reloc", "===onSuc(=======");
                setResult(2);
                finish();
            }
        })) {
            dismissLoading();
        }
    }

    /**
     * Passes when no target is known or the target equals the current server code. Otherwise it
     * shows the relocate dialog and blocks.
     */
    public boolean checkServer() {
        LogUtil.print("CheckServer", "mCurTargetServercode :" + targetServerCode);
        if (targetServerCode != null && !targetServerCode.equals(xmSystem.xmGetServerCode())) {
            AppLog.log("add process:checkServer must relocate");
            showMustRelocateDialog();
            return false;
        }
        return true;
    }

    /**
     * Entered from the next button with loading shown. Each path that does not start the next
     * screen either hides the indicator or leaves that to verifyServerCode.
     */
    public void onLoadCancel() {
        if (!checkServer()) {
            dismissLoading();
            return;
        }
        if (!parseFailed) {
            AppLog.log("add process:NextStep goto AddDeviceConfigSearchActivity 1");
            try {
                Intent intent = new Intent();
                // Chooses the IoT or config-search screen and forwards all four extras. The result
                // comes back under request 10101.
                if (isAddIot) {
                    intent.setClass(AddDeviceUserTipClose.this, AddIOTDeviceActivity.class);
                } else {
                    intent.setClass(AddDeviceUserTipClose.this, AddDeviceConfigSearchActivity.class);
                }
                intent.putExtra("ssid", ssid);
                intent.putExtra("psw", psw);
                intent.putExtra("keyType", keyType);
                intent.putExtra("isaddiot", isAddIot);
                startActivityForResult(intent, 10101);
                overrideEnterAnim();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.log("add process:goto exception");

            }
            AppLog.log("add process:NextStep goto AddDeviceConfigSearchActivity 2");
        } else {
            // After a failed lookup, next only retries the lookup for the label's country. A
            // success there does not continue the flow, so next must be pressed again.
            AppLog.log("parseFail nextStep");
            verifyServerCode(countryText.getText().toString(), true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Claims no error, so every caller falls back to its own reaction, such as the operate_err
     * toast.
     */
    @Override
    public boolean handle(int errId, int errCode) {
        return false;
    }
}
