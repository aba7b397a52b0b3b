/*
 * Wraps one device with two independent flags, selected and enabled, both false until their
 * setters run; nothing here links the two flags.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

public class DeviceState {

    private XmDevice device;
    private boolean selected;
    private boolean enabled;

    public XmDevice getDevice() {
        return device;
    }

    public void setDevice(XmDevice device) {
        this.device = device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
