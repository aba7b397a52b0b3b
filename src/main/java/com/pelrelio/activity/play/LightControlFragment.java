/*
 * Shows and sets a device channel's LED brightness through a SeekBar. On view creation it reads
 * the current brightness and asks the camera for its version. The version picks between two device
 * calls: with the Version_PTZGuardAndAp feature it uses the LM parameter with a values array,
 * otherwise the plain brightness call. Slider moves are only recorded. The value is converted to
 * device units and sent when the finger lifts, and a successful set is saved in shared
 * preferences. Device replies reach the SeekBar through a handler.
 */
package com.pelrelio.activity.play;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class LightControlFragment extends BaseFragment
{
    @ViewInject(R.id.ctrl_light_seekBar)
    private SeekBar seekBar;


    /**
     * Assigned in onViewCreated, so refreshBrightness and setBrightness must not run before the
     * view exists.
     */
    private IXmInfoManager infoManager;
    /**
     * Empty until a version reply arrives; onStopTrackingTouch treats empty as not yet known and
     * fetches it first.
     */
    private String cameraVersion = "";
    /**
     * Latest slider position in app units, overwritten by every progress change, including ones
     * set by refreshBrightness.
     */
    private int pendingBrightness;
    private Handler handler = new LightHandler(this);
    SharedPreferences prefs;

    private int channel;
    /**
     * Must be set before onViewCreated, which takes the info manager for this channel.
     */
    public void setChannel(int chn) {
        channel = chn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_lightctrl, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener());
        infoManager = XmSystemImpl.getInstance().xmGetInfoManager(channel);
        prefs  = getActivity().getSharedPreferences("SHAREDPERENCES_NAME", 0);
        // Brightness is read once before the version is known, then again from the version
        // callback.
        refreshBrightness();
        fetchCameraVersion();
    }

    private void fetchCameraVersion() {
        xmSystem.xmGetInfoManager(channel).xmGetCameraVersion(new Callback());
    }

    private class Callback implements OnXmListener {

        @Override
        public void onSuc(Object o) {
            setCameraVersion((String) o);
        }

        public void setCameraVersion(String cameraVersion) {
            LightControlFragment.this.cameraVersion = cameraVersion;
            refreshBrightness();
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            // This assigns the fragment's field, clearing any stored version before brightness is
            // read again.
            cameraVersion = "";
            refreshBrightness();
        }
    }

    public void refreshBrightness()
    {
        infoManager.xmResetCacheState(XmInfoCacheState.LedBright);
        if (xmSystem.xmGetInfoManager(channel).xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            xmSystem.xmGetInfoManager(channel).xmGetLmParam(new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    final XmLedBright brightness = (XmLedBright) o;
                    // Posting through handler runs the SeekBar update on the looper of the thread
                    // that created the fragment, not in the reply callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first entry of values holds the brightness, matching the array
                            // setBrightness sends; tranBrightnessIpc2App converts it to slider
                            // units.
                            seekBar.setProgress(XmLedBright.tranBrightnessIpc2App(brightness.getValues()[0]));
                        }
                    });

                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        } else {
            infoManager.xmGetBrightness(new OnXmListener()
            {
                @Override
                public void onSuc(Object o)
                {
                    final XmLedBright brightness = (XmLedBright) o;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(XmLedBright.tranBrightnessIpc2App(brightness.getValue()));
                        }
                    });
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo)
                {

                }
            });
        }
    }

    private void setBrightness(final int brightness)
    {
        if (infoManager.xmIsValidVersionFeature(XmVersionFeature.Version_PTZGuardAndAp, cameraVersion)) {
            XmLedBright light = new XmLedBright();
            light.setMode(100);
            light.setValue(brightness);
            // The brightness goes in the first of six slots with the rest zero, and is also set as
            // the single value.
            light.setValues(new int[]{brightness, 0, 0, 0, 0, 0});
            infoManager.xmSetLmParam(light, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    // Saved only after the device accepts the value; errors are ignored and the
                    // slider stays where the user left it.
                    prefs.edit().putInt("ManualModeBrightness", brightness).apply();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        } else {
            infoManager.xmSetBrightness(brightness, new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    prefs.edit().putInt("ManualModeBrightness", brightness).apply();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        }
    }
    private class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // fromUser is not checked, so programmatic progress updates also replace the pending
            // value.
            pendingBrightness = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // An empty version means none has arrived, so it is fetched first and the send happens
            // in that reply; a failed fetch drops the change.
            if (!cameraVersion.equals("")) {
                setBrightness(XmLedBright.tranBrightnessApp2Ipc(pendingBrightness));
            } else {
                infoManager.xmGetCameraVersion(new OnXmListener() {
                    @Override
                    public void onSuc(Object o) {
                        setCameraVersion((String) o);
                    }

                    public void setCameraVersion(String cameraVersion) {
                        LightControlFragment.this.cameraVersion = cameraVersion;
                        setBrightness(XmLedBright.tranBrightnessApp2Ipc(pendingBrightness));
                    }

                    @Override
                    public void onErr(XmErrInfo xmErrInfo) {

                    }
                });
            }
        }
    }

    private static class LightHandler extends Handler {

        /**
         * Weak reference so a pending message does not keep the fragment alive.
         */
        WeakReference<LightControlFragment> activity;
        LightHandler(LightControlFragment activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activity.get() == null)
                return;
            super.handleMessage(msg);
        }

        /**
         * Posted Runnables also pass through dispatchMessage, so the SeekBar updates are dropped
         * once the fragment has been collected.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if(activity.get() == null)
                return;
            super.dispatchMessage(msg);
        }
    }
}
