// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, the token-refresh service that
// firebase-iid dropped before any version Maven Central serves (the served firebase-iid 20.1.5 has
// FirebaseInstanceId but not this class). As the removed class did, it is a Service started with
// the action "com.google.firebase.INSTANCE_ID_EVENT" when the instance-id token changes, and it
// calls onTokenRefresh() for each such start; the subclass reads the new token through
// FirebaseInstanceId.getInstance().getToken().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
