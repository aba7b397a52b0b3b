package com.pelrelio.myview.drawable;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The glow drawn round a lamp: a round warm-white radial gradient that fades out at the radius.
 */
public class HaloDrawables {

    /** radius in pixels; alpha 0-255 gives the glow's strength at the centre. */
    public static Drawable createHalo(float radius, int alpha) {
        GradientDrawable halo = new GradientDrawable();
        halo.setShape(GradientDrawable.OVAL);
        halo.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        halo.setGradientRadius(radius);
        // The given alpha at the centre fades to the same colour at alpha 0 at the gradient
        // radius.
        halo.setColors(new int[]{Color.argb(alpha, 255, 244, 214), Color.argb(0, 255, 244, 214)});
        // The intrinsic size is the diameter, truncated: radius 30.7 gives 61.4, so 61 px.
        halo.setSize((int) (radius * 2), (int) (radius * 2));
        return halo;
    }
}
