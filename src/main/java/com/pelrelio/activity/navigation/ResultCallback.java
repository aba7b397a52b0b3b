/*
 * Callback with separate success and failure signals, neither carrying data.
 */
package com.pelrelio.activity.navigation;

public interface ResultCallback {
    void onSuccess();

    void onFailure();
}
