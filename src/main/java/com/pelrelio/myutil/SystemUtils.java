/*
 * Reports the running Android version relative to 8.1 and whether the GPS location provider is
 * switched on.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public class SystemUtils {

    public static boolean isBeforeAndroid8_1() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O_MR1;
    }

    /**
     * Greater than O means API 27 or later, the exact complement of isBeforeAndroid8_1.
     */
    public static boolean isAndroid8_1OrLater() {
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O;
    }

    /**
     * Checks only the GPS provider; network location being on does not count.
     */
    public static final boolean isGpsEnabled(Context context){
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

}
