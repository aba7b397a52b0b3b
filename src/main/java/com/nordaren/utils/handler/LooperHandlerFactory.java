package com.nordaren.utils.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on a looper thread of its own, made by create. Messages go to the callback together
 * with the owner, which is held weakly; they are dropped once the owner is gone or, when the owner
 * is an ActivityStateListener, while it is not ready. Posted Runnables always run. Callers end the
 * thread with getLooper().quit().
 */
public class LooperHandlerFactory<T> extends Handler {

    public interface LooperHandlerCallback<T> {
        boolean handleMessage(T owner, Message msg);
    }

    private final WeakReference<T> ownerRef;
    private final LooperHandlerCallback<T> callback;

    private LooperHandlerFactory(Looper looper, T owner, LooperHandlerCallback<T> callback) {
        super(looper);
        // The owner is held weakly, so the looper thread does not keep it alive.
        this.ownerRef = new WeakReference<T>(owner);
        this.callback = callback;
    }

    public static <T> LooperHandlerFactory<T> create(T owner) {
        // With no callback, handleMessage drops every message; only posted Runnables run.
        return create(owner, null);
    }

    public static <T> LooperHandlerFactory<T> create(T owner, LooperHandlerCallback<T> callback) {
        // owner must not be null. The thread name comes from its class, such as
        // "MainActivity-looper".
        HandlerThread thread = new HandlerThread(owner.getClass().getSimpleName() + "-looper");
        // getLooper waits for the started thread to prepare its looper, so start must come first.
        thread.start();
        // Each call starts a new thread that lives until its looper is quit.
        return new LooperHandlerFactory<T>(thread.getLooper(), owner, callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner == null || callback == null) {
            return;
        }
        if (owner instanceof ActivityStateListener && !((ActivityStateListener) owner).isReady()) {
            return;
        }
        // The callback's return value is ignored.
        callback.handleMessage(owner, msg);
    }
}
