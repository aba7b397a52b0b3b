/*
 * Callbacks reporting an error and the XmStreamMode in use.
 */
package com.pelrelio.activity.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;

public interface PlayStateListener {
    void onError(XmErrInfo err);
    void onStreamMode(XmStreamMode sm);
}
