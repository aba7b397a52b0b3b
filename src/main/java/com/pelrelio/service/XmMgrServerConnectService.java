/*
 * Keeps the manager-server connection alive while the service runs, by listening to connect-state
 * changes from the shared IXmSystem instance. On a disconnect with a non-local current account it
 * signs in again and retries one second after each failure. Once 60 seconds have passed since the
 * disconnect without a connection, it stops retrying and broadcasts
 * "com.pelrelio.mgr.connect.outtime". lastDisconnectTime marks when the outage began and
 * lastConnectAttempt limits attempts to one per second, and a successful sign-in resets both.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.IBinder;

import com.pelrelio.base.BaseService;
import com.nordaren.utils.log.AppLog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.handler.WeakHandler;

public class XmMgrServerConnectService extends BaseService implements OnXmMgrConnectStateChangeListener {

    /**********************************************************
     *  fields
     **********************************************************/
    private IXmSystem xmSystem;
    /**
     * Schedules the one-second retry after a failed sign-in.
     */
    private WeakHandler<XmMgrServerConnectService> handler = new WeakHandler<>(this);

    /**********************************************************
     *  override life circle methods
     **********************************************************/
    @Override
    public void onCreate() {
        super.onCreate();

        xmSystem = XmSystemImpl.getInstance();
        // Paired with the unregister in onDestroy, so callbacks arrive only during the service's
        // lifetime.
        xmSystem.registerOnMgrConnectChangeListener(this);
    }

    @Override
    public void onChange(boolean isConnect) {
        if (!isConnect) {
            // Each later disconnect callback moves the outage start forward, which restarts the
            // 60-second window.
            lastDisconnectTime = System.currentTimeMillis();
            // With no account or a local one, nothing reconnects and the timeout is never
            // reported.
            if (xmSystem.xmGetCurAccount() != null && !xmSystem.xmGetCurAccount().isLocal()) {
                connectMgr();
            }
        } else {
            // Zero means no outage, which turns off the timeout branch in connectMgr.
            lastDisconnectTime = 0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        xmSystem.unregisterOnMgrConnectChangeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and works only when started.
        return null;
    }

    /**********************************************************
     *  self methods
     **********************************************************/
    private long lastDisconnectTime = 0;
    private long lastConnectAttempt = 0;
    private void connectMgr() {

        // Attempts less than 1000 ms after the previous one are dropped, for example a second
        // disconnect callback arriving right after the first.
        if (System.currentTimeMillis() - lastConnectAttempt < 1000) {
            return;
        }
        lastConnectAttempt = System.currentTimeMillis();
        // Example: disconnect at t=0 and failures retry at about 1 s, 2 s and so on. The first
        // attempt at t of at least 60000 with no connection broadcasts the timeout and posts no
        // retry, which ends the loop until the next disconnect.
        if (lastDisconnectTime != 0 && !xmSystem.isXmMgrConnected() && (System.currentTimeMillis() - lastDisconnectTime >= 60000/*timeout*/)) {
            AppLog.log("XmMgrServerConnectService connectMgr timeout");
            sendBroadcast(new Intent("com.pelrelio.mgr.connect.outtime"));
        } else {
            xmSystem.xmMgrSignin(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    // Resetting both lets the next disconnect start a fresh window and its first
                    // attempt pass the throttle.
                    lastDisconnectTime = 0;
                    lastConnectAttempt = 0;
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // The retry runs through connectMgr again, so it passes the same throttle and
                    // timeout checks.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connectMgr();
                        }
                    }, 1000);
                }
            });
        }


    }

}
