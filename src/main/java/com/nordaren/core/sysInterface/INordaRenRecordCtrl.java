/*
 * Declares recording control for a stream: start recording by uid into a directory, stop it with a
 * callback, query whether recording is active, and add or remove event listeners.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenRecordCtrl {
    void xmStopRecord(final OnXmListener<String> callback);

    boolean isRecording();
    public boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener l);
    public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener l);

    boolean xmRecord(final String uid, final String saveDir, final boolean radar);

}
