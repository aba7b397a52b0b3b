/*
 * Reports which of four outcomes a location check reached.
 */
package com.pelrelio.location;

public interface LocationCallback {
    void onSkipped();

    void onGpsEnabled();

    void onGpsDisabled();

    void onPermissionDenied();
}
