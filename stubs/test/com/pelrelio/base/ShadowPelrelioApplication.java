package com.pelrelio.base;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stands in, on the Robolectric host, for the one part of the app's crash handling that the host
 * can't run: the main loop that PelrelioApplication nests inside a posted message (Looper.loop()
 * called from a main-thread message never returns on Robolectric's paused main looper, so the first
 * idle of a test would hang). The uncaught-exception handler is installed as the app does.
 */
@Implements(PelrelioApplication.class)
public class ShadowPelrelioApplication extends ShadowApplication {
    @RealObject
    private PelrelioApplication app;

    @Implementation
    protected void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(app.new CrashHandler());
    }
}
