/*
 * A single callback that reports the current PTZ video position as an Xm3DPoint.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.Xm3DPoint;

public interface OnPtzPositionListener {
    void onPtzVideoPosition(Xm3DPoint current);
}
