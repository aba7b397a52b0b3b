/*
 * Single-method callback for a start notification.
 */
package com.pelrelio.activity.play;

public interface StartListener {
    void onStart();
}
