package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmFileReadEvent;

/**
 * Progress events while a local file is played.
 */
public interface OnXmFileReadListener {
    /**
     * XmFilePlayController passes each event on to every listener registered with it.
     */
    void onFileReadEvent(XmFileReadEvent event);
}
