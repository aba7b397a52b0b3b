/*
 * Base class for the app's fragments that gives each one the application singleton, the SDK system
 * object, a main-thread handler and an optional background handler. It also tracks whether the
 * fragment is between onStart and onStop, which is what isReady reports. The background handler
 * lives from a reset call until the view is destroyed or the handler is reset again. Subclasses
 * can override a one-time idle hook that runs after view creation, and onClick for views found
 * through findClickableView.
 */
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
    /**
     * Set in onStop and cleared in onStart; it starts false, so a newly built fragment reports
     * ready.
     */
    protected boolean paused;
    protected Handler uiHandler;
    /**
     * Null until resetWorkHandler or resetWorkHandlerWithConfig is called, and set back to null in
     * onDestroyView.
     */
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
        uiHandler = new FragmentHandler(this);
        workHandler = null;
        app = PelrelioApplication.getInstance();
        xmSystem = XmSystemImpl.getInstance();
        fragment = this;
    }


    /**
     * Quits the looper of any previous work handler before creating its replacement, so repeated
     * calls leave at most one such looper running; Looper.quit drops messages still queued on the
     * old one.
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
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public boolean isReady() {
        return !paused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning false removes the idle handler after its first run, so onMessageQueueIdle
        // fires once per onViewCreated, the first time this thread's queue runs out of due
        // messages.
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
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    protected View findView(int id) {
        // Searches the activity's whole view hierarchy, not only this fragment's view; getActivity
        // is null while the fragment is detached, which would throw here.
        View view = getActivity().findViewById(id);
        return view;
    }

    protected View findClickableView(int id) {
        View view = getActivity().findViewById(id);
        // Throws NullPointerException if no view has this id; clicks then go to onClick, which
        // subclasses override.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (workHandler != null) {
            // Pending work is dropped and the looper stopped; nulling the field keeps a later
            // reset from quitting the same looper again.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once paused is set, isReady returns false until onStart sets it back to false.
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
