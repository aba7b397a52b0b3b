/*
 * Single-method callback that asks for a retry.
 */
package com.pelrelio.activity.play;

public interface RetryListener {
    void onRetry();
}
