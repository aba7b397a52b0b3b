package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.Xm3DPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the vendor's native GL renderer behind XmGlView's native methods, only as far as a
 * finger on the picture turns the camera: it keeps the callback the view registers and turns a
 * one-finger drag into pan-tilt moves (OnGLCtrlListener.onPTZMoveBy), one a finger move, of a
 * degree each way the drag goes, the picture following the finger (dragged to the left, the head
 * turns right; dragged up, it tilts down; y counts upwards). Its PTZ control is on from the start:
 * nothing in the app switches it (XmGlView.setPTZCtrlEnable has no caller). It draws nothing; its
 * other natives keep Robolectric's defaults.
 */
@Implements(XmGlView.class)
public class ShadowXmGlView extends ShadowGLSurfaceView {
    private OnGLCtrlListener listener;
    /** Where the finger was last, while one finger is down. */
    private int[] finger;

    @Implementation
    protected void xmSetGlRegionChangeListener(OnGLCtrlListener l) {
        listener = l;
    }

    /** The fingers on the picture now (pointcount 0: lifted). */
    @Implementation
    protected boolean xmPatternCtrlFinger(int patternIndex, int[] x, int[] y, int[] width, int[] height, int pointcount) {
        if (pointcount != 1) {
            finger = null;
            return true;
        }
        if (finger != null && listener != null && (x[0] != finger[0] || y[0] != finger[1])) {
            Xm3DPoint by = new Xm3DPoint();
            by.setX(Integer.signum(finger[0] - x[0]));
            by.setY(Integer.signum(y[0] - finger[1]));
            listener.onPTZMoveBy(by);
        }
        finger = new int[]{x[0], y[0]};
        return true;
    }
}
