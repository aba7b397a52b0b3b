/*
 * Callback that receives a wake duration in minutes.
 */
package com.pelrelio.activity.iot;

public interface DurationListener {
    void setWakeDuration(int duration);
}
