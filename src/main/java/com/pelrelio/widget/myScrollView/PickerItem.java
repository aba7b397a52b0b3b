/*
 * Serializable row whose text PickerScrollView draws and matches against.
 */
package com.pelrelio.widget.myScrollView;

import java.io.Serializable;

public class PickerItem implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
