package com.nordaren.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler helpers.
 */
public class HandlerUtil {

    /**
     * A main-thread handler that holds its owner weakly: messages arriving after the owner is
     * gone are dropped.
     */
    public abstract static class WeakHandler<T> extends Handler {
        private final WeakReference<T> ref;

        public WeakHandler(T owner) {
            super(Looper.getMainLooper());
            ref = new WeakReference<T>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            T owner = ref.get();
            if (owner != null) {
                onHandleMessage(owner, msg);
            }
        }

        public abstract void onHandleMessage(T owner, Message msg);
    }
}
