package com.pelrelio.activity.addDevice;

/**
 * Callback interface for add device operations
 */
public interface AddDeviceCallback {
    void onSetupStart();
    
    void onSetupSuccess();
    
    void onSetupFailed();
    
    void onStatusChanged(String status);
}
