package com.pelrelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.handler.ActivityStateListener;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.handler.WeakHandler;

public class BaseFragment extends Fragment implements View.OnClickListener, ActivityStateListener {
    protected boolean paused;
    protected Handler uiHandler;
    protected Handler workHandler;
    protected BaseActivity activity;
    protected PelrelioApplication app;
    protected IXmSystem xmSystem;
    protected Fragment fragment;

    private static class FragmentHandler extends WeakHandler<BaseFragment> {
        FragmentHandler(BaseFragment f) {
            super(f);
        }

        @Override
        public void handleMessage(BaseFragment f, Message msg) {
            super.handleMessage(f, msg);
        }
    }

    public BaseFragment() {
        paused = false;
        // uiHandler is a WeakHandler, so queued messages do not keep a destroyed fragment alive.
        uiHandler = new FragmentHandler(this);
        workHandler = null;
        app = PelrelioApplication.getInstance();
        xmSystem = XmSystemImpl.getInstance();
        fragment = this;
    }


    /**
     * Quits the previous work looper before making a new one, so every reset leaves at most one
     * work thread running.
     */
    public void resetWorkHandler() {
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = LooperHandlerFactory.create(this);
    }

    public void resetWorkHandlerWithConfig(LooperHandlerFactory.LooperHandlerCallback cb) {
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = LooperHandlerFactory.create(this, cb);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public boolean isActive() {
        return !paused;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning false removes the idle handler after one call, so onMessageQueueIdle runs once
        // after the view is created, when the queue first goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onMessageQueueIdle();
                return false;
            }
        });
    }

    protected void onMessageQueueIdle() {
    }

    @Override
    public void d(Bundle outState) {
        super.d(outState);
    }

    protected View findView(int id) {
        View view = p().findViewById(id);
        return view;
    }

    protected View findClickableView(int id) {
        View view = p().findViewById(id);
        // findViewById returns null when the id is missing, so the setOnClickListener call then
        // throws a NullPointerException.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void g() {
        super.g();
    }

    @Override
    public void F() {
        super.F();
    }

    @Override
    public void G() {
        super.G();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void i() {
        super.i();
    }

    @Override
    public void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
    }

    @Override
    public void H() {
        super.H();
        // Clears pending work and ends the looper thread; setting the handler to null lets a later
        // reset start fresh.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void f() {
        super.f();
        // Once paused is set, isActive returns false; nothing in this class sets it back to false.
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
