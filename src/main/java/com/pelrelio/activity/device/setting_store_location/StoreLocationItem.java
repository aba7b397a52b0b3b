/*
 * Holds one storage choice: the mode number the activity compares and sends, and its label.
 */
package com.pelrelio.activity.device.setting_store_location;

public class StoreLocationItem {
    int mode;
    String label;

    public StoreLocationItem(int mode, String label) {
        this.mode = mode;
        this.label = label;
    }
}
