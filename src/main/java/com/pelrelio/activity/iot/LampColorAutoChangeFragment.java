/*
 * Lets the user edit four HSV colors on a round palette and send them together to the hosting
 * activity through LampControlListener.sendMatrix. The arguments carry the starting colors and an
 * isInit flag. The views are bound and filled only in onMessageQueueIdle, and then
 * applyCurrentColors sends the colors unless isInit asks it to skip that first send. Showing the
 * fragment again and finishing a palette drag also send. sendColors runs the send on an AsyncTask,
 * shows loading meanwhile, and writes the colors back to the views and host.showMatrix only when
 * it succeeds.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;
import com.nordaren.utils.ToastUtils;

import java.io.Serializable;

public class LampColorAutoChangeFragment extends BaseFragment {
    /**
     * Both values are stored under the keys onCreate reads back; passing isInit true suppresses
     * the first send after the views are ready.
     */
    public static LampColorAutoChangeFragment newInstance(ColorAutoChangeArgs args,boolean isInit) {
        LampColorAutoChangeFragment fragment = new LampColorAutoChangeFragment();
        Bundle b = new Bundle();
        b.putSerializable("arg_data", args);
        b.putBoolean("arg_is_init",isInit);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Serializable so it can travel in the arguments Bundle; each entry is an HSV triple, and
     * setColors ignores arrays with fewer than four entries.
     */
    public static class ColorAutoChangeArgs implements Serializable{
        public float[][] colors;

        public ColorAutoChangeArgs(float[][] colors){
            this.colors = colors;
        }
    }

    LampControlListener host;
    ColorAutoChangeViews views;
    ColorAutoChangeArgs args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle b = getArguments();
            args = (ColorAutoChangeArgs) b.getSerializable("arg_data");
            isInit = b.getBoolean("arg_is_init",false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the activity does not implement LampControlListener the cast throws, the
            // exception is swallowed and host stays null.
            host = (LampControlListener) activity;
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iot_lamp_color_auto_change, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Binding must come before setupPalette, which wires the bound views, and setColors must come
     * before applyCurrentColors so any first send uses the colors from the arguments.
     */
    @Override
    protected void onMessageQueueIdle() {
        View view = getView();
        views = new ColorAutoChangeViews();
        views.bindViews(view);
        setupPalette();
        views.setColors(args.colors);
        applyCurrentColors();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again resends the current colors, unless the one-time isInit skip is
        // still pending.
        if (hidden == false) {
            applyCurrentColors();
        }
    }
   /**
    * One-shot flag: the first applyCurrentColors after newInstance(args, true) clears it and sends
    * nothing, and every later call sends.
    */
   boolean isInit = false;
    public void applyCurrentColors() {
        if (args != null){
            if (isInit) {
                isInit=false;
            }else {
                sendColors(views.getColors());
            }

        }
    }


    public void sendCurrentColors() {
        sendColors(views.getColors());
    }

    /**
     * The success flag is written on the background thread and read in onPostExecute on the main
     * thread. With a null array or fewer than four colors it stays false, so the fail toast is
     * shown.
     */
    public void sendColors(final float[][] colors) {
        new AsyncTask<Void, Void, Void>() {
            boolean success = false;

            @Override
            protected void onPreExecute() {
                activity.showLoading();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (colors != null && colors.length >= 4) {
                    success = host.sendMatrix(colors);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (success) {
                        // The views are updated only on success, with the same array that was
                        // sent.
                        views.setColors(colors);
                        host.showMatrix(colors);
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
     * The palette's own color is ignored here: by the time this fires, ColorAutoChangeViews has
     * already written it into the selected slot, so all four colors are sent.
     */
    public void setupPalette() {
        views.setup(null, new ColorPaletteController.ColorListener() {
            @Override
            public void onColorChanged(float[] finalHsvColor, boolean isFinished) {
                sendCurrentColors();
            }
        });
    }

    /**
     * Holds the palette controller, the four swatch views and the four HSV colors, with
     * selectedIndex choosing which color the palette edits.
     */
    private static class ColorAutoChangeViews {
        private FrameLayout paletteContainer;
        private ImageView palette;
        private ImageView picker;

        private ImageView colorView0;
        private ImageView colorView1;
        private ImageView colorView2;
        private ImageView colorView3;
        /**
         * Filled in bindViews so index i in colorViews is the swatch for hsvColors[i].
         */
        private ImageView[] colorViews = new ImageView[4];
        ColorPaletteController paletteController;

        public void bindViews(View view) {
            paletteContainer = view.findViewById(R.id.vPaletteContainer);
            palette = view.findViewById(R.id.ivPalette);
            picker = view.findViewById(R.id.ivPicker);

            colorView0 = view.findViewById(R.id.ivColor0);
            colorView1 = view.findViewById(R.id.ivColor1);
            colorView2 = view.findViewById(R.id.ivColor2);
            colorView3 = view.findViewById(R.id.ivColor3);

            colorViews[0] = colorView0;
            colorViews[1] = colorView1;
            colorViews[2] = colorView2;
            colorViews[3] = colorView3;
        }

        int selectedIndex = 0;
        float[][] hsvColors;

        {
            // Default colors: hues 288, 180, 90 and 10 at full saturation and value, replaced when
            // setColors gets four or more colors.
            hsvColors = new float[][]{
                    new float[]{288, 1, 1},
                    new float[]{180, 1, 1},
                    new float[]{90, 1, 1},
                    new float[]{10, 1, 1},
            };
        }

        /**
         * The hsvColor parameter is not read. Palette moves update the selected slot and redraw on
         * every event, but reach the outer listener only when the gesture finishes. The delayed
         * refresh runs again 10 ms later from the container's message queue.
         */
        public void setup(final float[] hsvColor, final ColorPaletteController.ColorListener listener) {
            selectedIndex = 0;
            paletteController = new ColorPaletteController();
            paletteController.setup(paletteContainer, palette, picker, new ColorPaletteController.ColorListener() {
                @Override
                public void onColorChanged(float[] hsvColor, boolean isFinished) {
                    if (hsvColor != null && hsvColor.length >= 3) {
                        // Only hue and saturation are copied; the value at index 2 keeps its old
                        // number. After setColors, hsvColors is the same array the caller passed
                        // in, so this edits that array in place.
                        hsvColors[selectedIndex][0] = hsvColor[0];
                        hsvColors[selectedIndex][1] = hsvColor[1];

                        refresh();
                        if (isFinished) {
                            listener.onColorChanged(hsvColor, isFinished);
                        }
                    }

                }
            });

            for(int i=0;i<colorViews.length;i++){
                final int colorIndex = i;
                colorViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a swatch only changes which slot the palette writes into; the
                        // picker position is not moved to that color.
                        selectedIndex = colorIndex;
                        refresh();
                    }
                });
            }

            paletteContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 10);
        }

        /**
         * The selected swatch gets the selector image in front and the others get none. Each
         * background is then tinted with its color in PorterDuff SRC mode, which paints the HSV
         * color over the drawable's own pixels.
         */
        private void refresh() {

            for (int i = 0; i < this.colorViews.length; i++) {
                ImageView colorView = colorViews[i];
                if (i == selectedIndex) {
                    colorView.setImageResource(R.drawable.iot_color_auto_change_selector);
                } else {
                    colorView.setImageDrawable(null);
                }
            }

            for (int i = 0; i < hsvColors.length; i++) {
                int color = Color.HSVToColor(hsvColors[i]);
                Drawable drawable = colorViews[i].getBackground();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
                colorViews[i].setBackground(drawable);
            }
        }

        public float[][] getColors() {
            // Returns the live array and not a copy, so callers see later palette edits.
            return hsvColors;
        }

        public void setColors(float[][] colors) {
            // Null or short arrays are ignored and the current colors are kept; otherwise the
            // array is kept by reference.
            if (colors != null && colors.length >= 4) {
                hsvColors = colors;
                refresh();
            }
        }

    }
}
