/*
 * Controls a lamp's colour temperature and brightness. The view shows a lamp tinted by temperature
 * with a halo scaled by brightness, a gradient picker for temperature and a seek bar for
 * brightness. The controls are built in onQueueIdle from the LampState argument. Finishing a drag
 * on either control calls reapply, which sends the values to the host on a background task; on
 * success it saves them through the host and redraws. Showing the fragment again resends the
 * current values, except for one send that is skipped when the fragment was created with an
 * initial state.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.drawable.HaloDrawableFactory;
import com.nordaren.utils.ToastUtil;

import java.io.Serializable;

public class IotLampBrightFragment extends BaseFragment {

    /**
     * Serializable so it can be stored in the fragment arguments.
     */
    public static class LampState implements Serializable{
        public int temperature;
        public int brightness;

        public LampState(int temperature, int brightness) {
            this.temperature = temperature;
            this.brightness = brightness;
        }
    }

    IotLampHost host;
    LampState args;
    boolean skipNextApply = false;

    public static IotLampBrightFragment newInstance(LampState lampState, boolean givenInitState) {
        IotLampBrightFragment f = new IotLampBrightFragment();
        Bundle b = new Bundle();
        b.putSerializable("arg_data", lampState);
        // When true, the first applyStoredBrightness call is skipped, so the given state is only
        // displayed and not sent back.
        b.putBoolean("arg_is_init", givenInitState);
        f.setArguments(b);
        return f;
    }



    /**
     * The send runs off the main thread. The controls and the saved state change only after it
     * reports success, so a failed send leaves both as they were and shows the failure toast.
     */
    public void applyBrightness(final int temperature, final int brightness) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected void onPreExecute() {
                activity.showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Blocking call to the host; only its boolean result is handed on to
                // onPostExecute.
                success = host.sendLampState(temperature, brightness);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (success) {
                        controls.updateLamp(temperature, brightness);
                        host.saveLampState(temperature, brightness);
                        ToastUtil.showToast(activity, R.string.iot_set_success);
                    } else {
                        ToastUtil.showToast(activity, R.string.iot_set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the progress indicator is dismissed even when updating the
                    // views or saving throws.
                    activity.dismissProgress();
                }
            }
        }.execute();
    }

    /**
     * Sends the values currently in the controls, not the original arguments. It needs the
     * controls built by onQueueIdle, does nothing without arguments, and uses up the skip flag
     * once.
     */
    public void applyStoredBrightness() {
        if (args == null) {
            return;
        }
        if (skipNextApply) {
            skipNextApply = false;
            return;
        }
        applyBrightness(controls.getTemperature(), controls.getBrightness());
    }

    @Override
    protected void onQueueIdle() {
        View rootView = getView();
        // A new BrightControls each time, so the haloRadius scaling in bindViews starts again from
        // its base value.
        controls = new BrightControls();
        controls.bindViews(rootView);
        // The brightness of 50 given here is replaced at once by updateLamp with the argument
        // values.
        controls.setupControls(50, new ColorControlListener() {
            @Override
            public void onControlChanged() {
                reapply();
            }
        });
        controls.updateLamp(args.temperature, args.brightness);
        // After the argument state is shown, this sends it unless the fragment was created with
        // arg_is_init set to true.
        applyStoredBrightness();
    }

    public void reapply() {
        applyBrightness(controls.getTemperature(), controls.getBrightness());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement IotLampHost; a failed cast is caught and
            // host keeps its previous value.
            host = (IotLampHost) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            args = (LampState) arguments.getSerializable("arg_data");
            // Defaults to false, so fragments created without the flag send their state as soon as
            // the controls are built.
            skipNextApply = arguments.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iot_lamp_bright_control, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again resends the control values, or uses up a pending skip
            // flag instead.
            applyStoredBrightness();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private static class BrightControls {

        private ImageView lampView;
        private ImageView haloView;

        private LinearLayout tempContainer;
        private ImageView tempIcon;
        private ImageView pickerIcon;

        private SeekBar brightSeekBar;

        /**
         * Seek bar maximum; refreshLamp scales brightness from 0 to this value onto a 0 to 255
         * halo value, so 80 gives 255.
         */
        final float maxBrightness = 80;
        int brightness = 0;
        int temperature = 6500;
        float minTemp = 2000, maxTemp = 8000;
        /**
         * Both stay 0 until setupControls parses the warm and cool colours.
         */
        int warmColor = 0x0, coolColor = 0x0;

        float haloRadius = 150;

        GradientBar tempPicker;
        ColorControlListener changeListener;

        /**
         * Clamps a temperature and maps it to a 0 to 1 picker position: 5000 gives (5000 - 2000) /
         * 6000 = 0.5, values under 2000 give 0, and values from 8000 up give 1.
         */
        private float temperatureFraction(int temperature) {
            if (temperature < minTemp) {
                return 0;
            } else if (temperature < maxTemp) {
                return (temperature - minTemp) / (maxTemp - minTemp);
            } else {
                return 1f;
            }
        }

        private int colorForTemperature(int temperature) {
            // With the 2000 to 8000 range, middle is 5000 and span is 3000. The colour runs from
            // warm to white over the lower half and from white to cool over the upper half: 3500
            // sits halfway between warm and white, and the default 6500 sits halfway between white
            // and cool.
            float middle = (maxTemp + minTemp) / 2;
            float span = (maxTemp - minTemp) / 2;
            android.animation.ArgbEvaluator evaluator = new android.animation.ArgbEvaluator();
            if (temperature < minTemp) {
                return warmColor;
            } else if (temperature < middle) {
                float fraction = (temperature - minTemp)/span;
                return (Integer) evaluator.evaluate(fraction, warmColor, 0xffffffff);
            } else if (temperature < maxTemp) {
                float fraction = (temperature - middle)/span;
                return (Integer) evaluator.evaluate(fraction, 0xffffffff, coolColor);
            } else {
                return coolColor;
            }
        }

        public void refreshLamp() {
            // Halo alpha is brightness * 255 / 80, truncated: brightness 40 gives 127.
            Drawable drawHalo = HaloDrawableFactory.createHalo(haloRadius, (int) (brightness * 0xff / maxBrightness));
            haloView.setImageDrawable(drawHalo);
            int color = colorForTemperature(temperature);
            Drawable drawable = lampView.getBackground();
            // SRC mode draws the temperature colour in place of the background's own pixels.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            lampView.setBackground(drawable);
            tempPicker.setFraction(temperatureFraction(temperature));
            // A setProgress call from code reaches onProgressChanged with fromUser false, which
            // the listener ignores, so this does not loop back into refreshLamp.
            brightSeekBar.setProgress(brightness);
        }

        /**
         * Only redraws; changeListener is not notified, so nothing is sent.
         */
        public void updateLamp(int temperature, int brightness) {
            this.temperature = temperature;
            this.brightness = brightness;
            refreshLamp();
        }

        public void setupControls(int brightness, ColorControlListener changeListener) {
            this.brightness = brightness;
            this.changeListener = changeListener;
            // Needs the views from bindViews; the seek bar range becomes 0 to 80.
            brightSeekBar.setMax((int) maxBrightness);

            warmColor = Color.parseColor("#ffc987");
            coolColor = Color.parseColor("#cfdaff");

            tempPicker = new GradientBar();
            tempPicker.bind(tempContainer, tempIcon, pickerIcon, new GradientBar.GradientListener() {
                @Override
                public void onGradientChanged(final float fraction, final boolean finish) {
                    // Maps the picker position back to a temperature: fraction 0.5 gives 6000 *
                    // 0.5 + 2000 = 5000.
                    temperature = (int) ((maxTemp - minTemp) * fraction + minTemp);
                    refreshLamp();
                    // While the picker is dragged only the view is redrawn; the send starts only
                    // when the picker reports the gesture finished.
                    if (finish) {
                        BrightControls.this.changeListener.onControlChanged();
                    }
                }
            });
            // The gradient stops match colorForTemperature: warm, white, cool.
            int[] colors = new int[]{warmColor, 0xffffffff, coolColor};
            tempPicker.setColors(colors);

            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        BrightControls.this.brightness = progress;
                        refreshLamp();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The brightness is sent once the finger lifts, not on every progress step.
                    BrightControls.this.changeListener.onControlChanged();
                }
            });

            // Redraws once more 50 ms later, posted on the lamp view.
            lampView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLamp();
                }
            }, 50);

        }

        public void bindViews(View rootView) {
            lampView = (ImageView) rootView.findViewById(R.id.vLamp);
            haloView = (ImageView) rootView.findViewById(R.id.vHalo);
            tempContainer = (LinearLayout) rootView.findViewById(R.id.vTempContainer);
            tempIcon = (ImageView) rootView.findViewById(R.id.ivTempImage);
            pickerIcon = (ImageView) rootView.findViewById(R.id.ivTempPicker);
            brightSeekBar = (SeekBar) rootView.findViewById(R.id.vSeekBright);
            DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
            // Converts the base radius to pixels, so 150 becomes 300 at density 2; each call
            // multiplies again, so it runs once per instance.
            haloRadius *= metrics.density;
        }

        private BrightControls() {
        }

        public int getTemperature() {
            return temperature;
        }

        public int getBrightness() {
            return brightness;
        }
    }

    /**
     * Assigned in onQueueIdle; applyStoredBrightness and reapply read it, so they depend on that
     * having run.
     */
    BrightControls controls;

}
