package com.nordaren.core.sysInterface;

/**
 * The first stream data arrived.
 */
public interface OnGetStreamListener {
    /**
     * Carries no data; it only marks that stream data has begun.
     */
    void onGetStream();
}
