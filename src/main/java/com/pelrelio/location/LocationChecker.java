/*
 * Decides whether a location-dependent flow can go on and reports the result through one
 * LocationCallback method. Before Android 8.1 the check is skipped. Otherwise, any missing
 * location permission is requested first, and once permission is held the GPS state chooses
 * between enabled and disabled. The permission path is asynchronous: a listener registered with
 * PermissionHelper receives the result and then unregisters itself.
 */
package com.pelrelio.location;

import android.content.Context;

import com.pelrelio.myutil.SystemUtils;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;

public class LocationChecker {

    public static void checkLocation(Context context, LocationCallback callback) {
        if(!SystemUtils.isBeforeAndroid8_1()){
            if (!PermissionHelper.hasPermission(context, PermissionHelper.PermissionType.Location)) {
                // The listener is registered before the request is sent, so it is already in place
                // when the result arrives.
                addPermissionListener(new PermissionCallback() {
                    @Override
                    public void onResult(boolean isPermitted, int requestCode) {
                        // Unregistering first makes the listener one-shot, whatever request code
                        // comes back.
                        PermissionHelper.unregister(this);
                        // only react to the request issued below
                        if (requestCode == 0) {
                            if (!isPermitted) {
                                callback.onPermissionDenied();
                            } else {
                                if (!SystemUtils.isGpsEnabled(context)) {
                                    callback.onGpsDisabled();
                                } else {
                                    callback.onGpsEnabled();
                                }
                            }
                        }
                    }
                });
                // Request code 0 ties this request to the check in the listener above.
                requestPermission(context, PermissionHelper.PermissionType.Location_wifi, 0);
            } else {
                if (!SystemUtils.isGpsEnabled(context)) {
                    callback.onGpsDisabled();
                } else {
                    callback.onGpsEnabled();
                }
            }
        }else{
            callback.onSkipped();
        }
    }

    public static void addPermissionListener(PermissionCallback callback) {
        PermissionHelper.register(callback);
    }

    public static void requestPermission(Context context, PermissionHelper.PermissionType permissionType, int requestCode) {
        new PermissionHelper().request(context, permissionType, requestCode);
    }
}
