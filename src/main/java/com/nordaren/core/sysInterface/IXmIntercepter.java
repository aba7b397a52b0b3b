package com.nordaren.core.sysInterface;

/**
 * Hands the raw streams of a player to an OnInterceptStream.
 */
public interface IXmIntercepter {
    /**
     * Takes a single interceptor; there is no add and remove pair.
     */
    void setOnInterceptStream(OnInterceptStream onInterceptStream);
}
