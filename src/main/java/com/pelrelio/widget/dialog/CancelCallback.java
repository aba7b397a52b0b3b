/*
 * Callback a dialog runs when the user cancels it.
 */
package com.pelrelio.widget.dialog;

public interface CancelCallback {
    void onCancel();
}
