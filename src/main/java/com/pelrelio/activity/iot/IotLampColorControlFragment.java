/*
 * Lets the user set one HSV color for a lamp through a hue/saturation palette and separate
 * saturation and brightness bars, and sends it to the host activity. onCreate reads a
 * ColorControlData and an isInit flag from the arguments. onQueueIdle binds the views, builds the
 * controls, shows the stored color and calls refreshPalette. Each control writes into one shared
 * hsv array, keeps the other controls in step, and reports only when a gesture ends. applyColor
 * then calls IotLampHost.applyHsv on a background thread, and only on success redraws and saves.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastUtil;

import java.io.Serializable;

public class IotLampColorControlFragment extends BaseFragment {

    /**
     * Serializable so it can travel in the argument Bundle; hsv is hue in degrees followed by
     * saturation and value.
     */
    public static class ColorControlData implements Serializable {
        public float[] hsv;

        public ColorControlData(float[] hsv) {
            this.hsv = hsv;
        }
    }


    ColorControlData data;
    ColorControlViews views;
    IotLampHost host;
    /**
     * When true, the next refreshPalette only clears the flag instead of sending the color.
     */
    boolean isInit = false;

    public static IotLampColorControlFragment newInstance(ColorControlData data, boolean isInit) {
        IotLampColorControlFragment fragment = new IotLampColorControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_data", data);
        bundle.putBoolean("arg_is_init", isInit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike the auto-change screen, the array is passed to the host without a length check; the
     * result is read on the UI thread, and the finally block always dismisses the loading view.
     */
    public void applyColor(final float[] hsv) {
        new AsyncTask<Void, Void, Void>() {
            boolean applied;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                applied = host.applyHsv(hsv);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (applied) {
                        views.setHsv(hsv);
                        host.saveHsv(hsv);
                        ToastUtil.show(activity, R.string.iot_set_success);
                    } else {
                        ToastUtil.show(activity, R.string.iot_set_fail);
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
     * Skips one send right after an initial show; after that, each call resends whatever hsv the
     * views hold.
     */
    public void refreshPalette() {
        if (data != null) {
            if (isInit) {
                isInit = false;
            } else {
                applyColor(views.getHsv());
            }
        }
    }


    @Override
    protected void onQueueIdle() {
        View v = getView();
        // initControls runs before setHsv because updateColors needs the palette and bars that
        // initControls creates.
        views = new ColorControlViews();
        views.bindViews(v);
        setupPalette();
        // A null or short data.hsv is ignored here, so the default {288, 1, 1} set by initControls
        // remains.
        views.setHsv(data.hsv);
        refreshPalette();
    }

    public void setupPalette() {
        // onChanged fires only at the end of a palette or bar gesture, so each drag sends one
        // update.
        views.initControls(null, new ColorControlListener() {
            @Override
            public void onChanged() {
                reapplyColor();
            }
        });
    }

    public void reapplyColor() {
        applyColor(views.getHsv());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed and leaves host null.
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            data = (ColorControlData) bundle.getSerializable("arg_data");
            isInit = bundle.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_control, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshPalette();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private static class ColorControlViews {
        //调色板
        private FrameLayout paletteContainer;
        private ImageView paletteView;
        private ImageView pickerView;
        ColorPalette palette;
        //饱和度
        private LinearLayout saturationContainer;
        private ImageView saturationImage;
        private ImageView saturationPicker;
        GradientBar saturationBar;
        //明度
        private LinearLayout brightnessContainer;
        private ImageView brightnessImage;
        private ImageView brightnessPicker;
        GradientBar brightnessBar;
        /**
         * Shared by the palette and both bars; every listener writes into this array in place.
         */
        float[] hsv;
        ColorControlListener listener;

        /**
         * Returns early until hsv holds three values. The saturation bar runs from the pure hue to
         * white and the brightness bar from the pure hue to black, with positions inverted, e.g.
         * saturation 0.25 gives position 0.75.
         */
        private void updateColors() {
            if (hsv == null || hsv.length < 3) {
                return;
            }
            palette.setHsv(hsv);
            // Full-strength hue for the bar gradients, e.g. hsv {120, 0.5, 0.3} gives 0xFF00FF00.
            int hue = Color.HSVToColor(new float[]{hsv[0], 1, 1});
            int[] saturationColors = new int[]{hue, 0xFFFFFFFF};
            saturationBar.setColors(saturationColors);
            saturationBar.setPosition(1 - hsv[1]);
            int[] brightnessColors = new int[]{hue, 0xFF000000};
            brightnessBar.setColors(brightnessColors);
            brightnessBar.setPosition(1 - hsv[2]);
        }

        public void bindViews(View root) {
            paletteContainer = (FrameLayout) root.findViewById(R.id.vPaletteContainer);
            paletteView = (ImageView) root.findViewById(R.id.ivPalette);
            pickerView = (ImageView) root.findViewById(R.id.ivPicker);
            saturationContainer = (LinearLayout) root.findViewById(R.id.vSaturationContainer);
            saturationImage = (ImageView) root.findViewById(R.id.ivSaturationImage);
            saturationPicker = (ImageView) root.findViewById(R.id.ivSaturationPicker);
            brightnessContainer = (LinearLayout) root.findViewById(R.id.vBrightnessContainer);
            brightnessImage = (ImageView) root.findViewById(R.id.ivBrightnessImage);
            brightnessPicker = (ImageView) root.findViewById(R.id.ivBrightnessPicker);
        }

        /**
         * Keeps the given array by reference, so later control edits also change the caller's
         * array.
         */
        public void setHsv(float[] hsv) {
            if (hsv == null || hsv.length < 3) {
                return;
            }
            this.hsv = hsv;
            updateColors();
        }

        public void initControls(float[] initHsv, final ColorControlListener listener) {
            // initHsv is replaced by a default when it has fewer than three values, so the
            // listeners below can always index 0 to 2.
            this.hsv = initHsv;
            this.listener = listener;
            if (this.hsv == null || this.hsv.length < 3) {
                this.hsv = new float[]{288, 1, 1};
            }
            palette = new ColorPalette();
            saturationBar = new GradientBar();
            brightnessBar = new GradientBar();

            palette.bind(paletteContainer, paletteView, pickerView, new ColorPalette.PaletteListener() {
                @Override
                public void onColorChanged(float[] hsv, boolean end) {
                    if (hsv == null || hsv.length < 3) {
                        return;
                    }
                    // The palette sets only hue and saturation; brightness comes only from its own
                    // bar.
                    ColorControlViews.this.hsv[0] = hsv[0];
                    ColorControlViews.this.hsv[1] = hsv[1];
                    updateColors();
                    if (end) {
                        ColorControlViews.this.listener.onChanged();
                    }
                }
            });
            saturationBar.bind(saturationContainer, saturationImage, saturationPicker, new GradientBar.GradientListener() {
                @Override
                public void onPositionChanged(float pos, boolean end) {
                    // Bar positions are inverted: pos 0 gives saturation 1, and pos 1 gives 0.
                    ColorControlViews.this.hsv[1] = 1 - pos;
                    updateColors();
                    if (end) {
                        ColorControlViews.this.listener.onChanged();
                    }
                }
            });
            brightnessBar.bind(brightnessContainer, brightnessImage, brightnessPicker, new GradientBar.GradientListener() {
                @Override
                public void onPositionChanged(float pos, boolean end) {
                    // Same inversion for brightness: pos 0.2 gives value 0.8.
                    ColorControlViews.this.hsv[2] = 1 - pos;
                    updateColors();
                    if (end) {
                        ColorControlViews.this.listener.onChanged();
                    }
                }
            });

            // Redraws all controls again about 10 ms later from the palette container's message
            // queue.
            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateColors();
                }
            }, 10);
        }

        public float[] getHsv() {
            return hsv;
        }
    }

}
