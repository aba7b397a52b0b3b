/*
 * Gathers into one interface the methods of the separate lens rotate, zoom, region change, model
 * enable, PTZ control and image play listeners, plus onTimeDisplay and refresh2. One object can
 * therefore receive every renderer callback.
 */
package com.nordaren.core.view.decoderView;

import android.text.format.Time;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Callbacks of the native GL renderer, handed over with xmSetGlRegionChangeListener.
 */
public interface OnGLCtrlListener {
    void OnLensRotate(float angle);

    void onZoomChange(float zoom);

    void onGlOriginRegion();

    void onGlRegionChange(int switchMode, int backRatio, int backColor, int[] emptys, int[] modelVisibles, float[] splices, float[] vlps);

    void onGlRegionSize(int x, int y);

    void onGlModelEnable(boolean enabled);

    void onTimeDisplay(Time timestamp);

    void onPTZMoveBy(Xm3DPoint point);

    void onPTZMoveTo(Xm3DPoint point);

    void onPTZVideo(Xm3DPoint point);

    void onImagePlayed(boolean played);

    void refresh2();
}
