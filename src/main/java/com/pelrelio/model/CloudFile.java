/*
 * Describes one remote file by its name, thumbnail, timestamp and source device, plus a downloaded
 * flag. The fields are public and also have accessors, so callers may read or write either way.
 */
package com.pelrelio.model;

import java.io.Serializable;

public class CloudFile implements Serializable {

    public String name;
    public String thumbnail;
    public long timestamp;
    public String deviceName;
    /**
     * Starts false and changes only through setDownloaded or a direct field write.
     */
    public boolean downloaded;

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
