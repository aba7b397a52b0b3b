/*
 * Single hook called once a Wi-Fi name and password have been accepted and stored.
 */
package com.pelrelio.network.wifi;

public interface WifiConfigCallback {
    void onConfirm();
}
