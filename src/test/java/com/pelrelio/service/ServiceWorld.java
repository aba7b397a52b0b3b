package com.pelrelio.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrelio.AppWorld;

/** Test helper of the services area: the intent the app started a service with. */
public class ServiceWorld {
    /** The intent the app started that service with (the services it started before are passed over). */
    public static Intent started(Class<?> service) {
        // getNextStartedService consumes what it returns, so services passed over here are gone
        // for later calls. null means the list is used up and the assertion fails.
        Intent intent;
        do {
            intent = shadowOf(AppWorld.app()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertTrue(service.getSimpleName() + " not started", intent != null);
        return intent;
    }
}
