package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner only weakly. A message arriving after the owner has been collected
 * is dropped; otherwise it is handed to the hooks below together with the owner. Subclasses
 * override the one hook they use (the generic ones take the owner typed, the Object ones serve
 * raw subclasses); the others do nothing.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> ref;

    /**
     * Runs on the main looper.
     */
    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        // Only a weak reference is kept, so pending messages do not keep the owner alive.
        ref = new WeakReference<T>(owner);
    }

    /**
     * final, so the check for a collected owner cannot be bypassed. Every hook runs for each
     * message in this order, so a subclass that overrides two of them gets both.
     */
    @Override
    public final void handleMessage(Message msg) {
        T owner = ref.get();
        if (owner == null) {
            return;
        }
        handleMessage(owner, msg);
        handle(owner, msg);
        onHandleMessage(owner, msg);
        onMessage(owner, msg);
        handleRefMessage(owner, msg);
        handleTargetMessage(owner, msg);
    }

    public void handleMessage(T owner, Message msg) {
    }

    public void handle(T owner, Message msg) {
    }

    public void onHandleMessage(T owner, Message msg) {
    }

    public void onMessage(T owner, Message msg) {
    }

    public void handleRefMessage(Object owner, Message msg) {
    }

    public void handleTargetMessage(Object owner, Message msg) {
    }
}
