package com.nordaren.core.sysInterface;

/**
 * Called by native code while recording, when the stream format changes.
 */
public interface OnXmRecordEventListener {
    /**
     * XmFilePlayController passes this to native through applyRecordEventListener.
     */
    void onRecordFormatChange();
}
