/*
 * Single-method callback for a stop notification.
 */
package com.pelrelio.activity.play;

public interface StopListener {
    void onStop();
}
