package com.pelrelio.gpsprompt;

/**
 * Exactly one method fires per ensureLocation call, except when permission is denied, where none
 * fires.
 */
public interface GpsPromptCallback {
    /**fires when the flow may go on: gps is enabled, not needed, or the settings screen returned*/
    void onProceed();

    /**fires when user cancels*/
    void onCancel();
}
