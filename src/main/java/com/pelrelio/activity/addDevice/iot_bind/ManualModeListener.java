package com.pelrelio.activity.addDevice.iot_bind;

/**
 * Implemented by the activity that hosts the manual fragments: a fragment asks it to switch to the
 * AP-mode page (after the smart-mode bind failed).
 */
public interface ManualModeListener {
    /**
     * No arguments: the host alone decides which AP-mode page it shows.
     */
    void showApMode();
}
