/*
 * Carries one device entry for a list: the device object, its display name, serial and position,
 * UI flags such as checked, visible, favorite and locked, the connection state and two timestamps.
 * The six-argument constructor fills the core fields and sets the channel to -1, while the empty
 * constructor leaves the channel at 0. copyFrom overwrites this entry from another one so an
 * existing instance can be refreshed in place.
 */
package com.pelrelio.model;

import com.nordaren.core.model.XmDevice;

import java.io.Serializable;

public class DeviceItem implements Serializable {

    private String name;
    private String serial;
    /**
     * Is -1 after the full constructor but 0 after the no-argument constructor, so code testing
     * for "no channel" must know which constructor built the item.
     */
    private int channel;
    private int position;
    private XmDevice device;
    private boolean checked;
    private boolean visible;
    private String cover;
    private boolean connected;
    private boolean favorite;
    private boolean locked;
    /**
     * lastSeen and lastUpdate change only through their setters; copyFrom leaves both untouched.
     */
    private long lastSeen;
    private long lastUpdate;

    public DeviceItem() {
    }

    /**
     * Visible, cover, favorite, locked and both timestamps keep their defaults of false, null and
     * 0.
     */
    public DeviceItem(XmDevice device, boolean checked, String name, String serial, int position, boolean connected) {
        this.device = device;
        this.checked = checked;
        this.name = name;
        this.serial = serial;
        this.position = position;
        this.connected = connected;
        channel = -1;
    }

    public XmDevice getDevice() {
        return device;
    }

    /**
     * Copies every field except lastSeen and lastUpdate, which keep this instance's values. The
     * device is assigned by reference, so both items then point at the same device object. Passing
     * null throws a NullPointerException on the first read.
     */
    public void copyFrom(DeviceItem deviceItem) {
        this.device = deviceItem.device;
        this.checked = deviceItem.checked;
        this.visible = deviceItem.visible;
        this.name = deviceItem.name;
        this.serial = deviceItem.serial;
        this.position = deviceItem.position;
        this.cover = deviceItem.cover;
        this.connected = deviceItem.connected;
        this.favorite = deviceItem.favorite;
        this.locked = deviceItem.locked;
        this.channel = deviceItem.channel;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }
}
