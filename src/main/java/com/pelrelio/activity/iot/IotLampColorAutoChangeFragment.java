/*
 * Lets the user edit four HSV colors for a lamp's automatic color change and sends them to the
 * host activity. onCreate reads an AutoChangeData and an isInit flag from the arguments.
 * onQueueIdle binds the views, wires the palette, shows the stored colors and calls
 * refreshPalette. applyColors calls IotLampHost.applyAutoColors on a background thread, and only
 * on success redraws the swatches and saves the colors. The views object keeps the array it is
 * given by reference, so palette edits change the shown colors in place.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastUtil;

import java.io.Serializable;

public class IotLampColorAutoChangeFragment extends BaseFragment {


    /**
     * Serializable so newInstance can put it in the argument Bundle; colors holds HSV triples, and
     * both applyColors and setColors ignore arrays with fewer than four entries.
     */
    public static class AutoChangeData implements Serializable {
        public float[][] colors;

        public AutoChangeData(float[][] colors) {
            this.colors = colors;
        }
    }


    AutoChangeData data;
    AutoChangeViews views;
    IotLampHost host;
    /**
     * When true, the next refreshPalette only clears the flag, so the first display does not push
     * the stored colors back to the lamp.
     */
    boolean isInit = false;

    public static IotLampColorAutoChangeFragment newInstance(AutoChangeData data, boolean isInit) {
        IotLampColorAutoChangeFragment fragment = new IotLampColorAutoChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_data", data);
        bundle.putBoolean("arg_is_init", isInit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the loading view on the UI thread, calls the host off it, then reports the result on
     * the UI thread; a null or short array leaves applied false and shows the failure toast.
     */
    public void applyColors(final float[][] colors) {
        new AsyncTask<Void, Void, Void>() {
            boolean applied = false;

            @Override
            protected void onPreExecute() {
                activity.showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (colors != null && colors.length >= 4) {
                    applied = host.applyAutoColors(colors);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The finally block dismisses the loading view even if updating the swatches or
                // saving throws.
                try {
                    if (applied) {
                        views.setColors(colors);
                        host.saveAutoColors(colors);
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
     * Does nothing when no data came in the arguments; otherwise it either consumes the isInit
     * flag or resends the colors currently held by the views.
     */
    public void refreshPalette() {
        if (data != null) {
            if (isInit) {
                isInit = false;
            } else {
                applyColors(views.getColors());
            }
        }
    }


    @Override
    protected void onQueueIdle() {
        View v = getView();
        // Views are bound before setupPalette because initPalette attaches listeners to the bound
        // views and resets the selection to swatch 0.
        views = new AutoChangeViews();
        views.bindViews(v);
        setupPalette();
        // The views keep this same array, so later palette edits change data.colors too.
        views.setColors(data.colors);
        refreshPalette();
    }

    public void reapplyColors() {
        applyColors(views.getColors());
    }

    public void setupPalette() {
        // Forwarded only when a palette gesture ends, so each finished drag sends all four colors
        // at once.
        views.initPalette(null, new ColorPalette.PaletteListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean end) {
                reapplyColors();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement IotLampHost, the cast failure is swallowed and
            // host stays null.
            host = (IotLampHost) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            data = (AutoChangeData) bundle.getSerializable("arg_data");
            isInit = bundle.getBoolean("arg_is_init", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_auto_change, container, false);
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


    private static class AutoChangeViews {
        //调色板
        private FrameLayout paletteContainer;
        private ImageView paletteView;
        private ImageView pickerView;
        ColorPalette palette;
        //颜色条
        private ImageView color0View;
        private ImageView color1View;
        private ImageView color2View;
        private ImageView color3View;
        /**
         * Filled by bindViews in the order swatch 0 to 3, so index i here matches colors[i].
         */
        private ImageView[] colorViews = new ImageView[4];
        /**
         * Index of the swatch the palette edits, from 0 to 3; a swatch click sets it.
         */
        int selected = 0;
        /**
         * Default HSV triples: hue in degrees with full saturation and value.
         */
        float[][] colors = new float[][]{
                {288, 1, 1},
                {180, 1, 1},
                {90, 1, 1},
                {10, 1, 1},
        };

        /**
         * Marks only the selected swatch with the selector image, then tints every swatch; the
         * second loop runs over colors.length, so it relies on colors having no more entries than
         * the four swatch views.
         */
        private void updateColors() {
            for (int i = 0; i < colorViews.length; i++) {
                ImageView imageView = colorViews[i];
                if (i == selected) {
                    imageView.setImageResource(R.drawable.iot_color_auto_change_selector);
                } else {
                    imageView.setImageDrawable(null);
                }
            }
            for (int i = 0; i < colors.length; i++) {
                int color = Color.HSVToColor(colors[i]);
                Drawable shape = colorViews[i].getBackground();
                // SRC replaces the background's pixels with the color, e.g. {180, 1, 1} becomes
                // opaque cyan 0xFF00FFFF.
                shape.setColorFilter(color, PorterDuff.Mode.SRC);
                colorViews[i].setBackground(shape);
            }
        }

        public void bindViews(View root) {
            paletteContainer = (FrameLayout) root.findViewById(R.id.vPaletteContainer);
            paletteView = (ImageView) root.findViewById(R.id.ivPalette);
            pickerView = (ImageView) root.findViewById(R.id.ivPicker);
            color0View = (ImageView) root.findViewById(R.id.ivColor0);
            color1View = (ImageView) root.findViewById(R.id.ivColor1);
            color2View = (ImageView) root.findViewById(R.id.ivColor2);
            color3View = (ImageView) root.findViewById(R.id.ivColor3);
            colorViews[0] = color0View;
            colorViews[1] = color1View;
            colorViews[2] = color2View;
            colorViews[3] = color3View;
        }

        /**
         * Palette moves write only hue and saturation into the selected slot and keep its value;
         * swatches redraw on every move, while the outer listener hears only the gesture end.
         */
        public void initPalette(float[] initHsv, final ColorPalette.PaletteListener listener) {
            selected = 0;
            palette = new ColorPalette();
            palette.bind(paletteContainer, paletteView, pickerView, new ColorPalette.PaletteListener() {
                @Override
                public void onColorChanged(float[] hsv, boolean end) {
                    if (hsv == null || hsv.length < 3) {
                        return;
                    }
                    colors[selected][0] = hsv[0];
                    colors[selected][1] = hsv[1];
                    updateColors();
                    if (end) {
                        listener.onColorChanged(hsv, end);
                    }
                }
            });
            for (int i = 0; i < colorViews.length; i++) {
                final int index = i;
                colorViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = index;
                        updateColors();
                    }
                });
            }
            // Redraws the swatches once more about 10 ms later, on the view's message queue.
            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateColors();
                }
            }, 10);
        }

        /**
         * Arrays with fewer than four entries are ignored; otherwise the reference itself is kept,
         * not a copy.
         */
        public void setColors(float[][] colors) {
            if (colors == null || colors.length < 4) {
                return;
            }
            this.colors = colors;
            updateColors();
        }

        public float[][] getColors() {
            return colors;
        }
    }

}
