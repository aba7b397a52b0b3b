/*
 * Holds an SSID and password pair as two public, mutable fields.
 */
package com.pelrelio.activity.addDevice;

public class WifiCredential {
    public String ssid, password;

    public WifiCredential(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
}
