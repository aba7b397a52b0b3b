package com.pelrelio.activity.addDevice.util;

/**
 * Checks whether an SSID belongs to a camera's AP (access point) network.
 */
public class ApSsidMatcher {

    /**
     * Returns true if the SSID matches known camera AP name prefixes.
     */
    public static final boolean isApSsid(String ssid) {
        // Null and empty are handled first so the prefix checks below never see a null.
        if (ssid == null || ssid.isEmpty()) return false;
        // Matching is by prefix and case-sensitive, so "pwiot-..." is not treated as a camera AP.
        return ssid.startsWith("PWIOT-") || ssid.startsWith("IPC365_AP-");
    }
}
