/*
 * Callback with one no-argument method, run when an action fires.
 */
package com.pelrelio.activity.main;

public interface ActionCallback {
    void onTriggered();
}
