/*
 * Shows and edits a lamp's color temperature and brightness, and sends each committed change
 * through the host activity. The host is expected to implement LampControlListener.
 * onMessageQueueIdle builds the LampViews controls, loads the values from LampArgs and calls
 * applyIfReady. Releasing the temperature slider or the brightness bar calls applyBrightness,
 * which sends the current values on a background thread. On success it redraws the controls and
 * reports onLampSettingChanged. The initialized flag suppresses one automatic send, so a fragment
 * created with it set does not resend the values it was given.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.drawable.HaloDrawables;
import com.nordaren.utils.ToastUtils;

import java.io.Serializable;

public class LampBrightFragment extends BaseFragment {
    LampViews brightControl;
    LampArgs args;
    LampControlListener lampListener;
    boolean initialized = false;

    /**
     * LampArgs is stored as a Serializable in the Bundle; initialized is read back in onCreate,
     * defaulting to false.
     */
    public static LampBrightFragment newInstance(LampArgs arg, boolean initialized) {
        LampBrightFragment fragment = new LampBrightFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_data", arg);
        args.putBoolean("arg_is_init", initialized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle argsBundle = getArguments();
            this.args = (LampArgs) argsBundle.getSerializable("arg_data");
            this.initialized = argsBundle.getBoolean("arg_is_init", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement LampControlListener, the cast fails, the
            // exception is swallowed and lampListener stays null.
            lampListener = (LampControlListener) activity;
        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_bright_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onMessageQueueIdle() {
        // Init views.
        View pl = getView();

        this.brightControl = new LampViews();
        this.brightControl.bindViews(pl);
        // Brightness starts at 50 only until setValues below replaces it with the args. The
        // listener fires when a slider or bar drag ends.
        this.brightControl.setup(50, new ChangeListener() {
            @Override
            public void onChanged() {
                applyBrightness();
            }
        });

        // Init parameters
        brightControl.setValues(args.temperature, args.brightness);
        applyIfReady();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void applyIfReady() {
        // With initialized true, the first call only clears the flag and sends nothing. Every
        // later call, including those from onHiddenChanged, sends the controls' current
        // temperature and brightness.
        if (args != null) {
            if (initialized) {
                initialized = false;
            } else {
                sendBrightnessAndTemp(brightControl.getTemperature(), brightControl.getBrightness());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        // state false means the fragment has become visible again.
        if (!state) {
            applyIfReady();
        }
    }

    public void applyBrightness() {
        sendBrightnessAndTemp(brightControl.getTemperature(), brightControl.getBrightness());
    }

    public void sendBrightnessAndTemp(final int temperature, final int brightness) {
        // The loading indicator is shown before the request and dismissed in the finally block, so
        // it is cleared even when the result handling throws.
        new AsyncTask<Void, Void, Void>() {
            // Written in sendValues on the background thread and read in onResult on the main
            // thread; AsyncTask makes writes from doInBackground visible to onPostExecute.
            boolean success = false;

            @Override
            protected Void doInBackground(Void... params) {
                return sendValues(params);
            }

            @Override
            protected void onPostExecute(Void v) {
                onResult(v);
            }

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            protected void onResult(Void v) {
                try {
                    if (success) {
                        // The controls are reset to the sent values only after the send succeeds.
                        // On failure they keep whatever the user last set.
                        brightControl.setValues(temperature, brightness);
                        lampListener.onLampSettingChanged(temperature, brightness);
                        ToastUtils.show(activity, R.string.iot_set_success);
                    } else {
                        ToastUtils.show(activity, R.string.set_fail);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    activity.dismissLoading();
                }
            }

            protected Void sendValues(Void... params) {
                success = lampListener.sendLampSetting(temperature, brightness);
                return null;
            }
        }.execute();
    }


    /**
     * This class shows the color temperature and brightness of the lamp.
     */
    private static class LampViews {

        private ImageView lampView;
        private ImageView haloView;
        private LinearLayout tempContainer;
        private ImageView tempImage;
        private ImageView tempPicker;
        private SeekBar brightSeekBar;

        /**
         * Brightness runs from 0 to this seek bar maximum. Temperature maps linearly onto the
         * slider between minTemp and maxTemp; 6500 only holds until setValues runs.
         */
        final float maxBright = 80.0f;
        int brightness = 0;
        int temperature = 6500;
        float minTemp = 2000, maxTemp = 8000;

        int warmColor = 0;
        int coolColor = 0;
        /**
         * radius is in dp until bindViews multiplies it by screen density.
         */
        float radius = 150;

        GradientSlider wheel;
        ChangeListener changeListener;

        public void bindViews(View parent) {
            lampView = (ImageView) parent.findViewById(R.id.vLamp);
            haloView = (ImageView) parent.findViewById(R.id.vHalo);
            tempContainer = (LinearLayout) parent.findViewById(R.id.vTempContainer);
            tempImage = (ImageView) parent.findViewById(R.id.ivTempImage);
            tempPicker = (ImageView) parent.findViewById(R.id.ivTempPicker);
            brightSeekBar = (SeekBar) parent.findViewById(R.id.vSeekBright);

            // Scales in place, so each instance should be bound once: at density 2, 150 becomes
            // 300 pixels.
            radius = radius * parent.getResources().getDisplayMetrics().density;
        }

        public void setup(int iniBright, ChangeListener listener) {
            // Init parameters.
            this.brightness = iniBright;
            this.changeListener = listener;

            brightSeekBar.setMax((int) maxBright);
            warmColor = Color.parseColor("#ffc987");
            coolColor = Color.parseColor("#cfdaff");

            // Init slider.
            wheel = new GradientSlider();
            // tempContainer receives the touches, tempImage carries the gradient, and tempPicker
            // is the view moved along it.
            wheel.bind(tempContainer, tempImage, tempPicker, new GradientSlider.ProgressListener() {

                @Override
                public void onProgress(float ratio, boolean autoChanged) {
                    // Fraction to temperature: ratio 0.5 gives 6000 × 0.5 + 2000 = 5000.
                    temperature = (int) ((maxTemp - minTemp) * ratio + minTemp);
                    refresh();

                    // Only the finger-up report sends the value to the lamp; DOWN and MOVE only
                    // redraw.
                    if (autoChanged) {
                        changeListener.onChanged();
                    }
                }
            });
            // The left-to-right stops match tempColor: warm at minTemp, 0xffffffff at the midpoint
            // and cool at maxTemp.
            int[] colors = {warmColor, 0xffffffff, coolColor};
            wheel.setGradientColors(colors);

            // Init handler.
            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // refresh also calls setProgress, which fires this callback with fromUser
                    // false; ignoring those calls keeps the value from looping back into refresh.
                    if (fromUser) {
                        brightness = (int) (progress);
                        refresh();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeListener.onChanged();
                }
            });

            // Refresh view with parameters.
            lampView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 50 ms after setup. positionThumb scales by the gradient view's width,
                    // which is 0 before layout, and then the thumb lands on the left edge.
                    refresh();
                }
            }, 50);

        }

        public void setValues(int temperature, int brightness) {
            this.temperature = temperature;
            this.brightness = brightness;
            refresh();
        }

        public void refresh() {
            // Refresh halo and base drawable.
            int alpha = (int) (brightness * 255 / maxBright);
            Drawable halo = HaloDrawables.createHalo(radius, alpha);
            haloView.setImageDrawable(halo);

            int color = tempColor(temperature);
            Drawable bulbDrawable = lampView.getBackground();
            // SRC mode replaces the bulb background's pixels with the temperature color.
            bulbDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
            lampView.setBackground(bulbDrawable);

            // Refresh slider.
            wheel.setProgress(tempFraction(temperature));

            // Refresh brightness bar.
            brightSeekBar.setProgress(brightness);
        }

        /**
         * Position of the given temperature on the slider, from 0 to 1.
         */
        private float tempFraction(int degree) {
            // 2000 or less gives 0, 5000 gives 0.5, and 8000 or more gives 1.
            if (degree < minTemp) {
                return 0;
            } else if (degree < maxTemp) {
                return (degree - minTemp) / (maxTemp - minTemp);
            } else {
                return 1.0f;
            }
        }

        /**
         * Calculate the color in lamp with given degree.
         * @param temper the given degree
         * @return the color to be applied
         */
        private int tempColor(int temper) {
            // Blends across two halves of the range. With medTemp 5000 and weight 3000, 3500 is
            // halfway from warm to 0xffffffff and 6500 is halfway from 0xffffffff to cool.
            float medTemp = (minTemp + maxTemp) / 2;
            float weight = (maxTemp - minTemp) / 2;
            android.animation.ArgbEvaluator evaluator = new android.animation.ArgbEvaluator();

            if (temper < minTemp) {
                return warmColor;
            } else if (temper < medTemp) {
                return (Integer) evaluator.evaluate((temper - minTemp) / weight, warmColor, 0xffffffff);
            } else if (temper < maxTemp) {
                return (Integer) evaluator.evaluate((temper - medTemp) / weight, 0xffffffff, coolColor);
            } else {
                return coolColor;
            }
        }

        public int getTemperature() {
            return temperature;
        }

        public int getBrightness() {
            return brightness;
        }
    }

    /**
     * Arguments of LampBright fragment.
     * Containing temperature and brightness.
     */
    public static class LampArgs implements Serializable {
        public int temperature;
        public int brightness;

        public LampArgs(int temperature, int brightness) {
            this.temperature = temperature;
            this.brightness = brightness;
        }

    }
}
