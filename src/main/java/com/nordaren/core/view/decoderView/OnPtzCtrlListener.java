package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.Xm3DPoint;

/**
 * PTZ moves asked by gestures on the panorama view.
 */
public interface OnPtzCtrlListener {
    /**
     * These three match the PTZ methods of OnGLCtrlListener.
     */
    void onPTZMoveBy(Xm3DPoint point);

    void onPTZMoveTo(Xm3DPoint point);

    void onPTZVideo(Xm3DPoint point);
}
