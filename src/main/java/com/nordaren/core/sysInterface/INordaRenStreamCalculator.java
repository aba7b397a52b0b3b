/*
 * Declares hooks for stream statistics. Detail and stream listeners are set singly, while
 * stream-count and stream-rate listeners are added and removed in register and unregister pairs.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenStreamCalculator {

    void setOnGetDetailStreamListener(OnGetDetailStreamListener l);

    void setOnGetStreamListener(OnGetStreamListener l);

    void registerOnStreamCountListener(OnStreamCountListener l);
    void unregisterOnStreamCountListener(OnStreamCountListener l);

    void registerOnStreamRateListener(OnStreamRateListener l);

    void unregisterOnStreamRateListener(OnStreamRateListener l);

}
