package com.pelrelio.activity.iot;

/**
 * Fired once an edit is finished, not on every intermediate value.
 */
public interface ChangeListener {
    /**
     * Called when the user finishes changing a value.
     */
    void onChanged();
}
