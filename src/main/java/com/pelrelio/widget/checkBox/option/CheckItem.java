/*
 * Holds one option's text and checked flag. The flag starts unchecked, and only setChecked and
 * toggle change it.
 */
package com.pelrelio.widget.checkBox.option;

public class CheckItem {
    private CharSequence text;
    private boolean enabled = true;
    private boolean checked;

    public CheckItem() {
    }

    public CheckItem(CharSequence text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        this.checked = !this.checked;
    }

    public CharSequence getText() {
        return text;
    }
}
