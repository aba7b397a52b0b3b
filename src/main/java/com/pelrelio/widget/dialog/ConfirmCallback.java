/*
 * Callback a dialog runs when the user confirms it.
 */
package com.pelrelio.widget.dialog;

public interface ConfirmCallback {
    void onConfirm();
}
