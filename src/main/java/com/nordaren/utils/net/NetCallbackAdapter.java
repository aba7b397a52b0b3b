/*
 * Implements every NetCallback method as a no-op, so callers override only what they need.
 */
package com.nordaren.utils.net;

public class NetCallbackAdapter implements NetCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onError(NetResult.NetError netError) {
    }

    @Override
    public void onSuccess(NetResult.NetSuccess success) {
    }
}
