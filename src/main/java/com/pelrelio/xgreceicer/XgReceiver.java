package com.pelrelio.xgreceicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordaren.utils.log.AppLog;

/**
 * Receives the tap on a push notification (PwFirebaseMessagingService, PwBaiDuPushMessageReceiver
 * post it with the action "&lt;package&gt;.xg.staticreceiver" and "detail" = "call" or "alarm").
 * It leaves the tap in the preference INTENT_KEY_PUSH/xgpush, "call" for a call alarm and "xgpush"
 * for any other alarm, which V2MainActivity reads and clears (checkPushNotice opens the alarm tab,
 * checkAlarmFromPush the call dialog), and brings the app to the front. A home screen that is
 * already running is told at once through "com.xm.XmAlarmAction".
 */
public class XgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String detail = intent.getStringExtra("detail");
        AppLog.log("XgReceiver onReceive detail:" + detail);
        // Any other detail, null included, is handled as an alarm.
        boolean call = "call".equals(detail);
        // commit() writes synchronously, so the value is stored before the launched activity reads
        // it.
        context.getSharedPreferences("INTENT_KEY_PUSH", Context.MODE_PRIVATE).edit()
                .putString("xgpush", call ? "call" : "xgpush").commit();
        if (!call) {
            // Only alarms notify a running home screen; a call waits for the activity to read the
            // preference.
            context.sendBroadcast(new Intent("com.xm.XmAlarmAction"));
        }
        // Null when the package has no launcher activity; only the stored preference is left then.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Needed to start an activity from a receiver's context.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
