/*
 * Base activity that shows a non-cancelable dialog asking the user to log in again when the
 * manager-connection timeout broadcast arrives while the connection is still down. The receiver
 * and the connection listener are registered in onCreate and removed in onDestroy, so they only
 * act while the activity lives. Confirming the dialog stores the NeedReLogin preference and logs
 * out of both sessions. If the connection returns, the listener dismisses the dialog on the UI
 * handler. Both callbacks share the connectOutDialog field, which is built once and reused.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

/**
 * 管理连接多次无响应，重新登录的处理操作
 */
public class MgrConnectFocusActivity extends BaseActivity {
    private BroadcastReceiver outTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            XmAccount account = xmSystem.xmGetCurAccount();
            // A local account never gets the dialog. A null account falls through to the timeout
            // check.
            if (account != null && account.isLocal()) {
                return;
            }
            if (intent.getAction().equals("com.pelrelio.mgr.connect.outtime")) {
                // The broadcast may arrive after the connection has recovered, so the state is
                // checked again before anything is shown.
                if (!xmSystem.isXmMgrConnected()) {
                    // Built lazily on the first timeout, so later timeouts reshow this same
                    // instance instead of stacking new dialogs.
                    if (connectOutDialog == null) {
                        connectOutDialog = new MessageDialog(getActivityContext())
                                .setMessageRes(R.string.the_mgr_connect_out_of_time)
                                .setOkButton(R.string.confirm, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // The preference is written before logging out, so the
                                        // flag is already stored when the logout calls run.
                                        putBooleanPref("NeedReLogin", true);
                                        xmSystem.xmLogout();
                                        xmSystem.xmIotLogout();
                                    }
                                })
                                .hideCancelButton();
                        // With no cancel button and cancel disabled, only confirming or a
                        // reconnect closes the dialog.
                        connectOutDialog.setCancelable(false);
                    }
                    connectOutDialog.show();
                }
            }
        }
    };

    private MessageDialog connectOutDialog;
    private OnXmMgrConnectStateChangeListener connectStateListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean connected) {
            if (connected) {
                // Dismissal is posted through uiHandler rather than run directly in onChange.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectOutDialog != null) {
                            connectOutDialog.dismiss();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerListeners();
    }

    private void registerListeners(){
        IntentFilter filter = new IntentFilter("com.pelrelio.mgr.connect.outtime");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, outTimeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        xmSystem.registerOnMgrConnectChangeListener(connectStateListener);
    }

    private void onLoadCancel(){
        unregisterReceiver(outTimeReceiver);
        xmSystem.unregisterOnMgrConnectChangeListener(connectStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with registerListeners in onCreate. Without it, the receiver and the listener
        // would stay registered after the activity is gone.
        onLoadCancel();
    }
}
