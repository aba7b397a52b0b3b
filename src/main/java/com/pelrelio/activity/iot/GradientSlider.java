/*
 * Moves a thumb view across a gradient strip in response to touches and reports its position as a
 * fraction from 0 to 1. bind stores the three views and puts a touch listener on the first one.
 * Both touch events and setProgress go through layoutThumb, which clamps x to the gradient view's
 * bounds and centers the third view there. Only touches notify the ProgressListener, and only
 * ACTION_UP marks the report as final.
 */
package com.pelrelio.activity.iot;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Slider drawn over a gradient background.
 */
public class GradientSlider {
    ProgressListener listener;
    private View thumbView;
    private ImageView gradientView;
    private View trackView;

    public void bind(View thumbView, ImageView gradientView, View trackView, final ProgressListener listener) {
        this.thumbView = thumbView;
        this.gradientView = gradientView;
        this.trackView = trackView;
        this.listener = listener;

        // Returning true consumes the gesture, so this view keeps getting MOVE and UP after DOWN.
        thumbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                float evX = event.getX();
                event.getY();

                switch (act) {
                    case MotionEvent.ACTION_DOWN:
                        layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.trackView, evX, true, false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.trackView, evX, true, false);
                        break;

                    // Lifting the finger is the only case that passes true as the last flag, so a
                    // listener can commit the value then.
                    case MotionEvent.ACTION_UP:
                        layoutThumb(GradientSlider.this.gradientView, GradientSlider.this.trackView, evX, true, true);
                        break;
                }
                return true;
            }
        });
    }

    public void setGradientColors(int[] colorList) {
        GradientDrawable gd = new GradientDrawable();
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setColors(colorList);
        gradientView.setImageDrawable(gd);
    }

    public void setProgress(float prog) {
        positionThumb(gradientView, trackView, prog, false, false);
    }

    /**
     * Turns a fraction into an x coordinate: with width 400, left 100 and ratio 0.25, evX is 200.
     */
    private void positionThumb(View progress, View thumb, float ratio, boolean noti, boolean autoChanged) {
        layoutThumb(progress, thumb, progress.getWidth() * ratio + progress.getLeft(), noti, autoChanged);
    }


    /**
     * Clamps evX to the gradient's left and right edges, so 50 with left 100 becomes 100. The
     * moved view is then centered on that point; width / 2 is integer division, so a 41-pixel view
     * is offset by 20.
     */
    private void layoutThumb(View progress, View thumb, float evX, boolean noti, boolean autoChanged) {
        int left = progress.getLeft();
        int right = progress.getRight();
        if (evX < left) {
            evX = left;
        } else if (evX > right) {
            evX = right;
        }
        int width = thumb.getWidth();
        int thumbLeft = (int) (evX - width / 2);
        thumb.layout(thumbLeft, thumb.getTop(), thumbLeft + width, thumb.getBottom());


        if (noti && listener != null) {
            // The ratio is measured from the left edge: evX 300, left 100 and width 400 give 0.5.
            float ratio = (evX - left) / progress.getWidth();
            listener.onProgress(ratio, autoChanged);
        }
    }

    public interface ProgressListener {
        void onProgress(float ratio, boolean fromUpper);
    }

}
