/*
 * Edits one HSV color for the lamp and sends it to the hosting activity through
 * LampControlListener.sendColors. The round palette sets hue and saturation, one gradient slider
 * sets saturation and another sets brightness, and refresh pushes the shared hsvColor array back
 * to all three controls. A send happens when a gesture on any control finishes, when the fragment
 * is shown again, and once at startup unless isInit skips it. The AsyncTask in sendColors shows
 * loading, sends off the main thread, and only on success stores the color and calls
 * host.showColors.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastUtils;

import java.io.Serializable;

public class LampColorControlFragment extends BaseFragment {
    public static LampColorControlFragment newInstance(ColorControlArgs args,boolean isInit) {
        LampColorControlFragment fragment = new LampColorControlFragment();
        Bundle b = new Bundle();
        b.putSerializable("arg_data", args);
        b.putBoolean("arg_is_init",isInit);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Serializable so it fits in the arguments Bundle; color is a single HSV triple.
     */
    public static class ColorControlArgs implements Serializable {
        public float[] color;

        public ColorControlArgs(float[] colors) {
            this.color = colors;
        }
    }

    LampControlListener host;
    ColorControlViews views;
    ColorControlArgs args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle b = getArguments();
            args = (ColorControlArgs) b.getSerializable("arg_data");
            isInit = b.getBoolean("arg_is_init",false);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws when the activity lacks LampControlListener; the exception is
            // swallowed and host stays null.
            host = (LampControlListener) activity;
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void onMessageQueueIdle() {
        View view = getView();
        views = new ColorControlViews();
        views.bindViews(view);
        // setup runs with null, so the views start from the default color, and setColor then
        // replaces it with the argument color if that has at least three entries.
        setupPalette();
        views.setColor(args.color);
        applyCurrentColors();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            applyCurrentColors();
        }
    }
   /**
    * One-shot: with isInit true the first applyCurrentColors only clears the flag, and every later
    * call sends.
    */
   boolean isInit = false;
    public void applyCurrentColors() {
        if (args != null){
            if (isInit) {
                isInit=false;
            }else {
                sendColors(views.getColor());
            }

        }
    }

    public void setupPalette() {
        // ColorControlViews calls this only when a palette or slider gesture finishes, so a drag
        // produces one send.
        views.setup(null, new ChangeListener() {
            @Override
            public void onChanged() {
                sendCurrentColors();
            }
        });
    }


    public void sendCurrentColors() {
        sendColors(views.getColor());
    }

    public void sendColors(final float[] color) {
        new AsyncTask<Void, Void, Void>() {
            // Defaults to false, so an exception is the only way onPostExecute sees anything else
            // when sendColors returns nothing useful.
            boolean success;

            @Override
            protected void onPreExecute() {
                activity.showLoading();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Unlike the auto-change fragment, the array is passed on without a length check.
                success = host.sendColors(color);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (success) {
                        // The same array that was sent becomes the views' color on success.
                        views.setColor(color);
                        host.showColors(color);
                        ToastUtils.show(activity, R.string.iot_set_success);
                    } else {
                        ToastUtils.show(activity, R.string.set_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    activity.dismissLoading();
                }
            }
        }.execute();
    }

    /**
     * Owns the shared hsvColor array and keeps the palette and both sliders in step with it
     * through refresh.
     */
    private static class ColorControlViews {
        public void bindViews(View view) {
            paletteContainer = view.findViewById(R.id.vPaletteContainer);
            palette = view.findViewById(R.id.ivPalette);
            picker = view.findViewById(R.id.ivPicker);

            saturationContainer = view.findViewById(R.id.vSaturationContainer);
            saturationImage = view.findViewById(R.id.ivSaturationImage);
            saturationPicker = view.findViewById(R.id.ivSaturationPicker);

            brightnessContainer = view.findViewById(R.id.vBrightnessContainer);
            brightnessImage = view.findViewById(R.id.ivBrightnessImage);
            brightnessPicker = view.findViewById(R.id.ivBrightnessPicker);
        }

        GradientSlider saturationSlider;
        GradientSlider brightnessSlider;
        float[] hsvColor;
        ChangeListener listener;
        ColorPaletteController paletteController;

        /**
         * A null or short color is replaced by hue 288 at full saturation and value; any other
         * array is used by reference, not copied.
         */
        public void setup(final float[] hsvColor, ChangeListener listener) {
            this.hsvColor = hsvColor;
            this.listener = listener;
            if (hsvColor == null || hsvColor.length < 3) {
                this.hsvColor = new float[]{288, 1, 1};
            }
            paletteController = new ColorPaletteController();
            saturationSlider = new GradientSlider();
            brightnessSlider = new GradientSlider();
            paletteController.setup(paletteContainer, palette, picker, new ColorPaletteController.ColorListener() {
                @Override
                public void onColorChanged(float[] hsvColor, boolean isFinished) {
                    if (hsvColor != null && hsvColor.length >= 3) {
                        // The palette writes only hue and saturation; brightness at index 2 is
                        // left as it was.
                        ColorControlViews.this.hsvColor[0] = hsvColor[0];
                        ColorControlViews.this.hsvColor[1] = hsvColor[1];

                        refresh();
                        if (isFinished) {
                            ColorControlViews.this.listener.onChanged();
                        }
                    }
                }
            });

            saturationSlider.bind(saturationContainer, saturationImage, saturationPicker, new GradientSlider.ProgressListener() {
                @Override
                public void onProgress(float progress, boolean isFinished) {
                    // Slider progress runs opposite to the component: progress 0 gives saturation
                    // 1, and progress 0.25 gives 0.75.
                    ColorControlViews.this.hsvColor[1] = 1 - progress;

                    refresh();
                    if (isFinished) {
                        ColorControlViews.this.listener.onChanged();
                    }
                }
            });

            brightnessSlider.bind(brightnessContainer, brightnessImage, brightnessPicker, new GradientSlider.ProgressListener() {
                @Override
                public void onProgress(float progress, boolean isFinished) {
                    // Same inversion for brightness: progress 1 gives value 0, the black end of
                    // the gradient set in refresh.
                    ColorControlViews.this.hsvColor[2] = 1 - progress;

                    refresh();
                    if (isFinished) {
                        ColorControlViews.this.listener.onChanged();
                    }
                }
            });
            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 10);
        }

        private LinearLayout saturationContainer;
        private ImageView saturationImage;
        private ImageView saturationPicker;

        private LinearLayout brightnessContainer;
        private ImageView brightnessImage;
        private ImageView brightnessPicker;

        /**
         * The palette picker moves without notifying, so this does not loop back into the
         * listeners. Both gradients start at the pure hue: for HSV 120, 0.4, 0.8 the start is
         * opaque green, saturation progress is 0.6 and brightness progress is 0.2.
         */
        private void refresh() {
            if (hsvColor != null && hsvColor.length >= 3) {
                paletteController.setColor(hsvColor);
                int hue = Color.HSVToColor(new float[]{hsvColor[0], 1.f, 1.f});
                int[] saturationColors = {hue, 0xffffffff};

                this.saturationSlider.setGradientColors(saturationColors);
                this.saturationSlider.setProgress(1 - hsvColor[1]);
                int[] brightnessColors = {hue, 0xff000000};
                this.brightnessSlider.setGradientColors(brightnessColors);
                this.brightnessSlider.setProgress(1 - hsvColor[2]);
            }
        }

        private FrameLayout paletteContainer;
        private ImageView palette;
        private ImageView picker;

        public float[] getColor() {
            // Returns the live array that the controls edit.
            return hsvColor;
        }

        public void setColor(float[] color) {
            // Null or short arrays are ignored; otherwise the array is stored by reference and all
            // controls are redrawn.
            if (color != null && color.length >= 3) {
                this.hsvColor = color;
                refresh();
            }
        }
    }
}
