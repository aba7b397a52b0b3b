package com.pelrelio.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's services. None of them is bound by default.
 */
public class BaseService extends Service {

    /**
     * Returning null refuses every bind; a subclass that wants clients must override this.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
