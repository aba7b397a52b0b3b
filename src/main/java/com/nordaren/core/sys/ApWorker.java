package com.nordaren.core.sys;

/**
 * Worker of the AP mode. In AP mode the phone joins the device's own hotspot and the app does the
 * configuration, so there is nothing to send or search here.
 */
public class ApWorker implements SysWorker {

    @Override
    public boolean start() {
        // Every step succeeds at once and isReady is always true, so nothing waits on this worker.
        return true;
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public boolean disable() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
