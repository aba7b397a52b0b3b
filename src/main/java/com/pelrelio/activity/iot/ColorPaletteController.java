/*
 * Moves a picker view across a round color palette and turns its position into an HSV color. The
 * touch listener set in setup sends every down, move and up event to movePicker with notify on,
 * and only the up event marks the change as finished. movePicker pulls the point back onto the
 * palette circle, centers the picker on it, and hands the palette-relative point to
 * ArcUtils.toPolar to fill the color it reports. setColor works the other way:
 * ArcUtils.toCartesian gives a palette-local point, and setColor moves the picker there without
 * notifying, so setup must run first.
 */
package com.pelrelio.activity.iot;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.myutil.ArcUtils;

public class ColorPaletteController {
    private View touchArea;
    private View palette;
    private View picker;
    ColorListener listener;

    public interface ColorListener {
        void onColorChanged(float[] hsvColor, boolean isFinished);
    }

    /**
     * The x and y that touches pass on are relative to touchArea, while movePicker measures
     * against palette.getLeft/getTop, so the two agree when touchArea is the palette's parent.
     */
    public void setup(View touchArea, View palette, final View picker, ColorListener listener) {
        this.touchArea = touchArea;
        this.palette = palette;
        this.picker = picker;
        this.listener = listener;
        touchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Down and move report isFinished false and only up reports true, so
                        // listeners can update live and defer heavier work until release.
                        movePicker(palette, picker, x, y, true, false);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        movePicker(palette, picker, x, y, true, false);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        movePicker(palette, picker, x, y, true, true);
                        break;
                    }
                }
                // Returning true consumes ACTION_DOWN, which is what keeps the following MOVE and
                // UP events coming to this listener.
                return true;
            }
        });
    }

    public void setColor(float[] hsvColor) {
        int[] picked = new int[2];
        Rect rect = new Rect();
        palette.getLocalVisibleRect(rect);
        ArcUtils.toCartesian(rect, hsvColor, picked);
        // The palette-local point is shifted by the palette's left and top into the parent space
        // movePicker uses, and notify is false so a color set from code does not echo back to the
        // listener.
        movePicker(palette, picker, picked[0] + palette.getLeft(), picked[1] + palette.getTop(), false, false);
    }


    private void movePicker(View palette, View picker, float x, float y, boolean notify, boolean isFinished) {
        int pl = palette.getLeft();
        int pt = palette.getTop();
        int pw = palette.getWidth();
        int ph = palette.getHeight();
        int pcx = pl + pw / 2;
        int pcy = pt + ph / 2;
        // Distance from the palette center, with the center taken from left/top plus half the
        // width and height.
        float dis = (float) Math.sqrt(Math.pow(x - pcx, 2) + Math.pow(y - pcy, 2));
        int r = pw / 2;
        // keep the picker inside the round palette
        if (dis > r) {
            // Scales the offset down by dis / r so the point lands on the rim: for a 200-wide
            // palette at 0,0 (center 100,100, r 100), a touch at 300,100 gives dis 200, ratio 2
            // and x 200.
            x = pcx + (x - pcx) / (dis / r);
            y = pcy + (y - pcy) / (dis / r);
        }

        int pw2 = picker.getWidth();
        int ph2 = picker.getHeight();
        int pl2 = (int) (x - pw2 / 2);
        int pt2 = (int) (y - ph2 / 2);
        // Lays the picker out so its center sits on the clamped point; the integer casts drop any
        // fraction of a pixel.
        picker.layout(pl2, pt2, pl2 + pw2, pt2 + ph2);
        if (notify&&listener!=null) {
            float[] hsvColor = new float[3];
            Rect rect=new Rect();
            palette.getLocalVisibleRect(rect);
            // The point is converted relative to the palette's top-left corner, matching the
            // offsets added in setColor.
            ArcUtils.toPolar(rect, (int) x - pl, (int) y - pt, hsvColor);
            listener.onColorChanged(hsvColor, isFinished);
        }
    }
}
