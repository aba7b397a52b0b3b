/*
 * Single-method callback for a pause notification.
 */
package com.pelrelio.activity.play;

public interface PauseListener {
    void onPause();
}
