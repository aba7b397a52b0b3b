/*
 * Callback pair that a station-binding flow uses to report a bind or an unbind.
 */
package com.pelrelio.activity.addDevice.station_bind;

import com.pelrelio.model.DeviceItem;

public interface StationBindListener {
    void onStationBound(DeviceItem stationItem);

    void onStationUnbound();
}
