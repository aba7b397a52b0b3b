/*
 * The same three methods appear in OnGLCtrlListener; onGlRegionChange passes the whole region
 * layout as ints and int and float arrays.
 */
package com.nordaren.core.view.decoderView;

/**
 * The panorama display regions changed.
 */
public interface OnGlRegionChangeListener {
    void onGlOriginRegion();

    void onGlRegionChange(int switchMode, int backRatio, int backColor, int[] emptys, int[] modelVisibles, float[] splices, float[] vlps);

    void onGlRegionSize(int x, int y);
}
