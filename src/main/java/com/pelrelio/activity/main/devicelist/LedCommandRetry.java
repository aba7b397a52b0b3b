/*
 * Reissues the LED parameter query for the parent listener's camera with that same listener, so
 * its retry count carries over.
 */
package com.pelrelio.activity.main.devicelist;

class LedCommandRetry implements Runnable {
    final LedCommandListener parent;

    LedCommandRetry(LedCommandListener ledcommandlistener) {
        this.parent = ledcommandlistener;
    }

    @Override
    public void run() {
        parent.outer.xmSystem.xmGetInfoManager(parent.device.getmCameraId()).xmGetIPCledCommomparas(parent.listener);
    }
}
