/*
 * Finds the device's country code and reports it to registered callbacks. locateCountry registers
 * the caller and starts a location request. A fix, either cached or from live updates, is
 * reverse-geocoded and matched against entries parsed from serverMap.xml. The first result is
 * broadcast to every waiting callback and the list is then emptied. The static fields are shared
 * by all calls, and callbacks run on whichever thread reports: a spawned thread, the poll thread
 * or the main thread.
 */
package com.pelrelio.myutil.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordaren.utils.log.AppLog;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.xml.XmlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    /**
     * Set by each requestLocation and cleared by the first onLocationChanged call; the spawned
     * threads read it to decide whether a cached fix still needs delivering.
     */
    private static LocationReceiver activeReceiver;
    /**
     * Posts work to the main looper, since requestLocationUpdates without a Looper argument needs
     * a thread that has one.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references keep a registered callback from holding its owner in memory; a collected
     * callback is skipped when a result is broadcast.
     */
    private static ArrayList<WeakReference<LocationCallback>> listeners = new ArrayList<>();

    public interface LocationCallback {
        void onSuccess(String countryCode);

        void onError(int errorCode);
    }

    public interface LocationCallback2 extends CountryCallback {
    }

    /**
     * The type argument tags which source reports; within this class, requestLocation and
     * LocationReceiver report only type 2.
     */
    public interface CountryCallback {
        void onSuccess(final int type, final String code);

        void onError(final int type, final int errorCode);
    }

    /**
     * Clearing after the loop means each registration hears at most one result, so a caller that
     * wants another lookup must call locateCountry again.
     */
    private static synchronized void notifySuccess(final String code) {
        for (WeakReference<LocationCallback> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onSuccess(code);
            }
        }
        listeners.clear();
    }

    private static synchronized void notifyError(final int code) {
        for (WeakReference<LocationCallback> ref : listeners) {
            if (ref.get() != null) {
                ref.get().onError(code);
            }
        }
        listeners.clear();
    }

    /**
     * Registers the callback by identity, then starts a fresh request even when the callback was
     * already waiting; for example, the same callback passed twice before a result is stored once
     * and notified once.
     */
    public static synchronized void locateCountry(
            final Context context,
            final LocationCallback callback) {
        Logger2.debug("AAAAAAAAAA", "===getCountryFromLocation===1");
        boolean callbackAlreadyExist = false;
        for (WeakReference<LocationCallback> ref : listeners) {
            if (ref.get() != null && ref.get() == callback) {
                callbackAlreadyExist = true;
                break;
            }
        }
        Logger2.debug("AAAAAAAAAA", "===getCountryFromLocation===2");
        if (!callbackAlreadyExist) {
            Logger2.info("Location", "mListenerList.add " + callback);
            listeners.add(new WeakReference<>(callback));
        }
        Logger2.debug("AAAAAAAAAA", "===getCountryFromLocation===3");
        // Merges reports of type 1 and type 2. A type 1 success is forwarded at once; type 2
        // counts once it has reported, unless type 1 succeeded.
        final LocationCallback2 callback2 = new LocationCallback2() {
            // Per-request state: the received flags mark that a type has reported, the suc flags
            // hold its outcome, and the code and country fields hold what it reported.
            boolean gdReceived = false;
            boolean gdSuc = false;
            int gdErrCode = 0;
            String gdLocatedCountry = "";
            boolean ggReceived = false;
            boolean ggSuc = false;
            int ggErrCode = 0;
            String ggLocatedCountry = "";

            @Override
            public synchronized void onSuccess(final int type, final String code) {
                // A repeated type-1 success is dropped, so callers are notified at most once from
                // this branch.
                if (type == 1) {
                    if (gdReceived) {
                        return;
                    } else {
                        gdReceived = true;
                    }
                    gdSuc = true;
                    gdLocatedCountry = code;
                    Logger2.debug("AAAAAEEEEE", "GdLocatedCountry:" + gdLocatedCountry);
                    notifySuccess(code);
                } else if (type == 2) {
                    if (ggReceived) {
                        return;
                    } else {
                        ggReceived = true;
                    }
                    ggSuc = true;
                    ggLocatedCountry = code;
                }
                // A type-1 success that arrives after type 2 still reaches notifyIfComplete, but
                // gdSuc is now true there, so nothing more is sent.
                if (ggReceived) {
                    Logger2.debug("AAAAAEEEEE", "onOver() onSuc");
                    notifyIfComplete();
                }
            }

            @Override
            public synchronized void onError(final int type, final int errorCode) {
                // No received guard here, so a later error overwrites the stored error code and
                // outcome for that type.
                if (type == 1) {
                    gdReceived = true;
                    gdSuc = false;
                    gdErrCode = errorCode;
                } else if (type == 2) {
                    ggReceived = true;
                    ggSuc = false;
                    ggErrCode = errorCode;
                }
                if (ggReceived) {
                    Logger2.debug("AAAAAEEEEE", "onOver() onErr");
                    notifyIfComplete();
                }
            }

            // Acts only when type 2 reported and type 1 did not succeed. It passes on type 2's
            // code if that succeeded, otherwise type 1's error code, or type 2's if type 1 is absent.
            public void notifyIfComplete() {
                // Example: type 2 fails with 1004 and type 1 never reported, so gdReceived is
                // false and notifyError(1004) is sent.
                if (ggReceived && !gdSuc) {
                    if (ggSuc) {
                        Logger2.debug("AAAAAEEEEE", "GgLocatedCountry:" + ggLocatedCountry);
                        notifySuccess(ggLocatedCountry);
                    } else {
                        notifyError(gdReceived ? gdErrCode : ggErrCode);
                    }
                }
            }
        };

        Logger2.debug("AAAAAAAAAA", "===getCountryFromLocation===4");
        requestLocation(context, callback2);
        Logger2.debug("AAAAAAAAAA", "===getCountryFromLocation===5");
    }

    /**
     * Creates the receiver before checking providers so the spawned threads can find it. It
     * reports error 1003 through type 2 when neither the network nor the GPS provider is enabled,
     * or when a SecurityException is thrown.
     */
    private static synchronized void requestLocation(
            final Context context,
            final CountryCallback callback) {
        try {
            activeReceiver = new LocationReceiver(context, callback);
            LocationManager locationManager = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            boolean providerAvailable =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!providerAvailable) {
                callback.onError(2, 1003);
                return;
            }

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // The network provider is preferred; GPS is used only when it is enabled and the
            // network provider is not.
            String providerType = LocationManager.NETWORK_PROVIDER;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providerType = LocationManager.GPS_PROVIDER;
            }
            final String provideType2 = providerType;
            // A cached fix is delivered on a new thread because delivery runs a Geocoder lookup;
            // with no cached fix, polling and live updates take over.
            Location lastKnown = locationManager.getLastKnownLocation(providerType);
            if (lastKnown != null) {
                final Location lastKnown2 = lastKnown;
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Reads the field again on the new thread, so delivery is skipped if a fix
                        // has already cleared it.
                        if (activeReceiver != null) {
                            activeReceiver.onLocationChanged(lastKnown2);
                        }
                    }
                };
                t.start();
            } else {
                pollLastLocation(locationManager, provideType2);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.onError(2, 1003);
        }
    }

    // Requests updates and polls the last known location once a second, up to 20 times.
    private static void pollLastLocation(final LocationManager locationManager,
                                         final String provider) {
        new Thread() {
            @Override
            public void run() {
                // Captured locally so that a later requestLocation, which replaces the field, does
                // not switch this loop to a different receiver.
                LocationReceiver receiver = activeReceiver;
                if (receiver == null) {
                    return;
                }
                // Registration is posted to the main thread for its Looper; updates are requested
                // with no minimum time and a 100 metre minimum distance.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            locationManager.requestLocationUpdates(provider, 0, 100,
                                    receiver);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Location location = null;
                int reTry = 20;
                // The loop ends on a cached fix, when a live update has marked the receiver done,
                // or after 20 failed tries, roughly 20 seconds; a fix found on the third try costs
                // two sleeps.
                while (reTry > 0 && !receiver.done) {
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        location = null;
                    }
                    if (location != null) {
                        break;
                    }
                    reTry--;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When the loop stopped because the receiver was already done, neither branch
                // runs, since the receiver has reported on its own.
                if (location != null) {
                    if (receiver != null) {
                        receiver.onLocationChanged(location);
                    }
                } else if (reTry <= 0) {
                    if (receiver != null) {
                        receiver.callback.onError(2, 1004);
                    }
                }
                // The listener is unregistered on every path out of the loop, so live updates stop
                // once polling ends.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationManager.removeUpdates(receiver);
                    }
                });
                locationManager.removeUpdates(receiver);
            }
        }.start();
    }

    /**
     * Takes the first of up to two addresses. Returns the stored code of the first entry whose
     * upper-cased, trimmed code contains the address's country code. Returns null on no address,
     * parse failure, no match or any exception.
     */
    private static String resolveCountryCode(final Context context, final double latitude,
                                             final double longitude) {
        Geocoder geocoder = new Geocoder(context);
        try {
            final List<Address> locations = geocoder.getFromLocation(latitude, longitude, 2);
            boolean ok = locations != null && !locations.isEmpty();
            if (!ok) {
                return null;
            }
            // Only the first address is used; with an entry code "us", an address country "US"
            // matches and "us" is returned as stored.
            String country = locations.get(0).getCountryCode();
            List<CountryCodeEntry> entryList = null;
            try {
                // serverMap.xml is parsed again on every lookup; a parse failure leaves entryList
                // null and ends the lookup with null.
                entryList = XmlParser.parse(
                        context, "serverMap.xml", CountryCodeEntry.class, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (null == entryList) {
                return null;
            }
            for (CountryCodeEntry oEntry : entryList) {
                if (oEntry.getCode().toUpperCase().trim().contains(country)) {
                    return oEntry.getCode();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * A single-use listener: the done flag lets it report at most once, whether it is called by
     * the cached-fix thread, the poll thread or the LocationManager.
     */
    private static class LocationReceiver implements LocationListener {
        private boolean done = false;
        private Context context;
        private CountryCallback callback;

        LocationReceiver(final Context context, final CountryCallback callback) {
            this.context = context;
            this.callback = callback;
            this.done = false;
        }

        @Override
        public synchronized void onLocationChanged(final Location location) {
            // Any call clears the shared field before the done check, so threads that read it
            // afterwards skip delivery.
            activeReceiver = null;
            if (done) {
                return;
            }
            done = true;
            final String country = resolveCountryCode(context, location.getLatitude(),
                    location.getLongitude());
            // A non-empty code is reported as a type-2 success; a null or empty result is reported
            // as error 10001.
            if (!TextUtils.isEmpty(country)) {
                AppLog.log("#####Google location suc:{}", country);
                callback.onSuccess(2, country);
            } else {
                callback.onError(2, 10001);
            }
        }

        /**
         * Provider and status changes are ignored, so a provider turned off mid-request does not
         * end it; polling then runs until its retries are used up.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
