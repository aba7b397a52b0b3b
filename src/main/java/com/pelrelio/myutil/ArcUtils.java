/*
 * Converts between screen points and polar coordinates around a rectangle's center, with angles in
 * degrees and the radius as a fraction of half the rectangle's width.
 */
package com.pelrelio.myutil;

import android.graphics.Rect;

public class ArcUtils {

    /**
     * Leaves dst untouched for bad arguments or for points outside the rectangle. Screen y grows
     * downward, so points below the center get 360 minus the angle, and angles run
     * counterclockwise from the right. Example: rect (0,0,100,100) and point (50,0) give dx 0,
     * radius 50, angle 90 and dst {90, 1.0}.
     */
    public static final void toPolar(Rect containerRect, int x, int y, float[] dst) {
        if (containerRect == null || containerRect.isEmpty()
                || dst == null || dst.length < 2) {
            return;
        }
        if (!containerRect.contains(x, y)) {
            return;
        }
        int centerX = containerRect.centerX();
        int centerY = containerRect.centerY();
        float radial = (float) Math.sqrt(Math.pow((x - centerX), 2) + Math.pow((y-centerY), 2));
        float angle = (float) ((float) Math.acos((x - centerX)/radial) * 180 / Math.PI);
        dst[0] = y > centerY ? (360 - angle) : angle;
        dst[1] = (float) (radial / (containerRect.width() / 2.0));
    }

    /**
     * Inverse of toPolar. src must have at least three entries, with src[0] in degrees and src[1]
     * as the fraction. With rect (0,0,100,100) and src {90, 1, ...}, the radial value is 50 and
     * the result is about (50, 0).
     */
    public static final void toCartesian(Rect containerRect, float[] src, int[] dst) {
        if (containerRect == null || containerRect.isEmpty()
                || src == null || src.length < 3
                || dst == null || dst.length < 2) {
            return;
        }
        int centerX = containerRect.centerX();
        int centerY = containerRect.centerY();
        float angle = (float) (src[0] / 180.0 * Math.PI);
        float cosVal = (float) Math.cos(angle);
        float sinVal = (float)Math.sin(angle);
        int radial = (int)(containerRect.width() / 2 * src[1]);
        dst[0] = (int) (centerX + radial * cosVal);
        dst[1] = (int) (centerY - radial * sinVal);
    }
}
