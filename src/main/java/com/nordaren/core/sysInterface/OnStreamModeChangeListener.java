package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;

/**
 * The real play stream mode changed.
 */
public interface OnStreamModeChangeListener {
    /**
     * Gives only the new mode, not the old one.
     */
    void onStreamModeChange(XmStreamMode mode);
}
