/*
 * Shows and sets the LED brightness of one camera channel through a seek bar. setChannel has to be
 * called before the view is created, because onViewCreated picks the info manager by channel and
 * then loads the current brightness into the bar and asks for the camera version. When the user
 * lifts the finger, the last progress is sent by a call chosen from the version, and the version
 * is fetched first if it is not yet known. A successful send stores the value in shared
 * preferences.
 */
package com.pelrelio.activity.play;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.lang.ref.WeakReference;

/**
 * 照明控制 Fragment
 */
public class XmLightCtrlFragment extends BaseFragment {

    @ViewInject(R.id.ctrl_light_seekBar)
    private SeekBar brightnessSeekBar;
    /**
     * Bound to the channel in onViewCreated; every call in this class goes through it, so none may
     * run earlier.
     */
    private IXmInfoManager infoManager;

    SharedPreferences preferences;
    /**
     * Keeps its initial value until a version query succeeds; onStopTrackingTouch compares against
     * that initial value to decide whether to fetch the version first.
     */
    private String cameraVersion = "";
    private int channel;
    /**
     * Runnables posted here are dropped once the fragment has been collected.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Last bar value, written by every progress change, including setProgress from
     * refreshBrightness.
     */
    private int progress;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Cameras that report the PTZGuardAndAp feature get an XmLedBright with mode 100 and the value
     * in the first of six slots through xmSetLmParam; for example a value of 40 gives values
     * {40,0,0,0,0,0}. Other cameras get the plain value through xmSetBrightness.
     */
    private void applyBrightness(int value) {
        if (infoManager.xmIsValidVersionFeature(
                XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            XmLedBright led = new XmLedBright();
            led.setMode(100);
            led.setValue(value);
            int[] values = {value, 0, 0, 0, 0, 0};
            led.setValues(values);
            infoManager.xmSetLmParam(led, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    // The value is saved only after the camera accepts it; on error nothing is
                    // stored.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("ManualModeBrightness", value);
                    editor.commit();
                }

                @Override
                public void onErr(XmErrInfo err) {

                }
            });
        } else {
            infoManager.xmSetBrightness(value, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("ManualModeBrightness", value);
                    editor.commit();
                }

                @Override
                public void onErr(XmErrInfo err) {

                }
            });
        }
    }

    public void refreshBrightness() {
        // Resets the LedBright cache state before asking for the brightness.
        infoManager.xmResetCacheState(XmInfoCacheState.LedBright);
        infoManager.xmGetBrightness(new OnXmListener<XmLedBright>() {
            @Override
            public void onSuc(XmLedBright result) {
                final XmLedBright b = result;
                // The result is posted through handler, so the bar update is skipped if the
                // fragment is gone.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        brightnessSeekBar.setProgress(b.getValue());
                    }
                });
            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }

    private void fetchCameraVersion() {
        xmSystem.xmGetInfoManager(channel).xmGetCameraVersion(new OnXmListener<String>() {
            @Override
            public void onSuc(String result) {
                cameraVersion = result;
            }

            @Override
            public void onErr(XmErrInfo err) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lightctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
        infoManager = XmSystemImpl.getInstance().xmGetInfoManager(channel);

        // Same preferences file that applyBrightness writes under the key "ManualModeBrightness".
        preferences = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", getActivity().MODE_PRIVATE);
        // Both requests are asynchronous, so a drag that ends before the version arrives takes the
        // fetch-then-apply path.
        refreshBrightness();
        fetchCameraVersion();
    }

    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so updates made in code also change the value that is sent
            // later.
            XmLightCtrlFragment.this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With a known version the value is applied at once; otherwise the version is fetched
            // and the apply happens in its callback, and a failed fetch sends nothing.
            if (!cameraVersion.equals("")){
                applyBrightness(progress);
            }else {
                infoManager.xmGetCameraVersion(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String result) {
                        cameraVersion = result;
                        applyBrightness(progress);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {

                    }
                });
            }
        }
    }

    /**
     * Overriding dispatchMessage covers both posted Runnables and messages, so nothing runs once
     * the fragment reference is cleared.
     */
    private static class WeakHandler extends Handler {
        WeakReference<XmLightCtrlFragment> fragmentRef;

        WeakHandler(XmLightCtrlFragment fragment) {
            fragmentRef = new WeakReference<XmLightCtrlFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (fragmentRef.get() != null) {
                super.dispatchMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                super.handleMessage(msg);
            }
        }
    }
}
