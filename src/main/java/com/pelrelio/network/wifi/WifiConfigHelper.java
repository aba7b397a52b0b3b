/*
 * Checks a Wi-Fi name and password before device setup through a chain of optional confirmation
 * dialogs, then stores them and notifies the caller. The file also pushes a nearest-match timezone
 * to a camera and sends a wired-success broadcast. The chain runs connectWifiChecked, then
 * checkSsidLength, then checkPassword, then saveAndConnect. Each dialog's OK button resumes the
 * chain at the next step, while cancel buttons do nothing, so the callback is then never reached.
 * WifiConfigCallback.onConfirm runs only after LastWifiStore has saved the pair.
 */
package com.pelrelio.network.wifi;

import android.content.Context;
import android.content.Intent;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.util.LastWifiStore;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.net.NetTask;

public class WifiConfigHelper {

    /**
     * Entry point that always turns on the 5 GHz warning.
     */
    public static void connectWifi(final Context context, final String ssid, final String psw, boolean showPswTip, final WifiConfigCallback callback) {
        connectWifiChecked(context, ssid, psw, showPswTip, true, callback);
    }

    public static void connectWifiChecked(final Context context, final String ssid, final String psw, final boolean showPswTip, boolean checkWarn5g, final WifiConfigCallback callback) {
        NetworkInfo2 networkInfo2 = new NetworkInfo2(context);
        // A null or empty ssid only shows a toast; nothing is saved and the callback is never
        // called.
        if (ssid != null && !ssid.isEmpty()) {
            // When NetworkInfo2 flags the ssid as 5 GHz, a warning dialog appears; OK continues
            // the chain and cancel stops it.
            if (checkWarn5g && networkInfo2.is5GWifi(ssid)) {
                MessageDialog messageDialog = new MessageDialog(context);
                messageDialog.setMessageRes(R.string.add_device_wifi_maybe_5g);
                messageDialog.setCancelButton(null, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
                messageDialog.setOkButton(null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        checkSsidLength(context, ssid, psw, showPswTip, callback);
                    }
                });
                messageDialog.show();
            } else {
                checkSsidLength(context, ssid, psw, showPswTip, callback);
            }
        } else {
            ToastUtils.show(context, R.string.no_network_is_available_please_connect_to_wifi_first);
        }
    }


    /**
     * The length tested is the byte length of psw, not ssid, using the platform default charset.
     * For example, a 41-character ASCII password, or 20 three-byte UTF-8 characters (60 bytes),
     * exceeds 40 and shows the tip.
     */
    private static void checkSsidLength(final Context context, final String ssid, final String psw, boolean showPswTip, final WifiConfigCallback callback) {

        if (showPswTip) {
            int ssidLength = 0;
            if (null != psw && !psw.isEmpty())
                ssidLength = psw.getBytes().length;

            if (ssidLength > 40) {
                MessageDialog messageDialog = new MessageDialog(context);
                messageDialog.setMessageRes(R.string.add_wifi_ssid_more19_tip);
                // This tip sets only an OK button, which continues to checkPassword.
                messageDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        checkPassword(context, ssid, psw, callback);
                    }
                });
                messageDialog.show();
            } else {
                checkPassword(context, ssid, psw, callback);
            }
        } else {
            // When showPswTip is false, the length tip is skipped entirely.
            checkPassword(context, ssid, psw, callback);
        }
    }

    private static void checkPassword(final Context context, final String ssid, final String psw, final WifiConfigCallback callback) {
        int length = 0;
        // A null and an empty password both leave length at 0.
        if (null != psw && !psw.isEmpty()) {
            length = psw.getBytes().length;
        }

        // Any non-empty password goes straight on. An empty or null one needs the user to confirm,
        // after which saveAndConnect receives that same empty or null value.
        if (length > 0) {
            saveAndConnect(context, ssid, psw, callback);
        } else {
            MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.setMessageRes(R.string.wifi_psw_null);
            messageDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    saveAndConnect(context, ssid, psw, callback);
                }
            });
            messageDialog.setCancelButton(R.string.cancel, new CancelCallback() {
                @Override
                public void onCancel() {
                    // I do nothing
                }
            });
            messageDialog.show();
        }
    }

    private static void saveAndConnect(final Context context, final String ssid, final String psw, final WifiConfigCallback callback) {
        // Saving comes before the callback, so the stored pair already exists when onConfirm runs.
        LastWifiStore.saveLastWifi(context, ssid, psw);
        callback.onConfirm();
    }


    /**
     * Runs on a NetTask worker. It waits a fixed 4000 ms, then sends the index of the nearest
     * entry in XmTimezone.TimeZoneArrays to the device's camera. Success and error results are
     * both ignored, and any exception, including an interrupted sleep, is only printed. device
     * must be non-null.
     */
    public static void syncTimezone(final XmDevice device) {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                    int index = CommonUtils.findNearestTimeZoneIndex(XmTimezone.TimeZoneArrays);
                    XmTimezone xmTimezone = new XmTimezone();
                    xmTimezone.setZoneType(index);
                    XmSystemImpl.getInstance().xmGetInfoManager(device.getmCameraId()).xmSetTimezoneType(new OnXmSimpleListener() {
                        @Override
                        public void onErr(XmErrInfo xmErrInfo) {
                        }

                        @Override
                        public void onSuc() {
                        }
                    }, xmTimezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a broadcast that carries only this action and no extras, so any receiver registered
     * for the action gets it.
     */
    public static void sendWiredSuccessBroadcast(final Context context) {
        Intent intent = new Intent();
        intent.setAction("com.pelrelio.add.changewired.suc");
        context.sendBroadcast(intent);
    }

}
